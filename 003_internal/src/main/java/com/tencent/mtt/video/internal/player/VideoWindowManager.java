package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;

/**
 * Gives the window the player's video is rendered in: the player's own video view, asked for
 * only when first needed.
 */
public class VideoWindowManager {
    private final H5VideoPlayer mPlayer;

    public VideoWindowManager(Context context, H5VideoPlayer player) {
        mPlayer = player;
    }

    public View getRenderWindowView() {
        return mPlayer.getNormalWindowRenderView().getRenderWindowView();
    }

    public void registWindowSurfaceListener(IWindowSurfaceListener listener) {
        mPlayer.getNormalWindowRenderView().setWindowSurfaceListener(listener);
    }
}
