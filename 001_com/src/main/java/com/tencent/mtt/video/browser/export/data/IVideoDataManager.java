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

    void clearHistroy();

    boolean hasVideoHistory();

    void updateEpisodeInfo(ArrayList<H5VideoEpisodeInfo> list);

    void syncDownloadTaskStatus(ArrayList<Integer> existingTaskIds);

    void syncDownloadTaskStatus(int oldTaskId, int newTaskId);

    int getPlayedTimeFromCache(String url);

    void setPlayedInfoToCache(H5VideoEpisodeInfo episodeInfo, String url);

    void setVideoUpdateObserver(IVideoUpdateObserver observer);

    void removeVideoUpdateObserver();
}
