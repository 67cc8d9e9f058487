package com.tencent.mtt.browser.video.facade;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.video.export.H5VideoInfo;

/**
 * Collects what a feeds item plays (the video or page url and the named parameters the engine
 * reads from the video info) and drives a VideoPlayer2 with it.
 */
public class VideoPlayerWrapper {
    private final VideoPlayer2 player;
    private final H5VideoInfo info = new H5VideoInfo();

    /** The player was created for activity, which it already holds. */
    public VideoPlayerWrapper(QbActivityBase activity, VideoPlayer2 player) {
        this.player = player;
    }

    /** The full-screen mode to enter by default; -1 keeps the engine's. */
    public void setPlayerParam(int param) {
        if (param != -1) {
            info.mExtraData.putInt("defaultFullScreenMode", param);
        }
    }

    /** A direct video url, or with isPageUrl the url of the page the video is sniffed from. */
    public void setVideoUrl(String url, boolean isPageUrl) {
        if (isPageUrl) {
            info.mWebUrl = url;
            info.mVideoUrl = null;
        } else {
            info.mVideoUrl = url;
        }
    }

    public void setParam(String key, String value) {
        info.mExtraData.putString(key, value);
    }

    public void play() {
        player.play(info);
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.resume();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getPlayPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    /** The feeds item keeps its own title over the video, so the panel's show and hide change nothing. */
    public void onPannelShow() {
    }

    public void onPannelHide() {
    }
}
