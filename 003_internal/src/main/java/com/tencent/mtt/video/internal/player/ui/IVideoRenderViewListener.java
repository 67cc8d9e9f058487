package com.tencent.mtt.video.internal.player.ui;

/**
 * Told by a surface holder about its surface.
 */
public interface IVideoRenderViewListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onSurfaceCreateFailed();
}
