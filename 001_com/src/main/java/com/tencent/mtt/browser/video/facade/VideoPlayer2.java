package com.tencent.mtt.browser.video.facade;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoManager;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;

/**
 * A player the browser's own views drive (the feeds player): the page side of one engine player,
 * which it creates through the player manager on the first play and whose events it passes to a
 * VideoPlayerCallback.
 */
public class VideoPlayer2 extends VideoProxyDefault {
    /** The proxy type of players the browser drives itself, not a page's media element. */
    static final int PROXY_TYPE = 2;

    private final VideoPlayerCallback callback;
    private FeatureSupport featureSupport = null;
    private H5VideoPlayerManager playerManager = null;
    private IMTTVideoPlayer player = null;
    private boolean adFree = false;

    public VideoPlayer2(Context context, VideoPlayerCallback callback) {
        super(context, PROXY_TYPE);
        this.callback = callback != null ? callback : new VideoPlayerCallback();
    }

    /** The video plays inline in the view the callback attaches it to. */
    @Override
    public boolean canPagePlay() {
        return true;
    }

    public void setFeatureSupport(FeatureSupport support) {
        featureSupport = support;
    }

    public FeatureSupport getFeatureSupport() {
        return featureSupport;
    }

    public void setPlayerManager(H5VideoPlayerManager manager) {
        playerManager = manager;
    }

    public void setAdFree(boolean adFree) {
        this.adFree = adFree;
    }

    /** Creates the engine player on first use, then asks it to play info. */
    public void play(H5VideoInfo info) {
        if (info == null) {
            return;
        }
        if (adFree) {
            info.mExtraData.putString("needTvkAdv", "false");
        }
        setVideoInfo(info);
        if (player == null && playerManager != null) {
            player = playerManager.createPlayerInternal(getContext(), this, info, featureSupport, null);
            if (player instanceof IX5VideoPlayer) {
                setVideoPlayer((IX5VideoPlayer) player);
            }
        }
        dispatchPlay(1);
    }

    public void pause() {
        dispatchPause(1);
    }

    public void resume() {
        if (mVideoInfo != null) {
            dispatchPlay(1);
        }
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    /** "destroyPlayer" destroys the engine player; other commands are not handled. */
    public void sendCommand(String command, Bundle data) {
        if ("destroyPlayer".equals(command)) {
            release();
        }
    }

    public void release() {
        IMTTVideoPlayer p = player;
        player = null;
        if (p != null && playerManager != null) {
            IVideoManager manager = playerManager.getVideoManager();
            if (manager != null) {
                manager.destroyVideoPlayer(p);
            }
        }
    }

    public boolean isFullScreen() {
        return getScreenMode() == 102;
    }

    @Override
    public void onAttachVideoView(View videoView, int toMode, int fromMode) {
        super.onAttachVideoView(videoView, toMode, fromMode);
        callback.onAttachVideoView(videoView, fromMode, toMode);
    }

    @Override
    public void onPlayed() {
        super.onPlayed();
        callback.onPlayed();
    }

    @Override
    public void onPaused() {
        super.onPaused();
        callback.onPaused();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        callback.onCompletion();
    }

    @Override
    public void onBufferingUpdate(int percent) {
        super.onBufferingUpdate(percent);
        callback.onBuffered(percent, getCurrentPosition());
    }

    @Override
    public void onVideoStartShowing() {
        super.onVideoStartShowing();
        callback.onVideoStartShowing();
    }

    @Override
    public void onPlayerDestroyed(IH5VideoPlayer destroyed) {
        super.onPlayerDestroyed(destroyed);
        if (destroyed == player) {
            player = null;
        }
        callback.onPlayerDestroyed();
    }
}
