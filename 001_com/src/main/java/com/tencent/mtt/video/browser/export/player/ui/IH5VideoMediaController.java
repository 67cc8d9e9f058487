package com.tencent.mtt.video.browser.export.player.ui;

import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;

/**
 * A player's control panel as the host's ability controllers (cache, DLNA, share, favorite,
 * errors) use it.
 */
public interface IH5VideoMediaController {
    String getVideoUrl();

    String getVideoTitle();

    String getVideoFromSp();

    int getVideoType();

    int getCurrentPosition();

    Boolean isPlaying();

    Boolean getIsCompletioned();

    boolean isLiveStreaming();

    IMediaPlayer.PlayerType getPlayerType();

    H5VideoEpisodeInfo getEpisodeInfo();

    boolean isDownloadBlackSite();

    boolean canDownloadVideo();

    void dispatchPlay(int creator);

    void onCallRingPause();

    void doExitPlay(boolean exitByUser);

    void makeText(String text);
}
