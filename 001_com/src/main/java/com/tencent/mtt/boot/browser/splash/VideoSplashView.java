/*
 * Shows a splash that plays a video, with media-player callbacks driving its lifecycle:
 * preparation starts the splash timer, an error removes the splash with an animation, and pause
 * and resume stop and restart playback along with the base timer. Child views are removed both on
 * finish and when detached from the window. FullVideoView sizes itself to the device's portrait
 * dimensions whatever its parent requests.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.log.access.Logs;

public class VideoSplashView extends SplashView
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * onPrepared, onPause and onResume dereference this field, so it must be set before any of
     * those callbacks run.
     */
    private FullVideoView videoView;

    protected VideoSplashView() {
        super(null);
    }

    @Override
    protected void finish() {
        Logs.d("VideoSplashView", "Media onRemoved");
        removeAllViews();
        super.finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logs.d("VideoSplashView", "Media onCompletion");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logs.d("VideoSplashView", "Media onError");
        SplashManager.getInstance().getSplashViewManager().removeSplashWithAnimation();

        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logs.d("VideoSplashView", "Media onPrepare " + videoView.getVisibility() + ",mp=" + mp.isPlaying());
        // The splash countdown starts only once the video is ready, so loading time does not count
        // against display time.
        startTimer();
    }

    @Override
    public void onPause() {
        Logs.d("VideoSplashView", "Media pendingTimer mVideoView.pause()");
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onResume() {
        Logs.d("VideoSplashView", "Media continueTimer mVideoView.resume()");
        super.onResume();
        // VideoView.start() continues from the paused position.
        videoView.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logs.d("VideoSplashView", "Media onAttachedToWindow start to Play");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logs.d("VideoSplashView", "onDetachedFromWindow");
        removeAllViews();
    }

    public static class FullVideoView extends VideoView {
        public FullVideoView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public FullVideoView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        // always fills the screen in portrait, ignoring the measure specs
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = ScreenUtils.getDeviceWidth();
            int height = ScreenUtils.getDeviceHeight();

            // A 1920x1080 device measures as 1080 wide and 1920 tall.
            int minSide = Math.min(width, height);
            int maxSide = Math.max(width, height);

            LogUtils.d("VideoSplashView", "Width:" + minSide + " Height:" + maxSide);

            setMeasuredDimension(minSide, maxSide);
        }
    }
}
