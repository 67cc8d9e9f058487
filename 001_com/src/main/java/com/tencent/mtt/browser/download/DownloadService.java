package com.tencent.mtt.browser.download;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.http.Apn;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.business.DelayDownloadDetector;
import com.tencent.mtt.browser.download.business.DownloadBusinessExecutor;
import com.tencent.mtt.browser.download.business.DownloadIntentcallExt;
import com.tencent.mtt.browser.download.business.FlowCtrlScheduler;
import com.tencent.mtt.browser.download.business.FlowCtrlTaskStore;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.download.notification.DownloadServiceStub;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.List;

import com.tencent.xiafan.R;

/**
 * The registry's download service: starts downloads through DownloadTaskManager, hands the AIDL
 * binder to other processes, resumes the downloads the app left running, and keeps the
 * listeners that wait for one URL or for any finished download.
 */
public class DownloadService implements IBussinessDownloadService {
    static final String TAG = "DownloadService";
    private static DownloadService sInstance;

    private volatile boolean initCompleted;

    public static synchronized DownloadService getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadService();
        }
        return sInstance;
    }

    DownloadTaskManager manager() {
        return DownloadTaskManager.getInstance();
    }

    /** Tasks stored as running belong to an earlier run of the app: they are marked paused. */
    @Override
    public synchronized void init() {
        if (initCompleted) {
            return;
        }
        for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
            task.fixDownloadStatus();
        }
        if (!FlowCtrlTaskStore.loadTasks().isEmpty()) {
            DelayDownloadDetector.getInstance().startDetection();
        }
        initCompleted = true;
    }

    @Override
    public boolean hasInitCompleted() {
        return initCompleted;
    }

    @Override
    public BaseCallback getLoader() {
        return new BaseCallback() {
            @Override
            public void load() {
                init();
            }
        };
    }

    /** On shutdown the running downloads stop; they are resumed on the next ACTION_GO_ON_DOWNLOAD. */
    @Override
    public ShutdownListener getShutter() {
        return new ShutdownListener() {
            @Override
            public void onShutdown() {
                for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
                    byte s = task.getStatus();
                    if (s == 1 || s == 2 || s == 4) {
                        manager().cancelTaskById(task.getDownloadTaskId());
                    }
                }
            }
        };
    }

    /** Event receiver of "browser.browserservice.onstart" + ACTION_GO_ON_DOWNLOAD. */
    public void onBrowserServiceStart(EventMessage message) {
        init();
        for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
            if (task.getStatus() == Task.STATUS_CANCELED && !task.isPausedByUser()) {
                manager().resumeTask(task.getDownloadTaskId());
            }
        }
    }

    @Override
    public IBinder getDownloadServieImpl() {
        return new DownloadServiceStub();
    }

    @Override
    public DownloadTask startDownloadTask(DownloadInfo info) {
        init();
        return manager().startDownload(info);
    }

    @Override
    public DownloadTask startDownloadTask(DownloadInfo info, String schema) {
        return startDownloadTask(info);
    }

    /** Marks the download to run on Wi-Fi only; off Wi-Fi it is stored paused. */
    @Override
    public DownloadTask startWifiReserveDownload(DownloadInfo info) {
        info.flag |= DownloadTask.FLAG_START_ON_WIFI;
        info.hasChooserDlg = false;
        DownloadTask task = startDownloadTask(info);
        if (task != null && !Apn.isWifiMode()) {
            manager().cancelTaskById(task.getDownloadTaskId());
        }
        return task;
    }

    @Override
    public DownloadTask startWifiReserveDownload(DownloadInfo info, String schema) {
        return startWifiReserveDownload(info);
    }

    @Override
    public DownloadTask addTaskWithCheck(DownloadTask task, boolean checkExist, boolean toast) {
        init();
        return manager().addTaskWithCheck(task, checkExist, toast);
    }

    @Override
    public void hande3RdDownloadRequest(Intent intent) {
        new DownloadIntentcallExt().handleIntent(intent, intent.getStringExtra("refer"), intent.getStringExtra("method"));
    }

    @Override
    public void cancelTask(int taskId) {
        manager().cancelTaskById(taskId);
    }

    @Override
    public void restartTask(int taskId) {
        manager().restartTaskById(taskId);
    }

    @Override
    public void resumeTask(int taskId) {
        manager().resumeTaskById(taskId);
    }

    @Override
    public void deleteTask(String url, boolean deleteFile) {
        manager().deleteTask(url, deleteFile);
    }

    @Override
    public void deleteTask(int taskId, boolean deleteFile) {
        manager().removeTask(taskId, deleteFile);
    }

    /** Resumes the unfinished tasks the user did not pause. */
    @Override
    public void updatePreviousTask() {
        onBrowserServiceStart(null);
    }

    @Override
    public void addTaskObserver(TaskObserver observer) {
        manager().addTaskObserver(observer);
    }

    @Override
    public void removeTaskObserver(TaskObserver observer) {
        manager().removeTaskObserver(observer);
    }

    /** Adds an observer that only hears the task of this URL. */
    @Override
    public void addTaskListener(final String url, final TaskObserver observer) {
        if (TextUtils.isEmpty(url) || observer == null) {
            return;
        }
        manager().addTaskObserver(new UrlTaskObserver(url, observer));
    }

    @Override
    public void addDownloadedTaskListener(BaseDownloadManager.OnDownloadedTaskListener listener) {
        manager().addDownloadedTaskListener(listener);
    }

    @Override
    public void removeDownloadedTaskListener(BaseDownloadManager.OnDownloadedTaskListener listener) {
        manager().removeDownloadedTaskListener(listener);
    }

    /** Treats a finished task as just completed again: its notification and install follow. */
    @Override
    public void onTaskCompleted(Task task) {
        if (task instanceof DownloadTask) {
            manager().getUiCallback().notifyTaskRemoved((DownloadTask) task);
        }
    }

    @Override
    public File getDownloadFileByTask(DownloadTask task) {
        if (task == null || TextUtils.isEmpty(task.getFileName()) || task.getFileFolderPath() == null) {
            return null;
        }
        return new File(task.getFileFolderPath(), task.getFileName());
    }

    /** The file of the URL's finished download, when it is still there. */
    @Override
    public File getCompletedTaskFile(String url) {
        DownloadTask task = DownloadproviderHelper.getDownloadedTask(url);
        File f = getDownloadFileByTask(task);
        return f != null && f.exists() ? f : null;
    }

    @Override
    public DownloadTask getSkinTask(String skinName) {
        if (TextUtils.isEmpty(skinName)) {
            return null;
        }
        for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
            if (skinName.equalsIgnoreCase(task.getAnnotation())) {
                return task;
            }
        }
        return null;
    }

    @Override
    public boolean hasSkinTaskFailed(String skinName) {
        DownloadTask task = getSkinTask(skinName);
        return task != null && task.getStatus() == Task.STATUS_FAILED;
    }

    @Override
    public boolean hasTaskCompleted(String skinName) {
        DownloadTask task = getSkinTask(skinName);
        return task != null && task.statusIsComplete() && task.isDownloadFileExist();
    }

    /** The package an install intent names (package:xxx). */
    @Override
    public String getPkgName(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return null;
        }
        return intent.getData().getSchemeSpecificPart();
    }

    /** A file name for a media download: the page title when there is one, with the file's extension. */
    @Override
    public String getMediaFileName(String fileName, String url, String webTitle, int videoType, String mimeType) {
        if (TextUtils.isEmpty(webTitle) || TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 ? fileName.substring(dot) : "";
        return webTitle.replaceAll("[\\\\/:*?\"<>|]", "_") + ext;
    }

    /** Xunlei (thunder://) links need a plug-in this browser doesn't have. */
    @Override
    public boolean checkIsDownloadXunleiTask(String url, String referer, String fileName) {
        return url != null && url.toLowerCase().startsWith("thunder://");
    }

    /** Asks about a running download of the URL before a new one starts. */
    @Override
    public void postIsGoingDownloadDialog(String url) {
        manager().getUiCallback().showToastMessage(url);
    }

    /** Asks whether downloads should go on after the app exits; false when none is running. */
    @Override
    public boolean showBackgroundDownloadDialog(final BaseDownloadManager.BackgroundDownloadDialogCallback callback) {
        boolean running = false;
        List<DownloadTask> tasks = DownloadproviderHelper.getAllDownloadList();
        for (DownloadTask task : tasks) {
            byte s = task.getStatus();
            if ((s == 1 || s == 2 || s == 4) && !task.isHidden()) {
                running = true;
                break;
            }
        }
        if (!running) {
            return false;
        }
        DialogBuilder builder = new DialogBuilder();
        builder.setPositiveButton(ResourceUtils.getString(R.string.dl_background_download_go_on), 1);
        builder.setNegativeButton(ResourceUtils.getString(R.string.dl_background_download_stop), 3);
        final AlertDialog2 dialog = builder.create();
        dialog.setMessage(ResourceUtils.getString(R.string.dl_background_download_message));
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (v.getId() == 100) {
                    callback.goOnDownload();
                } else {
                    getShutter().onShutdown();
                    callback.stopDownload();
                }
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void handleGameReservationData(byte[] data, int msgId, boolean inMain) {
        DownloadBusinessExecutor.handleGameReservationData(data, msgId, inMain);
    }

    @Override
    public void sendFlowCtrl(byte flowCtrlType, String packageName) {
        FlowCtrlScheduler.getInstance().requestFlowCtrl(flowCtrlType, packageName);
    }

    @Override
    public void sendFlowCtrl(byte flowCtrlType, String packageName, FlowCtrlListener listener) {
        FlowCtrlScheduler.getInstance().requestFlowCtrlWithCallback(flowCtrlType, packageName, listener);
    }

    @Override
    public void removeFlowCtrlTask(byte flowCtrlType) {
        FlowCtrlScheduler.getInstance().postRemoveTasks(flowCtrlType);
    }

    /** Passes on only the events of one URL's task. */
    class UrlTaskObserver implements TaskObserver {
        final String url;
        final TaskObserver observer;

        UrlTaskObserver(String url, TaskObserver observer) {
            this.url = url;
            this.observer = observer;
        }

        boolean mine(Task task) {
            return url.equals(task.getTaskUrl());
        }

        @Override
        public void onTaskCreated(Task task) {
            if (mine(task)) {
                observer.onTaskCreated(task);
            }
        }

        @Override
        public void onTaskStarted(Task task) {
            if (mine(task)) {
                observer.onTaskStarted(task);
            }
        }

        @Override
        public void onTaskProgress(Task task) {
            if (mine(task)) {
                observer.onTaskProgress(task);
            }
        }

        @Override
        public void onTaskCompleted(Task task) {
            if (mine(task)) {
                observer.onTaskCompleted(task);
                manager().removeTaskObserver(this);
            }
        }

        @Override
        public void onTaskFailed(Task task) {
            if (mine(task)) {
                observer.onTaskFailed(task);
            }
        }

        @Override
        public void onTaskExtEvent(Task task) {
            if (mine(task)) {
                observer.onTaskExtEvent(task);
            }
        }
    }
}
