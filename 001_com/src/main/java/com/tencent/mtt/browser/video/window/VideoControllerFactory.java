package com.tencent.mtt.browser.video.window;

import android.content.Context;
import android.database.Cursor;

import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.browser.video.VideoHistoryManager;
import com.tencent.mtt.browser.video.engine.H5VideoPlayerManager;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the video function windows: "my video" (the play history, function/video) and the
 * episode download page (function/episodedownload).
 */
public class VideoControllerFactory {
    private static VideoControllerFactory sInstance = null;
    private final EpisodeDownloadProvider episodeDownloadProvider = new EpisodeDownloadProvider();

    public static synchronized VideoControllerFactory getInstance() {
        if (sInstance == null) {
            sInstance = new VideoControllerFactory();
        }
        return sInstance;
    }

    public BusinessController createVideoController(Context context, BusinessContext host) {
        return new MyVideoController(context, host);
    }

    public EpisodeDownloadProvider getEpisodeDownloadProvider() {
        return episodeDownloadProvider;
    }

    /** The play history, newest first; a tap plays the entry from where it was left. */
    static class MyVideoController extends VideoListController {
        private ArrayList<H5VideoHistoryInfo> history;

        MyVideoController(Context context, BusinessContext host) {
            super(context, host, "function/video");
        }

        @Override
        List<String> loadRows() {
            history = new ArrayList<H5VideoHistoryInfo>();
            ArrayList<String> rows = new ArrayList<String>();
            Cursor cursor = H5VideoPlayerManager.getHistoryCursor();
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        H5VideoHistoryInfo info = VideoDbUtils.cursorToVideoHistoryInfo(cursor);
                        history.add(info);
                        rows.add(info.mDramaInfo != null ? info.mDramaInfo.mDramaName : info.mVisiInfo.mVideoId);
                    }
                } finally {
                    cursor.close();
                }
            }
            return rows;
        }

        @Override
        void onRowClicked(int position) {
            VideoHistoryManager.getInstance().playHistory(history.get(position));
        }
    }
}
