package com.tencent.mtt.video.internal.player.ui;

import android.view.SurfaceHolder;
import android.widget.FrameLayout;

/**
 * Layout and poster control of a holder backed by a SurfaceView or TextureView.
 */
public interface ISurfaceViewController {
    boolean isHwDecode();

    void showPoster();

    void hidePoster();

    void setFixedSize(int width, int height);

    SurfaceHolder getHolder();

    FrameLayout.LayoutParams getLayoutParams();

    void setLayoutParams(FrameLayout.LayoutParams layoutParams);

    void resetSurfaceViewLayout(FrameLayout.LayoutParams layoutParams);

    void setWindowChanged(boolean changeWindowToken);

    void setVideoSize(int width, int height);
}
