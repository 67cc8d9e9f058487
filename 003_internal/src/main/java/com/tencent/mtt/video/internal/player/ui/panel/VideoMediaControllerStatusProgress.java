package com.tencent.mtt.video.internal.player.ui.panel;

/**
 * What the progress bar shows: played and buffered progress out of 1000 and the two time texts.
 */
public class VideoMediaControllerStatusProgress {

    public interface IProgressStatusChangedListener {
        void onProgressStatusChanged(VideoMediaControllerStatusProgress progress);
    }

    private static final String ZERO_TIME = "00:00";

    public int progress = 0;
    public int secondProgress = 0;
    public String playTime = ZERO_TIME;
    public String totalTime = ZERO_TIME;

    public void reset() {
        progress = 0;
        secondProgress = 0;
        playTime = ZERO_TIME;
        totalTime = ZERO_TIME;
    }
}
