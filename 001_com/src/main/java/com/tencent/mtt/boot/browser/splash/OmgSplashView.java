/*
 * Splash view driven by an external SDK held in a static field shared by all instances. The first
 * draw records how long creation took, and detaching records how long the logo was shown. A
 * touch-up opens the current splash URL when the click type is 1. onStart and onStop forward
 * resume and pause to the SDK, and configureBounds stops the SDK and clears it.
 */
package com.tencent.mtt.boot.browser.splash;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.boot.browser.splash.facade.IOmgSplashSdkV2;
import com.tencent.mtt.browser.window.WindowRequest;

public class OmgSplashView extends SplashView {
    /**
     * Static, so it outlives any single view; configureBounds stops it and sets it to null.
     */
    static IOmgSplashSdkV2 omgSplashSdk;
    boolean sdkEnabled;
    long createTime;
    boolean createTimeReported;
    boolean logoShown;
    long logoStartTime;

    protected OmgSplashView() {
        super(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first draw records the time since createTime; the flag keeps later redraws from
        // recording again.
        if (!createTimeReported) {
            SplashStatistics.record("展示逻辑", "OMG闪屏创建时间", String.valueOf(
                    System.currentTimeMillis() - createTime));
            createTimeReported = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Requires click type 1, a current splash and a non-empty URL. The URL opens in a
                // new window, the splash is removed with animation, and the event still goes on to
                // super.
                if ((SplashState.clickType == 1) && (SplashState.currentSplash != null)
                        && (!TextUtils.isEmpty(SplashState.currentSplash.url))) {
                    new WindowRequest(SplashState.currentSplash.url)
                            .setWindowType(1).setFromWhere((byte) 0).setExtras((Bundle) null)
                            .open();
                    SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();
                }
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The logo duration is recorded only if logoShown was set. Children are then removed.
        if (logoShown) {
            SplashStatistics.record("展示逻辑", "OMG闪屏logo展示时间",
                    String.valueOf(System.currentTimeMillis() - logoStartTime));
        }
        removeAllViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both the enabled flag and a non-null SDK are needed, so calls after configureBounds are
        // skipped.
        if (sdkEnabled && omgSplashSdk != null) {
            LogUtils.d("OMGSplashView", "[onActivityResume]");
            omgSplashSdk.onActivityResume(ActivityHandler.getInstance().getCurrentActivity());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (sdkEnabled && omgSplashSdk != null) {
            LogUtils.d("OMGSplashView", "[onActivityPause]");
            omgSplashSdk.onActivityPause(ActivityHandler.getInstance().getCurrentActivity());
        }

    }

    public static void configureBounds() {
        LogUtils.d("OMGSplashView", "[notifyActivityDestroy] mOmgSplashSdkImpl:"+omgSplashSdk);
        if (omgSplashSdk != null) {
            omgSplashSdk.stop();
            omgSplashSdk = null;
        }
    }


}
