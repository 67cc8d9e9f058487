package com.tencent.mtt.browser.download.facade;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;

/** The browser's download service, as other parts of the app reach it through the registry. */
public interface IBussinessDownloadService {
    /** Hears the server's flow-control answer for a delayed download type. */
    interface FlowCtrlListener {
        /** Returns true when done with this type; false keeps the listener. */
        boolean onFlowCtrl(byte flowCtrlType);

        void onFlowCtrlDelay(byte flowCtrlType, long delayMs);
    }

    void init();

    boolean hasInitCompleted();

    BaseCallback getLoader();

    ShutdownListener getShutter();

    IBinder getDownloadServieImpl();

    DownloadTask startDownloadTask(DownloadInfo info);

    DownloadTask startDownloadTask(DownloadInfo info, String schema);

    DownloadTask startWifiReserveDownload(DownloadInfo info);

    DownloadTask startWifiReserveDownload(DownloadInfo info, String schema);

    DownloadTask addTaskWithCheck(DownloadTask task, boolean checkExist, boolean toast);

    void hande3RdDownloadRequest(Intent intent);

    void cancelTask(int taskId);

    void restartTask(int taskId);

    void resumeTask(int taskId);

    void deleteTask(String url, boolean deleteFile);

    void deleteTask(int taskId, boolean deleteFile);

    void updatePreviousTask();

    void addTaskObserver(TaskObserver observer);

    void removeTaskObserver(TaskObserver observer);

    void addTaskListener(String url, TaskObserver observer);

    void addDownloadedTaskListener(BaseDownloadManager.OnDownloadedTaskListener listener);

    void removeDownloadedTaskListener(BaseDownloadManager.OnDownloadedTaskListener listener);

    void onTaskCompleted(Task task);

    File getDownloadFileByTask(DownloadTask task);

    File getCompletedTaskFile(String url);

    DownloadTask getSkinTask(String skinName);

    boolean hasSkinTaskFailed(String skinName);

    boolean hasTaskCompleted(String skinName);

    String getPkgName(Intent intent);

    String getMediaFileName(String fileName, String url, String webTitle, int videoType, String mimeType);

    boolean checkIsDownloadXunleiTask(String url, String referer, String fileName);

    void postIsGoingDownloadDialog(String url);

    boolean showBackgroundDownloadDialog(BaseDownloadManager.BackgroundDownloadDialogCallback callback);

    void handleGameReservationData(byte[] data, int msgId, boolean inMain);

    void sendFlowCtrl(byte flowCtrlType, String packageName);

    void sendFlowCtrl(byte flowCtrlType, String packageName, FlowCtrlListener listener);

    void removeFlowCtrlTask(byte flowCtrlType);
}
