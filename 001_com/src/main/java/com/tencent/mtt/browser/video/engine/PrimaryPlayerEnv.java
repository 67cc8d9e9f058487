package com.tencent.mtt.browser.video.engine;

import android.app.Activity;
import android.content.Context;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.video.export.IPlayerEnvListener;

/**
 * The environment of a player in the browser's own windows: it follows the activities and tells
 * the player when a function window covers or uncovers the browser window.
 */
public class PrimaryPlayerEnv extends QBPlayerEnvBase implements AppWindowController.WindowStateListener {
    private boolean ignoreFunctionWindowEvent = false;

    public PrimaryPlayerEnv(Context context) {
        super(context);
    }

    public void setIgnoreFunctionWindowEvent(boolean ignore) {
        ignoreFunctionWindowEvent = ignore;
    }

    @Override
    public int getPlayerEnvType() {
        return 1;
    }

    @Override
    public void setPlayerEnvLisenter(IPlayerEnvListener listener) {
        super.setPlayerEnvLisenter(listener);
        if (listener != null) {
            AppWindowController.getInstance().addWindowStateListener(this);
            ActivityHandler.getInstance().addActivityStateListener(this);
        } else {
            AppWindowController.getInstance().removeWindowStateListener(this);
            ActivityHandler.getInstance().removeActivityStateListener(this);
        }
    }

    @Override
    public void onWindowStart(Activity activity, String windowType, boolean byApplication) {
        if (!ignoreFunctionWindowEvent && mPlayerEnvListener != null && "browserwindow".equals(windowType)) {
            mPlayerEnvListener.onFunctionWindowViewShow();
        }
    }

    @Override
    public void onWindowStop(Activity activity, String windowType, boolean byApplication) {
        if (!ignoreFunctionWindowEvent && mPlayerEnvListener != null && "browserwindow".equals(windowType)) {
            mPlayerEnvListener.onFunctionWindowViewHide();
        }
    }
}
