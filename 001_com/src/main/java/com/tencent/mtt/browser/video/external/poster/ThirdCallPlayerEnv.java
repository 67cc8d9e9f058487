/*
 * Adapts the base player environment to a player hosted in its own activity, found through a
 * supplied context provider with a fallback to the activity the activity handler last recorded.
 * That host is used for moving the task back, handling back presses, checking focus and filtering
 * lifecycle events. Setting a non-null player listener registers this object for window and
 * activity state events, and setting null unregisters it, so the listener must be cleared to stop
 * callbacks. Bringing the player to the foreground starts a launch intent that must be set
 * beforehand.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.ActivityHandler.ActivityEvent;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.browser.video.H5VideoFullscreenActivity;
import com.tencent.mtt.browser.video.engine.QBPlayerEnvBase;
import com.tencent.mtt.video.export.IPlayerEnvListener;

public class ThirdCallPlayerEnv extends QBPlayerEnvBase implements AppWindowController.WindowStateListener
{
    /**
     * Started by reqMoveTaskForeground, so it must be set through setLaunchIntent before that
     * call.
     */
    private Intent launchIntent;

    @Override
    public void onActivity(Activity activity, int state) {
        super.onActivity(activity, state);
    }

    public interface ContextProvider
    {
        Context getContext();
    }

    private final ContextProvider contextProvider;

    public ThirdCallPlayerEnv(Context context, ContextProvider contextProvider)
    {
        super(context);
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "LiveVideoListPlayerThirdCallPlayerEnv() called with: context = [" + context + "]");
        this.contextProvider = contextProvider;
    }

    public void setLaunchIntent(Intent launchIntent)
    {
        this.launchIntent = launchIntent;
    }

    @Override
    public void setPlayerEnvLisenter(IPlayerEnvListener l)
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "setPlayerEnvLisenter() called with: l = [" + l + "]");
        super.setPlayerEnvLisenter(l);

        // A null listener is the signal to unregister from both global registries; without it this
        // object would keep receiving window and activity events.
        if (l != null)
        {
            AppWindowController.getInstance().addWindowStateListener(this);
            ActivityHandler.getInstance().addActivityStateListener(this);
        }
        else
        {
            AppWindowController.getInstance().removeWindowStateListener(this);
            ActivityHandler.getInstance().removeActivityStateListener(this);
        }
    }

    @Override
    public int getPlayerEnvType()
    {
        return 1;
    }

    @Override
    public void reqMoveTaskBackground()
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "reqMoveTaskBackground() called with: ");

        Activity activity = findActivity();

        if(activity!=null)
          activity.moveTaskToBack(true);
    }

    @Override
    public boolean reqMoveTaskForeground()
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "reqMoveTaskForeground() called with: ");

        // relaunch the third-call player activity
        ContextHolder.getAppContext().startActivity(launchIntent);
        // Returns false even though the launch has been requested.
        return false;
    }

    @Override
    public boolean handleBackPress()
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "handleBackPress() called with: ");

        Activity activity = findActivity();
        // Only the fullscreen activity is finished directly and reported as handled; any other
        // host, or none, falls back to the base handling.
        if (activity instanceof H5VideoFullscreenActivity)
        {
            activity.finish();
            return true;
        }
        return super.handleBackPress();
    }

    @Override
    public void onActivityState(QbActivityBase easyActivity, ActivityEvent lifeCycle)
    {
        // only react to the activity hosting the player
        if (easyActivity == findActivity())
        {
            super.onActivityState(easyActivity, lifeCycle);
        }
    }

    @Override
    public boolean isAppBackground()
    {
        Activity activity = findActivity();

        // Background means a host exists but lacks window focus, so anything that takes focus from
        // the host counts as background, while finding no host reports foreground.
        boolean isBackground = activity != null && !activity.hasWindowFocus();

        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "isAppBackground() isBackground = " + isBackground);

        return isBackground;
    }

    @Override
    public void resumePlayerRotateStatus()
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "resumePlayerRotateStatus() called with: ");
        // Reapplies the stored rotation request mCurrentRotateReq to the activity the video is
        // mounted in.
        requestScreen(getVideoMountedActivity(), mCurrentRotateReq, -1);
    }


    /**
     * Window switch callbacks: tell the player when the browser window is shown or hidden.
     */
    @Override
    public void onWindowStart(Activity activity, String windowType, boolean byApplication)
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "onStart() called with: windowType = [" + windowType + "], byApplication = [" + byApplication + "]");

        // Only the window type "browserwindow" is forwarded; other window types and a missing
        // listener are ignored.
        if (mPlayerEnvListener != null && StringUtils.isStringEqual(windowType, "browserwindow"))
        {
            mPlayerEnvListener.onFunctionWindowViewShow();
        }
    }

    @Override
    public void onWindowStop(Activity activity, String windowType, boolean byApplication)
    {
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "onStop() called with: windowType = [" + windowType + "], byApplication = [" + byApplication + "]");

        if (mPlayerEnvListener != null && StringUtils.isStringEqual(windowType, "browserwindow"))
        {
            mPlayerEnvListener.onFunctionWindowViewHide();
        }
    }

    @Override
    public void onPlayerExited()
    {
        super.onPlayerExited();
        LogUtils.d("LiveVideoListPlayerThirdCallPlayerEnv", "onPlayerExited() called with: ");
    }

    /**
     * Prefers the provider's context when it is an Activity; otherwise, including when the
     * provider or its context is null, it falls back to the handler's recorded activity, which may
     * itself be null.
     */
    private Activity findActivity()
    {
        Context context = contextProvider != null ?
                contextProvider.getContext() :
                null;

        return context instanceof Activity ?
                (Activity) context :
                ActivityHandler.getInstance().getRecordActivity();
    }

}
