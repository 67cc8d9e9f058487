package com.tencent.mtt.video.internal.player;

import android.view.View;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

/**
 * A window a video is rendered in.
 */
public interface IRenderWindow {
    View getRenderWindowView();

    void setWindowSurfaceListener(IWindowSurfaceListener listener);
}
