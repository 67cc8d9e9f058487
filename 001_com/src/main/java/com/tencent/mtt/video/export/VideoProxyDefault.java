package com.tencent.mtt.video.export;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;

import java.util.Map;

/**
 * The page side of a player: the media element a player reports to and takes play, pause and
 * seek requests from. This default has no web page behind it, so the requests it dispatches are
 * answered straight back to the attached player, as a page's media element would, on the main
 * thread. Page engines subclass it.
 */
public class VideoProxyDefault {

    public enum NetworkState {
        Idle, Loading, Loaded
    }

    protected final Context mContext;
    private final int mProxyType;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    protected IX5VideoPlayer mVideoPlayer;
    protected H5VideoInfo mVideoInfo;
    private int mScreenMode = 101;
    private boolean mPlaying = false;
    private SurfaceTexture mSurfaceTexture;

    public VideoProxyDefault(Context context, int proxyType) {
        mContext = context;
        mProxyType = proxyType;
    }

    public int getProxyType() {
        return mProxyType;
    }

    public Context getContext() {
        return mContext;
    }

    public Object getActualQProxy() {
        return null;
    }

    /** A new web view for the player's pages (recommendations, product operations), made by the browser's player manager; the caller destroys it. */
    public IVideoWebViewProxy getH5VideoWebViewProxy() {
        return H5VideoPlayerManager.getInstance().createWebViewProxy(mContext);
    }

    public void setVideoPlayer(IX5VideoPlayer player) {
        mVideoPlayer = player;
    }

    public void onPlayerDestroyed(IH5VideoPlayer player) {
        if (mVideoPlayer == player) {
            mVideoPlayer = null;
            mPlaying = false;
        }
    }

    public void setVideoInfo(H5VideoInfo videoInfo) {
        mVideoInfo = videoInfo;
    }

    public void setScreenMode(int screenMode) {
        mScreenMode = screenMode;
    }

    public int getScreenMode() {
        return mScreenMode;
    }

    public boolean isVideoPlaying() {
        return mPlaying;
    }

    public boolean isActive() {
        return true;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isDestroyed() {
        return false;
    }

    /** Whether the video can play in a page; this default has none, so its player plays only on its own. */
    public boolean canPagePlay() {
        return false;
    }

    public boolean isInPrefetchPage() {
        return false;
    }

    public int videoCountOnThePage() {
        return 1;
    }

    /** The page's answer to a player request; null when the page does not handle it. */
    public Object invokeWebViewClientMiscCallBackMethod(String methodName, Bundle data) {
        return null;
    }

    public void loadUrl(String url, Map<String, String> headers) {
    }

    public void dispatchPlay(final int actionFrom) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IX5VideoPlayer player = mVideoPlayer;
                if (player != null && mVideoInfo != null) {
                    player.play(mVideoInfo, actionFrom);
                }
            }
        });
    }

    public void dispatchPause(final int actionFrom) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IX5VideoPlayer player = mVideoPlayer;
                if (player != null) {
                    player.pause(actionFrom);
                }
            }
        });
    }

    public void dispatchSeek(final int pos, int duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                IX5VideoPlayer player = mVideoPlayer;
                if (player != null) {
                    player.seek(pos);
                }
            }
        });
    }

    public void dispatchTouchEvent(MotionEvent ev) {
    }

    public void createSurfaceTexture() {
        if (mSurfaceTexture == null) {
            mSurfaceTexture = new SurfaceTexture(0);
        }
        IX5VideoPlayer player = mVideoPlayer;
        if (player != null) {
            player.onSurfaceTextureCreated(mSurfaceTexture);
        }
    }

    public void releaseSurfaceTexture() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public void onAttachVideoView(View videoView, int toMode, int fromMode) {
        mScreenMode = toMode;
    }

    public boolean onScreenModeChangeBefore(int fromMode, int toMode) {
        return false;
    }

    public void onScreenModeChanged(int fromMode, int toMode) {
        mScreenMode = toMode;
    }

    public void onPrepared(int duration, int width, int height) {
    }

    public void onPlayed() {
        mPlaying = true;
    }

    public void onPaused() {
        mPlaying = false;
    }

    public void onCompletion() {
        mPlaying = false;
    }

    public void onError(int what, int extra) {
        mPlaying = false;
    }

    public void onInfo(int what, int extra) {
    }

    public void onSeekComplete(int position) {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    public void onVideoStartShowing() {
    }

    public void onNetworkStateChanged(NetworkState state) {
    }

    public void onVideoViewMove(int dx, int dy, int targetW, int targetH) {
    }
}
