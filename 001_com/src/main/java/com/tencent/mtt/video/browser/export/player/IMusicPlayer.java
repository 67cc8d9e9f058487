package com.tencent.mtt.video.browser.export.player;

/**
 * Plays reading-mode background music through the video engine.
 */
public interface IMusicPlayer {
    void setEvent(IMusicEvent event);

    void setMusicPath(String path);

    void preLoad(boolean useWonderPlayer);

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(int position);

    boolean isPlaying();

    int getCurrentPosition();

    int getDuration();

    int getVersion();
}
