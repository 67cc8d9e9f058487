package com.tencent.mtt.browser.video.facade;

import android.view.View;

/**
 * Receives the events of a player created by IVideoService.createVideoPlayer. Every event does
 * nothing unless overridden.
 */
public class VideoPlayerCallback {
    /** The player's view moves from screen mode oriTarget to curTarget (101 inline, 102 full...). */
    public void onAttachVideoView(View videoPlayerView, int oriTarget, int curTarget) {
    }

    public void onPlayerDestroyed() {
    }

    /** Position and duration in ms, and the id of the video. */
    public void onProgressChanged(int position, int duration, int vid) {
    }

    public void onCompletion() {
    }

    public void onBuffered(int percent, int position) {
    }

    public void onPlayerIdle() {
    }

    public void onVideoEvent() {
    }

    public void onPlayed() {
    }

    public void onPaused() {
    }

    public void onVideoStartShowing() {
    }
}
