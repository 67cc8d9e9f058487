package com.tencent.mtt.browser.file.facade;

/** Saving a download to a third-party cloud drive. */
public interface IBaiduyunManager {
    void addDownloadTask(String url);
}
