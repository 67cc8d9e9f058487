package com.tencent.mtt.video.internal.wc;

/**
 * What cache tasks need from their manager: downloaders and the free space where files go.
 */
public interface IQQBrowserContext {
    IHttpDownloader createDownloader(String url, String refer, long offset, long size);

    long getDownloadSdcardFreeSpace();
}
