package com.tencent.mtt.external.wxread.download;

/**
 * Told about the reading-mode downloads.
 */
public interface DownloadListener {
    void onProgress(DownloadTask task);

    void onStart(DownloadTask task);

    void onPause(DownloadTask task);

    void onComplete(DownloadTask task);

    void onError(DownloadTask task);

    void onRemove(DownloadTask task);

    void onWait(DownloadTask task);
}
