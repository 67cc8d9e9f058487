package com.tencent.tbs.common.download;

import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;

import java.util.ArrayList;

/**
 * Stand-in for the web core SDK's download manager base: the callback types its download engine
 * talks through, and getInstance, which answers the app's download engine once that engine (a
 * subclass) has been created.
 */
public abstract class BaseDownloadManager {
    /** Told about a task's life beside the task observers. */
    public interface OnDownloadedTaskListener {
        void notifyTaskPrepareStart(DownloadTask task);

        void notifyTaskLength(DownloadTask task, long receivedSize, long contentLength);

        void notifyTaskDeleted(DownloadInfo info);

        void notifyTaskCanceled(String url);
    }

    /** Told what became of a download request (2 started, 3 cancelled by the user). */
    public interface OnDownloadFeedbackListener {
        void notifyFeedbackEvent(int event);
    }

    public interface OnBatchAddedCallback {
        void onBatchAdded(ArrayList<DownloadTask> tasks);

        void onBatchCanceled();
    }

    /** The answer to "downloads are running, exit anyway?". */
    public interface BackgroundDownloadDialogCallback {
        void goOnDownload();

        void stopDownload();
    }

    private static BaseDownloadManager instance;

    protected BaseDownloadManager() {
        instance = this;
    }

    public static BaseDownloadManager getInstance() {
        return instance;
    }

    public abstract DownloadTask startDownload(DownloadInfo info);

    public abstract DownloadTask getTask(String url);

    /** The finished task downloaded from url, as the download records keep it; null when none. */
    public abstract DownloadTask getDownloadCompletedTaskFromDatabase(String url);

    public abstract void cancelTask(int taskId);

    public abstract void deleteTask(int taskId, boolean deleteFile);

    public abstract void addTaskObserver(TaskObserver observer);

    public abstract void removeTaskObserver(TaskObserver observer);
}
