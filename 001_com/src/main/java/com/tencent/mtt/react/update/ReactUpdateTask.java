/*
 * Drives one React bundle update from download to installation; subclasses supply the URLs, size
 * and folder plus the md5 check, patch, unzip and archive move steps. start sets the module's
 * persisted updating flag in ReactConfig. It then either reuses a download already completed for
 * the URL or starts one through the download service, with this object as observer. A completed
 * download goes to handleDownloadedFile, which runs checkMd5, applyPatch and unzip in that order,
 * reports each outcome through ReactReportManager, clears the flag and calls the listener. A
 * failed patch hands over to a FullUpdate for the same module and listener.
 */
package com.tencent.mtt.react.update;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.task.TaskObserver;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.react.update.MTT.JsBundleModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class ReactUpdateTask implements TaskObserver {

    /**
     * Bundle metadata: name keys the settings and reports, and version and versionName are stored
     * after a successful unzip.
     */
    JsBundleModule module;
    /**
     * Set only when start proceeds; each direct callback call checks it for null.
     */
    UpdateListener listener;

    abstract String getRetryUrl();

    abstract String getDownloadUrl();

    abstract long getFileSize();

    abstract String getFileFolderPath();

    ReactUpdateTask(JsBundleModule module) {
        this.module = module;
    }

    /**
     * 开始下载
     */
    private void downloadBundle() {

        // A file the download service already holds as completed for this URL skips the download
        // and goes straight to verification.
        File zipFile = QBContext.getInstance().getService(IBussinessDownloadService.class)
            .getCompletedTaskFile(getDownloadUrl());
        if (zipFile != null && zipFile.exists()) {
            Logs.d("ReactUpdateBase", this.module.name + "  file exist ignor download doBesinessAfterDownload");
            this.handleDownloadedFile(zipFile);
        } else {
            Logs.d("ReactUpdateBase", this.module.name + " startDownload");
            ArrayList<String> retryUrls = new ArrayList<String>();
            // getRetryUrl supplies the single fallback address.
            retryUrls.add(this.getRetryUrl());
            DownloadInfo downInfo = new DownloadInfo();
            downInfo.url = getDownloadUrl();
            downInfo.fileSize = getFileSize();
            downInfo.retryUrls = retryUrls;
            downInfo.hasChooserDlg = false;
            downInfo.fileFolderPath = getFileFolderPath();
            downInfo.flag |= 32;
            // Registered for this URL; onTaskCompleted and onTaskFailed unregister it.
            QBContext.getInstance().getService(IBussinessDownloadService.class)
                .addTaskListener(downInfo.url, this);
            QBContext.getInstance().getService(IBussinessDownloadService.class)
                .startDownloadTask(downInfo);
        }
    }

    /**
     * Proceeds only when the module's updating flag is clear. When the flag is already set, the
     * call clears it and returns without downloading or notifying the listener, so a following
     * call proceeds.
     */
    public void start(UpdateListener listener) {
        if (!ReactConfig.getInstance().isUpdating(this.module.name)) {
            ReactConfig.getInstance().setUpdating(this.module.name, true);
            this.listener = listener;
            downloadBundle();
        } else {
            ReactConfig.getInstance().setUpdating(this.module.name, false);
        }
    }

    /**
     * Each step gates the next. An md5 failure deletes the download task and reports 400. An unzip
     * failure reports the UnzipResult code with its message as extraData. Both end in the shared
     * tail that clears the flag and calls onFailure.
     */
    void handleDownloadedFile(File file) {
        Logs.d("ReactUpdateBase", this.module.name + " start checkFileMd5");
        CheckResult checkResult = checkMd5(file);
        if (checkResult.success) {

            Logs.d("ReactUpdateBase", this.module.name + " start patch");
            // applyPatch receives the verified file, and unzip is then given the same File object.
            checkResult = applyPatch(file);
            if (checkResult.success) {
                Logs.d("ReactUpdateBase", this.module.name + " start unzipFile");
                ReactBundleUtils.UnzipResult unzipResult = unzip(file);
                if (unzipResult.code == 0) {
                    ReactConfig config = ReactConfig.getInstance();
                    // Version and name are stored only after a full unzip, so a failed update
                    // leaves the previous values in place.
                    config.setVersion(this.module.name, this.module.version);
                    config.setVersionName(this.module.name, this.module.versionName);
                    Logs.d("ReactUpdateBase",
                        this.module.name + " update complect " + this.module.version);
                    ReactReportManager.getInstance().reportUpdate(this, this.module, "0");
                    ReactReportManager.getInstance().reportModuleStatus(true, module,
                        "update complected0");
                    // A failed move is only logged; the update still counts as successful.
                    if (moveZipFile(file)) {
                        Logs.d("ReactUpdateBase",
                            this.module.name + " update moveZipFile  sucess " + file.getName() + " to "
                                + this.module.name);
                    } else {
                        Logs.d("ReactUpdateBase",
                            this.module.name + " update moveZipFile  Faile " + file.getName() + " to "
                                + this.module.name);
                    }
                    // The flag is cleared before onSuccess, so the listener may start another
                    // update for this module.
                    ReactConfig.getInstance().setUpdating(this.module.name, false);
                    if (listener != null) {
                        listener.onSuccess();
                    }
                    return;
                }
                Logs.d("ReactUpdateBase", this.module.name + " unzipFile failed");
                HashMap map = new HashMap();
                map.put("extraData", unzipResult.message);
                ReactReportManager.getInstance().reportUpdateWithExtra(this, this.module,
                    unzipResult.code + "", map);

                ReactReportManager.getInstance()
                    .reportModuleStatus(false, module, "unzip_error:" + unzipResult.code);
            } else {
                Logs.d("ReactUpdateBase", this.module.name + " patch failed");
                ReactReportManager.getInstance()
                    .reportModuleStatus(false, module, "patch_error:500");
                // Cleared first because start on the FullUpdate checks the same flag and would
                // otherwise return without downloading.
                ReactConfig.getInstance().setUpdating(this.module.name, false);
                new FullUpdate(module).start(listener);
                return;
            }

        } else {
            Logs.d("ReactUpdateBase", this.module.name + " check md5 failed");
            QBContext.getInstance()
                .getService(IBussinessDownloadService.class)
                .deleteTask(getDownloadUrl(), true);
            HashMap<String, String> errorCode = new HashMap<String, String>();
            errorCode.put("extraData", checkResult.message);
            ReactReportManager.getInstance()
                .reportUpdateWithExtra(this, this.module, "400", errorCode);
            ReactReportManager.getInstance()
                .reportModuleStatus(false, module, "verify_error:400");
        }

        ReactConfig.getInstance().setUpdating(this.module.name, false);
        if (listener != null) {
            listener.onFailure();
        }
    }

    abstract ReactBundleUtils.UnzipResult unzip(File file);

    abstract CheckResult checkMd5(File file);

    abstract CheckResult applyPatch(File file);

    abstract boolean moveZipFile(File file);

    @Override
    public void onTaskCreated(Task task) {
        Logs.d("ReactUpdateBase", "onTaskCreated" + task.getTaskUrl());
    }

    @Override
    public void onTaskStarted(Task task) {
        Logs.d("ReactUpdateBase", "onTaskStarted" + task.getTaskUrl());
    }

    @Override
    public void onTaskProgress(Task task) {
        // Progress is forwarded as getProgress reports it, without scaling.
        DownloadTask downloadTask = (DownloadTask) task;
        if (listener != null) {
            listener.onProgress(downloadTask.getProgress());
        }
        Logs.d("ReactUpdateBase", "onTaskProgress" + task.getTaskUrl());
    }

    @Override
    public void onTaskCompleted(Task task) {
        Logs.d("ReactUpdateBase", "onTaskCompleted" + task.getTaskUrl());
        QBContext.getInstance()
            .getService(IBussinessDownloadService.class)
            .removeTaskObserver(this);
        if (task instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) task;
            // The finished archive is located from the task's own folder and file name rather than
            // from getFileFolderPath.
            File file = new File(downloadTask.getFileFolderPath(), downloadTask.getFileName());
            handleDownloadedFile(file);
        }

    }

    @Override
    public void onTaskFailed(Task task) {
        QBContext.getInstance().getService(IBussinessDownloadService.class)
            .removeTaskObserver(this);
        // Defaults to 101 when the task is not a DownloadTask.
        int errorCode = 101;
        if (task instanceof DownloadTask) {
            DownloadTask downloadTask = (DownloadTask) task;
            errorCode = downloadTask.getErrorCode();
        }

        String taskUrl = task.getTaskUrl();
        // Reason 200 is sent when the network is reachable and 201 when it is not, each with the
        // URL and error code; the module status report always says cdn_error:201.
        if (Apn.checkNetworkConnectivity()) {
            HashMap params = new HashMap();
            params.put("extraData", taskUrl);
            params.put("errorCode", errorCode + "");
            ReactReportManager.getInstance()
                .reportUpdateWithExtra(this, this.module, "200", params);
        } else {
            HashMap params = new HashMap();
            params.put("extraData", taskUrl);
            params.put("errorCode", errorCode + "");
            ReactReportManager.getInstance()
                .reportUpdateWithExtra(this, this.module, "201", params);
        }

        ReactReportManager.getInstance().reportModuleStatus(false, module, "cdn_error:201");

        ReactConfig.getInstance().setUpdating(this.module.name, false);
        if (listener != null) {
            listener.onFailure();
        }

    }

    @Override
    public void onTaskExtEvent(Task task) {
    }

    /**
     * Result of checkMd5 or applyPatch; when the md5 check fails, message is reported as
     * extraData.
     */
    public static class CheckResult {
        public boolean success;
        public String message;

        public CheckResult(boolean success, String message) {
            this.success = success;
            this.message = message;
        }
    }
}
