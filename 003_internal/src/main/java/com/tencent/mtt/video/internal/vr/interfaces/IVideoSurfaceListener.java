package com.tencent.mtt.video.internal.vr.interfaces;

import android.os.Bundle;

/**
 * Told about the life of the surface a video is drawn to.
 */
public interface IVideoSurfaceListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onExtendEvent(int eventId, Bundle data);
}
