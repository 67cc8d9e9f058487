package com.tencent.mtt.browser.download.notification;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.bt.DownloadFetcher;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the download tasks: stores each new task, runs at most MAX_RUNNING at once (the rest wait
 * with status 1), tells the registered observers and the UI callback of every change, and
 * pauses, resumes, renames and removes tasks by id or URL.
 */
public class DownloadTaskManager extends BaseDownloadManager implements TaskObserver {
    static final String TAG = "DownloadTaskManager";
    public static final String STAT_AUTO_INSTALL_BEFORE_STARTED = "N386";
    static final int MAX_RUNNING = 3;

    /** Told when the manager forgets its pending pre-download state. */
    public interface DownloadStateListener {
        void onReset();

        void setChargeTipVisible(boolean visible);
    }

    private static DownloadTaskManager sInstance;

    final Context mContext;
    final DownloadUiCallback uiCallback;
    final ExecutorService executor = Executors.newCachedThreadPool();
    final ConcurrentHashMap<Integer, DownloadTask> activeTasks = new ConcurrentHashMap<Integer, DownloadTask>();
    final LinkedList<DownloadTask> waitingTasks = new LinkedList<DownloadTask>();
    final CopyOnWriteArrayList<TaskObserver> observers = new CopyOnWriteArrayList<TaskObserver>();
    final CopyOnWriteArrayList<BaseDownloadManager.OnDownloadedTaskListener> downloadedListeners =
            new CopyOnWriteArrayList<BaseDownloadManager.OnDownloadedTaskListener>();
    final CopyOnWriteArrayList<DownloadStateListener> stateListeners = new CopyOnWriteArrayList<DownloadStateListener>();
    /** URLs handed to addTaskAsync whose task the DB thread has not stored yet. */
    final java.util.Set<String> pendingUrls = java.util.Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** The download the chooser's progress dialog is showing. */
    public DownloadInfo downloadInfo;
    Activity resumeActivity;

    public static synchronized DownloadTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadTaskManager(ContextHolder.getAppContext());
        }
        return sInstance;
    }

    DownloadTaskManager(Context context) {
        mContext = context;
        uiCallback = new DownloadUiCallback(this, DownloadUiManager.getInstance());
    }

    public Context getContext() {
        return mContext;
    }

    public DownloadUiCallback getUiCallback() {
        return uiCallback;
    }

    public DownloadFetcher getFetcher() {
        return DownloadFetcher.getInstance(mContext);
    }

    public static String getStatKey(String key) {
        return key;
    }

    public static File getTaskFile(DownloadTask task) {
        return new File(task.getFileFolderPath(), task.getFileName());
    }

    // ---- observers ----

    public void addTaskObserver(TaskObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeTaskObserver(TaskObserver observer) {
        observers.remove(observer);
    }

    public void addDownloadedTaskListener(BaseDownloadManager.OnDownloadedTaskListener listener) {
        if (listener != null && !downloadedListeners.contains(listener)) {
            downloadedListeners.add(listener);
        }
    }

    public void removeDownloadedTaskListener(BaseDownloadManager.OnDownloadedTaskListener listener) {
        downloadedListeners.remove(listener);
    }

    public void addListener(DownloadStateListener listener) {
        if (listener != null && !stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public void removeListener(DownloadStateListener listener) {
        stateListeners.remove(listener);
    }

    /** Drops that download info and tells the state listeners. */
    public void reset() {
        downloadInfo = null;
        for (DownloadStateListener l : stateListeners) {
            l.onReset();
        }
    }

    /** The resume prompt on screen, finished when its task is resumed or removed. */
    public void setResumeActivity(Activity activity) {
        resumeActivity = activity;
    }

    void finishResumeActivity() {
        Activity a = resumeActivity;
        resumeActivity = null;
        if (a != null && !a.isFinishing()) {
            a.finish();
        }
    }

    // ---- adding ----

    /** Starts a download: through the chooser dialog when the info asks for one, else at once. */
    public DownloadTask startDownload(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.url)) {
            return null;
        }
        if (info.hasChooserDlg && ActivityHandler.getInstance().getRecordActivity() != null) {
            uiCallback.startDownload(info);
            return getTask(info.url);
        }
        return addTask(info);
    }

    public DownloadTask addDownloadTask(DownloadInfo info) {
        return addTask(info);
    }

    public DownloadTask addDownloadInfo(DownloadInfo info, boolean checkExist, boolean toast) {
        DownloadTask task = createTask(info);
        return addTaskWithCheck(task, checkExist, toast);
    }

    /**
     * The info a confirmed download dialog hands on: its task, made by addTaskAsync just before
     * (stored by the DB thread), is not made a second time; an unfinished task of the URL goes on.
     */
    public DownloadTask handleDownloadInfo(DownloadInfo info, boolean toast) {
        if (info == null || TextUtils.isEmpty(info.url) || pendingUrls.contains(info.url)) {
            return null;
        }
        return addDownloadInfo(info, true, toast);
    }

    /** Makes a task of the info and runs it; null when the URL is empty. */
    public DownloadTask addTask(DownloadInfo info) {
        if (info == null || TextUtils.isEmpty(info.url)) {
            return null;
        }
        return addTaskWithCheck(createTask(info), false, info.hasToast);
    }

    public static DownloadTask createTask(DownloadInfo info) {
        DownloadTask task = new DownloadTask(ContextHolder.getAppContext(), info.url, info.fileName,
                info.fileFolderPath, info.fileSize, info.referer);
        task.setFlag(info.flag, false);
        task.setAnnotation(!TextUtils.isEmpty(info.skinName) ? info.skinName : info.annotation, false);
        task.setOriginalUrl(info.originalUrl, false);
        task.setPostData(info.postData, false);
        task.setCookie(info.mCookie, false);
        task.setSaveFlowSize(info.saveFlowSize, false);
        task.setPackageName(info.mDownloadPkgName, false);
        task.setRetryUrls(info.retryUrls);
        task.setPreDownload(info.isPreDownload, false);
        task.setExtFlagShowToast(info.hasToast);
        task.setExtFlagAutoInstall(info.autoInstall);
        task.setExtFlagFileSizeReal(info.isFileSizeReal);
        task.setExtFlagQBUpdateTask(info.qbUpdate, false);
        task.setNeedNotification(info.needNotification);
        if (!TextUtils.isEmpty(info.mIconUrl)) {
            task.setIconUrl(info.mIconUrl);
        }
        return task;
    }

    public DownloadTask addTask(DownloadTask task, boolean checkExist, boolean toast) {
        return addTaskWithCheck(task, checkExist, toast);
    }

    public void addTaskAsync(final DownloadTask task) {
        final String url = task.getTaskUrl();
        if (url != null) {
            pendingUrls.add(url);
        }
        BrowserExecutorSupplier.postForDbTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                try {
                    addTaskWithCheck(task, false, true);
                } finally {
                    if (url != null) {
                        pendingUrls.remove(url);
                    }
                }
            }
        });
    }

    public ArrayList<DownloadTask> addTasks(ArrayList<DownloadTask> tasks) {
        ArrayList<DownloadTask> added = new ArrayList<DownloadTask>();
        if (tasks != null) {
            for (DownloadTask task : tasks) {
                DownloadTask t = addTaskWithCheck(task, true, false);
                if (t != null) {
                    added.add(t);
                }
            }
        }
        return added;
    }

    /**
     * Stores the task and queues it. With checkExist an unfinished task of the same URL is resumed
     * instead of adding a second one.
     */
    public DownloadTask addTaskWithCheck(DownloadTask task, boolean checkExist, boolean toast) {
        if (task == null || TextUtils.isEmpty(task.getTaskUrl())) {
            return null;
        }
        if (checkExist) {
            DownloadTask old = DownloadproviderHelper.getNotCompletedDownloadTask(task.getTaskUrl());
            if (old != null) {
                resumeTask(old.getDownloadTaskId());
                return findTask(old.getDownloadTaskId());
            }
        }
        if (task.getFileFolderPath() == null) {
            LogUtils.d(TAG, "no download folder for " + task.getTaskUrl());
            return null;
        }
        task.setStatusWithoutDB((byte) 0);
        if (DownloadproviderHelper.addTask(task) <= 0) {
            return null;
        }
        task.addObserver(this);
        activeTasks.put(task.getDownloadTaskId(), task);
        onTaskCreated(task);
        if (toast && task.getExtFlagShowToast() && !task.isHidden()) {
            uiCallback.showDownloadToast(task);
        }
        schedule(task);
        return task;
    }

    void schedule(DownloadTask task) {
        synchronized (waitingTasks) {
            if (runningCount() >= MAX_RUNNING) {
                task.setStatus((byte) 1);
                if (!waitingTasks.contains(task)) {
                    waitingTasks.add(task);
                }
                return;
            }
            task.setStatusWithoutDB((byte) 2);
        }
        for (BaseDownloadManager.OnDownloadedTaskListener l : downloadedListeners) {
            l.notifyTaskPrepareStart(task);
        }
        executor.execute(task);
    }

    int runningCount() {
        int n = 0;
        for (DownloadTask t : activeTasks.values()) {
            byte s = t.getStatus();
            if ((s == 2 || s == 4) && !waitingTasks.contains(t)) {
                n++;
            }
        }
        return n;
    }

    void runNext() {
        DownloadTask next = null;
        synchronized (waitingTasks) {
            if (!waitingTasks.isEmpty() && runningCount() < MAX_RUNNING) {
                next = waitingTasks.poll();
            }
        }
        if (next != null) {
            schedule(next);
        }
    }

    // ---- finding ----

    /** The running task of this id, or the stored one. */
    public DownloadTask findTask(int taskId) {
        DownloadTask task = activeTasks.get(taskId);
        return task != null ? task : DownloadproviderHelper.getDownloadTask(taskId);
    }

    public DownloadTask getTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        for (DownloadTask t : activeTasks.values()) {
            if (url.equals(t.getTaskUrl())) {
                return t;
            }
        }
        return DownloadproviderHelper.getDownloadTask(url);
    }

    public DownloadTask getTask(DownloadInfo info) {
        return info == null ? null : getTask(info.url);
    }

    public boolean hasDownloadTask(String url) {
        return getTask(url) != null;
    }

    public boolean isDownloadingUrl(String url) {
        if (url != null && pendingUrls.contains(url)) {
            return true;
        }
        DownloadTask t = getTask(url);
        return t != null && (t.getStatus() == Task.STATUS_WAITING || t.getStatus() == Task.STATUS_RUNNING || t.getStatus() == Task.STATUS_PROGRESS);
    }

    public boolean isTaskUrlNotCompleted(String url) {
        return DownloadproviderHelper.getNotCompletedDownloadTask(url) != null;
    }

    /** True when a finished task of the URL still has its file. */
    public boolean isDownloadedFileExist(String url) {
        DownloadTask t = DownloadproviderHelper.getDownloadedTask(url);
        return t != null && t.isDownloadFileExist();
    }

    // ---- controlling ----

    public void pauseTask(int taskId) {
        cancelTaskById(taskId);
    }

    /** Stops the task; it keeps what it has and can be resumed. */
    public void cancelTaskById(int taskId) {
        DownloadTask task = activeTasks.get(taskId);
        if (task == null) {
            return;
        }
        synchronized (waitingTasks) {
            waitingTasks.remove(task);
        }
        task.cancel();
    }

    public void cancelPreDownloadTask(int taskId, boolean delete) {
        if (delete) {
            removeTask(taskId, true);
        } else {
            cancelTaskById(taskId);
        }
    }

    public void resumeTaskById(int taskId) {
        resumeTask(taskId);
    }

    /** Goes on from where the task stopped. */
    public void resumeTask(int taskId) {
        DownloadTask task = activeTasks.get(taskId);
        if (task == null) {
            task = DownloadproviderHelper.getDownloadTask(taskId);
            if (task == null) {
                return;
            }
            task.addObserver(this);
            activeTasks.put(taskId, task);
        }
        byte s = task.getStatus();
        if (s == 2 || s == 4 || s == 3) {
            return;
        }
        finishResumeActivity();
        task.resetForRestart();
        schedule(task);
    }

    /** Downloads the file again from its first byte. */
    public void restartTaskById(int taskId) {
        DownloadTask task = findTask(taskId);
        if (task == null) {
            return;
        }
        cancelTaskById(taskId);
        new File(task.getFileFolderPath(), task.getFileName()).delete();
        task.mDownloadedSize = 0;
        task.mPercent = 0;
        task.mIsSupportResume = false;
        task.setStatusWithoutDB((byte) 0);
        task.saveToDatabase();
        activeTasks.put(taskId, task);
        task.addObserver(this);
        task.resetForRestart();
        schedule(task);
    }

    /** Forgets the task; with deleteFile its file goes too. */
    public void removeTask(int taskId, boolean deleteFile) {
        DownloadTask task = findTask(taskId);
        if (task == null) {
            return;
        }
        cancelTaskById(taskId);
        activeTasks.remove(taskId);
        task.mIsDeleted = true;
        DownloadproviderHelper.deleteTask(taskId);
        if (deleteFile) {
            new File(task.getFileFolderPath(), task.getFileName()).delete();
        }
        task.setStatusWithoutDB((byte) 7);
        DownloadInfo info = new DownloadInfo();
        info.url = task.getTaskUrl();
        info.fileName = task.getFileName();
        info.fileFolderPath = task.getFileFolderPath();
        for (BaseDownloadManager.OnDownloadedTaskListener l : downloadedListeners) {
            l.notifyTaskDeleted(info);
        }
        uiCallback.notifyTaskPaused(task);
    }

    @Override
    public void deleteTask(int taskId, boolean deleteFile) {
        removeTask(taskId, deleteFile);
    }

    @Override
    public void cancelTask(int taskId) {
        cancelTaskById(taskId);
    }

    @Override
    public DownloadTask getDownloadCompletedTaskFromDatabase(String url) {
        return DownloadproviderHelper.getDownloadedTask(url);
    }

    public void deleteTask(String url, boolean deleteFile) {
        DownloadTask task = getTask(url);
        if (task != null) {
            removeTask(task.getDownloadTaskId(), deleteFile);
        }
    }

    /** Renames the task of this URL; false when the name is taken or no task has the URL. */
    public boolean renameTask(String url, String newName) {
        DownloadTask task = getTask(url);
        if (task == null || TextUtils.isEmpty(newName)) {
            return false;
        }
        if (newName.equals(task.getFileName())) {
            return true;
        }
        if (new File(task.getFileFolderPath(), newName).exists()) {
            return false;
        }
        task.rename(newName);
        uiCallback.notifyFileNameChanged(newName);
        return true;
    }

    public void refreshFileName(String url, String newName) {
        renameTask(url, newName);
    }

    /** Bytes still to fetch when the task is resumed. */
    public long getResumeSize(DownloadTask task) {
        long total = task.getTotalSize();
        return total > 0 ? Math.max(0, total - task.getDownloadedSize()) : 0;
    }

    public boolean hasEnoughSpace(long size) {
        String folder = DownloadTask.defaultFolderPath();
        if (folder == null) {
            return false;
        }
        if (size <= 0) {
            return true;
        }
        File dir = new File(folder);
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        if (dir == null) {
            return false;
        }
        return FileUtils.getSdcardFreeSpace(dir.getAbsolutePath()) > size;
    }

    /** Xunlei links need their plug-in, which this browser doesn't have. */
    public boolean showPluginInstallDialog(String url) {
        return false;
    }

    // ---- TaskObserver ----

    @Override
    public void onTaskCreated(Task task) {
        for (TaskObserver o : observers) {
            o.onTaskCreated(task);
        }
    }

    @Override
    public void onTaskStarted(Task task) {
        DownloadTask t = (DownloadTask) task;
        for (TaskObserver o : observers) {
            o.onTaskStarted(task);
        }
        for (BaseDownloadManager.OnDownloadedTaskListener l : downloadedListeners) {
            l.notifyTaskLength(t, t.getDownloadedSize(), t.getTotalSize());
        }
        uiCallback.notifyTaskRunning((DownloadTask) task);
    }

    @Override
    public void onTaskProgress(Task task) {
        for (TaskObserver o : observers) {
            o.onTaskProgress(task);
        }
        DownloadTask t = (DownloadTask) task;
        if (t.getNeedNotification() && !t.isHidden()) {
            DownloadNotifier.showProgressNotification(t);
        }
    }

    @Override
    public void onTaskCompleted(Task task) {
        DownloadTask t = (DownloadTask) task;
        activeTasks.remove(t.getDownloadTaskId());
        for (TaskObserver o : observers) {
            o.onTaskCompleted(task);
        }
        uiCallback.notifyTaskRemoved(t);
        runNext();
    }

    @Override
    public void onTaskFailed(Task task) {
        DownloadTask t = (DownloadTask) task;
        for (TaskObserver o : observers) {
            o.onTaskFailed(task);
        }
        if (t.getStatus() == Task.STATUS_FAILED) {
            activeTasks.remove(t.getDownloadTaskId());
            if (t.getNeedNotification() && !t.isHidden()) {
                DownloadNotifier.showErrorNotification(1, t.hasFlag(DownloadTask.FLAG_VIDEO) ? 1 : 0, t);
            }
        } else {
            for (BaseDownloadManager.OnDownloadedTaskListener l : downloadedListeners) {
                l.notifyTaskCanceled(t.getTaskUrl());
            }
            uiCallback.notifyTaskPaused(t);
        }
        runNext();
    }

    @Override
    public void onTaskExtEvent(Task task) {
        for (TaskObserver o : observers) {
            o.onTaskExtEvent(task);
        }
    }
}
