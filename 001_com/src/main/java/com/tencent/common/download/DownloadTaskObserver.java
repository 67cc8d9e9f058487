package com.tencent.common.download;

/** Hears what happens to download tasks. */
public interface DownloadTaskObserver {
    void onTaskCreated(DownloadTaskInfo task) throws android.os.RemoteException;

    void onTaskStarted(DownloadTaskInfo task) throws android.os.RemoteException;

    void onTaskProgress(DownloadTaskInfo task) throws android.os.RemoteException;

    void onTaskCompleted(DownloadTaskInfo task) throws android.os.RemoteException;

    void onTaskFailed(DownloadTaskInfo task) throws android.os.RemoteException;

    void onTaskExtEvent(DownloadTaskInfo task) throws android.os.RemoteException;
}
