package com.tencent.mtt.browser.video.external.download.batch;

import android.text.TextUtils;

import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.video.engine.VideoDownloadEngine;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Adds the download tasks of several episodes at once and tells the callback set last which tasks
 * were added (or that none could be).
 */
public class BatchVideoDownloader {
    private static BatchVideoDownloader sInstance = null;
    private BaseDownloadManager.OnBatchAddedCallback callback = null;

    public static synchronized BatchVideoDownloader getInstance() {
        if (sInstance == null) {
            sInstance = new BatchVideoDownloader();
        }
        return sInstance;
    }

    public synchronized void setBatchAddedCallback(BaseDownloadManager.OnBatchAddedCallback callback) {
        this.callback = callback;
    }

    /**
     * One task per episode: its own video url, else videoUrl, saved in downloadDir (the movie
     * folder when empty). The url already is the chosen clarity (clarity of clarityCnt offered).
     */
    public void addVideoTasks(int videoType, String videoUrl, int clarity, int clarityCnt,
            ArrayList<H5VideoEpisodeInfo> episodes, String downloadDir) {
        VideoDownloadEngine engine = new VideoDownloadEngine();
        ArrayList<DownloadTask> tasks = new ArrayList<DownloadTask>();
        if (episodes != null) {
            for (H5VideoEpisodeInfo episode : episodes) {
                String url = !TextUtils.isEmpty(episode.mVideoUrl) ? episode.mVideoUrl : videoUrl;
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                DownloadInfo info = new DownloadInfo();
                info.url = url;
                info.referer = episode.mWebUrl;
                info.videoType = videoType;
                info.fileFolderPath = !TextUtils.isEmpty(downloadDir) ? downloadDir
                        : QBContext.getInstance().getService(IHostFileServer.class).getMovieDirPath();
                info.fileName = engine.buildVideoFileName(null, url, episode.mTitle, videoType, null);
                // A single-file video's size is what its server says; the engine makes a video
                // task (one the video download list shows) only for a known size.
                if (videoType == 0) {
                    info.fileSize = contentLength(url, episode.mWebUrl);
                }
                tasks.add(engine.createDownloadTask(info, null, false));
            }
        }
        BaseDownloadManager.OnBatchAddedCallback cb;
        synchronized (this) {
            cb = callback;
        }
        if (cb != null) {
            if (tasks.isEmpty()) {
                cb.onBatchCanceled();
            } else {
                cb.onBatchAdded(tasks);
            }
        }
    }

    /** The Content-Length the server answers a HEAD request with, or -1 when it gives none. Not on the main thread. */
    private static long contentLength(String url, String referer) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (!TextUtils.isEmpty(referer)) {
                connection.setRequestProperty("Referer", referer);
            }
            return connection.getResponseCode() / 100 == 2 ? connection.getContentLengthLong() : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
