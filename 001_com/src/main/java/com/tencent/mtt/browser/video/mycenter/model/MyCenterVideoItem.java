package com.tencent.mtt.browser.video.mycenter.model;

/**
 * One video of the user centre's watched and liked lists: the texts shown for it are already
 * formatted.
 */
public class MyCenterVideoItem {
    /** Times at or above this many ms are instants (epoch ms); below it they are lengths. */
    static final long ONE_DAY_MS = 24L * 3600 * 1000;

    public String videoId;
    public String title;
    public String coverUrl;
    /** The second line: the time of the action. */
    public String author;
    public String duration;

    public MyCenterVideoItem(String videoId, String title, String coverUrl, String author, String duration) {
        this.videoId = videoId;
        this.title = title;
        this.coverUrl = coverUrl;
        this.author = author;
        this.duration = duration;
    }

    /** A length in ms as "mm:ss" (or "h:mm:ss"), an instant in epoch ms as its date. */
    public static String formatTime(long ms) {
        if (ms >= ONE_DAY_MS) {
            return com.tencent.mtt.browser.video.mycenter.videolist.MyCenterVideoItem.formatDate(ms);
        }
        return com.tencent.mtt.browser.video.mycenter.videolist.MyCenterVideoItem.formatRunningTime((int) ms);
    }
}
