/*
 * Reacts to download-task lifecycle events and routes APK downloads to an external app market.
 * onTaskCompleted reads a finished DownloadTask's 0x40000000 flag bit and its wifi-start state,
 * then opens the file or posts a system notification. handleGameReservationData parses a
 * reserved-games payload, drops installed packages, and passes each remaining game through
 * getOneData to createDownloadTask. createDownloadTask queues the download either in-process or
 * through a download service proxy, and the caller then shows a bubble or a notification. The
 * market-dispatch methods share two settings keys: the last dispatched market package and a
 * boolean that dispatchToMarket sets and that getDispatchMarketPackageName and
 * hasMarketDownloadEntry read.
 */
package com.tencent.mtt.browser.download.business;

import MTT.GPGameSimpleInfo;
import MTT.GPReserveDownloadGames;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.taf.JceUtil;
import com.tencent.common.data.FileTypeHelper.DownloadFileTypeUtils;
import com.tencent.common.download.DownloadServiceProxy;
import com.tencent.common.http.Apn;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.task.TaskCallback;
import com.tencent.common.task.TaskScheduler;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.notification.facade.IMessageBubbleService;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.NotificationCallback;
import com.tencent.mtt.base.notification.facade.NotificationRequest;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.task.PictureTask;
import com.tencent.mtt.base.task.Task;
import com.tencent.mtt.base.utils.DLMttFileUtils;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.download.bt.DownloadChooserDialog;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.download.notification.DownloadTaskManager;
import com.tencent.mtt.browser.download.notification.DownloadUiManager;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.tbs.common.download.BaseDownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import com.tencent.xiafan.R;


/**
 * Serves both as a scheduler TaskCallback and as a download-manager listener. It has no fields, so
 * every callback works only from its argument and from global singletons such as
 * PublicSettingManager2, QBContext and StatManager.
 */
public class DownloadBusinessExecutor extends TaskCallback implements BaseDownloadManager.OnDownloadedTaskListener
{

    /**
     * Only visible DownloadTasks get business handling. A game-reservation task is opened at once.
     * A wifi-start task is opened if either auto-install setting is on; otherwise it is only
     * logged when the boot service reports main state 0, and in any other state a notification is
     * posted. Hidden tasks and other Task types get nothing beyond the superclass callback.
     */
    @Override
    public void onTaskCompleted(final Task task) {
        LogUtils.d("DownloadBusinessExcutor", "onTaskCompleted");
        // The superclass callback runs first for every task, including those that are not
        // DownloadTasks.
        super.onTaskCompleted(task);
        if (task instanceof DownloadTask) {
            final DownloadTask downloadTask = (DownloadTask)task;
            // flag 0x40000000 marks a game reservation task
            final boolean isGameReservationTask = (0x40000000 & downloadTask.getFlag()) > 0;
            final boolean isWifiReservationTask = downloadTask.isStartOnWifiTask();
            if (!downloadTask.isHidden()) {
                LogUtils.d("DownloadBusinessExcutor", "isGameReservationTask : " + isGameReservationTask);
                LogUtils.d("DownloadBusinessExcutor", "isWifiReservationTask : " + isWifiReservationTask);
                // The reservation check wins over the wifi check, so a task that is both is opened
                // directly and never notified.
                if (isGameReservationTask) {
                    DownloadUiManager.getInstance();
                    DownloadUiManager.openDownloadedFile(ContextHolder.getAppContext(), downloadTask);
                    StatManager.getInstance().statUserAction("ARNR52");
                }
                else if (isWifiReservationTask) {
                    // Either setting being true opens the file straight away and skips the
                    // notification path below.
                    if (PublicSettingManager2.getInstance().getBoolean("key_accessibility_auto_install", false)
                            || PublicSettingManager2.getInstance().getBoolean("key_qqmarket_silent_install", false)) {
                        DownloadUiManager.getInstance();
                        DownloadUiManager.openDownloadedFile(ContextHolder.getAppContext(), downloadTask);
                    }
                    else if (QBContext.getInstance().getService(IBootService.class).getMainState() == 0) {
                        LogUtils.d("DownloadBusinessExcutor", "_EBA_IS_ACTIVE");
                        LogUtils.d("DownloadBusinessExcutor", "showGameInstallTipsBtn");
                    }
                    else {
                        // The title embeds the task's file name in the format string; the content
                        // text is fixed.
                        final String title = ResourceUtils.getString(R.string.wifiTaskCompletedTitle, new Object[] { downloadTask.getFileName() });
                        final String content = ResourceUtils.getString(R.string.wifiTaskCompletedContent);
                        final Intent viewIntent = new Intent("android.intent.action.VIEW");
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity
                        // from the application context.
                        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        final IFileOpenManager fileOpenManager = QBContext.getInstance().getService(IFileOpenManager.class);
                        final String mimeType = fileOpenManager != null ? fileOpenManager.getMimeType(FileUtils.getFileExt(downloadTask.getFullFilePath())) : "";
                        viewIntent.setDataAndType(Uri.fromFile(new File(downloadTask.getFileFolderPath(), downloadTask.getFileName())), mimeType);
                        // This pass-through intent is the one wrapped in the PendingIntent below,
                        // so tapping the notification launches it. The dispatch server fills in
                        // which activity receives it.
                        final Intent passThroughIntent = new Intent("com.tencent.QQBrowser.action.INTENT_PASSTHROUGH");
                        QBContext.getInstance().getService(IExternalDispatchServer.class).attatchDispatchActivityInfo(passThroughIntent);
                        passThroughIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        passThroughIntent.putExtras(new Bundle());
                        // The task id is the request code, so each finished task gets its own
                        // PendingIntent; FLAG_CANCEL_CURRENT replaces an older one with the
                        // same id.
                        final PendingIntent activity = PendingIntent.getActivity(ContextHolder.getAppContext(), downloadTask.getDownloadTaskId(), passThroughIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        // A file-type icon is tried first. If that returns null, the icon is read
                        // from the APK itself. A throw there is logged and leaves the icon null,
                        // and null is then passed on to createNotification.
                        Bitmap downloadTypeIcon = DLMttFileUtils.getDownloadTypeIcon(downloadTask.getFileName(), downloadTask.getFileFolderPath());
                        if (downloadTypeIcon == null) {
                            try {
                                downloadTypeIcon = BitmapUtils.drawableToBitmap(PackageUtils2.getApkIcon(ContextHolder.getAppContext(), downloadTask.getFullFilePath()));
                            }
                            catch (Throwable throwable) {
                                LogUtils.e("DownloadBusinessExcutor", throwable);
                            }
                        }
                        // The same title string is passed for two text slots of
                        // createNotification; the small icon is always
                        // R.drawable.notificationIcon.
                        final Notification notification = QBContext.getInstance().getService(INotify.class).createNotification(null, R.drawable.notificationIcon, downloadTypeIcon, title, title, content, activity, false, false, null, null, null, null);
                        final NotificationManager notificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
                        // A fresh id is requested from INotify for each post. Any exception from
                        // notify is caught, so a failed post does not propagate out of the task
                        // callback.
                        try {
                            notificationManager.notify(QBContext.getInstance().getService(INotify.class).getNotificationId(), notification);
                        }
                        catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                }
            }
        }
    }

    /**
     * Failure handling only logs whether the task carried the reservation bit; it starts, opens
     * and notifies nothing.
     */
    @Override
    public void onTaskFailed(final Task task) {
        super.onTaskFailed(task);
        if (task instanceof DownloadTask) {
            final DownloadTask downloadTask = (DownloadTask)task;
            LogUtils.d("DownloadBusinessExcutor", "isGameReservationTask : " + ((0x40000000 & downloadTask.getFlag()) > 0));
        }
    }

    /**
     * Start handling likewise only logs the reservation bit of a DownloadTask.
     */
    @Override
    public void onTaskStarted(final Task task) {
        super.onTaskStarted(task);
        if (task instanceof DownloadTask) {
            final boolean isGameReservationTask = (0x40000000 & ((DownloadTask)task).getFlag()) > 0;
            LogUtils.d("DownloadBusinessExcutor", "isGameReservationTask : " + isGameReservationTask);
        }
    }


    /**
     * Shows one recommendation bubble per installed version of the hard-coded package. It runs
     * only on free wifi or when QueenConfig is enabled, and needs a 1-based STRATEGY setting and a
     * profile string. The bubble is shown only if the stored version differs from the installed
     * versionCode and the recommended package is not installed. Returns true only when the bubble
     * was requested; every other path returns false.
     */
    public static boolean checkAppMarketRecommend() {
        if (Apn.isFreeWifi() || QueenConfig.isQueenEnable()) {
            final Context applicationContext = ContextHolder.getAppContext();
            final PublicSettingManager2 settings = PublicSettingManager2.getInstance();
            // STRATEGY is 1-based. The default -1 gives index -2, and 0 gives -1, so both fall
            // through to false. A value of 2 gives index 1, which selects the second profile
            // entry.
            final int strategyIndex = settings.getInteger("STRATEGY", -1) - 1;
            if (strategyIndex >= 0) {
                final String profile = settings.getString("key_app_market_recomment_prof", "");
                if (!TextUtils.isEmpty(profile)) {
                    final int recommendedVersion = settings.getInt("key_app_market_recomment_version", -1);
                    // If the hard-coded package is not installed, packageInfo is null and the
                    // method returns false. A matching stored version also returns false, so each
                    // versionCode gets at most one bubble.
                    final PackageInfo packageInfo = PackageUtils2.getInstalledPackageInfo("com.tencent.xiafan", applicationContext);
                    if (packageInfo != null && packageInfo.versionCode != recommendedVersion) {
                        final int versionCode = packageInfo.versionCode;
                        // Entries are separated by '|' and their fields by ';'. The fields are
                        // bubble text, file name, download URL and package name. For example,
                        // "t1;a.apk;u1;p.one|t2;b.apk;u2;p.two" with STRATEGY 2 gives the fields
                        // t2, b.apk, u2 and p.two.
                        final String[] entries = profile.split("\\|");
                        if (strategyIndex < entries.length) {
                            final String[] fields = entries[strategyIndex].split(";");
                            // Requiring at least four fields keeps the indexes 0 to 3 in range,
                            // and any extra fields are ignored. A recommended package that is
                            // already installed ends the check without storing the version.
                            if (fields.length >= 4 && PackageUtils2.getInstalledPackageInfo(fields[3].trim(), applicationContext) == null) {
                                // The version is stored before the bubble is shown. A dismissed
                                // bubble therefore does not come back until the installed
                                // versionCode changes.
                                settings.setInt("key_app_market_recomment_version", versionCode);
                                final DownloadInfo downloadInfo = new DownloadInfo();
                                downloadInfo.fileName = fields[1];
                                downloadInfo.url = fields[2];
                                downloadInfo.annotation = fields[3];
                                downloadInfo.hasChooserDlg = false;
                                final NotificationRequest request = new NotificationRequest();
                                request.text = fields[0];
                                request.subText = "";
                                request.buttonText = ResourceUtils.getString(R.string.recommendButtonText);
                                request.showButton = true;
                                // Only the button starts the download, through the business
                                // download service, using the DownloadInfo captured above; shown
                                // and dismissed events do nothing.
                                QBContext.getInstance().getService(IMessageBubbleService.class).showBubble(request, new NotificationCallback() {
                                    @Override
                                    public void onShown() {
                                    }

                                    @Override
                                    public void onButtonClick() {
                                        StatManager.getInstance().statUserAction("ATNX38");
                                        QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(downloadInfo);
                                    }

                                    @Override
                                    public void onDismissed() {
                                    }
                                });
                                // This stat marks the bubble request; the button-click stat is
                                // sent separately from the callback.
                                StatManager.getInstance().statUserAction("ATNX37");
                                return true;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }



    /**
     * Turns a reserved-games payload into download tasks plus one user-visible prompt. It parses
     * the bytes, filters out installed packages, and branches on one game or several. Every
     * outcome, including each early return, is reported under GAME_RESERVATION_DEBUG with msgId.
     * Prompts appear only when Apn.isCharge() returns true. inMain chooses between in-process task
     * creation with a bubble and service-side task creation with a notification.
     */
    public static void handleGameReservationData(final byte[] data, final int msgId, final boolean inMain) {
        LogUtils.d("DownloadBusinessExcutor", "handleGameReservationData");
        final GPReserveDownloadGames gpReserveDownloadGames = JceUtil.parseRawData(GPReserveDownloadGames.class, data);
        // A null parse result, a null game list and an empty game list all end here with a
        // DataError stat and no tasks.
        if (gpReserveDownloadGames == null || gpReserveDownloadGames.gameList == null || gpReserveDownloadGames.gameList.size() == 0) {
            LogUtils.d("DownloadBusinessExcutor", "data == null");
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("errorType", "DataError");
            params.put("msgId", msgId + "");
            StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            return;
        }
        final Context applicationContext = ContextHolder.getAppContext();
        final ArrayList<GPGameSimpleInfo> gameList = gpReserveDownloadGames.gameList;
        final ArrayList<GPGameSimpleInfo> availableDataList = new ArrayList<GPGameSimpleInfo>();
        final Iterator<GPGameSimpleInfo> iterator = gameList.iterator();
        while (iterator.hasNext()) {
            final GPGameSimpleInfo gameInfo = iterator.next();
            LogUtils.d("DownloadBusinessExcutor", "gameName : " + gameInfo.gameName);
            LogUtils.d("DownloadBusinessExcutor", "downloadUrl : " + gameInfo.downloadUrl);
            LogUtils.d("DownloadBusinessExcutor", "iconUrl : " + gameInfo.iconUrl);
            LogUtils.d("DownloadBusinessExcutor", "fileSize : " + gameInfo.fileSize);
            LogUtils.d("DownloadBusinessExcutor", "packageName : " + gameInfo.packageName);
            LogUtils.d("DownloadBusinessExcutor", "===============================");
            // Installed packages are dropped and reported one by one. For example, three games
            // with one installed leave two in availableDataList, which leads to the multi-game
            // path.
            if (PackageUtils2.getInstalledPackageInfo(gameInfo.packageName, applicationContext) == null) {
                availableDataList.add(gameInfo);
            }
            else {
                LogUtils.d("DownloadBusinessExcutor", "AlreadyInstalled : " + gameInfo.packageName);
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("errorType", "AlreadyInstalled");
                params.put("pkgName", gameInfo.packageName);
                params.put("msgId", msgId + "");
                StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            }
        }
        // If every game is already installed, nothing is created and only NoAvailableData is
        // reported.
        if (availableDataList.isEmpty()) {
            LogUtils.d("DownloadBusinessExcutor", "availableDataList.isEmpty()");
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("errorType", "NoAvailableData");
            params.put("msgId", msgId + "");
            StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            return;
        }
        String title;
        String bubbleText;
        int isMultiple;
        // With exactly one game, the title and bubble use its name. getOneData gets
        // needNotifyOutSideQB true, so the icon is fetched and createDownloadTask may post its own
        // notification; isMultiple stays 0.
        if (availableDataList.size() == 1) {
            final GPGameSimpleInfo gameInfo = availableDataList.get(0);
            if (gameInfo == null) {
                LogUtils.d("DownloadBusinessExcutor", "Size1ButNull");
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("errorType", "Size1ButNull");
                params.put("msgId", msgId + "");
                StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
                return;
            }
            title = ResourceUtils.getString(R.string.gameReservationSingleTitle, new Object[] { gameInfo.gameName });
            bubbleText = ResourceUtils.getString(R.string.gameReservationSingleBubble, new Object[] { gameInfo.gameName });
            getOneData(inMain, gameInfo, true, msgId);
            LogUtils.d("DownloadBusinessExcutor", "===============show================");
            LogUtils.d("DownloadBusinessExcutor", "gameName : " + gameInfo.gameName);
            LogUtils.d("DownloadBusinessExcutor", "downloadUrl : " + gameInfo.downloadUrl);
            LogUtils.d("DownloadBusinessExcutor", "iconUrl : " + gameInfo.iconUrl);
            LogUtils.d("DownloadBusinessExcutor", "fileSize : " + gameInfo.fileSize);
            LogUtils.d("DownloadBusinessExcutor", "packageName : " + gameInfo.packageName);
            isMultiple = 0;
        }
        else {
            // With several games, each one goes through getOneData with needNotifyOutSideQB false,
            // so no icons are fetched. The title and bubble texts embed the count instead of a
            // name.
            for (final GPGameSimpleInfo gameInfo : availableDataList) {
                getOneData(inMain, gameInfo, false, msgId);
                LogUtils.d("DownloadBusinessExcutor", "===============show================");
                LogUtils.d("DownloadBusinessExcutor", "gameName : " + gameInfo.gameName);
                LogUtils.d("DownloadBusinessExcutor", "downloadUrl : " + gameInfo.downloadUrl);
                LogUtils.d("DownloadBusinessExcutor", "iconUrl : " + gameInfo.iconUrl);
                LogUtils.d("DownloadBusinessExcutor", "fileSize : " + gameInfo.fileSize);
                LogUtils.d("DownloadBusinessExcutor", "packageName : " + gameInfo.packageName);
            }
            final int size = availableDataList.size();
            title = ResourceUtils.getString(R.string.gameReservationMultiTitle, new Object[] { size });
            bubbleText = ResourceUtils.getString(R.string.gameReservationMultiBubble, new Object[] { size });
            isMultiple = 1;
        }
        // Tasks have already been requested above whatever this returns; this gate only controls
        // whether a prompt appears.
        if (Apn.isCharge()) {
            // In the main process a bubble is shown for both the single and the multi case. Any
            // exception while building or showing it is recorded as ShowInServiceButException.
            if (inMain) {
                try {
                    final NotificationRequest notificationRequest = new NotificationRequest();
                    notificationRequest.text = bubbleText;
                    notificationRequest.subText = "";
                    notificationRequest.buttonText = ResourceUtils.getString(R.string.gameReservationBubbleButton);
                    notificationRequest.showButton = true;
                    QBContext.getInstance().getService(IMessageBubbleService.class).showBubble(notificationRequest, new NotificationCallback() {
                        @Override
                        public void onShown() {
                        }

                        @Override
                        public void onButtonClick() {
                            // The bubble button opens the "function/download" page in a new window
                            // through the framework delegate.
                            final WindowRequest windowRequest = new WindowRequest("function/download").setOpenType(2).setExtras((Bundle)null).setNewWindow(true);
                            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(windowRequest);
                        }

                        @Override
                        public void onDismissed() {
                        }
                    });
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("errorType", "ShowInMain");
                    params.put("msgId", msgId + "");
                    StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
                }
                catch (Exception ex) {
                    ex.getMessage();
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("errorType", "ShowInServiceButException");
                    params.put("exception", ex.getMessage());
                    params.put("msgId", msgId + "");
                    StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
                }
            }
            else if (isMultiple != 0) {
                final HashMap<String, String> params = new HashMap<String, String>();
                params.put("errorType", "ShowInService");
                params.put("msgId", msgId + "");
                StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
                final String content = ResourceUtils.getString(R.string.gameReservationNotifyContent);
                final Intent intent = new Intent(applicationContext, ActivityHandler.cachedClass);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("qb://download"));
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one
                // PendingIntent for every such notification and refreshes its extras.
                final PendingIntent activity = PendingIntent.getActivity(ContextHolder.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                final Notification notification = QBContext.getInstance().getService(INotify.class).createNotification(null, R.drawable.notificationIcon, null, title, title, content, activity, false, false, null, null, null, null);
                final NotificationManager notificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
                try {
                    notificationManager.notify(QBContext.getInstance().getService(INotify.class).getNotificationId(), notification);
                }
                catch (Exception ex2) {
                    ex2.getMessage();
                    final HashMap<String, String> errorParams = new HashMap<String, String>();
                    errorParams.put("errorType", "ShowInServiceButException");
                    errorParams.put("exception", ex2.getMessage());
                    errorParams.put("msgId", msgId + "");
                    StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", errorParams);
                }
            }
        }
    }

    /**
     * Creates the task for one game, either directly or after an icon fetch. It repeats the null
     * and installed checks, so a package installed since filtering is skipped. When
     * needNotifyOutSideQB is true, task creation is deferred to the PictureTask callback and so
     * runs after handleGameReservationData has returned. Otherwise createDownloadTask runs at once
     * with no icon data.
     */
    private static void getOneData(final boolean inMain, final GPGameSimpleInfo gpGameSimpleInfo, final boolean needNotifyOutSideQB, final int msgId) {
        LogUtils.d("DownloadBusinessExcutor", "getOneData");
        if (gpGameSimpleInfo == null) {
            LogUtils.d("DownloadBusinessExcutor", "DataIsNull2");
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("errorType", "DataIsNull2");
            params.put("msgId", msgId + "");
            StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            return;
        }
        final PackageInfo installedInfo = PackageUtils2.getInstalledPackageInfo(gpGameSimpleInfo.packageName, ContextHolder.getAppContext());
        if (installedInfo != null) {
            LogUtils.d("DownloadBusinessExcutor", "AlreadyInstalled2 : " + installedInfo.packageName);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("errorType", "AlreadyInstalled2");
            params.put("msgId", msgId + "");
            StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            return;
        }
        LogUtils.d("DownloadBusinessExcutor", "needNotifyOutSideQB : " + needNotifyOutSideQB);
        if (needNotifyOutSideQB) {
            final TaskCallback taskCallback = new TaskCallback() {
                @Override
                public void onTaskCompleted(final Task task) {
                    super.onTaskCompleted(task);
                    LogUtils.d("DownloadBusinessExcutor", "PictureTaskCompleted");
                    // The callback is attached only to the PictureTask built below, so the cast
                    // holds. The downloaded bytes become the notification icon.
                    DownloadBusinessExecutor.createDownloadTask(gpGameSimpleInfo, ((PictureTask)task).getResponseData(), inMain, needNotifyOutSideQB, msgId);
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("errorType", "PictureTaskCompleted");
                    params.put("msgId", msgId + "");
                    StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
                }

                @Override
                public void onTaskFailed(final Task task) {
                    super.onTaskFailed(task);
                    LogUtils.d("DownloadBusinessExcutor", "PictureTaskFailed");
                    // A failed icon fetch still creates the download task, just with null icon
                    // data, so the reservation is not lost.
                    DownloadBusinessExecutor.createDownloadTask(gpGameSimpleInfo, null, inMain, needNotifyOutSideQB, msgId);
                    final HashMap<String, String> params = new HashMap<String, String>();
                    params.put("errorType", "PictureTaskFailed");
                    StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
                }
            };
            LogUtils.d("DownloadBusinessExcutor", "getPicture");
            final PictureTask pictureTask = new PictureTask(gpGameSimpleInfo.iconUrl, taskCallback, false, null, (byte)0);
            // Adding the task hands it to the shared scheduler; the method returns before the
            // fetch completes.
            TaskScheduler.getInstance().addTask((Task)pictureTask);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("errorType", "getPicture");
            params.put("msgId", msgId + "");
            StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            return;
        }
        createDownloadTask(gpGameSimpleInfo, null, inMain, needNotifyOutSideQB, msgId);
    }

    /**
     * Starts the actual download. With inMain true, a DownloadInfo is added to
     * DownloadTaskManager; otherwise the request goes through DownloadServiceProxy. Both ways mark
     * the task with 0x40000000, which onTaskCompleted later reads to open the finished file. The
     * file name is the game name plus ".apk", so "Foo" becomes "Foo.apk".
     */
    static void createDownloadTask(final GPGameSimpleInfo gpGameSimpleInfo, final byte[] iconData, final boolean inMain, final boolean needNotifyOutSideQB, final int msgId) {
        LogUtils.d("DownloadBusinessExcutor", "createDownloadTask");
        if (inMain) {
            LogUtils.d("DownloadBusinessExcutor", "TaskCreatedInMain");
            LogUtils.d("DownloadBusinessExcutor", "url : " + gpGameSimpleInfo.downloadUrl);
            DownloadTaskManager taskManager;
            synchronized (ContextHolder.getAppContext()) {
                taskManager = DownloadTaskManager.getInstance();
            }
            final DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.url = gpGameSimpleInfo.downloadUrl;
            downloadInfo.fileName = gpGameSimpleInfo.gameName + ".apk";
            downloadInfo.fileSize = gpGameSimpleInfo.fileSize;
            downloadInfo.hasChooserDlg = false;
            downloadInfo.annotation = gpGameSimpleInfo.gameName;
            // OR-ing keeps any flag bits DownloadInfo already holds and adds the reservation bit.
            // onTaskCompleted, onTaskFailed, onTaskStarted, notifyTaskDeleted and
            // notifyTaskCanceled all test this bit.
            downloadInfo.flag |= 0x40000000;
            downloadInfo.mIconUrl = gpGameSimpleInfo.iconUrl;
            downloadInfo.mDownloadPkgName = gpGameSimpleInfo.packageName;
            taskManager.addDownloadTask(downloadInfo);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("errorType", "TaskCreatedInMain");
            params.put("msgId", msgId + "");
            params.put("url", gpGameSimpleInfo.downloadUrl);
            StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
            return;
        }
        LogUtils.d("DownloadBusinessExcutor", "TaskCreatedInService");
        LogUtils.d("DownloadBusinessExcutor", "url : " + gpGameSimpleInfo.downloadUrl);
        final DownloadServiceProxy instance = DownloadServiceProxy.getInstance(ContextHolder.getAppContext());
        // The service is started through the proxy before the task request is sent through the
        // same proxy.
        instance.startService();
        // 1073741824 is the same value as 0x40000000, so service-created tasks carry the same
        // reservation bit as in-process ones.
        final boolean startDownloadTaskWithExtFlag = instance.startDownloadTaskWithExtFlag(gpGameSimpleInfo.downloadUrl, gpGameSimpleInfo.gameName + ".apk", gpGameSimpleInfo.gameName, "", gpGameSimpleInfo.iconUrl, 1073741824, gpGameSimpleInfo.fileSize, false, 0L);
        // A notification is posted only for the single-game path, only when the service accepted
        // the task and only when Apn.isCharge() is true. Exceptions from notify are swallowed.
        if (needNotifyOutSideQB && startDownloadTaskWithExtFlag && Apn.isCharge()) {
            LogUtils.d("DownloadBusinessExcutor", "needNotifyOutSideQB && rslt && Apn.isCharge()");
            final Bitmap bitmaptemp = BitmapUtils.getBitmaptemp(iconData);
            final String title = ResourceUtils.getString(R.string.gameReservationSingleTitle, new Object[] { gpGameSimpleInfo.gameName });
            final String content = ResourceUtils.getString(R.string.gameReservationNotifyContent);
            final Intent intent = new Intent(ContextHolder.getAppContext(), ActivityHandler.cachedClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse("qb://download"));
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent as the
            // multi-game notification in handleGameReservationData.
            final PendingIntent activity = PendingIntent.getActivity(ContextHolder.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            final Notification notification = QBContext.getInstance().getService(INotify.class).createNotification(null, R.drawable.notificationIcon, bitmaptemp, title, title, content, activity, false, false, null, null, null, null);
            final NotificationManager notificationManager = (NotificationManager)ContextHolder.getAppContext().getSystemService("notification");
            try {
                notificationManager.notify(QBContext.getInstance().getService(INotify.class).getNotificationId(), notification);
            }
            catch (Exception ex) {}
        }
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("errorType", "TaskCreatedInService");
        params.put("msgId", msgId + "");
        params.put("url", gpGameSimpleInfo.downloadUrl);
        StatManager.getInstance().statWithParams("GAME_RESERVATION_DEBUG", params);
    }

    /**
     * Returns false when the package is missing. versionName is compared with String.compareTo,
     * character by character, so "5.3.0" gives true and "5.2.0" itself gives false.
     */
    public static boolean isYybVersionAbove520() {
        final PackageInfo packageInfo = PackageUtils2.getInstalledPackageInfo("com.tencent.android.qqdownloader", ContextHolder.getAppContext());
        return packageInfo != null && packageInfo.versionName.compareTo("5.2.0") > 0;
    }



    /**
     * Decides whether an APK download should be offered to a third-party market. Bit 0x4 of
     * mPkgSwitch opts out. A null info, a non-APK file name or a referer that
     * shouldShowHighSpeedCheck rejects also returns false. Otherwise the YYBButtonShow mode
     * decides whether a dispatch intent is looked for, and the result is true only when
     * getMarketDispatchIntent returns one.
     */
    public static boolean checkAppDispatch(final DownloadInfo downloadInfo) {
        // The null test comes first inside this condition, so a null downloadInfo reaches the
        // explicit null branch below instead of throwing.
        if (downloadInfo != null && (downloadInfo.mPkgSwitch & 0x4) != 0x0) {
            return false;
        }
        if (downloadInfo == null) {
            LogUtils.d("DownloadBussiness", "\u68c0\u67e5\u5e94\u7528\u5206\u53d1\uff1a\u53c2\u6570\u4e3a\u7a7a\uff0c\u9000\u51fa");
            return false;
        }
        else if (!DownloadFileTypeUtils.isApkFile(downloadInfo.fileName)) {
            return false;
        }
        if (!DownloadChooserDialog.shouldShowHighSpeedCheck(downloadInfo.referer)) {
            LogUtils.d("DownloadBussiness", "\u68c0\u67e5\u5e94\u7528\u5206\u53d1\uff1aRefer" + downloadInfo.referer + ",\u9700\u8981\u5c4f\u853d\u5206\u53d1");
            return false;
        }

        LogUtils.d("DownloadBussiness", "\u68c0\u67e5\u5e94\u7528\u5206\u53d1\uff1aRefer" + downloadInfo.referer + ",\u4e0d\u9700\u8981\u5c4f\u853d\u5206\u53d1");
        final String url = downloadInfo.url;
        final String mDownloadPkgName = downloadInfo.mDownloadPkgName;
        final String mMarketPkgName = downloadInfo.mMarketPkgName;
        // Mode 1 turns off the third-party recommendation, so the method then always returns
        // false. Mode 4 turns off only pullNewUsers. Modes 0, 2 and 3, any other value and the
        // default 2 keep both on.
        final int buttonShowMode = PublicSettingManager2.getInstance().getInteger("YYBButtonShow", 2);
        final boolean pullNewUsers;
        final boolean thirdPartyRecommend;
        switch (buttonShowMode) {
            default: {
                pullNewUsers = true;
                thirdPartyRecommend = true;
                break;
            }
            case 4: {
                pullNewUsers = false;
                thirdPartyRecommend = true;
                break;
            }
            case 1: {
                pullNewUsers = true;
                thirdPartyRecommend = false;
                break;
            }
            case 0:
            case 2:
            case 3: {
                pullNewUsers = true;
                thirdPartyRecommend = true;
                break;
            }
        }

        LogUtils.d("DownloadBussiness", "\u68c0\u67e5\u5e94\u7528\u5206\u53d1:\u914d\u7f6e\u5f00\u5173 \u914d\u7f6e\u6253\u5f00\u4e09\u65b9\u63a8\u8350\uff1a" + thirdPartyRecommend + ",\u5bf9\u4e09\u65b9\u5e02\u573a\u662f\u5426\u62c9\u65b0:" + pullNewUsers);
        boolean result = false;
            if (thirdPartyRecommend) {
                // Only the third-party path can make the result true; a non-null dispatch intent
                // is the sole success condition.
                if (getMarketDispatchIntent(url, mDownloadPkgName, mMarketPkgName, downloadInfo) != null) {
                    LogUtils.d("DownloadBussiness", "\u68c0\u67e5\u5e94\u7528\u5206\u53d1:\u5305\u540d" + mDownloadPkgName + ",\u51b3\u7b56\u51fa\u8981\u5206\u53d1\u7ed9\u7b2c\u4e09\u65b9\u5e02\u573a\u5305\u540d\uff1a" + mMarketPkgName);
                    result = true;
                }
                else if(pullNewUsers){
                    getDispatchMarketPackageName();
                }
            }
            return result;

    }

    /**
     * Builds the intent that hands a download to the resolved market. An empty URL or an empty
     * market package yields null. For the hard-coded market package, the installed versionCode
     * picks between two tmast URI formats. Any other market, a missing market app, or an old
     * version without a usable package name falls back to an explicit Dispatch intent. That intent
     * is returned only if an activity can resolve it.
     */
    public static final Intent getMarketDispatchIntent(final String url, final String downloadPkgName, final String marketPkgName, final DownloadInfo downloadInfo) {
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            final String marketPackage = getDispatchMarketPackageName();
            if (!TextUtils.isEmpty(marketPackage)) {
                // The download's package name is used only when the info's own market package
                // matches the resolved one. For example, "m.one" against "m.one" keeps
                // downloadPkgName, while "m.two" against "m.one" gives "".
                final String pkgName = TextUtils.equals(marketPkgName, marketPackage) ? downloadPkgName : "";
                if (marketPackage.equals("com.tencent.android.qqdownloader")) {
                    final PackageInfo packageInfo = PackageUtils2.getInstalledPackageInfo(marketPackage, ContextHolder.getAppContext());
                    if (packageInfo != null) {
                        // Below versionCode 5202129 the market is addressed by package name. If
                        // that name is empty, no URI is built and the generic Dispatch fallback is
                        // tried instead.
                        if (5202129 > packageInfo.versionCode) {
                                if (!TextUtils.isEmpty(pkgName)) {
                                    final Integer opList = PublicSettingManager2.getInstance().getInteger("key_yyb_oplist", 1);
                                    String via = PublicSettingManager2.getInstance().getString("key_yyb_check_op");
                                    if (TextUtils.isEmpty(via)) {
                                        via = "ANDROIDLIULANQI.YYB.APKCHECK";
                                    }
                                    // The URI carries the package name, the key_yyb_oplist value
                                    // (default 1) and the via value. The via value falls back to
                                    // "ANDROIDLIULANQI.YYB.APKCHECK" when the setting is empty.
                                    final String yybUri = "tmast://download?pname=" + pkgName + "&oplist=" + opList + "&via=" + via;
                                    LogUtils.d("DownloadBusinessExcutor", "startYYB=" + yybUri);
                                    intent = new Intent("android.intent.action.VIEW", Uri.parse(yybUri));
                                }
                        }
                        else if (5202129 <= packageInfo.versionCode) {
                            String via = PublicSettingManager2.getInstance().getString("key_yyb_check_op");
                            if (TextUtils.isEmpty(via)) {
                                via = "ANDROIDLIULANQI.YYB.APKCHECK";
                            }
                            final String cookie = BrowserFeatureHolder.getInstance().getCookie(url.toString());
                            // down_ticket is the current time in milliseconds, so each call yields
                            // a different URI. The URL, referer and original URL are URL-encoded,
                            // while the cookie is appended as the cookie store returns it.
                            String yybUri = "tmast://download?downl_biz_id=qb&down_ticket=" + System.currentTimeMillis() + "&downl_url=" + UrlUtils.encode(url) + "&via=" + via;
                            if (!TextUtils.isEmpty(cookie)) {
                                yybUri = yybUri + "&down_cookie=" + cookie;
                            }
                            if (!TextUtils.isEmpty(downloadInfo.referer)) {
                                yybUri = yybUri + "&down_refer=" + UrlUtils.encode(downloadInfo.referer);
                            }
                            if (!TextUtils.isEmpty(downloadInfo.originalUrl)) {
                                yybUri = yybUri + "&down_orgurl=" + UrlUtils.encode(downloadInfo.originalUrl);
                            }
                            // the cookie is left out of the log
                            LogUtils.d("DownloadBusinessExcutor", "startYYB=" + (TextUtils.isEmpty(cookie) ? yybUri : yybUri.replace("&down_cookie=" + cookie, "")));
                            intent = new Intent("android.intent.action.VIEW", Uri.parse(yybUri));
                        }
                    }
                }

                // Reached for markets other than the hard-coded one, when that market is not
                // installed, or when the old-version branch built nothing.
                if (intent == null) {
                    try {
                        final Intent dispatchIntent = new Intent("com.tencent.QQBrowser.action.download.Dispatch");
                        dispatchIntent.setData(Uri.parse(url));
                        // setPackage pins the intent to the resolved market, so only that app's
                        // activities are matched.
                        dispatchIntent.setPackage(marketPackage);
                        // MATCH_DEFAULT_ONLY matches how startActivity
                        // resolves an implicit intent.
                        if (ContextHolder.getAppContext().getPackageManager().queryIntentActivities(dispatchIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                            // When no activity matches, or when the query throws, intent is still
                            // null here, so the caller gets null.
                            return intent;
                        }
                        intent = dispatchIntent;
                    }
                    catch (Exception ex) {
                        LogUtils.e("DownloadBusinessExcutor", ex);
                        return intent;
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Launches the market dispatch intent for an APK download and reports a stat whether or not it
     * launched. A successful start sets the boolean key that hasMarketDownloadEntry and
     * getDispatchMarketPackageName read, and records the intent's package as the last market.
     * Returns true only if startActivity did not throw.
     */
    public static boolean dispatchToMarket(DownloadInfo downloadInfo) {
        String mDownloadPkgName = null;
        boolean dispatched = false;
        if (downloadInfo == null || !DownloadFileTypeUtils.isApkFile(downloadInfo.fileName)) {
            return false;
        }
        if (downloadInfo != null) {
            mDownloadPkgName = downloadInfo.mDownloadPkgName;
        }
        if (downloadInfo != null) {
            Intent intent = getMarketDispatchIntent(downloadInfo.url, mDownloadPkgName, downloadInfo.mMarketPkgName, downloadInfo);
            if (intent != null) {
                try {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextHolder.getAppContext().startActivity(intent);
                    PublicSettingManager2.getInstance().setBoolean("key_preference_download_key_isyybdownload_task", true);
                    PublicSettingManager2.getInstance().setString("key_last_market_dsipatch_packagename", intent.getPackage());
                    dispatched = true;
                } catch (Exception e) {
                    LogUtils.e("DownloadBusinessExcutor", e);
                }
            }
        }
        // The stat is sent for every APK download, dispatched or not. Empty values become
        // "nullPkgName" or "nullUrl", and each value gets a trailing space.
        if (!(downloadInfo == null || !DownloadFileTypeUtils.isApkFile(downloadInfo.fileName))) {
            try {
                if (TextUtils.isEmpty(mDownloadPkgName)) {
                    mDownloadPkgName = "nullPkgName";
                }
                CharSequence orgUrl = TextUtils.isEmpty(downloadInfo.url) ? "nullUrl" : downloadInfo.url;
                CharSequence safeUrl = TextUtils.isEmpty(downloadInfo.safeUrl) ? "nullUrl" : downloadInfo.safeUrl;
                HashMap hashMap = new HashMap();
                hashMap.put("pakgeName", mDownloadPkgName + " ");
                hashMap.put("orgUrl", orgUrl + " ");
                hashMap.put("safeUrl", safeUrl + " ");
                StatManager.getInstance().statWithParams("MTT_ZZH2", hashMap);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return dispatched;
    }

    /**
     * Resolves which market package to dispatch to. An empty stored last package combined with the
     * dispatched flag set defaults to the hard-coded market package and persists it. The
     * configured DSIPATCHTO value is returned when lastPackage is empty, when it equals that
     * value, or when getInstalledPackageInfo finds no package for it; only otherwise is
     * lastPackage returned.
     */
    public static String getDispatchMarketPackageName() {
        String lastPackage = PublicSettingManager2.getInstance().getString("key_last_market_dsipatch_packagename", "");
        if (TextUtils.isEmpty(lastPackage) && PublicSettingManager2.getInstance().getBoolean("key_preference_download_key_isyybdownload_task", false)) {
            lastPackage = "com.tencent.android.qqdownloader";
            PublicSettingManager2.getInstance().setString("key_last_market_dsipatch_packagename", "com.tencent.android.qqdownloader");
        }
        String dispatchTo = PublicSettingManager2.getInstance().getString("DSIPATCHTO");
        return (TextUtils.isEmpty(lastPackage) || TextUtils.equals(lastPackage, dispatchTo) || PackageUtils2.getInstalledPackageInfo(dispatchTo, ContextHolder.getAppContext()) == null) ? dispatchTo : lastPackage;
    }

    /**
     * The boolean key is set to true only by dispatchToMarket, so this returns true only after at
     * least one successful dispatch and while a list intent still resolves.
     */
    public static boolean hasMarketDownloadEntry() {
        return PublicSettingManager2.getInstance().getBoolean("key_preference_download_key_isyybdownload_task", false) && getMarketDownloadListIntent() != null;
    }

    /**
     * Builds the intent that opens the resolved market's download list. The hard-coded market gets
     * a tmast URI; any other non-empty package gets a Dispatch.show action pinned to that package.
     * Either intent is returned only when some activity matches it. An empty market package leaves
     * both null, so the method returns null.
     */
    public static Intent getMarketDownloadListIntent() {
        Intent intent = null;
        String marketPackage = getDispatchMarketPackageName();
        Intent dispatchIntent;
        if (TextUtils.equals(marketPackage, "com.tencent.android.qqdownloader")) {
            try {
                dispatchIntent = new Intent("android.intent.action.VIEW", Uri.parse("tmast://download?via=ANDROIDLIULANQI.YYB.PUSH"));
            } catch (Throwable th) {
                th.printStackTrace();
                dispatchIntent = null;
            }
        } else {
            dispatchIntent = null;
        }
        if (dispatchIntent == null && !TextUtils.isEmpty(marketPackage)) {
            dispatchIntent = new Intent("com.tencent.QQBrowser.action.download.Dispatch.show");
            dispatchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dispatchIntent.setPackage(marketPackage);
        }
        if (dispatchIntent != null) {
            try {
                // A resolving query with no match, or a query that throws, returns the still-null
                // intent instead of the candidate.
                if (ContextHolder.getAppContext().getPackageManager().queryIntentActivities(dispatchIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                    return intent;
                }
            } catch (Exception e) {
                LogUtils.e("DownloadBusinessExcutor", e);
                return intent;
            }
        }
        intent = dispatchIntent;
        return intent;
    }

    /**
     * Returns true only when a list intent exists and startActivity did not throw; failures are
     * logged, not rethrown.
     */
    public static boolean openMarketDownloadList() {
        boolean opened = false;
        Intent intent = getMarketDownloadListIntent();
        if (intent != null) {
            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContextHolder.getAppContext().startActivity(intent);
                opened = true;
            } catch (Exception e2) {
                LogUtils.e("DownloadBusinessExcutor", e2);
            }
        }
        return opened;
    }

    @Override
    public void notifyTaskPrepareStart(DownloadTask downloadTask) {
    }

    /**
     * Tests the same 0x40000000 reservation bit and the completed state of the deleted task.
     */
    @Override
    public void notifyTaskDeleted(DownloadInfo downloadInfo) {
        boolean isGameReservation = true;
        if ((downloadInfo.flag & 1073741824) <= 0) {
            isGameReservation = false;
        }
        boolean notCompleted = !downloadInfo.alreadyCompleted;
        if (isGameReservation && notCompleted) {
        }
    }

    @Override
    public void notifyTaskCanceled(String str) {
        // Looks the task up by its string key and tests the reservation bit only when a task is
        // found.
        DownloadTask downloadTask = DownloadproviderHelper.getDownloadTask(str);
        if (downloadTask != null && (downloadTask.getFlag() & 1073741824) > 0) {
        }
    }

    @Override
    public void notifyTaskLength(DownloadTask downloadTask, long currentLength, long totalLength) {
    }
}
