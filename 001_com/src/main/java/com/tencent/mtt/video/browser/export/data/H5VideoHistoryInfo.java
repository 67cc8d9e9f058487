package com.tencent.mtt.video.browser.export.data;

/**
 * One history entry: the visit, its current drama and the episode being watched.
 */
public class H5VideoHistoryInfo {
    public H5VideoVisitInfo mVisiInfo;
    public H5VideoDramaInfo mDramaInfo;
    public H5VideoEpisodeInfo mCurrentEpisodeInfo;
}
