package com.tencent.mtt.video.export;

/**
 * A video player as every host sees it.
 */
public interface IH5VideoPlayer {
    int getScreenMode();

    String getVideoUrl();

    boolean isPlaying();
}
