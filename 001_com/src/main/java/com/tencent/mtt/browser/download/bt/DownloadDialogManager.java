/*
 * Decides which download dialog to show when a download starts and when to show it. startDownload
 * branches on the mode. Mode 1 shows the chooser at once, mode 2 shows the safe dialog at once,
 * and other modes either fetch a detail page or run startChecks. startChecks starts a timeout
 * timer, an MD5 check and a security check together. Md5CheckCallback and handleSecurityResult
 * copy their results into the shared downloadInfo, then call checkCanShowDialog, which sets
 * taskParams.dialogType. scheduleDialog sets cancelled and posts showDialog to the main thread;
 * dialogShown lets showDialog build a dialog only once per instance, and results that arrive later
 * go to currentDialog.
 */
package com.tencent.mtt.browser.download.bt;

import MTT.SoftAnalyseInfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.taf.JceInputStream;
import com.tencent.common.data.FileTypeHelper;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.browser.download.business.DownloadBusinessExecutor;
import com.tencent.mtt.browser.download.business.Md5CheckManager;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.Md5CheckListener;
import com.tencent.mtt.browser.download.facade.Md5CheckResult;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityCheckListener;
import com.tencent.mtt.browser.security.facade.SecurityCheckResult;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.util.ArrayList;
import com.tencent.xiafan.R;

/**
 * Acts as the SecurityCheckListener passed to checkFileSecurity in startChecks. The flags
 * cancelled, dialogShown, md5Checked and securityChecked are only ever set to true in this class,
 * so they stay set for the life of the instance.
 */
public class DownloadDialogManager implements SecurityCheckListener {

    public static String statCode30 = "ARNX30";
    public static String statCode31 = "ARNX31";
    public static String statCode32 = "ARNX32";
    public static String statCode33 = "ARNX33";
    public static String statCode34 = "ARNX34";

    public static String statCode40 = "ARNX40";
    public static String statCode41 = "ARNX41";
    public static String statCode42 = "ARNX42";
    public static String statCode43 = "ARNX43";
    public static String statCode44 = "ARNX44";

    public static String statCode50 = "ARNX50";
    public static String statCode51 = "ARNX51";
    public static String statCode52 = "ARNX52";


    /**
     * Holds the SafeDownloadDialog or DownloadChooserDialog built by showDialog, and is null
     * before that; startChecks also resets it to null. Both result callbacks test it for null to
     * choose between calling checkCanShowDialog and passing the result straight to the shown
     * dialog.
     */
    Object currentDialog = null;
    SafeDownloadDialog safeDialog = null;

    /**
     * Each status is 0 until checkCanShowDialog records 1 (commercial type 1 found) or 2 (not
     * found) for the matching source. The timer reads both values to pick a stat event and then
     * resets them to 0.
     */
    int md5Status = 0;
    int securityStatus = 0;

    /**
     * 点击下载后，生成的DownloadInfo，在安全检测和MD5检测时会补充信息
     */
   public DownloadInfo downloadInfo = null;
    /**
     * Set by startDownload; fetchDetail uses it to obtain the DownloadFetcher, so startDownload
     * must run first.
     */
    Context context = null;
    /**
     * Passed to every DownloadChooserDialog this class builds, both in showBrowserDialog and in
     * showDialog.
     */
    BaseDownloadManager.OnDownloadFeedbackListener feedbackListener = null;
    /**
     * Built by startDownload for every mode except 1. While it is null, checkCanShowDialog does
     * nothing. showDialog sets it back to null once it has found an activity.
     */
    DownloadParams taskParams;
    /**
     * 1 selects the immediate chooser, 2 the immediate safe dialog, and any other value the
     * detail-page or check path.
     */
    int downloadMode;
    /**
     * MD5检测回调是否已调用
     */
    boolean md5Checked = false;
    /**
     * 安全检测回调是否已调用
     */
    boolean securityChecked = false;
    boolean retryPending = false;
    /**
     * 为true时不再处理检测回调和定时器弹框
     */
    boolean cancelled = false;
    /**
     * 对话框是否已显示
     */
    boolean dialogShown = false;
    /**
     * The latest security result. showDialog gives it to whichever dialog it builds, so a result
     * that arrives before the dialog is built is still shown in it.
     */
    public SecurityCheckResult securityResult;
    boolean dialogPending;
    /**
     * Once set, handleSecurityResult returns at once. Only the first security result that carries
     * decodable analysis data is applied; every later result is dropped, including the forward to
     * an open dialog.
     */
    SoftAnalyseInfo softAnalyseInfo = null;

    /**
     * 开始下载：按模式直接弹框，或发起详情页、MD5和安全检测后再弹框
     */
    public void startDownload(Context context, final boolean autoDownload, final boolean forceShowTip, final boolean silent, final int dialogInitType,
                              final boolean forceShow, final String title, final int mode, DownloadInfo downloadInfo,
                              final String fileSizeStr, BaseDownloadManager.OnDownloadFeedbackListener feedbackListener) {
        // A null info returns before any field is touched, so state from an earlier call is kept.
        if (downloadInfo == null) {
            return;
        }
        // These fields are stored before the mode branch because the mode 1, mode 2 and check
        // paths all read them.
        this.downloadMode = mode;
        this.downloadInfo = downloadInfo;
        this.context = context;
        this.feedbackListener = feedbackListener;
        if (this.downloadMode == 1) {
            // In mode 1 the chooser dialog is shown at once with the given title.
            showBrowserDialog(context, autoDownload, forceShowTip, silent, dialogInitType, forceShow, title, downloadInfo, fileSizeStr);
        } else {
            // Cleared so that showDialog cannot hand a result from an earlier run to the new
            // dialog.
            securityResult = null;
            LogUtils.t("ZAYTAG", "start download : " + downloadInfo.fileName);
            // 初始化任务信息
            taskParams = new DownloadParams();
            taskParams.info = downloadInfo;
            taskParams.fileName = downloadInfo.fileName;
            // Despite its name, sourcePath carries the size text, which dialogs receive through
            // setSizeText.
            taskParams.sourcePath = fileSizeStr;
            taskParams.autoDownload = autoDownload;
            taskParams.silent = silent;
            taskParams.dialogType = dialogInitType;
            taskParams.forceShow = forceShow;
            taskParams.title = title;
            // true for every fromWhere value except 5.
            taskParams.notPartner = downloadInfo.fromWhere != 5;
            // Mode 2 shows the safe dialog with no MD5 check, security check or timer, and sets
            // neither currentDialog nor dialogShown. Nothing is shown if no activity is recorded.
            if (this.downloadMode == 2) {
                QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
                if (activity != null) {
                    SafeDownloadDialog safeDownloadDialog = new SafeDownloadDialog(activity, this.downloadInfo.mIconUrl);
                    safeDownloadDialog.setDownloadInfo(this.downloadInfo);
                    // Uses the real file name when it is non-empty, and falls back to the name
                    // from the download info.
                    safeDownloadDialog.setFileName(!TextUtils.isEmpty(taskParams.info
                            .mRealFileName) ? taskParams.info.mRealFileName : taskParams.fileName);
                    safeDownloadDialog.setSizeText(taskParams.sourcePath);
                    // 设置参数
                    safeDownloadDialog.setParams(taskParams);
                    safeDownloadDialog.directShow = true;
                    safeDownloadDialog.showDialog();
                }
            } else {
                // Partner downloads fetch a detail page first; the checks start only if that fetch
                // fails.
                if (downloadInfo.mIsPartner) {
                    LogUtils.t("ZAYTAG", "send detail page fetch.");
                    fetchDetailPage(context, downloadInfo.fileName, downloadInfo, fileSizeStr);
                } else {
                    startChecks(context, downloadInfo, downloadInfo.fileName, fileSizeStr);
                }
            }
        }
    }

    /**
     * Starts the timer, then the MD5 and security checks, without waiting for any of them.
     * Whichever result arrives first drives checkCanShowDialog. It reads taskParams, so
     * startDownload must have built it. The security analysis type stays 1 unless the file is an
     * APK with dialogType 0 or has the one package name checked below. In that case it is 5 when
     * boot flag 67108864 is enabled and that package is not installed, and 2 otherwise. Example:
     * "x.apk", dialogType 0, flag on, package absent gives 5.
     */
    void startChecks(Context context, DownloadInfo downloadInfo, String fileName, String fileSizeStr) {
        int type = 1;
        // Cleared so that the callbacks treat this run as having no dialog yet and go through
        // checkCanShowDialog.
        dialogPending = false;
        currentDialog = null;
        LogUtils.t("ZAYTAG", "send timer.");
        // Scheduled before the checks start, so the timeout path still runs if neither check ever
        // calls back.
        scheduleTimer(taskParams);
        LogUtils.t("ZAYTAG", "send md5.");
        Md5CheckManager.getInstance().checkMd5(downloadInfo, new Md5CheckCallback(), false);
        // 按文件类型选择安全检测的分析类型
        if ((FileTypeHelper.isApk(taskParams.fileName) && taskParams.dialogType == 0)
                || (taskParams.fileName != null && taskParams.fileName.equals("com.tencent.android.qqdownloader"))) {
            PackageInfo qqDownloaderInfo = PackageUtils2.getPackageInfo("com.tencent.android.qqdownloader", ContextHolder.getAppContext());
            type = BootFlags.isFlagEnabled(67108864) && qqDownloaderInfo == null ? 5 : 2;
        }
        LogUtils.t("ZAYTAG", "send security.");
        // The first argument is 1 only for one specific channel value and 0 for all others; this
        // manager is the listener for the result.
        QBContext.getInstance().getService(ISecurityManager.class).checkFileSecurity(
                "110102".equals(downloadInfo.mChannel) ? 1 : 0, downloadInfo.url,
                downloadInfo.referer, taskParams.fileName, type, this, false);

    }

    /**
     * The String parameter named taskParams holds a file name and is passed on as fetchDetail's
     * fileName. On success the detail page opens in a new window and no checks or timer start, so
     * this manager shows no dialog. On failure startChecks runs on a background task with the
     * values the fetcher returns.
     */
    private void fetchDetailPage(Context context, final String taskParams, final DownloadInfo downloadInfo, final String fileSizeStr) {

        LogUtils.d("jsapi-detail", "fetch:" + downloadInfo.url);
        fetchDetail(taskParams, downloadInfo, fileSizeStr, new DownloadFetcher.DetailFetchCallback() {
            @Override
            public void onFetchSuccess(Context c, String detailPage) {
                LogUtils.t("ZAYTAG", "detail page fetch suc");
                LogUtils.d("jsapi-detail", "doSuc:" + detailPage);
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(detailPage).setWindowType(33).setSourceType((byte) -1));
                    }
                });
            }

            @Override
            public void onFetchFailed(Context c, final String taskParams, final DownloadInfo downloadInfo, final String fileSizeStr) {
                LogUtils.t("ZAYTAG", "detail page fetch fail");
                LogUtils.d("jsapi-detail", "doFail:" + downloadInfo.url);
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        // Falls back to the normal check path, so a failed fetch still ends with a
                        // dialog chosen by checkCanShowDialog or by the timer.
                        startChecks(c, downloadInfo, taskParams, fileSizeStr);
                    }
                });
            }

        });
    }

    /**
     * Delegates to the DownloadFetcher obtained with the stored context, which startDownload sets.
     */
    public void fetchDetail(String fileName, DownloadInfo downloadInfo, String fileSizeStr, DownloadFetcher.DetailFetchCallback callback) {
        DownloadFetcher.getInstance(context).fetch(fileName, downloadInfo, fileSizeStr, callback);
    }

    /**
     * 启动定时器，超时后上报检测状态并尝试弹出对话框
     */
    void scheduleTimer(final DownloadParams params) {
        // Runs on the main looper after the delay in setting "key_download_dlg_p3_timeout", 3000
        // ms by default. It reports one stat for the current pair of statuses, resets them, and
        // then forces a dialog unless one has already been scheduled.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                LogUtils.t("ZAYTAG", "timer come back.");
                // 上报状态
                if (md5Status == 1 && securityStatus == 1) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5SUCSECSUC");
                    StatManager.getInstance().statEvent("ARNT80");
                } else if (md5Status == 1 && securityStatus == 2) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5SUCSECFAIL");
                    StatManager.getInstance().statEvent("ARNT81");
                } else if (md5Status == 1 && securityStatus == 0) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5SUCSECOUT");
                    StatManager.getInstance().statEvent("ARNT82");
                } else if (md5Status == 2 && securityStatus == 1) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5FAILSECSUC");
                    StatManager.getInstance().statEvent("ARNT83");
                } else if (md5Status == 2 && securityStatus == 2) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5FAILSECFAIL");
                    StatManager.getInstance().statEvent("ARNT84");
                } else if (md5Status == 2 && securityStatus == 0) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5FAILSECOUT");
                    StatManager.getInstance().statEvent("ARNT85");
                } else if (md5Status == 0 && securityStatus == 1) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5OUTSECSUC");
                    StatManager.getInstance().statEvent("ARNT86");
                } else if (md5Status == 0 && securityStatus == 2) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5OUTSECFAIL");
                    StatManager.getInstance().statEvent("ARNT87");
                } else if (md5Status == 0 && securityStatus == 0) {
                    LogUtils.t("ZAYTAG", "DOWNLOAD_P1_MD5OUTSECOUT");
                    StatManager.getInstance().statEvent("ARNT88");
                }
                md5Status = 0;
                securityStatus = 0;

                // cancelled is set by scheduleDialog and showDialog. If a callback has already
                // scheduled a dialog, the timer only reports stats.
                if (cancelled) {
                    return;
                }
                LogUtils.t("ZAYTAG", "timer come back, and will check.");
                // isTimeOut true makes checkCanShowDialog schedule the common chooser dialog,
                // whatever the checks have returned.
                checkCanShowDialog(downloadInfo, true, "FROM_TIMER");
                // showDialog runs from a task that scheduleDialog posts, so currentDialog may
                // still be unset at this point. The chooser check is therefore deferred by 500 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        if (currentDialog instanceof DownloadChooserDialog) {
                            ((DownloadChooserDialog) currentDialog).forceRefreshButtons();
                        }
                    }
                }, 500);

            }
        }, PublicSettingManager2.getInstance().getLong("key_download_dlg_p3_timeout", 3000L));
    }

    /**
     * Snapshot of the caller's dialog options, handed to the dialogs built from it.
     * checkCanShowDialog rewrites dialogType and title while it chooses a dialog.
     */
    public class DownloadParams {
        public DownloadInfo info;
        public String fileName;
        public String sourcePath;
        public boolean autoDownload;
        public boolean silent;
        /**
         * Starts as the caller's dialogInitType; checkCanShowDialog replaces it with the
         * commercial type, the none type or one of 0, 3, 5, 6 or 7.
         */
        public int dialogType;
        public boolean notPartner;
        public boolean forceShow;
        public String title;
    }

    /**
     * md5、安全检测回调或定时器超时后调用
     */
    public void checkCanShowDialog(DownloadInfo downloadInfo, boolean isTimeOut, String from) {
        // The value is read into a local once, so this call keeps one reference even if showDialog
        // sets the field to null in the meantime.
        DownloadParams taskParams = this.taskParams;
        if (taskParams != null) {
            // 定时器超时
            if (isTimeOut) {
                LogUtils.t("ZAYTAG", "checkCanShowBrowserDlg, time out.");
                // On timeout this always asks for the common chooser, never the safe dialog.
                scheduleDialog(false, taskParams);
            } else {
                PublicSettingManager2 ins = PublicSettingManager2.getInstance();
                // Defaults to 1; only 0 turns off the dialog selection below.
                int dlgSwitch = ins.getInt("ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD", 1);
                LogUtils.t("ZAYTAG", "dialogSwitch : " + dlgSwitch);
                if (dlgSwitch == 0) {
                    // 开关关闭时直接弹出普通下载框
                    scheduleDialog(false, taskParams);
                } else {
                    // 第一优先级
                    taskParams.dialogType = DownloadChooserDialog.getCommercialType(downloadInfo);
                    // First priority: commercial type 1 schedules the safe dialog straight away,
                    // even if the other check has not returned yet. The source of the call is
                    // recorded as status 1 for the timer's stats.
                    if (taskParams.dialogType == 1) {
                        if (from.equals("FROM_MD5")) {
                            md5Status = 1;
                        }
                        if (from.equals("FROM_SEC")) {
                            securityStatus = 1;
                        }
                        LogUtils.t("ZAYTAG", "P1 OK." + from);
                        scheduleDialog(true, taskParams);
                    } else {
                        // Records status 2 for the source before it falls back to the second
                        // priority.
                        LogUtils.t("ZAYTAG", "P1 not OK." + from);
                        if (from.equals("FROM_MD5")) {
                            md5Status = 2;
                        }
                        if (from.equals("FROM_SEC")) {
                            securityStatus = 2;
                        }
                        // 第二优先级
                        taskParams.dialogType = DownloadChooserDialog.getNoneType(downloadInfo);
                        // Second priority: a none type of 0 picks a type from the settings.
                        // Example: version check true, hasDetail true, bit value 8 of mPkgSwitch
                        // clear and dialogStyle 2 give type 6. A dialogStyle outside 1 to 3 leaves
                        // the type at 0.
                        if (taskParams.dialogType == 0) {
                            int dialogStyle = ins.getInt("ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_DIALOG_STYLE", 1);
                            int toyybnew = ins.getInt("ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_NEW", 1);
                            int toyybactive = ins.getInt("ANDROID_DOWNLOAD_BUSINESS_DOWNLOAD_TO_YYB_ACTIVE", 1);
                            LogUtils.t("ZAYTAG", "P2, not OK");
                            LogUtils.t("ZAYTAG", "dialogStyle : " + dialogStyle + ", toyybnew : " + toyybnew + ", toyybactive : " + toyybactive);
                            LogUtils.t("ZAYTAG", "hasDetail : " + downloadInfo.hasDetail);
                            if (DownloadBusinessExecutor.isYybVersionAbove520()) {
                                // Styles 5 to 7 are used only when a result has set hasDetail and
                                // bit value 8 of mPkgSwitch is clear.
                                if (downloadInfo.hasDetail && (downloadInfo.mPkgSwitch & 8) == 0) {
                                    switch (dialogStyle) {
                                        case 1: {
                                            LogUtils.t("ZAYTAG", "dialog 1");
                                            taskParams.dialogType = 5;
                                            break;
                                        }
                                        case 2: {
                                            LogUtils.t("ZAYTAG", "dialog 2");
                                            taskParams.dialogType = 6;
                                            break;
                                        }
                                        case 3: {
                                            LogUtils.t("ZAYTAG", "dialog 3");
                                            taskParams.dialogType = 7;
                                            break;
                                        }
                                        default: {
                                            break;
                                        }
                                    }
                                } else if (toyybactive == 0) {
                                    LogUtils.t("ZAYTAG", "dialog 4");
                                    taskParams.dialogType = (DownloadBusinessExecutor.checkAppDispatch(downloadInfo)) ? 3 : 0;
                                } else {
                                    LogUtils.t("ZAYTAG", "dialog 5");
                                    taskParams.dialogType = 7;
                                }
                            } else {
                                // In this branch toyybnew is tested before hasDetail, so toyybnew
                                // 0 skips the style choice entirely.
                                if (toyybnew == 0) {
                                    LogUtils.t("ZAYTAG", "dialog 6");
                                    boolean ret = DownloadBusinessExecutor.checkAppDispatch(downloadInfo);
                                    LogUtils.t("ZAYTAG", ret ? "true" : "false");
                                    taskParams.dialogType = (ret) ? 3 : 0;
                                } else if (downloadInfo.hasDetail && (downloadInfo.mPkgSwitch & 8) == 0) {
                                    switch (dialogStyle) {
                                        case 1: {
                                            LogUtils.t("ZAYTAG", "dialog 7");
                                            taskParams.dialogType = 5;
                                            break;
                                        }
                                        case 2: {
                                            LogUtils.t("ZAYTAG", "dialog 8");
                                            taskParams.dialogType = 6;
                                            break;
                                        }
                                        case 3: {
                                            LogUtils.t("ZAYTAG", "dialog 9");
                                            taskParams.dialogType = 7;
                                            break;
                                        }
                                        default:
                                            break;
                                    }
                                } else {
                                    LogUtils.t("ZAYTAG", "dialog 10");
                                    taskParams.dialogType = 7;
                                }
                            }
                        } else {
                            // A non-zero none type is kept as it is, and only the title changes.
                            // Security levels 1 and 2 get the level title; every other level gets
                            // the default title.
                            LogUtils.t("ZAYTAG", "P2, OK.");
                            if (downloadInfo.mDownloadSecurityLevel == 1 || downloadInfo.mDownloadSecurityLevel == 2) {
                                taskParams.title = ResourceUtils.getString(R.string.download_dialog_title_level);
                            } else {
                                taskParams.title = ResourceUtils.getString(R.string.download_dialog_title_default);
                            }
                        }

                        // 安全检测和MD5检测均已返回时才弹框，否则等待定时器
                        if (!securityChecked || !md5Checked) {
                            return;
                        }
                        // Only type 5 uses the safe dialog; every other type, 0 included, builds
                        // the chooser. Example: both checks back and type 6 give a chooser of type
                        // 6.
                        if (taskParams.dialogType == 5) {
                            scheduleDialog(true, taskParams);
                        } else {
                            scheduleDialog(false, taskParams);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mode 1 path: builds the chooser at once from the caller's own values. The dialog itself, not
     * this manager, listens for the security result, and there is no MD5 check or timer.
     * currentDialog and dialogShown are not set. A null context returns without showing anything.
     */
    void showBrowserDialog(Context context, final boolean autoDownload, final boolean forceShowTip, final boolean silent, final int dialogInitType,
                           final boolean forceShow, final String title, DownloadInfo downloadInfo, final String fileSizeStr) {
        if (context == null) {
            return;
        }
        final DownloadChooserDialog downloadChooserDialog;
        // A referer that contains one specific host passes false as the fifth constructor
        // argument; every other referer, including an empty one, passes true.
        if (!TextUtils.isEmpty(downloadInfo.referer) && downloadInfo.referer.contains("pan.baidu.com"))
            downloadChooserDialog = new DownloadChooserDialog(context, downloadInfo.fileName, autoDownload, downloadInfo.fromWhere != 5, false, silent, dialogInitType, forceShow, title);
        else
            downloadChooserDialog = new DownloadChooserDialog(context, downloadInfo.fileName, autoDownload, downloadInfo.fromWhere != 5, true, silent, dialogInitType, forceShow, title);
        downloadChooserDialog.cancelPreDownload();
        downloadChooserDialog.setDownloadInfo(downloadInfo);
        downloadChooserDialog.setFileName(downloadInfo.fileName);
        downloadChooserDialog.setSizeText(fileSizeStr);
        downloadChooserDialog.setFeedbackListener(feedbackListener);
        downloadChooserDialog.show();

        // Chosen by the same rule as in startChecks, but using the caller's dialogInitType and the
        // download info's file name.
        int dld_type = 1;
        // 按文件类型选择安全检测的分析类型
        if ((FileTypeHelper.isApk(downloadInfo.fileName) && dialogInitType == 0)
                || (downloadInfo.fileName != null && downloadInfo.fileName.equals("com.tencent.android.qqdownloader"))) {
            PackageInfo qqDownloaderInfo = PackageUtils2.getPackageInfo("com.tencent.android.qqdownloader", ContextHolder.getAppContext());
            dld_type = BootFlags.isFlagEnabled(67108864) && qqDownloaderInfo == null ? 5 : 2;
        }

        QBContext.getInstance().getService(ISecurityManager.class).checkFileSecurity(
                "110102".equals(downloadInfo.mChannel) ? 1 : 0, downloadInfo.url,
                downloadInfo.referer, downloadInfo.fileName, dld_type, downloadChooserDialog, false);

        // For a pre-download, the dialog is registered with the existing task from
        // DownloadTaskManager. The singleton is fetched while holding a lock on the application
        // context.
        if (downloadInfo.isPreDownload) {
            DownloadTaskManager downloadManager = null;
            synchronized (ContextHolder.getAppContext()) {
                downloadManager = DownloadTaskManager.getInstance();
            }
            downloadManager.getTask(downloadInfo).setRefreshFileNameAndSizeForPreDownloadTask(downloadChooserDialog);
        }
    }

    /**
     * Synchronized on this manager, because both result callbacks merge into the same task. If the
     * task already has a list, each non-empty URL not yet in it is appended in order. Example: [a,
     * b] merged with [b, "", c] gives [a, b, c]. If the task has no list, the given list object
     * itself is stored, even when it is null.
     */
    synchronized void mergeRetryUrls(DownloadInfo originTask, ArrayList<String> retryUrls) {
        if (originTask.retryUrls != null) {
            if (retryUrls != null) {
                for (String url : retryUrls) {
                    if (!TextUtils.isEmpty(url) && originTask.retryUrls.contains(url) == false) {
                        originTask.retryUrls.add(url);
                    }
                }
            }
        } else {
            originTask.retryUrls = retryUrls;
        }
    }

    /**
     * Drops the result when there is neither a task nor a dialog, when a dialog is scheduled but
     * not yet built, when the url is empty, or when analysis data was applied earlier. Otherwise
     * it marks security as checked, copies result fields into downloadInfo, and either decides on
     * a dialog or forwards the result.
     */
    void handleSecurityResult(SecurityCheckResult status) {
        LogUtils.t("ZAYTAG", "security come back.");
        if (taskParams == null && currentDialog == null) {
            return;
        }
        // cancelled with no dialog yet means scheduleDialog has posted showDialog. The result is
        // discarded, and showDialog uses whatever securityResult was stored before.
        if (cancelled && currentDialog == null) {
            return;
        }
        DownloadInfo downloadInfo = this.downloadInfo;
        if (TextUtils.isEmpty(downloadInfo.url)) {
            return;
        }

        if (softAnalyseInfo != null) {
            return;
        }
        LogUtils.t("ZAYTAG", "security come back, and will check.");
        // Set even when status is null, so a missing result still counts as returned when
        // checkCanShowDialog checks both flags.
        securityChecked = true;

        if (status != null) {
            securityResult = status;
            SoftAnalyseInfo softInfo = null;
            // The bytes are decoded as a Jce SoftAnalyseInfo with UTF-8 server encoding; empty or
            // null data leaves softInfo null.
            if (status.softAnalyseData != null && status.softAnalyseData.length > 0) {
                JceInputStream jis = new JceInputStream(status.softAnalyseData);
                jis.setServerEncoding("UTF-8");
                softInfo = new SoftAnalyseInfo();
                softInfo.readFrom(jis);
            }

            if (softInfo != null) {
                softAnalyseInfo = softInfo;
            }

            // Fields are copied only when the result has a safe URL. Package name, versions and
            // icon fill only empty fields, so values the caller set are kept.
            if (!TextUtils.isEmpty(status.safeUrl)) {
                downloadInfo.safeUrl = status.safeUrl;
                if (TextUtils.isEmpty(downloadInfo.mDownloadPkgName) && !TextUtils.isEmpty(status.pkgName)) {
                    downloadInfo.mDownloadPkgName = status.pkgName;
                }

                if (TextUtils.isEmpty(downloadInfo.mOrgVersion) && !TextUtils.isEmpty(status.orgVersion)) {
                    downloadInfo.mOrgVersion = status.orgVersion;
                }

                if (TextUtils.isEmpty(downloadInfo.mNewVersion) && !TextUtils.isEmpty(status.newVersion)) {
                    downloadInfo.mNewVersion = status.newVersion;
                }

                LogUtils.d("DownloadBussiness", "安全检测结果 theSetDownloadInfo.mNewVersion=" + downloadInfo.mNewVersion + "v=[" + status.newVersion + "],reName=" + status.realFileName);
                // Unlike the fields above, these are always overwritten, so whichever check
                // reports later decides them.
                downloadInfo.mApkType = status.apkType;
                downloadInfo.mPkgSwitch = status.pkgSwitch;
                if (!TextUtils.isEmpty(status.marketPkgName)) {
                    downloadInfo.mMarketPkgName = status.marketPkgName;
                }
                if (!TextUtils.isEmpty(status.backupApkUrl)) {
                    downloadInfo.mBackupApkUrl = status.backupApkUrl;
                }
                downloadInfo.mSafeUrlFileSize = status.safeUrlFileSize;
                if (TextUtils.isEmpty(downloadInfo.mIconUrl) && !TextUtils.isEmpty(status.iconUrl)) {
                    downloadInfo.mIconUrl = status.iconUrl;
                }
                downloadInfo.setRealFileName(status.realFileName);

                // Setting hasDetail lets checkCanShowDialog consider dialog styles 5 to 7.
                downloadInfo.hasDetail = true;

                // 合并重试地址
                mergeRetryUrls(downloadInfo, status.retryUrls);
            }
        }

        LogUtils.t("ZAYTAG", "security, icon url is " + downloadInfo.mIconUrl);

        // A SafeDownloadDialog only gets the result stored in its field; a chooser is notified
        // through onSecurityResult.
        if (currentDialog == null) {
            LogUtils.t("ZAYTAG", "security come back, mTimerDialog is null.");
            checkCanShowDialog(downloadInfo, false, "FROM_SEC");
        } else {
            if (currentDialog instanceof SafeDownloadDialog) {
                LogUtils.t("ZAYTAG", "security come back, mTimerDialog is not null 1.");
                ((SafeDownloadDialog) currentDialog).securityResult = status;
            } else {
                LogUtils.t("ZAYTAG", "security come back, mTimerDialog is not null 2.");
                ((DownloadChooserDialog) currentDialog).onSecurityResult(status, true);
            }
        }
    }

    /**
     * Inner class, so it reads and writes the manager's fields directly, with the same guards as
     * handleSecurityResult except the url and analysis-data checks.
     */
    public class Md5CheckCallback implements Md5CheckListener {

        @Override
        public void onMd5Result(Md5CheckResult status) {
            LogUtils.t("ZAYTAG", "md5 come back.");
            LogUtils.d("DownloadBussiness", "++++++++MD5检测结果返回.");
            if (taskParams == null && currentDialog == null) {
                return;
            }
            if (cancelled && currentDialog == null) {
                return;
            }
            DownloadInfo downloadInfo = DownloadDialogManager.this.downloadInfo;
            LogUtils.t("ZAYTAG", "md5 come back, and will check.");
            // Set even for a null result or state -1, so a failed MD5 check does not hold back the
            // dialog.
            md5Checked = true;
            // State -1 counts as no result. Otherwise most fields are overwritten without checking
            // them, unlike the security path; only icon and new version fill empty fields.
            // hasDetail is set only when the result's hasDetail equals 1, which can turn off a
            // true value set by the security result.
            if (status != null && status.state != -1) {
                downloadInfo.mRetCode = status.detectResult.retCode;
                LogUtils.t("ZAYTAG", "status.mDetectResult.retCode is " + status.detectResult.retCode);
                downloadInfo.mDownloadPkgName = status.detectResult.pkgName;
                downloadInfo.mMarketPkgName = status.detectResult.marketPkgName;
                downloadInfo.safeUrl = status.detectResult.safeUrl;
                downloadInfo.mBackupApkUrl = status.detectResult.backupApkUrl;
                downloadInfo.mSafeUrlFileSize = status.detectResult.safeUrlFileSize;
                downloadInfo.mApkType = status.detectResult.apkType;
                downloadInfo.mPkgSwitch = status.detectResult.pkgSwitch;
                if (TextUtils.isEmpty(downloadInfo.mIconUrl) && !TextUtils.isEmpty(status.detectResult.iconUrl)) {
                    downloadInfo.mIconUrl = status.detectResult.iconUrl;
                }
                LogUtils.d("DownloadBussiness", "MD5检测结果 theSetDownloadInfo.mNewVersion=" + downloadInfo.mNewVersion + "v=[" + status.detectResult.newVersion + "],reName=" + status.detectResult.realFileName);
                if (TextUtils.isEmpty(downloadInfo.mNewVersion) && !TextUtils.isEmpty(status.detectResult.newVersion)) {
                    downloadInfo.mNewVersion = status.detectResult.newVersion;
                }
                downloadInfo.setRealFileName(status.detectResult.realFileName);
                downloadInfo.hasDetail = (status.detectResult.hasDetail == 1) ? true : false;
                // 合并重试地址
                mergeRetryUrls(downloadInfo, status.detectResult.retryUrls);
            }

            LogUtils.t("ZAYTAG", "md5, icon url is " + downloadInfo.mIconUrl);

            // With no dialog yet, the MD5 result drives the decision. An open SafeDownloadDialog
            // is not notified; only a chooser receives the result.
            if (currentDialog == null) {
                LogUtils.t("ZAYTAG", "md5 come back, mTimerDialog is null.");
                checkCanShowDialog(downloadInfo, false, "FROM_MD5");
            } else {
                LogUtils.t("ZAYTAG", "md5 come back, mTimerDialog is not null.");
                if (currentDialog instanceof DownloadChooserDialog)
                    ((DownloadChooserDialog) currentDialog).onMd5Result(status);
            }
        }

    }

    /**
     * Casts the incoming level to SecurityCheckResult and ignores isFromBrowser.
     */
    @Override
    public void onSecurityResult(SecurityLevelBase status, boolean isFromBrowser) {
        handleSecurityResult((SecurityCheckResult) status);
    }

    /**
     * Part of the listener interface; nothing happens here when a dialog is dismissed.
     */
    @Override
    public void onDialogDismiss() {

    }

    /**
     * Sets cancelled at once on the calling thread, so the timer and later callbacks stop deciding
     * before the dialog appears. The dialog is built on the main thread. Several calls can each
     * post a task, but dialogShown lets only the first one show a dialog.
     */
    void scheduleDialog(final boolean overwrite, final DownloadParams params) {
        cancelled = true;
        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
            public void run() {
                showDialog(overwrite, params);
            }
        });
    }

    /**
     * overwrite true builds the safe dialog with the stored security result. false builds the
     * chooser from params, with the same referer rule as showBrowserDialog, and sends it the
     * stored security result before it is shown. The dialog becomes currentDialog so that later
     * check results are forwarded to it.
     */
    public void showDialog(final boolean overwrite, final DownloadParams params) {
        if (dialogShown) {
            return;
        }
        dialogShown = true;
        cancelled = true;
        QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity != null) {
            LogUtils.d("checkdialog", "show dialog, " + overwrite);
            if (overwrite) {
                LogUtils.t("ZAYTAG", "show safe dialog");
                // The icon URL comes from params.info, which the check results may have filled in
                // before this point.
                SafeDownloadDialog safeDownloadDialog = new SafeDownloadDialog(activity, params.info.mIconUrl);
                safeDownloadDialog.securityResult = securityResult;
                safeDownloadDialog.setDownloadInfo(downloadInfo);
                safeDownloadDialog.setFileName(!TextUtils.isEmpty(params.info
                        .mRealFileName) ? params.info.mRealFileName : params.fileName);
                safeDownloadDialog.setSizeText(params.sourcePath);
                safeDownloadDialog.setParams(params);
                safeDownloadDialog.showDialog();
                currentDialog = safeDownloadDialog;
            } else {
                LogUtils.t("ZAYTAG", "show common dialog, " + params.dialogType);
                final DownloadChooserDialog downloadChooserDialog;
                if (!TextUtils.isEmpty(downloadInfo.referer) && downloadInfo.referer.contains("pan.baidu.com"))
                    downloadChooserDialog = new DownloadChooserDialog(activity, params.fileName, params.autoDownload, params.notPartner, false, params.silent, params.dialogType, params.forceShow, params.title);
                else
                    downloadChooserDialog = new DownloadChooserDialog(activity, params.fileName, params.autoDownload, params.notPartner, true, params.silent, params.dialogType, params.forceShow, params.title);
                downloadChooserDialog.cancelPreDownload();
                downloadChooserDialog.setDownloadInfo(downloadInfo);
                downloadChooserDialog.setFileName(params.fileName);
                downloadChooserDialog.setSizeText(params.sourcePath);
                downloadChooserDialog.setFeedbackListener(feedbackListener);
                // 通知其当前安全检测结果
                downloadChooserDialog.onSecurityResult(securityResult, true);
                downloadChooserDialog.show();
                currentDialog = downloadChooserDialog;

                // Pre-download tasks are linked to the new chooser in the same way as in
                // showBrowserDialog.
                if (downloadInfo.isPreDownload) {
                    DownloadTaskManager downloadManager = null;
                    synchronized (ContextHolder.getAppContext()) {
                        downloadManager = DownloadTaskManager.getInstance();
                    }
                    downloadManager.getTask(downloadInfo).setRefreshFileNameAndSizeForPreDownloadTask(downloadChooserDialog);
                }
            }
            // Clearing taskParams makes checkCanShowDialog do nothing; later MD5 and security
            // results are passed to the shown dialog. It is cleared only when an activity
            // was found; with no activity, taskParams stays set but dialogShown and cancelled
            // still block further dialogs.
            taskParams = null;
        }
    }

}
