/*
 * Bridges JS download requests to the browser's download service and pushes task state back to JS.
 * The constructor registers the object as both task observer and downloaded-task listener. Every
 * callback that carries a task funnels into notifyTaskStatusChanged, which emits
 * "ReactDownloadStatusChanged" only for tasks whose annotation holds reactDownloadType=true, the
 * marker that startDownload writes. pauseDownload and installApp also emit directly after acting,
 * and deletions arrive as a DownloadInfo, so they are rebuilt into a DownloadTask marked deleted.
 * destroy unregisters both listeners and nulls the context, after which no further events are
 * emitted.
 */
package com.tencent.mtt.react.apps;

import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import com.tencent.xiafan.R;

public class ReactDownloadManager
        implements TaskObserver, BaseDownloadManager.OnDownloadedTaskListener {
    
    /**
     * Nulled by destroy; notifyTaskStatusChanged checks it, so callbacks that arrive later emit
     * nothing.
     */
    private ReactContext reactContext;
    
    /**
     * Registration happens here, so the instance stays referenced by the download service until
     * destroy removes it.
     */
    public ReactDownloadManager(ReactContext reactContext) {
        this.reactContext = reactContext;
        // 注册下载状态变化
        QBContext.getInstance().getService(IBussinessDownloadService.class).addDownloadedTaskListener(this);
        QBContext.getInstance().getService(IBussinessDownloadService.class).addTaskObserver(this);
    }
    
    /**
     * Returns null when params or the "retryUrls" key is absent, when the array is empty, or when
     * any element read throws. Empty strings are skipped, so ["a", "", "b"] gives [a, b], and an
     * array holding only empty strings gives an empty list rather than null.
     */
    private ArrayList<String> parseRetryUrls(ReadableMap params) {
        ArrayList<String> retryUrls = null;
        if (params != null) {
            ReadableArray retryUrlArray = null;
            if (params.hasKey("retryUrls")) {
                retryUrlArray = params.getArray("retryUrls");
            }
            if (retryUrlArray != null && retryUrlArray.size() > 0) {
                retryUrls = new ArrayList<String>();
                // A single bad element discards the whole list, not just that entry.
                try {
                    for (int i = 0; i < retryUrlArray.size(); i++) {
                        String url = retryUrlArray.getString(i);
                        if (!TextUtils.isEmpty(url)) {
                            retryUrls.add(url);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    retryUrls = null;
                }
            }
        }
        return retryUrls;
    }
    
    /**
     * A missing or empty "url" returns before anything is created. Values are read through
     * getOptionalValue, which only takes JS strings and booleans, so fileSize and fromWhere must
     * arrive as strings: a numeric fileSize of 1024 falls back to "0" and is stored as 0.
     */
    public void startDownload(ReadableMap params) {
        if (params == null) {
            LogUtils.d("ReactAppDownloadManager", "startDownload: but param is empty");
        } else {
            LogUtils.d("ReactAppDownloadManager", "startDownload: start");
            // 参数解析
            String downloadUrl = ReactDownloadUtils.getOptionalValue(params, "url", "");
            if (TextUtils.isEmpty(downloadUrl)) {
                LogUtils.d("ReactAppDownloadManager", "startDownload: download url is null");
                return;
            }
            // report 字符串
            String reportString = ReactDownloadUtils.getOptionalValue(params, "reportString", "");
            // retryUrls
            ArrayList<String> retryUrls = this.parseRetryUrls(params);
            // pkgName
            String pkgName = ReactDownloadUtils.getOptionalValue(params, "pkgName", null);
            // 是否隐藏下载 default false
            Boolean hideDownload = ReactDownloadUtils.getOptionalValue(params, "hideDownload", Boolean.valueOf(false));
            // 开始下载之前是否需要给用户提示，default true
            Boolean confirmWifiDownload = ReactDownloadUtils.getOptionalValue(params, "confirmWifiDownload", Boolean.valueOf(true));
            // 下载完成，是否需要弹框提示，default true
            boolean needToast = ReactDownloadUtils.getOptionalValue(params, "needToast", Boolean.valueOf(true));
            // 下载完成是否自动安装
            boolean needAutoInstall = ReactDownloadUtils.getOptionalValue(params, "needAutoInstall", Boolean.valueOf(true));
            // 文件名称，可以不传
            String fileName = ReactDownloadUtils.getOptionalValue(params, "fileName", null);
            // 文件图标
            String iconUrl = ReactDownloadUtils.getOptionalValue(params, "iconUrl", null);
            // 文件大小
            long fileSize = StringUtils.parseLong(ReactDownloadUtils.getOptionalValue(params, "fileSize", "0"), 0);
            // 来源
            byte fromWhere = StringUtils.parseByte(ReactDownloadUtils.getOptionalValue(params, "fromWhere", ""), (byte) 0);
            
            // 创建下载信息
            LogUtils.d("ReactAppDownloadManager",
                       "url:" + downloadUrl + ",fileName:" + fileName);
            // The fields copied below decide how the service treats the task; hasChooserDlg is
            // forced to false whatever the params say.
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.fileName = fileName;
            downloadInfo.mIconUrl = iconUrl;
            // 隐藏下载标记
            if (hideDownload) {
                // Set only when hideDownload is true; the bit is ORed in, so any bits already in
                // flag are kept.
                downloadInfo.flag |= 0x20;
            }
            // 是否需要显示下载窗口
            downloadInfo.hasChooserDlg = false;
            // 下载完成后是否需要弹框提示
            downloadInfo.hasToast = needToast;
            // 下载完成后是否需要自动安装
            downloadInfo.autoInstall = needAutoInstall;
            
            downloadInfo.mReportString = reportString;
            // 设置包名
            downloadInfo.mDownloadPkgName = pkgName;
            downloadInfo.fileSize = fileSize;
            downloadInfo.url = downloadUrl;
            // 设置其他下载地址
            downloadInfo.retryUrls = retryUrls;
            // 来源
            downloadInfo.fromWhere = fromWhere;
            // annotations
            HashMap<String, String> anntations = new HashMap<String, String>();
            // pkgName may be null here, and serializeAnnotation then writes the text "null" as its
            // value.
            anntations.put("pkgName", pkgName);
            // isReactDownloadTask looks for this marker; without it, every later event for this
            // task would be filtered out in notifyTaskStatusChanged.
            anntations.put("reactDownloadType", "true");
            downloadInfo.annotation = ReactDownloadUtils.serializeAnnotation(anntations);
            // 添加下载任务
            IBussinessDownloadService dw = QBContext.getInstance().getService(IBussinessDownloadService.class);
            // 是否需要弹框
            if (confirmWifiDownload) {
                // With confirmation requested, the task goes through startWifiReserveDownload with
                // the 0x80000000 bit added. Otherwise show2G2GDialog is cleared and the task goes
                // straight to startDownloadTask.
                downloadInfo.flag |= 0x80000000;
                dw.startWifiReserveDownload(downloadInfo);
            } else {
                downloadInfo.show2G2GDialog = false;
                dw.startDownloadTask(downloadInfo);
            }
        }
    }
    
    /**
     * Requires pkgName or url to be non-empty, but the task is looked up by url alone. A call
     * carrying only pkgName passes the check, finds no task and does nothing.
     */
    public void pauseDownload(ReadableMap params) {
        if (params == null) {
            LogUtils.d("ReactAppDownloadManager", "pauseDownload: but param is empty");
        } else {
            // 获取参数
            String pkgName = ReactDownloadUtils.getOptionalValue(params, "pkgName", null);
            String url = ReactDownloadUtils.getOptionalValue(params, "url", null);
            if (TextUtils.isEmpty(pkgName) && TextUtils.isEmpty(url)) {
                LogUtils.d("ReactAppDownloadManager", "pauseDownload: but param is invalid");
                return;
            }
            // 查找下载Task
            DownloadTask downloadTask = null;
            if (!TextUtils.isEmpty(url)) {
                downloadTask = DownloadproviderHelper.getDownloadTask(url);
            }
            LogUtils.d("ReactAppDownloadManager", "pauseDownload: downloadTask found = " + downloadTask);
            // The user-paused mark is set before cancelTask, and the new state is then emitted
            // directly instead of waiting for an observer callback.
            if (downloadTask != null) {
                // 设置用户主动暂停
                downloadTask.setPausedByUser(true, true);
                //取消下载
                QBContext.getInstance().getService(IBussinessDownloadService.class).cancelTask(downloadTask.getDownloadTaskId());
                // 通知状态改变
                this.notifyTaskStatusChanged(downloadTask);
            }
        }
    }
    
    /**
     * Looks up an active task by url and falls back to a finished task stored under that original
     * url. If neither lookup finds a task, nothing happens and JS gets no event.
     */
    public void installApp(ReadableMap params) {
        if (params == null) {
            LogUtils.d("ReactAppDownloadManager", "installApp: but param is empty");
        } else {
            // 获取参数
            String pkgName =  ReactDownloadUtils.getOptionalValue(params, "pkgName", null);
            String url = ReactDownloadUtils.getOptionalValue(params, "url", null);
            if (TextUtils.isEmpty(pkgName) && TextUtils.isEmpty(url)) {
                LogUtils.d("ReactAppDownloadManager", "installApp: but param is invalid");
                return;
            }
            // 查找下载Task
            DownloadTask downloadTask = DownloadproviderHelper.getDownloadTask(url);
            if (downloadTask == null) {
                downloadTask = DownloadproviderHelper.getDownloadedTaskByOriginalUrl(url);
            }
            // 校验文件是否存在
            if (downloadTask != null) {
                File downloadTaskFile = QBContext.getInstance().getService(IBussinessDownloadService.class).getDownloadFileByTask(downloadTask);
                // When the file is gone, a toast is posted through the main-thread executor and
                // the task is reported to JS as deleted instead of being opened.
                if (downloadTaskFile == null || !downloadTaskFile.exists()) {
                    LogUtils.d("ReactAppDownloadManager", "installApp: but file not exist");
                    //  Toast提示
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            MttToaster.show(R.string.download_file_not_exist, Toast.LENGTH_SHORT);
                        }
                    });
                    // A fresh DownloadTask carrying the old url, package name and annotation is
                    // marked deleted with status 7, which getDownloadStatus maps to
                    // DOWNLOAD_STATUS_FILE_DELETED. Copying the annotation keeps the
                    // reactDownloadType marker, so the emit is not filtered out. The looked-up
                    // task itself is not modified.
                    DownloadTask homeAppDownloadTask = new DownloadTask(ContextHolder.getAppContext(), downloadTask.getTaskUrl());
                    homeAppDownloadTask.setPackageName(ReactDownloadUtils.getPkgNameFromTask(downloadTask), false);
                    homeAppDownloadTask.setAnnotation(downloadTask.getAnnotation(), false);
                    homeAppDownloadTask.mIsDeleted = true;
                    homeAppDownloadTask.setStatus((byte) 7);
                    LogUtils.d("ReactAppDownloadManager", "notifyTaskDeleted when install: URL=" + homeAppDownloadTask.getTaskUrl() + ", ANNOTATIONS=" + homeAppDownloadTask.getAnnotation());
                    this.notifyTaskStatusChanged(homeAppDownloadTask);
                } else {
                    // 安装调起
                    String taskId = downloadTask.getDownloadTaskId() + "";
                    // The file-open service receives the task's folder, file name and id as a
                    // string; when the service is unavailable, the open is skipped.
                    IFileOpenManager f = QBContext.getInstance().getService(IFileOpenManager.class);
                    if (f != null) {
                        f.openFile(downloadTask.getFileFolderPath(), downloadTask.getFileName(), taskId, 15, null, null);
                    }
                }
            }
        }
    }
    
    /**
     * Resolves with the same map shape that status events carry, or with null when no task matches
     * the url.
     */
    public void getDownloadInfo(String taskUrl, Promise promise) {
        if (TextUtils.isEmpty(taskUrl)) {
            LogUtils.d("ReactAppDownloadManager", "getDownloadInfo: but param is empty");
        } else {
            // 查找下载Task
            DownloadTask downloadTask = DownloadproviderHelper.getDownloadTask(taskUrl);
            LogUtils.d("ReactAppDownloadManager", "getDownloadInfo: downloadTask found = " + downloadTask);
            // 通知JS
            if (downloadTask != null) {
                WritableNativeMap map = ReactDownloadUtils.buildTaskMap(downloadTask, "", "");
                promise.resolve(map);
            } else {
                promise.resolve(null);
            }
        }
    }
    
    // Task 监听
    @Override
    public void onTaskCreated(Task task) {
    }
    
    /**
     * Started, progress, completed and failed callbacks each forward the task unchanged. Created
     * and ext events are ignored, so JS sees nothing until the task starts.
     */
    @Override
    public void onTaskStarted(Task task) {
        this.notifyTaskStatusChanged(task);
    }
    
    @Override
    public void onTaskProgress(Task task) {
        this.notifyTaskStatusChanged(task);
    }
    
    @Override
    public void onTaskCompleted(Task task) {
        this.notifyTaskStatusChanged(task);
    }
    
    @Override
    public void onTaskFailed(Task task) {
        this.notifyTaskStatusChanged(task);
    }
    
    @Override
    public void onTaskExtEvent(Task arg0) {
    }
    
    /**
     * Emitting needs three things: a DownloadTask (a null task also fails the instanceof check), a
     * live context, and the reactDownloadType=true annotation. Emit errors are caught and printed,
     * so they do not propagate into the download service's callback.
     */
    private void notifyTaskStatusChanged(Task task) {
        if (task instanceof DownloadTask && this.reactContext != null) {
            DownloadTask downloadTask = (DownloadTask) task;
            if (!ReactDownloadUtils.isReactDownloadTask(downloadTask.getAnnotation())) {
                LogUtils.d("ReactAppDownloadManager", "notifyTaskStatusChanged: but it is not react download task, ignore");
            } else {
                WritableNativeMap map = ReactDownloadUtils.buildTaskMap(downloadTask, "", "");
                if (map != null) {
                    try {
                        this.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit("ReactDownloadStatusChanged", map);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            LogUtils.d("ReactAppDownloadManager", "notifyTaskStatusChanged: but context is null or not download task, ignore");
        }
    }
    
    // OnDownloadedTaskListener 监听
    @Override
    public void notifyTaskPrepareStart(DownloadTask paramDownloadTask) {
    }
    
    /**
     * Deletion is reported with a DownloadInfo, so a DownloadTask is rebuilt from its url, package
     * name, annotation and flag. It is marked deleted with status 7 and emitted, and JS sees
     * DOWNLOAD_STATUS_FILE_DELETED.
     */
    @Override
    public void notifyTaskDeleted(DownloadInfo downloadInfo) {
        if (downloadInfo != null) {
            DownloadTask homeAppDownloadTask = new DownloadTask(ContextHolder.getAppContext(), downloadInfo.url);
            homeAppDownloadTask.setPackageName(ReactDownloadUtils.getPkgNameFromInfo(downloadInfo), false);
            homeAppDownloadTask.setAnnotation(downloadInfo.annotation, false);
            homeAppDownloadTask.setFlag(downloadInfo.flag, false);
            homeAppDownloadTask.mIsDeleted = true;
            homeAppDownloadTask.setStatus((byte) 7);
            LogUtils.d("ReactAppDownloadManager", "notifyTaskDeleted: URL=" + downloadInfo.url + ", ANNOTATIONS=" + downloadInfo.annotation);
            this.notifyTaskStatusChanged(homeAppDownloadTask);
        }
    }
    
    /**
     * Re-reads the task by url; a null result is only logged by notifyTaskStatusChanged.
     */
    @Override
    public void notifyTaskCanceled(String taskUrl) {
        if (!TextUtils.isEmpty(taskUrl)) {
            DownloadTask homeAppDownloadTask = DownloadproviderHelper.getDownloadTask(taskUrl);
            this.notifyTaskStatusChanged(homeAppDownloadTask);
        }
    }
    
    @Override
    public void notifyTaskLength(DownloadTask downloadTask,
            long totalLength, long alreadyLoaded) {
    }
    
    /**
     * Nulls the context before unregistering, so a callback that arrives during removal finds no
     * context and emits nothing. startDownload still queues downloads after this, but no status
     * reaches JS.
     */
    public void destroy() {
        this.reactContext = null;
        // 移除观察者
        QBContext.getInstance().getService(IBussinessDownloadService.class).removeTaskObserver(this);
        QBContext.getInstance().getService(IBussinessDownloadService.class).removeDownloadedTaskListener(this);
    }
}
