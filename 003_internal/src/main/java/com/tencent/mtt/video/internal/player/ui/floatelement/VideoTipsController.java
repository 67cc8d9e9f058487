/*
 * Shows the floating tips over fullscreen video for volume, brightness and seek changes, and short
 * text toasts. Volume changes from hardware keys or vertical swipes are worked out on
 * VideoAsyncExecutor and written to the system music stream, and the matching tip is then shown
 * through the main-looper mHandler. mRealAudioPercent holds the last volume as 0–100 and is shared
 * by the key and gesture paths; initPara seeds it from the current stream volume. One
 * VideoTipsDialog is reused while it lives, and removeTips schedules the TEXT_TIP_FADE_OUT message
 * that dismisses it and drops it. destroy sets a flag that every posted runnable checks before
 * doing any work.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoTipsController implements DialogInterface.OnDismissListener {
    //0:音量调节转文字提示  1:静音提示  2:亮度调节文字提示  3:快进提示
    public static final String TAG = VideoTipsController.class.getName();
    /**
     * Tip type codes passed to showTextTip and VideoTipsDialog; they choose the icon resource and
     * the dialog layout.
     */
    public static final int VOLUME_TEXT_TIP = 0;
    public static final int VOLUME_TEXT_TIP_SILENT = 1;
    public static final int BRIGHTNESS_TEXT_TIP = 2;
    public static final int PLAY_PROGRESS_TEXT_TIP = 3;
    /**
     * Message codes for mHandler: 9 dismisses the tip dialog, and 11 pushes a pending
     * VIDEO_ROTATE_OUT back to 3000 ms from now.
     */
    static final int TEXT_TIP_FADE_OUT = 9;
    static final int VIDEO_ROTATE_OUT = 10;
    static final int VIDEO_ROTATE_IN = 11;
    int mScreenHeight;
    private int mScreenWidth;
    private AudioManager mAudioManager;
    /**
     * Volume percent per pixel of swipe, equal to 100 divided by the shorter screen side, so a
     * swipe across that whole side moves the volume by 100.
     */
    protected float mAudioPercentPerPix;
    /**
     * Last volume as a percentage from 0 to 100, and the base that each gesture step adds to.
     */
    protected int mRealAudioPercent;
    private Context mContext;
    H5VideoMediaController mMediaController;
    private VideoTipsDialog mTipsDialog;
    private VideoToast mToast;
    /**
     * Tied to the main looper so that dialog work posted from the executor threads runs on the UI
     * thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TEXT_TIP_FADE_OUT:
                    if (mTipsDialog != null && mTipsDialog.isShowing()) {
                        mTipsDialog.dismiss();
                        // Clearing the field makes the next showTextTip build a new dialog, with
                        // the new tip type.
                        mTipsDialog = null;
                    }
                    break;
                case VIDEO_ROTATE_IN:
                    int dialogW = 0;
                    if (mMediaController.getWidth() < mMediaController.getHeight()) {
                        dialogW = (int) Math.ceil(mMediaController.getHeight() * 0.18);

                    } else {
                        dialogW = TBSResources.getDimensionPixelSize(
                                "video_dp_80");
                    }

                    // Removing first leaves only one pending VIDEO_ROTATE_OUT, so repeated
                    // VIDEO_ROTATE_IN messages keep pushing its deadline back.
                    mHandler.removeMessages(VIDEO_ROTATE_OUT);
                    mHandler.sendEmptyMessageDelayed(VIDEO_ROTATE_OUT, 3000);
                    break;
            }
        }
    };
    private boolean mIsDestroyed = false;

    public VideoTipsController(H5VideoMediaController ctrl, Context context) {
        mContext = context;
        mMediaController = ctrl;

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        initPara();
    }

    @SuppressWarnings("deprecation")
    private void initPara() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The deprecated Display size getters are the reason for the warning suppression on this
        // method.
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();

        // After this step and the swap below, mScreenWidth holds the shorter side and
        // mScreenHeight the longer one; for example 1920x1080 gives a width of 1080 and a height
        // of 1920.
        mScreenWidth = java.lang.Math.max(w, h);
        mScreenHeight = java.lang.Math.min(w, h);

        if (mScreenHeight < mScreenWidth) {
            int mid = mScreenHeight;
            mScreenHeight = mScreenWidth;
            mScreenWidth = mid;
        }

        // The 0.125 fallback avoids dividing by zero when the display reports no size.
        if (mScreenWidth != 0)
            mAudioPercentPerPix = ((float) 100) / ((float) mScreenWidth);
        else
            mAudioPercentPerPix = (float) 0.125;

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer percentage of the stream range, for example 7 of 15 gives 7*100/15 = 46; a
        // maximum of 0 falls back to 50.
        if (maxVolume != 0)
            mRealAudioPercent = currentVolume * 100 / maxVolume;
        else
            mRealAudioPercent = 50;
    }

    /**
     * Moves the music stream by one step per key press, clamped to the range 0 to max, then shows
     * the tip for 2000 ms; for example, volume up at 15 of 15 stays at 15.
     */
    public void adjustVolumeFromKey(final boolean isVolumeUp) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                if (mIsDestroyed) return;
                int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                if (maxVolume != 0) {

                    int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    if (isVolumeUp) {
                        if (currentVolume + 1 >= maxVolume) {
                            currentVolume = maxVolume;
                        } else {
                            currentVolume++;
                        }
                    } else {
                        if (currentVolume - 1 <= 0) {
                            currentVolume = 0;
                        } else {
                            currentVolume--;
                        }
                    }
                    try {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // Recomputing the percentage from the new step lets a later swipe continue
                    // from where the key left it; for example 8 of 15 gives 53.
                    mRealAudioPercent = currentVolume * 100 / maxVolume;

                    // A percentage of 0 selects the silent tip.
                    final int type = 0 < mRealAudioPercent ? VOLUME_TEXT_TIP
                            : VOLUME_TEXT_TIP_SILENT;
                    final int percent = mRealAudioPercent;
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (mIsDestroyed) return;
                            showTextTip(type, "", "", percent, false);
                            removeTips(2000);
                        }
                    });
                }
            }
        });
    }

    /**
     * Entry point for vertical swipes; a positive distanceY raises the volume, a negative one
     * lowers it, and zero changes nothing.
     */
    public void changeVolumnFromGesture(final float distanceY) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                if (mIsDestroyed) return;
                doChangeVolume(distanceY);
            }
        });
    }

    private void doChangeVolume(final float distanceY) {
        LogUtils.d("taoyong", "changeVolumnFromGesture distanceY:" + distanceY);
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
            public void run() {
                if (mIsDestroyed) return;
                if (distanceY > 0) {
                    LogUtils.d(TAG, "adjustVolumnFromGesture mRealAudioPercent1 = " +
                            mRealAudioPercent);
                    int realAudioPercent = mRealAudioPercent;
                    // For example, with 0.0926 percent per pixel a distance of 54 adds (int)5.0 =
                    // 5, and the extra 1 below makes 6, so even a move under one percent changes
                    // the volume.
                    realAudioPercent += (int) (mAudioPercentPerPix * java.lang.Math
                            .abs(distanceY));
                    realAudioPercent += 1;
                    adjustVolumnFromGesture(realAudioPercent);
                } else if (distanceY < 0) {
                    LogUtils.d(TAG, "adjustVolumnFromGesture mRealAudioPercent2 = " +
                            mRealAudioPercent);
                    int realAudioPercent = mRealAudioPercent;
                    realAudioPercent -= (int) (mAudioPercentPerPix * java.lang.Math
                            .abs(distanceY));
                    realAudioPercent -= 1;
                    adjustVolumnFromGesture(realAudioPercent);
                }
            }
        });
    }

    /**
     * Does nothing outside fullscreen, or when there is no activity context to create the dialog
     * on; the dialog is created lazily with the type of the first tip that needs it.
     */
    public void showTextTip(int type, String currentTimg, String totalTime,
                            int percentOrSeek, boolean isForward) {
        if (!mMediaController.isFullscreen()) return;
        if (mTipsDialog == null) {
            Context context = mMediaController.getActivityContext();
            if (context == null) {
                return;
            }
            mTipsDialog = new VideoTipsDialog(mMediaController, context, type);
        }

        String voiceImg = "";
        switch (type) {
            case VOLUME_TEXT_TIP:
                voiceImg = "video_sound_hint";
                break;
            case VOLUME_TEXT_TIP_SILENT:
                voiceImg = "video_sound_hint";
                break;
            case BRIGHTNESS_TEXT_TIP:
                voiceImg = "video_brightness_hint";
                break;
            case PLAY_PROGRESS_TEXT_TIP:
                if (isForward) {
                    voiceImg = "video_fast_forward";
                } else {
                    voiceImg = "video_fast_back";
                }
                break;

        }
        // Reset and show only when the dialog is hidden, so a tip that is already visible updates
        // in place without flicker.
        if (!mTipsDialog.isShowing()) {
            mTipsDialog.reset(type);
            mTipsDialog.show();
        }

        mTipsDialog.updateTextTip(currentTimg, totalTime, voiceImg, percentOrSeek, type);
    }

    /**
     * Dropping the pending fade first restarts the countdown, so a run of adjustments keeps the
     * tip on screen until delayTime after the last one.
     */
    public void removeTips(int delayTime) {
        mHandler.removeMessages(TEXT_TIP_FADE_OUT);
        mHandler.sendEmptyMessageDelayed(TEXT_TIP_FADE_OUT, delayTime);
    }

    /**
     * Clamps the percentage, maps it to a stream step and shows the tip. For example, with a
     * maximum of 15: 50 gives 7, 100 gives 15, and 5 gives 1 under the rule below.
     */
    public void adjustVolumnFromGesture(int realAudioPercent) {
        if (realAudioPercent > 100)
            realAudioPercent = 100;
        if (realAudioPercent < 0)
            realAudioPercent = 0;
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int currentSystemVolume = 0;
        // a small non-zero percentage still maps to the lowest audible step
        if (realAudioPercent > 0 && realAudioPercent < 8) {
            currentSystemVolume = 1;
        } else {
            currentSystemVolume = (realAudioPercent * maxVolume) / 100;
        }
        // The unrounded percentage is stored, not one recomputed from the step, so swipes add up
        // more finely than the stream steps.
        mRealAudioPercent = realAudioPercent;

        try {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentSystemVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // This path schedules no fade by itself, unlike adjustVolumeFromKey.
        final int type = 0 < mRealAudioPercent ? VOLUME_TEXT_TIP
                : VOLUME_TEXT_TIP_SILENT;
        final int percent = realAudioPercent;

        mHandler.post(new Runnable() {
            public void run() {
                if (mIsDestroyed) return;
                showTextTip(type, "", "", percent, false);
            }
        });
    }

    /**
     * Dismisses any toast still showing, so at most one of them is visible at a time.
     */
    public void showToast(String text) {
        if (mToast != null && mToast.isShowing()) {
            mToast.dismiss();
        }

        mToast = new VideoToast(mMediaController, mMediaController.getActivityContext(), text);
        mToast.show();
    }

    public void showProgressGestureHintDialog() {
        int dialogW = 0;
        if (mMediaController.getWidth() < mMediaController.getHeight()) {
            dialogW = (int) Math.ceil(mMediaController.getHeight() * 0.18);

        } else {
            dialogW = TBSResources.getDimensionPixelSize(
                    "video_dp_80");
        }
    }

    /**
     * Dismisses the dialog but keeps the reference; the next showTextTip finds it hidden, so it
     * resets and reshows it.
     */
    public void hideAllTips() {
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The reference check means that dismissing any other dialog leaves mToast untouched.
        if (dialog == mToast) {
            mToast = null;
        }
    }

    public void onScreenModeChanged(int newSceenMode) {

    }

    /**
     * Only sets the flag; dialogs that are already showing stay up, but queued volume work and tip
     * posts return early.
     */
    public void destroy() {
        mIsDestroyed = true;
    }
}
