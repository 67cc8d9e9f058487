package com.tencent.mtt.browser.download.engine;

/** One speed sample of a download: bytes per second and when it was taken. */
public class DownloadSpeedData {
    public long speed;
    public long time;

    public DownloadSpeedData(long speed, long time) {
        this.speed = speed;
        this.time = time;
    }
}
