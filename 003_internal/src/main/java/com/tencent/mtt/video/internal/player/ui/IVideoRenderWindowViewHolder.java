package com.tencent.mtt.video.internal.player.ui;

import android.widget.FrameLayout;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

/**
 * A holder whose view is the window the video is drawn in.
 */
public interface IVideoRenderWindowViewHolder {
    void requestAttachRenderWindowView(FrameLayout parentView, FrameLayout.LayoutParams lp);

    void requestDettachRenderWindowView(FrameLayout parentView);

    void showRenderWindowView();

    void hideRenderWindowView(int visibility);

    void setPreventFromSurfaceDestroy(boolean isPrevent);

    void setWindowSurfaceListener(IWindowSurfaceListener listener);
}
