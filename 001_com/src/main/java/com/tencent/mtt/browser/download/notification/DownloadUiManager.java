/*
 * Turns download events, delivered as messages with an integer code, into user-facing actions:
 * confirmation and warning dialogs, toasts, system notifications, message bubbles, and the opening
 * or installing of finished files. A lazily created singleton holds a task manager and a UI
 * callback given through init, and the cases for rename, add-task, storage and batch-add messages
 * read those two fields. When a task finishes, one path shows the finished notification and copies
 * matching theme APKs on background executors. For auto-install APKs it then asks a remote service
 * for a signature, may write it into the file, and finally opens the file. The static dialog and
 * bubble builders report button clicks back to the task manager, the callback or the task's
 * observer.
 */
package com.tencent.mtt.browser.download.notification;

import MTT.GetDistPkgSigReq;
import MTT.GetDistPkgSigRsp;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.data.mime.MimeTypeValidator;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.IMessageBubbleService;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationCallback;
import com.tencent.mtt.base.notification.facade.NotificationRequest;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.download.bt.DownloadChooserDialog;
import com.tencent.mtt.browser.download.bt.DownloadDialogManager;
import com.tencent.mtt.browser.download.business.DownloadCodeWriter;
import com.tencent.mtt.browser.download.business.DownloadIconHelper;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.tbs.common.download.BaseDownloadManager;


import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import com.tencent.xiafan.R;

/**
 * Each message case reads msg.obj, arg1 and arg2 in its own shape, so a sender must match the
 * payload type that the case casts to.
 */
public class DownloadUiManager extends DownloadUiHandler {
    /**
     * Created on first use inside the synchronized getInstance and never reset, so every caller
     * shares one handler and its fields.
     */
    private static DownloadUiManager sInstance = null;
    /**
     * Read only by isDialogShowing, where a null value counts as not showing.
     */
    Dialog dialog;
    /**
     * Set through init. It is told about a task rebuilt by the rename dialog and holds the pending
     * DownloadInfo for the storage dialogs, which clear it to null on cancel.
     */
    DownloadUiCallback uiCallback;
    /**
     * Set through init and passed to the add-task and batch-add dialogs (codes 25 and 32). Other
     * cases fetch DownloadTaskManager.getInstance() themselves instead of using this field.
     */
    DownloadTaskManager taskManager;

    /**
     * True only when a dialog has been stored and is currently on screen. Null or dismissed gives
     * false.
     */
    @Override
    public boolean isDialogShowing() {
        if (dialog != null && dialog.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized on the class, so two threads calling this at the same time still get the same
     * single instance.
     */
    public static synchronized DownloadUiManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadUiManager();
        }
        return sInstance;
    }

    /**
     * Must run before messages 2, 25, 26 or 32 arrive, because those cases dereference taskManager
     * or uiCallback without a null check.
     */
    @Override
    public synchronized void init(DownloadTaskManager taskManager, DownloadUiCallback callback) {
        this.taskManager = taskManager;
        this.uiCallback = callback;
    }

    /**
     * Dispatches on msg.what. Codes without a case, such as 12 to 15, 19, 20, 22 and 28, fall to
     * default and are ignored.
     */
    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
            // Download confirmation. It needs a recorded activity to host the dialog, and without
            // one the request and its listener are dropped with no reply.
            case 1: {
                QbActivityBase startActivity = ActivityHandler.getInstance().getRecordActivity();
                if (startActivity != null) {
                    DownloadUiCallback.DownloadFeedbackRequest req = (DownloadUiCallback.DownloadFeedbackRequest) msg.obj;
                    DownloadInfo info = req.info;
                    String theFileName = info.fileName;
                    long mTotalSize = info.fileSize;
                    String mHint = StringUtils.getSizeString(mTotalSize);

                    // A zero size means the server gave none, so the hint shows a size-unknown
                    // string instead of a formatted zero byte count.
                    if (mTotalSize == 0) {
                        mHint = ResourceUtils.getString(R.string.download_size_unknown);
                    }
                    final BaseDownloadManager.OnDownloadFeedbackListener listener = req.listener;
                    boolean isBt = false;
                    // The flag is set when the name and MIME type match any of the three checks:
                    // video, supported media, or supported file name. It is passed as the second
                    // argument to startDownload.
                    if (MimeTypeValidator.isVideoFile(theFileName, info.mimeType)
                            || MimeTypeValidator.isSupportedMediaFile(theFileName, null, info.mimeType)
                            || MimeTypeValidator.isSupportedFileName(theFileName)) {
                        isBt = true;
                        StatManager.getInstance().reportEvent("N105");
                    }

                    // Video files may get a rebuilt name. Unless renaming is forbidden, the video
                    // service builds a candidate from the file name, URL, page title and MIME
                    // type, and the original name is kept when the service is absent.
                    if (MimeTypeValidator.isVideoFile(theFileName, info.mimeType)) {
                        String thePotentialFileName = theFileName;
                        if (!info.forbidRename) {
                            IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                            if (videoService != null) {
                                thePotentialFileName = videoService.getFileNameHelper().buildFileName(info.fileName, info.url,
                                        info.mWebTitle, 99, info.mimeType);
                            }
                        }

                        // The check ignores case, so "clip.M3U8" counts as a playlist. Playlists
                        // become videoType 1 with size -1. Other videos become videoType 0, and
                        // only a zero size is turned into -1, so a known size survives.
                        if (thePotentialFileName.toLowerCase().endsWith(".m3u8")) {
                            info.videoType = 1;
                            info.fileSize = -1;
                            mHint = StringUtils.getSizeString(info.fileSize);
                        } else {
                            info.videoType = 0;
                            if (info.fileSize == 0) {
                                info.fileSize = -1;
                                mHint = StringUtils.getSizeString(info.fileSize);
                            }
                        }

                        // The candidate name is stored both locally and in info, so the APK check
                        // and the dialog see the same name. Video downloads are never
                        // pre-downloads.
                        theFileName = thePotentialFileName;
                        info.fileName = thePotentialFileName;
                        info.isPreDownload = false;
                    }

                    if(info.fileName != null && info.fileName.equals("com.tencent.android.qqdownloader")) {
                        info.fileName = theFileName;
                    }

                    int downloadBussinessType = 0;
                    int dialogType = 0;
                    boolean hasNewVersionApk = false;
                    // Preference int, defaulting to 2. It is only compared against 3 below and
                    // logged.
                    int isPreDown = PublicSettingManager2.getInstance().getPreferenceDownInt("YYBButtonShow", 2);


                    // Only APK files ask DownloadChooserDialog for a business type. A result of 1
                    // selects dialog type 2, any other APK result leaves dialog type 0, and every
                    // non-APK file gets dialog type 1.
                    if (DownloadFileTypeUtils.isApkFile(theFileName)) {
                        info.isPreDownload = false;
                        downloadBussinessType = DownloadChooserDialog.getCommercialType(info);
                        if (downloadBussinessType == 1) {
                            LogUtils.d("DownloadBussiness", "代理检测结果 theSetDownloadInfo.mNewVersion=" + info.mNewVersion + "reName=" + info.mRealFileName);
                            LogUtils.d("DownloadBussiness", "代理请求检测P1为BDownloadSheet.DOWNLOAD_TYPE_CAN_EARN_MONEY");
                            dialogType = 2;
                        }
                    } else {
                        dialogType = 1;
                    }

                    // Business type 3 with the preference at anything but 3 forces a normal
                    // download, for example type 3 with the default preference of 2.
                    if (downloadBussinessType == 3 && isPreDown != 3) {
                        info.isPreDownload = false;
                    }

                    // The int field counts as true only when it equals exactly 1. Any other value,
                    // including 2, is false.
                    hasNewVersionApk = info.hasNewVersionApk == 1 ? true : false;
                    LogUtils.d("DownloadUiManager", "YYBDownload:ctrlFlag=" + isPreDown + ",downloadBussinessType=" + downloadBussinessType + ",info.safeUrl=" + info.safeUrl);

                    DownloadDialogManager dialogManager = new DownloadDialogManager();
                    // The third argument is true unless the info came from source 5. The empty
                    // string and the false flag are fixed for this path, and the listener from the
                    // request receives the user's choice.
                    dialogManager.startDownload(startActivity, isBt, info.fromWhere != 5, false,
                            downloadBussinessType, hasNewVersionApk, "", dialogType, info, mHint, req.listener);
                }
                break;
            }

            // Rebuild prompt for an existing task. The task id comes in arg1, the file name to
            // restore in obj, and the task's extension flags in arg2.
            case 2: {
                final int taskId = msg.arg1;
                final String oriName = (String) msg.obj;
                final int extFlag = msg.arg2;

                DialogBuilder builder = new DialogBuilder();
                builder.setPositiveButton(ResourceUtils.getString(R.string.download_rebuild_confirm), 1);
                builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

                final AlertDialog2 dlg = builder.create();
                dlg.setMessage(ResourceUtils.getString(R.string.download_rebuild_hint),
                        ResourceUtils.getColor(R.color.dialog_highlight_text),
                        ResourceUtils.getDimensionPixelSize(R.dimen.dialog_text_size));
                dlg.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100:
                                // Writes the original file name back to the provider row with this
                                // id, then re-reads the task from the manager so the callback
                                // receives the refreshed object.
                                ContentValues values = new ContentValues();
                                values.put("id", taskId);
                                values.put("filename", oriName);
                                DownloadproviderHelper.updateTask(values, true);

                                DownloadTaskManager manager;
                                // Locks on the application context around getInstance, the same
                                // lock the pause and running-download cases use.
                                synchronized (ContextHolder.getAppContext()) {
                                    manager = DownloadTaskManager.getInstance();
                                }
                                DownloadTask obj = manager.findTask(taskId);
                                uiCallback.onTaskUpdated(obj);

                                // 0x40000: the task belongs to the video download page
                                if ((extFlag & 0x40000) != 0) {
                                    IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
                                    if (videoService != null && videoService.isVideoDownloadSupported()) {
                                        Bundle bundle = new Bundle();
                                        bundle.putByte("PAGE_TYPE", (byte) 2);
                                        WindowRequest request = new WindowRequest("function/videodownload").setShowType(
                                                2).setExtras(bundle).setAnimated(true);
                                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                                    } else {
                                        MttToaster.show(R.string.video_download_unavailable, 0);
                                    }
                                } else if (!ActivityHandler.getInstance().isCurrentRecordTagged("function/download")) {
                                    WindowRequest request = new WindowRequest("function/download").setShowType(
                                            2).setExtras(null).setAnimated(true);
                                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                                }
                                dlg.dismiss();
                                break;

                            // Dismissal is all this branch does. The task row stays as it was.
                            case 101:
                                dlg.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                });
                dlg.show();
                break;
            }

            // Toast only. The looked-up task is not used.
            case 3:
                MttToaster.show(R.string.download_task_completed, 0);
                DownloadTaskManager.getInstance().findTask(msg.arg1);
                break;

            case 4:
                MttToaster.show(R.string.download_disk_full, 0);
                break;

            // The payload is the task itself, and only its id is passed on to resume.
            case 5:
                DownloadTaskManager.getInstance().resumeTask(((DownloadTask) msg.obj).getDownloadTaskId());
                break;

            // One-button warning that the file is not safe. No click listener is set.
            case 6: {
                DialogBuilder builderDetect = new DialogBuilder();
                builderDetect.setMessageRes(R.string.download_file_not_safe);
                builderDetect.setPositiveButtonRes(R.string.confirm);
                AlertDialog2 dlgDetect = builderDetect.create();
                dlgDetect.show();
            }
            break;

            // Titled notice that detection failed, again with a single button and no listener.
            case 7: {
                DialogBuilder builderDetect = new DialogBuilder();
                builderDetect.setTitleRes(R.string.download_detect_failed_title);
                builderDetect.setMessageRes(R.string.download_detect_failed_message);
                builderDetect.setPositiveButtonRes(R.string.confirm);
                AlertDialog2 dlgDetect = builderDetect.create();
                dlgDetect.show();
            }
            break;

            case 8:
                showPreDownloadBubble();
                break;

            case 9:
                // The payload must be a DownloadTask. Unlike code 10, it has no null check.
                DownloadNotifier.showProgressNotification((DownloadTask) msg.obj);
                break;

            // Removes the task's notification. A null payload is ignored.
            case 10: {
                DownloadTask task = (DownloadTask) msg.obj;
                if (task != null) {
                    DownloadNotifier.cancelTaskNotification(task);
                }
                break;
            }

            // Task finished. A canceled task goes on only if it is completed; any other canceled
            // task is dropped without a notification.
            case 11: {
                final DownloadTask finishedTask = (DownloadTask) msg.obj;
                if (finishedTask.isCanceled()) {
                    if (finishedTask.getStatus() == Task.STATUS_COMPLETED) {
                        //do nothing.
                    } else {
                        break;
                    }
                }

                // The finished notification is built on the IO executor, so its file and icon work
                // does not run inside this dispatch.
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        DownloadNotifier.showFinishedNotification(finishedTask);
                    }
                });
                final String fileName = finishedTask.getFileName();

                // The theme copy runs on a separate background executor for every finished task
                // that is not dropped above, including tasks that stop at the next check.
                BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                    @Override
                    public void run() {
                        installQlauncherTheme(finishedTask);
                    }
                });
                // Tasks whose isFsTast() is true, or whose name is empty, get only the
                // notification and the theme check, never install or skin handling.
                if (finishedTask.isFsTast() || TextUtils.isEmpty(fileName)) {
                    break;
                }
                // APK handling needs the boot service's shut phase to be exactly -1. Example: a
                // task flag of 3 gives 3 & 1 == 1, so nothing is installed or opened.
                if (fileName.toLowerCase().endsWith(".apk")
                        && QBContext.getInstance().getService(IBootService.class).getShutPhase() == -1) {
                    if ((finishedTask.getFlag() & 1) == 1) {
                        break;
                    }
                    // Auto-install also needs the task's auto-install extension flag and an
                    // application context. If boot has not finished, an event is reported but the
                    // install still goes ahead.
                    if (finishedTask.getExtFlagAutoInstall() && ContextHolder.getAppContext() != null) {
                        if (!QBContext.getInstance().getService(IBootService.class).isStarted()) {
                            StatManager.getInstance().reportEvent(DownloadTaskManager.STAT_AUTO_INSTALL_BEFORE_STARTED);
                        }
                        try {
                            String mFileFullName = finishedTask.getFileFolderPath() + "/" + finishedTask.getFileName();
                            if (TextUtils.isEmpty(mFileFullName)) {
                                break;
                            }

                            // Parses the archive. A null result means it could not be read as a
                            // package, so the file is opened at once without the signature
                            // request.
                            PackageInfo pInfo = null;
                            pInfo = ContextHolder.getAppContext()
                                    .getPackageManager()
                                    .getPackageArchiveInfo(mFileFullName, PackageManager.GET_ACTIVITIES);
                            if (pInfo == null) {
                                openDownloadedFile(ContextHolder.getAppContext(), finishedTask);
                                break;
                            }
                            // An empty package name is replaced by a placeholder string, so the
                            // request always carries a non-empty pkgName.
                            String pkgName = TextUtils.isEmpty(pInfo.packageName) ? "nullPkgName"
                                    : pInfo.packageName;
                            GetDistPkgSigReq req = new GetDistPkgSigReq();
                            req.pkgName = pkgName;
                            req.url = finishedTask.getTaskUrl();
                            req.versionCode = pInfo.versionCode;
                            req.referer = finishedTask.getReferer();
                            // iLegal is 0 for tasks started from a web page and 1 for all others.
                            req.iLegal = finishedTask.getIsFromWeb() ? 0 : 1;
                            Log.d("ZAYYYB", "req.iLegal : " + req.iLegal + "," + req.referer);

                            // Calls method getDistPkgSignature of the appdistribution service,
                            // with UTF-8 encoding and encryption, and puts the request object
                            // under the key "req".
                            RawWupRequest wupRequest = new RawWupRequest(
                                    "appdistribution", "getDistPkgSignature");
                            wupRequest.setEncodeName("UTF-8");
                            wupRequest.put("req", req);
                            wupRequest.setNeedEncrypt(true);
                            // Every outcome reaches openDownloadedFile: failure, success with or
                            // without writing, a rejected send, and any exception thrown while
                            // building the request.
                            wupRequest.setRequestCallBack(new IWUPRequestCallBack() {
                                @Override
                                public void onWUPTaskFail(WUPRequestBase userInfoWupRequest) {
                                    openDownloadedFile(ContextHolder.getAppContext(), finishedTask);
                                }

                                @Override
                                public void onWUPTaskSuccess(WUPRequestBase request,
                                        WUPResponseBase response) {
                                    Object rspObj = response.get("rsp");
                                    boolean isWriteCode = false;
                                    if (rspObj instanceof GetDistPkgSigRsp) {
                                        // The signature is written only when ret is 0, the
                                        // signature is non-empty and the WRITECODE preference is
                                        // 0. Its default of 1 skips writing. An IOException leaves
                                        // isWriteCode false, so the file opens right away.
                                        int auth = PublicSettingManager2.getInstance().getPreferenceDownInt("WRITECODE", 1);
                                        GetDistPkgSigRsp rsp = (GetDistPkgSigRsp) rspObj;
                                        if (rsp.ret == 0 && !TextUtils.isEmpty(rsp.signature) && auth == 0) {
                                            try {
                                                DownloadTaskManager.getInstance();
                                                DownloadCodeWriter.writeCode(DownloadTaskManager.getTaskFile(finishedTask),
                                                        rsp.signature);
                                                isWriteCode = true;
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    //真正打开
                                    if (isWriteCode) {
                                        try {
                                            Log.d("ZHWIFI", "writeCode 1");
                                            postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Log.d("ZHWIFI", "writeCode 2");
                                                    openDownloadedFile(ContextHolder.getAppContext(), finishedTask);
                                                    Log.d("ZHWIFI", "writeCode 3");
                                                }
                                            }, 1000L);

                                        } catch (Throwable e) {
                                            Log.d("ZHWIFI", "writeCode 4," + e.getMessage());
                                        }
                                    } else {
                                        openDownloadedFile(ContextHolder.getAppContext(), finishedTask);
                                    }
                                }

                            });
                            // send returning false means the request never started, so the file is
                            // opened directly rather than waiting for a callback that will not
                            // come.
                            if (!WUPTaskProxy.send(wupRequest)) {
                                openDownloadedFile(ContextHolder.getAppContext(), finishedTask);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            openDownloadedFile(ContextHolder.getAppContext(), finishedTask);
                        }
                    }
                } else if (fileName.toLowerCase().endsWith(".qbs")
                        && QBContext.getInstance().getService(IBootService.class).getShutPhase() == -1) {
                    String fileFolder = finishedTask.getFileFolderPath();
                    SkinManager.getInstance().installSkin(fileFolder, finishedTask.getFileName(),
                            finishedTask.getAnnotation(), true);
                }
                break;
            }

            // Prompt for a URL that already has a download. obj holds the URL, and only a task
            // that is not completed is looked up for it.
            case 16: {
                String url = (String) msg.obj;
                LogUtils.d("DownloadUiManager", "url:" + url);

                final DownloadTaskManager taskManager2;
                synchronized (ContextHolder.getAppContext()) {
                    taskManager2 = DownloadTaskManager.getInstance();
                }
                boolean proceedDownload = false;
                int downloadTaskId = -1;
                String downloadUrl = "";
                DownloadTask theTask = DownloadproviderHelper.getNotCompletedDownloadTask(url);
                // A pre-download task with this URL ends the case at once, without pausing it or
                // showing a dialog.
                if (theTask != null && theTask.isPreDownload()) {
                    break;

                }
                if (theTask != null) {
                    // A completed task is not paused or prompted about. Missing ids or URLs
                    // also stop here.
                    proceedDownload = theTask.getStatus() == Task.STATUS_COMPLETED ? false : true;
                    downloadTaskId = theTask.getDownloadTaskId();
                    String downloadFileName = theTask.getFileName();
                    downloadUrl = theTask.getTaskUrl();
                    LogUtils.d("DownloadUiManager", "downloadFileName:" + downloadFileName);
                    LogUtils.d("DownloadUiManager", "downloadUrl:" + downloadUrl);
                }

                if (!proceedDownload || downloadTaskId < 0 || StringUtils.isEmpty(downloadUrl)) {
                    break;
                }

                LogUtils.d("DownloadUiManager", "downloadTaskId:" + downloadTaskId);

                // The running task is paused before the prompt. The dialog then either resumes it
                // or removes it, so the task stays paused if no button is clicked.
                taskManager2.pauseTask(downloadTaskId);

                if (!theTask.isPreDownload()) {
                    DialogBuilder builderConfirm = new DialogBuilder();
                    builderConfirm.setTitle((String) null);
                    builderConfirm.setPositiveButtonRes(R.string.download_continue);
                    builderConfirm.setNegativeButtonRes(R.string.cancel);

                    final int taskIdForCancel = downloadTaskId;
                    // id 100 resumes the same task and id 101 removes it, passing true to
                    // removeTask. Other ids do nothing.
                    builderConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final int id = v.getId();
                            if (id == 100) {
                                taskManager2.resumeTask(theTask.getDownloadTaskId());
                            } else if (id == 101) {
                                taskManager2.removeTask(taskIdForCancel, true);
                            }
                        }
                    });

                    builderConfirm.setMessageRes(R.string.download_running_message);

                    final AlertDialog2 dlgConfirm = builderConfirm.create();
                    dlgConfirm.setMessageColor(ResourceUtils.getColor(R.color.download_dialog_message_color));
                    dlgConfirm.show();
                }
                break;
            }

            case 17:
                MttToaster.show(R.string.download_open_failed, 0);
                break;
            // obj is a Bundle with "url" and "refer" keys. The image reader opens the URL and
            // reports an event, and nothing happens if the service is absent.
            case 18: {
                final Bundle bundle = (Bundle) msg.obj;
                final String n_url = bundle.getString("url");
                msg.obj = bundle;

                IImageReaderOpen imgReader = QBContext.getInstance().getService(IImageReaderOpen.class);
                if (imgReader != null) {
                    StatManager.getInstance().reportEvent("AHNG720_Download");
                    imgReader.openImage(n_url, bundle.getString("refer"));
                }

            }
                break;
            case 21:
                // arg1 and arg2 are passed straight to the error notification along with the task
                // in obj.
                DownloadNotifier.showErrorNotification(msg.arg1, msg.arg2, (DownloadTask) msg.obj);
                break;
            case 23: {
                // One-button notice that permission was denied, with no click listener.
                DialogBuilder builderPremission = new DialogBuilder();
                builderPremission.setMessageRes(R.string.download_permission_denied);
                builderPremission.setPositiveButtonRes(R.string.confirm);
                AlertDialog2 dlgPremission = builderPremission.create();
                dlgPremission.show();
                break;
            }
            case 24: {
                // Opens the file chooser window with no extras, animated.
                WindowRequest request = new WindowRequest("function/filechooser")
                        .setShowType(2).setExtras(null).setAnimated(true);
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
            }
            break;
            case 25: {
                // Shows the add-task dialog with the task manager from init. A null info is
                // ignored.
                DownloadInfo addTaskInfo = (DownloadInfo) msg.obj;
                if (addTaskInfo != null) {
                    showAddTaskDialog(taskManager, addTaskInfo);
                }
                break;
            }
            case 26: {
                // arg1 equal to 1 shows the low-storage hint, and any other value shows the
                // storage-location dialog. Both store the info as pending first, and Cancel in
                // either dialog clears it to null.
                DownloadInfo hintInfo = (DownloadInfo) msg.obj;
                if (hintInfo != null) {
                    int action = msg.arg1;
                    if (action == 1) {
                        uiCallback.setPendingInfo(hintInfo);
                        showStorageHintDialog(uiCallback);
                    } else {
                        uiCallback.setPendingInfo(hintInfo);
                        showStorageSettingDialog(uiCallback);
                    }
                }
                break;
            }
            // Paused-download prompt. id 100 resumes the task and reports ATNR3, id 101 removes
            // it, and ATNR2 is reported each time the dialog is shown.
            case 27: {
                DialogBuilder builderPause = new DialogBuilder();
                builderPause.setPositiveButton(ResourceUtils.getString(R.string.ok), 2);
                builderPause.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
                AlertDialog2 pauseDialog = builderPause.create();

                if (pauseDialog != null) {
                    pauseDialog.setMessage(ResourceUtils.getString(R.string.download_paused_message));
                    final DownloadTask pausedTask = (DownloadTask) msg.obj;

                    pauseDialog.setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case 100:
                                    final DownloadTaskManager taskManager;
                                    synchronized (ContextHolder.getAppContext()) {
                                        taskManager = DownloadTaskManager.getInstance();
                                    }
                                    taskManager.resumeTask(pausedTask.getDownloadTaskId());
                                    StatManager.getInstance().reportEvent("ATNR3");
                                    break;
                                case 101:
                                    final DownloadTaskManager taskManager2;
                                    synchronized (ContextHolder.getAppContext()) {
                                        taskManager2 = DownloadTaskManager.getInstance();
                                    }
                                    taskManager2.removeTask(pausedTask.getDownloadTaskId(), true);
                                    break;
                            }

                        }
                    });
                    pauseDialog.show();
                    StatManager.getInstance().reportEvent("ATNR2");
                }
            }
            break;
            case 29: {
                DownloadTask sTask = (DownloadTask) msg.obj;
                if (sTask != null) {
                    // Null payloads are skipped. Otherwise the security dialog is shown for the
                    // task.
                    showSecurityScanDialog(sTask);
                }
                break;
            }
            case 30: {
                DownloadTask rTask = (DownloadTask) msg.obj;
                if (rTask != null) {
                    // Null payloads are skipped. Otherwise a clean-up notification is posted for
                    // the task.
                    showRubbishCleanNotification(rTask);
                }
                break;
            }
            // Task-created toast. It is suppressed for a null payload, hidden tasks, tasks without
            // the show-toast extension flag, infos with bit 0x20 set, and infos whose hasToast is
            // false. Example: flag 0x24 has bit 0x20 set, so there is no toast.
            case 31: {
                if (msg.obj == null) {
                    break;
                }

                // 下载任务显示相关的提示
                if (msg.obj instanceof DownloadTask) {
                    DownloadTask task = (DownloadTask) msg.obj;
                    if (task.isHidden() || !task.getExtFlagShowToast()) {
                        break;
                    }

                    if (task.isStartOnWifiTask()) {
                    }
                }

                // 创建任务显示相关的提示
                if (msg.obj instanceof DownloadInfo) {
                    DownloadInfo info = (DownloadInfo) msg.obj;
                    if ((info.flag & 0x20) != 0) {
                        break;
                    }

                    if (!info.hasToast) {
                        break;
                    }

                    if ((info.flag & 0x80000000) != 0) {
                    }
                }

                MttToaster.show(ResourceUtils.getString(R.string.download_task_created), 0);
                break;
            }

            case 32: {
                DownloadUiCallback.BatchAddRequest request = (DownloadUiCallback.BatchAddRequest) msg.obj;
                if (request != null) {
                    // The batch request carries the task list and the callback. The tasks are
                    // added only through the dialog's confirm path.
                    showBatchAddDialog(taskManager, request.downloadTasks, request.callback);
                }
                break;
            }

            case 33:
                // obj is the app name shown in the installed bubble.
                showInstalledBubble((String) msg.obj);
                break;

            case 34:
                // obj is the text placed before the downloading suffix in the bubble.
                showTaskBubble((String) msg.obj);
                break;

            default:
                break;
        }
    }

    /**
     * For an APK whose archive package name starts with a fixed prefix, copies the file into a
     * folder on external storage and broadcasts an action carrying the package name and the state
     * "success". Any failure is caught and printed.
     */
    private void installQlauncherTheme(DownloadTask task) {
        String themeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tencent/qlauncher_themes/";
        if (task != null && DownloadFileTypeUtils.isApkFile(task.getFileName())) {
            try {
                String mFileFullName = task.getFileFolderPath() + "/" + task.getFileName();
                if (TextUtils.isEmpty(mFileFullName)) {
                    return;
                }

                PackageInfo pInfo = ContextHolder.getAppContext()
                        .getPackageManager()
                        .getPackageArchiveInfo(mFileFullName, PackageManager.GET_ACTIVITIES);
                if (pInfo != null && !TextUtils.isEmpty(pInfo.packageName)
                        && pInfo.packageName.startsWith("com.tencent.qlauncher.theme")) {
                    try {
                        File themeFolder = new File(themeDir);
                        File themeFile = new File(themeFolder, task.getFileName());
                        // The canonical path must stay inside the theme folder. A name such as
                        // "../x.apk" resolves outside it, so the method returns without copying or
                        // broadcasting.
                        if (!themeFile.getCanonicalPath().startsWith(
                                themeFolder.getCanonicalPath() + File.separator)) {
                            return;
                        }
                        // The folder is created before the copy. Because an exception from the
                        // copy skips the rest of the block, the broadcast is sent only after the
                        // copy succeeds.
                        FileUtils.forceMkdir(themeFolder);
                        FileUtils.copyFile(task.getFileFolderPath() + "/" + task.getFileName(),
                                themeDir + "/" + task.getFileName());
                        // 发送广播
                        Intent intent = new Intent("com.android.qlauncher.lite.action.THEME_DOWNLOAD_COMPLETE");
                        intent.putExtra("theme_packageName", pInfo.packageName);
                        intent.putExtra("theme_downloadState", "success");
                        ContextHolder.getAppContext().sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * id 100 adds every task through the manager and passes the returned list to the callback, and
     * id 101 reports cancellation. A null callback is allowed. If the dialog cannot be created,
     * nothing is shown and the callback is never called.
     */
    private static void showBatchAddDialog(final DownloadTaskManager taskManager, final ArrayList<DownloadTask> tasks,
                                           final BaseDownloadManager.OnBatchAddedCallback callback) {
        String hint = ResourceUtils.getString(R.string.download_add_task_hint);
        String buttonPositiveText = ResourceUtils.getString(R.string.download_add_task_confirm);

        DialogBuilder builderBatchAdd = new DialogBuilder();
        builderBatchAdd.setPositiveButton(buttonPositiveText, 1);
        builderBatchAdd.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        final AlertDialog2 dialog = builderBatchAdd.create();
        if (dialog != null) {
            dialog.setMessage(hint);

            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 100:
                            ArrayList<DownloadTask> result = taskManager.addTasks(tasks);
                            if (callback != null) {
                                callback.onBatchAdded(result);
                            }
                            dialog.dismiss();
                            break;
                        case 101:
                            if (callback != null) {
                                callback.onBatchCanceled();
                            }
                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    private static void showAddTaskDialog(final DownloadTaskManager taskManager, final DownloadInfo info) {
        long fileSize = info.fileSize;
        String hint;
        String buttonPositiveText;
        // videoType 99 selects the save-flow hint, formatted with the size from
        // getSaveFlowSizeString and an OK button. Every other type gets the plain add-task hint
        // and confirm label.
        if (info.videoType != 99) {
            hint = ResourceUtils.getString(R.string.download_add_task_hint);
            buttonPositiveText = ResourceUtils.getString(R.string.download_add_task_confirm);
        } else {
            hint = ResourceUtils.formatString(R.string.download_save_flow_hint,
                    new Object[] {StringUtils.getSaveFlowSizeString(fileSize)});
            buttonPositiveText = ResourceUtils.getString(R.string.ok);
        }

        DialogBuilder builderAddTask = new DialogBuilder();
        builderAddTask.setPositiveButton(buttonPositiveText, 1);
        builderAddTask.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        final AlertDialog2 dialog = builderAddTask.create();
        if (dialog != null) {
            dialog.setMessage(hint);

            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 100:
                            // addTask may return null. The icon is saved only for a real task with
                            // an icon URL, but the observer still receives onTaskCreated, possibly
                            // with null.
                            DownloadTask task = taskManager.addTask(info);
                            if (task != null && !TextUtils.isEmpty(info.mIconUrl)) {
                                task.setIconUrl(info.mIconUrl);
                                DownloadIconHelper.saveIconFromUrl(task.getIconUrl(),
                                        task.getFileName(), task.getFileFolderPath());
                            }
                            if (info.observer != null) {
                                info.observer.onTaskCreated(task);
                            }

                            dialog.dismiss();
                            break;
                        case 101:
                            // Cancel passes the info, not a task, because no task was created.
                            if (info.observer != null) {
                                info.observer.onTaskCancelled(info);
                            }

                            dialog.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * When a specific package is installed, the dialog has a scan button plus Cancel and the
     * message gains a scan suggestion. Otherwise a single negative button labelled confirm is
     * shown and the plain hint is used.
     */
    private static void showSecurityScanDialog(final DownloadTask task) {
        PackageInfo info = PackageUtils2.getInstalledPackageInfo("com.tencent.qqpimsecure", ContextHolder.getAppContext());

        DialogBuilder builderSecurity = new DialogBuilder();
        if (info != null) {
            builderSecurity.setPositiveButton(ResourceUtils.getString(R.string.security_scan_confirm), 1);
            builderSecurity.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
        } else {
            builderSecurity.setNegativeButton(ResourceUtils.getString(R.string.confirm), 1);
        }
        final AlertDialog2 dialog = builderSecurity.create();
        if (info != null) {
            dialog.setMessage(ResourceUtils.getString(R.string.download_security_hint)
                    + ResourceUtils.getString(R.string.download_security_scan_suggestion));
        } else {
            dialog.setMessage(ResourceUtils.getString(R.string.download_security_hint));
        }

        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Launches the security app through ISecurityManager from the application
                    // context, then closes the dialog.
                    case 100:
                        QBContext.getInstance().getService(ISecurityManager.class)
                                .launchSecurityApp(ContextHolder.getAppContext(), 0);
                        dialog.dismiss();
                        break;
                    case 101:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    private static void showRubbishCleanNotification(final DownloadTask task) {
        final String content1 = ResourceUtils.formatString(R.string.rubbish_clean_title,
                new Object[] {task.getFileName()});
        final String content2 = ResourceUtils.getString(R.string.rubbish_clean_content);

        Intent openIntent = new Intent("com.tencent.QQBrowser.action.VIEW_IN_FUNC_WND");
        openIntent.setPackage("com.tencent.xiafan");
        String url = "qb://rubbishclean";
        openIntent.setData(Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context and not from an activity.
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent openDownload = PendingIntent.getActivity(ContextHolder.getAppContext(), 0,
                openIntent, PendingIntent.FLAG_ONE_SHOT);
        Bitmap largeIcon = DownloadNotifier.getNotificationIcon(task);
        if (largeIcon != null) {
            // Draws the badge into the icon's bottom-right corner. For example, a 96-pixel icon
            // and a 32-pixel badge place it at offset (64, 64).
            Canvas canvas = new Canvas(largeIcon);
            Bitmap addIcon = ResourceUtils.getBitmap(R.drawable.notification_badge);
            canvas.drawBitmap(addIcon, largeIcon.getWidth() - addIcon.getWidth(),
                    largeIcon.getHeight() - addIcon.getHeight(), null);
        }

        Notification notification = QBContext.getInstance().getService(INotify.class).buildNotification(
                null, R.drawable.notification_small_icon, largeIcon, content1, // 顶部通知栏消息
                content1, // 下拉通知栏标题
                content2, openDownload, false, false, null, null, null, null);

        NotificationManager manager = (NotificationManager) ContextHolder.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // The id comes from the notify service. Any exception from posting is swallowed, so a
            // failure shows nothing and reports nothing.
            int mNotifyId = QBContext.getInstance().getService(INotify.class).getNotifyId();
            manager.notify(mNotifyId, notification);
        } catch (Exception e) {

        }
    }

    /**
     * Both closing and clicking the bubble mark every completed task as notified-install. Clicking
     * also reports BVadl08 and opens the download page unless it is already current. Errors while
     * marking are swallowed.
     */
    public static void showInstalledBubble(String appName) {
        NotificationRequest request = new NotificationRequest();
        request.title = ResourceUtils.getString(R.string.download_bubble_title);
        request.content = appName + ResourceUtils.getString(R.string.download_installed_suffix);
        request.forceShow = true;
        NotificationCallback callback = new NotificationCallback() {
            @Override
            public void onClose() {
                try {
                    for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
                        if (task.getStatus() == Task.STATUS_COMPLETED) {
                            task.setExtFlagNotifiedInstall(true, true);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {
                StatManager statManager;
                String statAction;

                statManager = StatManager.getInstance();
                statAction = "BVadl08";

                statManager.reportEvent(statAction);
                if (!ActivityHandler.getInstance().isCurrentRecordTagged("function/download")) {
                    WindowRequest request = new WindowRequest("function/download").setShowType(
                            2).setExtras(null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                }

                try {
                    for (DownloadTask task : DownloadproviderHelper.getAllDownloadList()) {
                        if (task.getStatus() == Task.STATUS_COMPLETED) {
                            task.setExtFlagNotifiedInstall(true, true);
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        QBContext.getInstance().getService(IMessageBubbleService.class).showBubble(request, callback);
    }

    /**
     * The bubble text is msg plus a downloading suffix. A click reports BVadl04 and opens the
     * download page unless it is already current, and closing does nothing.
     */
    public static void showTaskBubble(String msg) {
        NotificationRequest request = new NotificationRequest();
        request.title = ResourceUtils.getString(R.string.download_bubble_title);
        request.content = msg + ResourceUtils.getString(R.string.download_downloading_suffix);
        request.forceShow = true;
        NotificationCallback callback = new NotificationCallback() {
            @Override
            public void onClose() {

            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {
                StatManager statManager;
                String statAction;

                statManager = StatManager.getInstance();
                statAction = "BVadl04";

                statManager.reportEvent(statAction);
                if (!ActivityHandler.getInstance().isCurrentRecordTagged("function/download")) {
                    WindowRequest request = new WindowRequest("function/download").setShowType(
                            2).setExtras(null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                }
            }
        };

        QBContext.getInstance().getService(IMessageBubbleService.class).showBubble(request, callback);

    }

    /**
     * The message starts with a default-location text when the storage type is 0, or an
     * other-location text for any other value. id 100 opens the storage settings and keeps the
     * pending info, while id 101 clears it.
     */
    private static void showStorageSettingDialog(final DownloadUiCallback uiCallback) {
        DialogBuilder builderStorage = new DialogBuilder();
        builderStorage.setPositiveButton(ResourceUtils.getString(R.string.storage_setting_confirm),
                1);
        builderStorage.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        final AlertDialog2 dialog = builderStorage.create();
        if (dialog != null) {
            int storage = UserSettingManager.getInstance().getDownloadStorageType();
            String nonenough;
            String sdcard;
            if (storage == 0) {
                sdcard = ResourceUtils.getString(R.string.storage_location_default);
            } else {
                sdcard = ResourceUtils.getString(R.string.storage_location_other);
            }
            nonenough = ResourceUtils.getString(R.string.storage_not_enough);
            dialog.setMessage(sdcard + nonenough);
            dialog.setOnButtonClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case 100:
                            Bundle bundle = new Bundle();
                            // Extras for the settings window: ViewID 1, second view 44, third view
                            // 25. The storage hint dialog passes the same extras.
                            bundle.putInt("ViewID", 1);
                            bundle.putInt("showSecondView", 44);
                            bundle.putInt("showthirdview", 25);
                            WindowRequest request = new WindowRequest("function/setting").setShowType(
                                    2).setExtras(bundle).setAnimated(true);
                            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                            dialog.dismiss();
                            break;

                        case 101:
                            dialog.dismiss();
                            uiCallback.setPendingInfo(null);
                            break;

                        default:
                            break;
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Same buttons and settings route as the storage-setting dialog but with the low-storage hint.
     * The result of create() is used without a null check.
     */
    private static void showStorageHintDialog(final DownloadUiCallback uiCallback) {
        DialogBuilder builderLow = new DialogBuilder();
        builderLow.setPositiveButton(ResourceUtils.getString(R.string.storage_setting_confirm), 1);
        builderLow.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);

        final AlertDialog2 dialog = builderLow.create();
        String hint;
        hint = ResourceUtils.getString(R.string.storage_low_hint);
        dialog.setMessage(hint);

        dialog.setOnButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 100:

                        Bundle bundle = new Bundle();
                        bundle.putInt("ViewID", 1);
                        bundle.putInt("showSecondView", 44);
                        bundle.putInt("showthirdview", 25);
                        // 进入设置页面
                        WindowRequest request = new WindowRequest("function/setting").setShowType(
                                2).setExtras(bundle).setAnimated(true);
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                        dialog.dismiss();
                        break;

                    case 101:
                        dialog.dismiss();
                        uiCallback.setPendingInfo(null);
                        break;

                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns early when either argument is null. APKs go to the system installer, and every other
     * file goes to the file-open service with the task id as a string and the code 11.
     */
    public static void openDownloadedFile(Context context, final DownloadTask downloadTask) {
        if (context == null || downloadTask == null) {
            return;
        }

        final String id = downloadTask.getDownloadTaskId() + "";
        if (downloadTask.isApkFile()) {
            // The install intent runs on the timeout executor and starts from the application
            // context, not the context argument, which is only null-checked.
            BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    Log.d("ZAYDOWN", "install qb");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + downloadTask.getFullFilePath()),
                            "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextHolder.getAppContext().startActivity(intent);
                }
            });
        } else {
            LogUtils.d("DownloadUiManager", "install normal task");
            IFileOpenManager foManager = QBContext.getInstance().getService(IFileOpenManager.class);
            if (foManager != null) {
                foManager.openFile(downloadTask.getFileFolderPath(), downloadTask.getFileName(),
                        id, 11, null, null);
            }
        }
    }

    /**
     * 显示通知气泡
     */
    public static void showPreDownloadBubble() {
        // Closing the bubble asks the business download service to update the previous task.
        // Clicking reports BVadl06 and opens the download page unless it is already current.
        NotificationRequest request = new NotificationRequest();
        request.title = ResourceUtils.getString(R.string.download_bubble_title);
        request.content = ResourceUtils.getString(R.string.pre_download_bubble_message);
        request.forceShow = true;
        NotificationCallback callback = new NotificationCallback() {
            @Override
            public void onClose() {
                QBContext.getInstance().getService(IBussinessDownloadService.class).updatePreviousTask();
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onClick() {
                StatManager statManager;
                String statAction;

                statManager = StatManager.getInstance();
                statAction = "BVadl06";

                statManager.reportEvent(statAction);

                if (!ActivityHandler.getInstance().isCurrentRecordTagged("function/download")) {
                    WindowRequest request = new WindowRequest("function/download").setShowType(
                            2).setExtras(null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                }

            }
        };

        QBContext.getInstance().getService(IMessageBubbleService.class).showBubble(request, callback);
    }

}
