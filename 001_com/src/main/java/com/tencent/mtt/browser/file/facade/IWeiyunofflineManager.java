package com.tencent.mtt.browser.file.facade;

/** Offline download into the cloud drive. */
public interface IWeiyunofflineManager {
    void addDownloadTask(String url, String referer, String fileName, long fileSize);
}
