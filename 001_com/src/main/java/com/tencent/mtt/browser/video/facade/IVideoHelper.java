package com.tencent.mtt.browser.video.facade;

import android.content.Context;

import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.tbs.common.download.BaseDownloadManager;

/**
 * Video downloads: names the file of a video and starts its download task.
 */
public interface IVideoHelper {
    /** Checks storage, names the file after location (or the url) and starts the download. */
    void startVideoDownload(Context context, String location, String webUrl, int videoType, DownloadInfo info,
            BaseDownloadManager.OnDownloadFeedbackListener listener);

    /** A unique file name in the movie folder for the video at url. */
    String buildFileName(String target, String url, String location, int videoType, String mimeType);

    void startDownload(DownloadInfo info, boolean toast);

    void startDownload(DownloadInfo info, BaseDownloadManager.OnDownloadFeedbackListener listener, boolean toast);
}
