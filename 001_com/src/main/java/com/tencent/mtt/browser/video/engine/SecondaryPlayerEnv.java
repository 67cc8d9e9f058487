package com.tencent.mtt.browser.video.engine;

import android.content.Context;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.video.export.IPlayerEnvListener;

/**
 * The environment of a player run by the video service process (the secondary engine): it follows
 * the activities, so a full-screen switch that waits for the browser to come back finishes on resume.
 */
public class SecondaryPlayerEnv extends QBPlayerEnvBase {

    public SecondaryPlayerEnv(Context context) {
        super(context);
    }

    @Override
    public int getPlayerEnvType() {
        return 4;
    }

    @Override
    public void setPlayerEnvLisenter(IPlayerEnvListener listener) {
        super.setPlayerEnvLisenter(listener);
        if (listener != null) {
            ActivityHandler.getInstance().addActivityStateListener(this);
        } else {
            ActivityHandler.getInstance().removeActivityStateListener(this);
        }
    }
}
