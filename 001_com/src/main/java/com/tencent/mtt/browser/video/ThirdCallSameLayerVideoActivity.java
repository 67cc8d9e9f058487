/*
 * Full-screen activity that plays a video for a third-party caller in the same-layer player. An
 * intent with ACTION_SAME_LAYER_VIDEO_PLAY and a non-empty data URL becomes an H5VideoInfo flagged
 * fromThirdCall. That info goes to H5VideoPlayerManager.showVideo, both at creation and in
 * onNewIntent. The most recently created activity is kept in a static field so other code can
 * fetch or finish it, and onDestroy or finishActivity clears that field.
 */
package com.tencent.mtt.browser.video;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * 第三方同层播放视频的 activity
 */
public class ThirdCallSameLayerVideoActivity extends QbActivityBase {

    public static final String ACTION_SAME_LAYER_VIDEO_PLAY = "com.tencent.mtt.ACTION_SAME_LAYER_VIDEO_PLAY";

    /**
     * Strong static reference to the last created activity; onDestroy must clear it so a destroyed
     * activity is not kept reachable.
     */
    private static ThirdCallSameLayerVideoActivity instance = null;

    public static ThirdCallSameLayerVideoActivity getInstance() {
        return instance;
    }

    /**
     * Does nothing when no activity is held; otherwise it finishes the activity and drops the
     * reference at once instead of waiting for onDestroy.
     */
    public static void finishActivity() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d("ThirdCallSameLayerVideoActivity", "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);

        // The instance is published before the shutting check, so an activity that returns early
        // is still reachable through getInstance until it is destroyed.
        instance = this;

        if (checkShuttingStatus(false)) {
            return;
        }

        LogUtils.d("ThirdCallSameLayerVideoActivity", "onCreate:" + this);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        processIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils.d("ThirdCallSameLayerVideoActivity", "onNewIntent() called with: intent = [" + intent + "]");
        // Intents tagged only_for_launch just bring the activity forward and go to the base class
        // without playback.
        if (intent!=null&&intent.getBooleanExtra("only_for_launch",false)){
            super.onNewIntent(intent);
            return;
        }

        // A handled play intent is consumed here and never reaches super.onNewIntent; unhandled
        // ones fall through to it.
        if (processIntent(intent))
            return;

        super.onNewIntent(intent);
    }

    /**
     * 处理同层播放的 Intent，成功交给播放器时返回 true
     */
    private boolean processIntent(Intent intent) {
        // The result is false for a null intent, another action, or an empty data URL (which is
        // logged as a warning), and true only after showVideo is called.
        boolean res = true;
        if (intent != null) {
            LogUtils.d("ThirdCallSameLayerVideoActivity", "processIntent() called with: intent = [" + intent + "]");

            if (ACTION_SAME_LAYER_VIDEO_PLAY.equals(intent.getAction())) {
                String playUrl = intent.getDataString();

                if(TextUtils.isEmpty(playUrl)) {
                    String message = "processIntent received a empty play url, not as excpeted";
                    LogUtils.w("ThirdCallSameLayerVideoActivity", message);
                    res = false;
                }
                else {
                    H5VideoInfo info = new H5VideoInfo();

                    info.mWebUrl = playUrl;
                    info.mExtraData.putBoolean("fromThirdCall", true);

                    H5VideoPlayerManager.getInstance().showVideo(info);
                }
            }
            else {
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("ThirdCallSameLayerVideoActivity", "onDestroy() called with: ");
        super.onDestroy();

        instance = null;
    }
}
