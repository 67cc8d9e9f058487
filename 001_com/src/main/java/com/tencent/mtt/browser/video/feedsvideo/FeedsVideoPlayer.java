/*
 * Contract for a feeds video player as produced by FeedsVideoPlayerFactory. It covers playback
 * control (stop, pause, resume, play state, full screen) and attaching a view at a given size. It
 * also gives read access to the video's id, text, URLs, duration and position, answers state
 * queries, and takes callbacks for completion, buffering and other video events.
 */
package com.tencent.mtt.browser.video.feedsvideo;

import android.view.View;

import com.tencent.mtt.browser.video.feedsvideo.view.FeedsVideoCardLayout;

public abstract interface FeedsVideoPlayer {
    public abstract void stop();

    public abstract void setPlayState(byte state);

    /**
     * The size is passed in alongside the view rather than read from it.
     */
    public abstract void attachView(View view, int width, int height);

    public abstract void onFullScreenMode(boolean fullscreen);

    public abstract String getVid();

    public abstract String getTitle();

    public abstract String getCoverUrl();

    public abstract String getPlayUrl();

    public abstract String getAuthor();

    public abstract String getSummary();

    public abstract int getDuration();

    public abstract int getPosition();

    public abstract void pause();

    public abstract void resume();

    public abstract String getExtraUrl();

    public abstract FeedsVideoCardLayout getDetailView();

    public abstract void showControls();

    public abstract boolean isVideoPlaying();

    public abstract void onCompletion();

    public abstract boolean isPaused();

    public abstract String getReportUrl();

    public abstract String getShareUrl();

    public abstract boolean isShown();

    public abstract boolean isForeground();

    public abstract void setCoverVisible(boolean visible);

    public abstract void onVideoBuffered();

    public abstract void onVideoEvent();

    public abstract String getPageUrl();

    public abstract int getVideoType();

    public abstract String getNextUrl();

    public abstract String getAdvGroupId();

    public abstract String getCdnUrl();

    public abstract int getSniffTime();
}
