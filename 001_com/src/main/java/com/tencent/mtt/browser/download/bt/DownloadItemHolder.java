package com.tencent.mtt.browser.download.bt;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.mtt.browser.download.engine.DownloadTask;

import java.util.List;

/**
 * What the rows of a download list share with the list around them: its task list, its edit
 * mode, a worker thread for lookups and the main thread for views.
 */
public class DownloadItemHolder {
    /** The tasks a list shows. */
    public interface TaskListProvider {
        List<DownloadTask> getTaskList();

        /** Reloads the tasks; with reload the list is read again from the database. */
        void notifyDataChanged(boolean reload);
    }

    /** Told when a row has redrawn itself for a changed task. */
    public interface RefreshListener {
        void onItemRefreshed();
    }

    private static HandlerThread sWorker;

    final TaskListProvider provider;
    public RefreshListener refreshListener;
    boolean editMode;
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadItemHolder(TaskListProvider provider, RefreshListener refreshListener) {
        this.provider = provider;
        this.refreshListener = refreshListener;
    }

    public TaskListProvider getTaskListProvider() {
        return provider;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public synchronized Handler getWorkerHandler() {
        if (sWorker == null) {
            sWorker = new HandlerThread("download_list_worker");
            sWorker.start();
        }
        return new Handler(sWorker.getLooper());
    }
}
