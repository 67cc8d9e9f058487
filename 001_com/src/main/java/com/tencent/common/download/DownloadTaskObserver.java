package com.tencent.common.download;

/** Hears what happens to download tasks. */
public interface DownloadTaskObserver {
    void onTaskCreated(DownloadTaskInfo task);

    void onTaskStarted(DownloadTaskInfo task);

    void onTaskProgress(DownloadTaskInfo task);

    void onTaskCompleted(DownloadTaskInfo task);

    void onTaskFailed(DownloadTaskInfo task);

    void onTaskExtEvent(DownloadTaskInfo task);
}
