package com.tencent.mtt.browser.video.facade;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.browser.video.engine.VideoEngineManager;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoManager;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A view that plays one video inline (feeds cards, the ad and comment pages, React video views).
 * It is the page side of an engine player created through the player manager on the first play:
 * the player's view is shown inside this view in inline mode (101), and the player's events go to
 * the listeners. Extras are the named strings the engine reads from the video info.
 */
public class VideoPlayer extends FrameLayout {

    public interface VideoPlayerListener {
        void onPlayerDestroyed();

        void onVideoStartShowing();

        void onPrepared(int duration, int width, int height);

        void onPlayed();

        void onPaused();

        void onCompletion();

        void onSeekComplete(int position);

        void onError(int what, int extra);

        void onBufferingUpdate(int percent);

        void onTimeUpdate(int position);

        void onLoseControl();

        void onScreenModeChanged(int oldMode, int newMode);

        void onPlayExtraEvent(String event, Bundle data);
    }

    static final int TIME_UPDATE_INTERVAL = 1000;
    private static final ArrayList<VideoPlayer> sPlayers = new ArrayList<VideoPlayer>();

    private final HashSet<VideoPlayerListener> listeners = new HashSet<VideoPlayerListener>();
    private final FeatureSupport featureSupport = new FeatureSupport();
    private final H5VideoInfo videoInfo = new H5VideoInfo();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Proxy proxy;
    private IMTTVideoPlayer player = null;

    private final Runnable timeUpdate = new Runnable() {
        @Override
        public void run() {
            if (proxy.isVideoPlaying()) {
                int position = getCurrentPosition();
                for (VideoPlayerListener l : copyListeners()) {
                    l.onTimeUpdate(position);
                }
                handler.postDelayed(this, TIME_UPDATE_INTERVAL);
            }
        }
    };

    public VideoPlayer(Context context) {
        super(context);
        proxy = new Proxy(context);
        synchronized (sPlayers) {
            sPlayers.add(this);
        }
    }

    /** A live player showing url, or null. */
    public static VideoPlayer findPlayer(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        synchronized (sPlayers) {
            for (VideoPlayer p : sPlayers) {
                if (p.player != null && url.equals(p.videoInfo.mVideoUrl)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** A live player showing url that no view holds any more, or null. */
    public static VideoPlayer findReusablePlayer(String url) {
        VideoPlayer p = findPlayer(url);
        return p != null && p.getParent() == null ? p : null;
    }

    public void addListener(VideoPlayerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(VideoPlayerListener listener) {
        listeners.remove(listener);
    }

    public void addPlayerListener(VideoPlayerListener listener) {
        addListener(listener);
    }

    public void removePlayerListener(VideoPlayerListener listener) {
        removeListener(listener);
    }

    private ArrayList<VideoPlayerListener> copyListeners() {
        return new ArrayList<VideoPlayerListener>(listeners);
    }

    public void setExtraString(String key, String value) {
        videoInfo.mExtraData.putString(key, value);
    }

    public void putExtra(String key, String value) {
        setExtraString(key, value);
    }

    public void setExtraParam(String key, String value) {
        setExtraString(key, value);
    }

    public void setVideoUrl(String url, boolean autoPlay) {
        videoInfo.mVideoUrl = url;
        setAutoPlay(autoPlay);
    }

    public void setVideoSource(String url, boolean autoPlay) {
        setVideoUrl(url, autoPlay);
    }

    public void setAutoPlay(boolean autoPlay) {
        setExtraString("videoAutoPlay", String.valueOf(autoPlay));
    }

    public void setMute(boolean mute) {
        setExtraString("muteplay", String.valueOf(mute));
    }

    public void setVolume(float left, float right) {
        setMute(left == 0f && right == 0f);
    }

    public void setShowControlPanel(boolean show) {
        videoInfo.mExtraData.putBoolean("disableToolsBar", !show);
    }

    /** The features the player is created with; clear flags before the first play. */
    public FeatureSupport getFeatureHolder() {
        return featureSupport;
    }

    public FeatureSupport getFeatureController() {
        return featureSupport;
    }

    public FeatureSupport getVideoProxy() {
        return featureSupport;
    }

    /** Creates the engine player for the video set, without playing it. */
    public void prepare() {
        if (player == null) {
            proxy.setVideoInfo(videoInfo);
            player = H5VideoPlayerManager.getInstance().createPlayerInternal(getContext(), proxy, videoInfo,
                    featureSupport, null);
            if (player instanceof IX5VideoPlayer) {
                proxy.setVideoPlayer((IX5VideoPlayer) player);
            }
        }
    }

    public void play() {
        prepare();
        proxy.dispatchPlay(1);
    }

    public void pause() {
        proxy.dispatchPause(1);
    }

    public void stop() {
        pause();
        seek(0);
    }

    public void stopPlay() {
        stop();
    }

    public void seek(int position) {
        proxy.dispatchSeek(position, getDuration());
    }

    public void seekTo(int position) {
        seek(position);
    }

    public boolean isPlaying() {
        return proxy.isVideoPlaying();
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public int getScreenMode() {
        return proxy.getScreenMode();
    }

    public void switchScreen(int mode) {
        if (player != null) {
            player.switchScreen(mode);
        }
    }

    /** An action of the feeds control panel: a screen mode to switch to. */
    public void handleAction(int action) {
        switchScreen(action);
    }

    /** A named request to the engine player (getPannelView, setHasTitle...); null without a player. */
    public Object callExtraMethod(String method, Bundle data) {
        IMTTVideoPlayer p = player;
        return p instanceof IX5VideoPlayer ? ((IX5VideoPlayer) p).onMiscCallBack(method, data != null ? data : new Bundle()) : null;
    }

    public Object invokeExtra(String method, Bundle data) {
        return callExtraMethod(method, data);
    }

    public void dispatchEvent(String event, Bundle data) {
        callExtraMethod(event, data);
    }

    public void onActive() {
        if (player != null && "true".equals(videoInfo.mExtraData.getString("videoAutoPlay"))) {
            proxy.dispatchPlay(1);
        }
    }

    public void onDeactive() {
        pause();
    }

    public void onHostAttached() {
        onActive();
    }

    public void onHostDetached() {
        onDeactive();
    }

    /** Destroys the engine player; the view can play again later. */
    public void release() {
        handler.removeCallbacks(timeUpdate);
        IMTTVideoPlayer p = player;
        player = null;
        if (p != null) {
            IVideoManager manager = H5VideoPlayerManager.getInstance().getVideoManager();
            if (manager != null) {
                manager.destroyVideoPlayer(p);
            }
        }
        removeAllViews();
    }

    public void resetPlayer() {
        release();
    }

    /** Releases the player and forgets this view. */
    public void destroy() {
        release();
        synchronized (sPlayers) {
            sPlayers.remove(this);
        }
    }

    /** Takes this view out of its parent; the player goes on. */
    public void detach() {
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
    }

    /** The page side of the engine player: shows its inline view here and reports its events. */
    class Proxy extends VideoProxyDefault {
        Proxy(Context context) {
            super(context, VideoPlayer2.PROXY_TYPE);
        }

        /** The video plays inline in this view. */
        @Override
        public boolean canPagePlay() {
            return true;
        }

        @Override
        public void onAttachVideoView(View videoView, int toMode, int fromMode) {
            super.onAttachVideoView(videoView, toMode, fromMode);
            if (toMode == 101 && videoView != null && videoView.getParent() != VideoPlayer.this) {
                ViewParent parent = videoView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(videoView);
                }
                addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onScreenModeChanged(int fromMode, int toMode) {
            super.onScreenModeChanged(fromMode, toMode);
            VideoEngineManager.getInstance().notifyVideoEvent(fromMode, toMode);
            for (VideoPlayerListener l : copyListeners()) {
                l.onScreenModeChanged(fromMode, toMode);
            }
        }

        @Override
        public void onPrepared(int duration, int width, int height) {
            for (VideoPlayerListener l : copyListeners()) {
                l.onPrepared(duration, width, height);
            }
        }

        @Override
        public void onPlayed() {
            super.onPlayed();
            handler.removeCallbacks(timeUpdate);
            handler.post(timeUpdate);
            for (VideoPlayerListener l : copyListeners()) {
                l.onPlayed();
            }
        }

        @Override
        public void onPaused() {
            super.onPaused();
            for (VideoPlayerListener l : copyListeners()) {
                l.onPaused();
            }
        }

        @Override
        public void onCompletion() {
            super.onCompletion();
            for (VideoPlayerListener l : copyListeners()) {
                l.onCompletion();
            }
        }

        @Override
        public void onError(int what, int extra) {
            super.onError(what, extra);
            for (VideoPlayerListener l : copyListeners()) {
                l.onError(what, extra);
            }
        }

        @Override
        public void onSeekComplete(int position) {
            for (VideoPlayerListener l : copyListeners()) {
                l.onSeekComplete(position);
            }
        }

        @Override
        public void onBufferingUpdate(int percent) {
            for (VideoPlayerListener l : copyListeners()) {
                l.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onVideoStartShowing() {
            for (VideoPlayerListener l : copyListeners()) {
                l.onVideoStartShowing();
            }
        }

        @Override
        public void onPlayerDestroyed(IH5VideoPlayer destroyed) {
            super.onPlayerDestroyed(destroyed);
            if (destroyed == player) {
                player = null;
            }
            for (VideoPlayerListener l : copyListeners()) {
                l.onPlayerDestroyed();
            }
        }

        @Override
        public Object invokeWebViewClientMiscCallBackMethod(String methodName, Bundle data) {
            for (VideoPlayerListener l : copyListeners()) {
                l.onPlayExtraEvent(methodName, data);
            }
            return null;
        }
    }
}
