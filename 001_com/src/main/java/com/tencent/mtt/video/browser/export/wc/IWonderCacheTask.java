package com.tencent.mtt.video.browser.export.wc;

/**
 * A video cache download (MP4 ranges, M3U8 segments or memory only).
 */
public interface IWonderCacheTask {
    void pause(boolean networkChanged);

    void resume(boolean ignoreNetworkChanged);

    boolean isDownloading();

    long getDownloadedSize();

    long getContentLength();

    int getProgress();

    int getHttpStatus();

    boolean isSupportResume();

    String getJumpUrl();

    long getCostTime();

    void updateCostTime();

    void setFinalCacheDir(String cacheDir);

    void setFinalCacheFile(String fileName);

    String getCacheFile();
}
