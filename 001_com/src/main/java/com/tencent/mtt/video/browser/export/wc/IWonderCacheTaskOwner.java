package com.tencent.mtt.video.browser.export.wc;

/**
 * Someone a cache task works for: a player, a preload or an offline download. The owner with the
 * highest priority steers the task.
 */
public interface IWonderCacheTaskOwner {
    void onWonderCacheTaskCreated(IWonderCacheTask task);

    void onCacheProgress(IWonderCacheTask task, int percent, long downloadedSize, int extra);

    void onCacheInfo(IWonderCacheTask task);

    void onCacheCompletion(IWonderCacheTask task, long loadedBytes, long totalBytes, boolean merged);

    void onCacheError(IWonderCacheTask task, int errorCode, String errorMsg);

    String getJumpUrl(String originalUrl);

    int getPriority();

    boolean supportParallelDownload();

    boolean canMemoryCache();
}
