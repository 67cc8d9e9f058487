package com.tencent.mtt.video.internal.wc;

/**
 * What cache tasks need from their manager: downloaders, the cache folder and its free space.
 */
public interface IQQBrowserContext {
    IHttpDownloader createDownloader(String url, String refer, long offset, long size);

    long getDownloadSdcardFreeSpace(String path);

    String getMediaDirPath();

    boolean isCacheUsing(String url);
}
