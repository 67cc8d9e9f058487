package com.tencent.mtt.video.browser.export.data;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Video history, followed videos and episodes.
 */
public interface IVideoDataManager {
    Cursor getHistoryVideosByTime();

    H5VideoHistoryInfo getHistoryByVideoId(String videoId);

    H5VideoEpisodeInfo getCurrentEpisodeInfo(String videoId);

    /** Episode subId of the drama dramaId ("videoId-source"), or null. */
    H5VideoEpisodeInfo getEpisodeInfo(String dramaId, int subId);

    void clearHistroy();

    /** Operation 0 follows the video, 1 unfollows it. */
    boolean chaseVideoLocal(String videoId, int operation);

    H5VideoVisitInfo getVideoVisitInfo(String videoId);

    boolean hasVideoHistory();

    void updateEpisodeInfo(ArrayList<H5VideoEpisodeInfo> list);

    void syncDownloadTaskStatus(ArrayList<Integer> existingTaskIds);

    void syncDownloadTaskStatus(int oldTaskId, int newTaskId);

    int getPlayedTimeFromCache(String url);

    void setPlayedInfoToCache(H5VideoEpisodeInfo episodeInfo, String url);

    void setVideoUpdateObserver(IVideoUpdateObserver observer);

    void removeVideoUpdateObserver();
}
