package com.tencent.mtt.video.export;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * The environment a player is mounted in (browser window, third-party call, SDK...). The base
 * works on the mounted activity directly; hosts override what they handle themselves.
 */
public abstract class PlayerEnv {
    public static final int ACTIVITY_RESUME = 1;
    public static final int ACTIVITY_PAUSE = 2;
    public static final int ACTIVITY_DESTROY = 3;

    protected Context mContext;
    protected IPlayerEnvListener mPlayerEnvListener;

    public PlayerEnv(Context context) {
        mContext = context;
    }

    public abstract int getPlayerEnvType();

    public void setPlayerEnvLisenter(IPlayerEnvListener listener) {
        mPlayerEnvListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    /** Passes an activity lifecycle state (ACTIVITY_*) on to the player. */
    public void onActivity(Activity activity, int state) {
        IPlayerEnvListener listener = mPlayerEnvListener;
        if (listener == null) {
            return;
        }
        if (state == ACTIVITY_RESUME) {
            listener.onResume(activity);
        } else if (state == ACTIVITY_PAUSE) {
            listener.onPause(activity);
        } else if (state == ACTIVITY_DESTROY) {
            listener.onDestroy(activity);
        }
    }

    public Activity getVideoMountedActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public boolean isStandardFullScreen() {
        return false;
    }

    public boolean reqMoveTaskForeground() {
        return false;
    }

    public void reqMoveTaskBackground() {
    }

    /** Mode 2 hides the status bar for full screen, any other mode shows it again. */
    public void reqStatusBar(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        if (mode == 2) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Code 2 asks for landscape, 3 for portrait, 4 for the sensor; code 1 restores restoreCode.
     * Returns the orientation that restores the screen, or -1 when there is nothing to restore.
     */
    public int requestScreen(Activity activity, int reqCode, int restoreCode) {
        int previous = activity.getRequestedOrientation();
        int orientation;
        switch (reqCode) {
            case 1:
                activity.setRequestedOrientation(restoreCode == -1 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : restoreCode);
                return -1;
            case 2:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
                break;
            case 3:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 4:
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
            default:
                return -1;
        }
        activity.setRequestedOrientation(orientation);
        return previous;
    }

    /** True when the host shows the floating window itself. */
    public boolean handleEnterLiteWnd() {
        return false;
    }

    public boolean handleBackPress() {
        return false;
    }

    public void resumePlayerRotateStatus() {
    }

    public boolean isAppBackground() {
        return false;
    }

    public boolean canPlay() {
        return true;
    }

    public void onPlayScreenModeChanged(int oldMode, int newMode) {
    }

    public void onPlayScreenModeChangeBefore(int oldMode, int newMode) {
    }

    public Object invokeMiscMethod(String methodName, Bundle args) {
        return null;
    }

    public void onPlayerExited() {
    }
}
