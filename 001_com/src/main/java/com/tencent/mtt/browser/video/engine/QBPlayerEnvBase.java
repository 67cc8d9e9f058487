package com.tencent.mtt.browser.video.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.video.VideoActivity;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;

/**
 * Base of the browser's player environments: passes the activity lifecycle to the player, and
 * pauses it while a full-screen dialog covers it (the "browser.dialog.*.fullscreen" events reach
 * the environments registered for them while a player listens).
 */
public abstract class QBPlayerEnvBase extends PlayerEnv implements ActivityHandler.ActivityStateListener {
    static final String EVENT_DIALOG_SHOW = "browser.dialog.show.fullscreen";
    static final String EVENT_DIALOG_DISMISS = "browser.dialog.dismiss.fullscreen";

    protected IMTTVideoPlayer mPlayer;
    protected VideoProxyDefault mVideoProxy;
    /** The last screen request, replayed when the player's rotation is restored. */
    protected int mCurrentRotateReq = -1;

    public QBPlayerEnvBase(Context context) {
        super(context);
    }

    public void setPlayer(IMTTVideoPlayer player) {
        mPlayer = player;
    }

    public void setVideoProxy(VideoProxyDefault proxy) {
        mVideoProxy = proxy;
    }

    @Override
    public void setPlayerEnvLisenter(IPlayerEnvListener listener) {
        super.setPlayerEnvLisenter(listener);
        if (listener != null) {
            EventEmiter.getDefault().register(EVENT_DIALOG_SHOW, this);
            EventEmiter.getDefault().register(EVENT_DIALOG_DISMISS, this);
        } else {
            EventEmiter.getDefault().unregister(EVENT_DIALOG_SHOW, this);
            EventEmiter.getDefault().unregister(EVENT_DIALOG_DISMISS, this);
        }
    }

    @Override
    public Activity getVideoMountedActivity() {
        Activity activity = super.getVideoMountedActivity();
        return activity != null ? activity : ActivityHandler.getInstance().getCurrentActivity();
    }

    /** The browser is in the background while none of its activities is in front. */
    @Override
    public boolean isAppBackground() {
        return ActivityHandler.getInstance().getAppState() != ActivityHandler.AppState.foreground;
    }

    /**
     * Brings the activity the player is mounted in back to the front, or starts VideoActivity to
     * hold it when no activity of the app can. That takes effect when the activity resumes, where
     * the player finishes its pending switch, so the answer is false.
     */
    @Override
    public boolean reqMoveTaskForeground() {
        Activity activity = getVideoMountedActivity();
        Intent intent = activity != null ? new Intent(activity, activity.getClass())
                : new Intent(ContextHolder.getAppContext(), VideoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ContextHolder.getAppContext().startActivity(intent);
        return false;
    }

    @Override
    public int requestScreen(Activity activity, int reqCode, int restoreCode) {
        if (reqCode != -1) {
            mCurrentRotateReq = reqCode;
        }
        return super.requestScreen(activity, reqCode, restoreCode);
    }

    /** A player whose page can't play the video has no page to go back to: the back press exits it. */
    @Override
    public boolean handleBackPress() {
        IMTTVideoPlayer player = mPlayer;
        if (player == null || mVideoProxy == null || mVideoProxy.canPagePlay()) {
            return false;
        }
        player.doExitPlay(false);
        return true;
    }

    @Override
    public void onActivityState(QbActivityBase activity, ActivityHandler.ActivityEvent event) {
        if (event == ActivityHandler.ActivityEvent.onResume) {
            if (!(mContext instanceof Activity) && activity instanceof VideoActivity) {
                mContext = activity; // the player is mounted in the VideoActivity started for it
            }
            onActivity(activity, ACTIVITY_RESUME);
        } else if (event == ActivityHandler.ActivityEvent.onPause) {
            onActivity(activity, ACTIVITY_PAUSE);
        } else if (event == ActivityHandler.ActivityEvent.onDestroy) {
            onActivity(activity, ACTIVITY_DESTROY);
        }
    }

    public void onFullScreenDialogShow(EventMessage message) {
        IPlayerEnvListener listener = mPlayerEnvListener;
        if (listener != null) {
            listener.onEnvEvent("onMultiWndShow", null);
        }
    }

    public void onFullScreenDialogDismiss(EventMessage message) {
        IPlayerEnvListener listener = mPlayerEnvListener;
        if (listener != null) {
            listener.onEnvEvent("onMultiWndHide", null);
        }
    }

    @Override
    public void onPlayerExited() {
        super.onPlayerExited();
        if (mContext instanceof VideoActivity) {
            ((Activity) mContext).finish(); // it held only this player
        }
        EventEmiter.getDefault().unregister(EVENT_DIALOG_SHOW, this);
        EventEmiter.getDefault().unregister(EVENT_DIALOG_DISMISS, this);
        mPlayer = null;
        mVideoProxy = null;
    }
}
