package com.tencent.common.plugin;

/** Hears how getting a plugin ready goes: download, install, then prepared (result 0) or failed. */
public interface IQBPluginSystemCallback {
    void onPrepareStart(String packageName);

    void onDownloadCreateed(String packageName, String url);

    void onDownloadStart(String packageName, int totalSize);

    void onDownloadProgress(String packageName, int totalSize, int curSize);

    void onDownloadSuccessed(String packageName, String filePath);

    void onPrepareFinished(String packageName, QBPluginItemInfo info, int result, int errorCode);

    void onNeedDownloadNotify(String packageName, boolean need);
}
