/*
 * Handles push message actions: clearing bubble and notification messages, routing a push click or
 * close to the matching action, opening URLs, and choosing the push proxy server address. A click
 * goes through handleClickEvent, which checks special selfUrl markers first, then opens selfUrl
 * when no event is given, and otherwise decodes evt.eventData with JceUtil into the event class
 * that matches evt.opType. Most handlers end in openUrl, using the event's jumpUrl or falling back
 * to selfUrl. The proxy address comes from a forced preference, then an environment preference,
 * then the server list that saveWupPushProxyList stores.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.ClickEvent;
import MTT.InstallAppAndOpenPush;
import MTT.InstallWebAppEvent;
import MTT.OpenAndInstallCardEvent;
import MTT.OpenPushEvent;
import MTT.OpenUrlEvent;
import MTT.UnstallWebAppEvent;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.taf.JceUtil;
import com.tencent.common.serverconfig.IPListDataManager;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.downloadprovider.DownloadproviderHelper;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.file.facade.IWeiyunManager;
import com.tencent.mtt.browser.homepage.appdata.facade.AppDataItem;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.browser.push.cache.BubbleMsgManager;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import com.tencent.xiafan.R;

public class PushUtils {
    public static final String NET_WORK_SERVER_TYPE_PUSH = "1";
    private static final String TAG = "PushUtils";
    /**
     * Position in the stored push server list that getWupPushProxyAddress picks from; it is
     * private and never assigned in this class, so the first server is used.
     */
    private static int mWupPushProxyIndex = 0;
    /**
     * Subdirectory name that getPushDir creates under the app data directory.
     */
    private static final String DIR_PUSH = "push";


    /**
     * True only when the top activity of the front task belongs to this app's package; a null
     * context or service, an empty task list or any exception gives false.
     */
    public static boolean isTopActivity() {
        try {
            Context con = ContextHolder
                    .getAppContext();
            if (con == null) {
                return false;
            }
            ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return false;
            }
            // Only one task is requested because only the front task is compared.
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
            if (rti != null && rti.size() > 0 ) {
                String pkg = rti.get(0).topActivity.getPackageName();
                if ("com.tencent.xiafan".equals(pkg)) {
                    return true;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 在IO线程中清除指定的气泡消息
     */
    public static void clearBubbleMsg(final int msgId) {
        // Deletion runs on the IO pool so the caller does not block; exceptions are printed and
        // dropped, so the caller gets no failure signal.
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                try {
                    BubbleMsgManager.getInstance().deletePushMsgs(msgId);
                }catch (Exception exception){
                    exception.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike clearBubbleMsg, this runs on the caller's thread and hands the id straight to
     * PushServiceManager.
     */
    public static void clearNotificationMsg(int msgId) {
        PushServiceManager.getInstance().sendCmd(msgId);
    }

    /**
     * The selfUrl marker checks come before the evt null check, so the download and upload-resume
     * markers work with a null event; an opType with no case does nothing.
     */
    public static void handleClickEvent(ClickEvent evt, final String selfUrl) {
        if ("downoad_resume_push_msg".equals(selfUrl) || "downoad_install_push_msg".equals(selfUrl) ||
                "downoad_failed_push_msg".equals(selfUrl)) {
            if ("downoad_resume_push_msg".equals(selfUrl)) {
                StatManager.getInstance().recordStat("BVadl06");
            } else if ("downoad_install_push_msg".equals(selfUrl)) {
                StatManager.getInstance().recordStat("BVadl08");
            } else if ("downoad_failed_push_msg".equals(selfUrl)) {
                StatManager.getInstance().recordStat("BVadl04");
            }
            // Before the download page opens, every task with status 3 gets its install-notified
            // flag set, both arguments true.
            List<DownloadTask> list = DownloadproviderHelper.getAllDownloadList();

            for (DownloadTask task : list) {
                if (task.getStatus() == 3) {
                    task.setExtFlagNotifiedInstall(true, true);
                }
            }
            // The download page is loaded only when the current record is not already tagged with
            // it, so a second copy is not stacked.
            if (ActivityHandler.getInstance().isCurrentRecordTagged("function/download") == false) {
                WindowRequest request = new WindowRequest("function/download").setCategory(2).setExtras((Bundle)null).setFlag(true);
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
            }
        } else if ("qb://filesystem/collectfile?continueinterrupted".equals(selfUrl)) {
            IFileManagerinhost fileHost = QBContext.getInstance().getService(IFileManagerinhost.class);
            if (fileHost != null) {
                IWeiyunManager weiyunManager = fileHost.getWeiyunManager();
                if (weiyunManager != null) {
                    weiyunManager.continueInterruptedUploadTask();
                }
            }
        } else if (evt == null) {
            openUrl(selfUrl);
        } else {
            switch (evt.opType) {
                case 1:
                    // If decoding gives null, selfUrl is opened instead; openUrl ignores an empty
                    // URL.
                    OpenUrlEvent activeEvent = JceUtil.parseRawData(OpenUrlEvent.class, evt.eventData);
                    if(activeEvent != null){
                        openUrl(activeEvent.url);
                    } else {

                        openUrl(selfUrl);
                    }
                    break;
                case 2:
                // Both codes add the link with canUninstall true; only 9 also navigates
                // afterwards, inside the handler.
                case 9:
                    handleInstallWebAppEvent(evt, selfUrl, true);
                    break;
                case 5:
                case 10:
                    handleInstallAPPToDesktopEvent(evt, selfUrl);
                    break;
                case 7:
                case 8:
                    handleOpenPushEvent(evt, selfUrl);
                    break;
                case 11:
                    handleInstallWebAppOpenPush(evt, selfUrl);
                    break;
                case 13:
                    handleUninstallWebAppEvent(evt);
                    break;
                case 15:
                    // Only a decoded event with a non-empty detailUrl leads to navigation;
                    // otherwise the click is dropped after logging.
                    OpenAndInstallCardEvent openCardEvent = JceUtil.parseRawData(OpenAndInstallCardEvent.class, evt.eventData);
                    LogUtils.d(TAG, "handle openCardEvent:" + openCardEvent);
                    if (openCardEvent != null && !TextUtils.isEmpty(openCardEvent.detailUrl)) {
                        LogUtils.d(TAG, "open card detail url:" + openCardEvent.detailUrl);
                        openUrl(openCardEvent.detailUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * evt must not be null because opType is read directly. Codes 7 and 8 pass an empty app name
     * while 11 passes the decoded appName; every other code leaves push settings unchanged.
     */
    public static void handleCloseEvent(ClickEvent evt) {
        switch (evt.opType) {
            case 7:
            case 8:
                OpenPushEvent openPushEvent = JceUtil.parseRawData(OpenPushEvent.class, evt.eventData);
                if (openPushEvent != null) {
                    PushAppInfoManager.getInstance().disableAppPush(openPushEvent.appId, "", openPushEvent.pushOption, openPushEvent.pushExtra);
                }
                break;
            case 11:
                InstallAppAndOpenPush ioEvent = JceUtil.parseRawData(InstallAppAndOpenPush.class, evt.eventData);
                if (ioEvent != null) {
                    PushAppInfoManager.getInstance().disableAppPush(ioEvent.appId, ioEvent.appName, ioEvent.pushOption, ioEvent.pushExtra);
                }
                break;
            default:
                break;
        }
    }

    private static boolean addAppFastLink(final String name, final String url, final String iconUrl, int type, boolean canUninstall) {
        return false;
    }

    /**
     * Returns false when eventData is null or does not decode; otherwise returns the
     * addAppFastLink result. With appId 0 the link uses selfUrl, and with, say, appId 5 it uses
     * the event's url.
     */
    public static boolean handleInstallWebAppEvent(ClickEvent evt, final String selfUrl, boolean canUninstall) {
        LogUtils.d(TAG, "handleInstallWebAppEvent...");
        boolean ret = false;
        if (evt.eventData == null)
            return false;

        InstallWebAppEvent installEvent = JceUtil.parseRawData(InstallWebAppEvent.class, evt.eventData);

        if (installEvent == null)
            return false;

        String name = installEvent.name;
        String url = installEvent.url;
        String icon = installEvent.iconUrl;
        int actId = installEvent.appId;
        String testUrl = (actId == 0) ? selfUrl : url;

        ret = addAppFastLink(name, testUrl, icon, actId, true);
        // For code 9 the jump happens whatever ret is, falling back to selfUrl when jumpUrl is
        // empty.
        if (evt.opType == 9) {
            String jumpUrl = installEvent.jumpUrl;
            openUrl((!TextUtils.isEmpty(jumpUrl)) ? jumpUrl : selfUrl);
        }
        return ret;
    }

    private static void handleUninstallWebAppEvent(ClickEvent evt) {
        LogUtils.d(TAG, "handleUninstallWebAppEvent...");
        if (evt.eventData == null)
            return;

        UnstallWebAppEvent unstallEvent = null;
        // A decoding exception is caught here and treated the same as no event.
        try {
            unstallEvent = JceUtil.parseRawData(UnstallWebAppEvent.class, evt.eventData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns when decoding failed or the id list is null or empty, so get(0) below always has
        // an element.
        if (unstallEvent == null || unstallEvent.appIds == null || unstallEvent.appIds.size() <= 0)
            return;

        int actId = unstallEvent.appIds.get(0);
    }

    private static void handleInstallAPPToDesktopEvent(ClickEvent evt, final String selfUrl) {
        if (evt.eventData == null)
            return;

        InstallWebAppEvent installEvent = JceUtil.parseRawData(InstallWebAppEvent.class, evt.eventData);
        LogUtils.d(TAG, "[handleInstallAPPToDesktopEvent] installEvent:" + installEvent);
        if (installEvent == null)
            return;

        String name = installEvent.name;
        String url = installEvent.url;
        String icon = installEvent.iconUrl;
        int appId = installEvent.appId;
        // A positive appId builds an AppDataItem carrying the id and icon; an appId of 0 or below
        // installs a shortcut for selfUrl, not the event url, under the event's name. The shortcut
        // service is not null-checked.
        if (appId > 0) {
            AppDataItem appInfo = new AppDataItem();
            appInfo.setAppId(appId);
            appInfo.iconUrl = icon;
        } else {
            IShortcutInstallerService shortcutService = QBContext.getInstance().getService(IShortcutInstallerService.class);
            shortcutService.installShortcut(selfUrl, name, null);
        }
        // Code 10 also navigates, preferring jumpUrl and falling back to selfUrl.
        if (evt.opType == 10) {
            String jumpUrl = installEvent.jumpUrl;
            openUrl((!TextUtils.isEmpty(jumpUrl)) ? jumpUrl : selfUrl);
        }
    }

    private static void handleOpenPushEvent(ClickEvent evt, final String selfUrl) {
        if (evt.eventData == null)
            return;

        OpenPushEvent opEvent = JceUtil.parseRawData(OpenPushEvent.class, evt.eventData);
        LogUtils.d(TAG, "[handleOpenPushEvent] opEvent:" + opEvent);
        if (opEvent == null)
            return;

        // The toast shows for both codes 7 and 8 once decoding succeeds; only 8 then navigates.
        MttToaster.show(R.string.push_opened_tip, 0);
        if (evt.opType == 8) {
            String jumpUrl = opEvent.jumpUrl;
            openUrl((!TextUtils.isEmpty(jumpUrl)) ? jumpUrl : selfUrl);
        }
    }

    private static void handleInstallWebAppOpenPush(ClickEvent evt, final String selfUrl) {
        if (evt.eventData == null)
            return;

        InstallAppAndOpenPush ioEvent = JceUtil.parseRawData(InstallAppAndOpenPush.class, evt.eventData);
        LogUtils.d(TAG, "[handleInstallWebAppOpenPush] ioEvent:" + ioEvent);
        if (ioEvent == null)
            return;

        // appId 0 means selfUrl is used as the link address; push for the app is enabled only when
        // adding the link reports success.
        String testUrl = (ioEvent.appId == 0) ? selfUrl : ioEvent.url;
        if (addAppFastLink(ioEvent.appName, testUrl, ioEvent.iconUrl, ioEvent.appId, false)) {
            PushAppInfoManager.getInstance().enableAppPush(ioEvent.appId, ioEvent.appName, ioEvent.pushOption, ioEvent.pushExtra);
        }
    }

    /**
     * Null or empty URLs are ignored. The internal dispatcher gets the first chance; only when it
     * returns false is a new window request built and loaded.
     */
    public static void openUrl(String url) {
        if(TextUtils.isEmpty(url)) return;
        if(!QBContext.getInstance().getService(IInternalDispatchServer.class).lunchCustomUrl(url, false)){
            WindowRequest request = new WindowRequest(url).setOpenType(33).setSource((byte)36).setExtras((Bundle)null);
            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
        }
    }

    /**
     * Returns the push directory under the data directory, made by FileUtils.createDir.
     */
    public static File getPushDir(){
        return FileUtils.createDir(FileUtils.getDataDir(), DIR_PUSH);
    }

    /**
     * Stored test-environment address, or an empty string when none is set.
     */
    public static String returnWupAddressByForce() {
        return PublicSettingManager2.getInstance().getPreferenceValue("key_test_environment_wup_address", "");
    }

    /**
     * Chooses in order: a non-empty forced address, then the fixed test address when
     * wup_environment is 2 (default 1), then the stored server list entry at mWupPushProxyIndex.
     * An empty list or an index past its end keeps the default.
     */
    public static String getWupPushProxyAddress() {
        String retValue = "http://push-proxy.example:8080";
        if (!TextUtils.isEmpty(returnWupAddressByForce())) {
            retValue = returnWupAddressByForce();
        } else if (PublicSettingManager2.getInstance().getPreferenceInt("wup_environment", 1) == 2) {
            retValue = "http://203.0.113.10:18000";
        } else {
            IPListDataManager manager = IPListDataManager.getInstance(ContextHolder.getAppContext());
            ArrayList<String> serverList = manager.getServerList(NET_WORK_SERVER_TYPE_PUSH);
            if (serverList != null && serverList.size() > 0) {
                if (mWupPushProxyIndex < serverList.size()) {
                    try {
                        retValue = QBUrlUtils.toServerUrl(serverList.get(mWupPushProxyIndex));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed toServerUrl conversion falls back to the same default address.
                        retValue ="http://push-proxy.example:8080";
                    }
                }
            }
        }

        return retValue;
    }

    /**
     * Replaces the push-type server list that getWupPushProxyAddress reads on later calls.
     */
    public static void saveWupPushProxyList(ArrayList<String> wupProxyList) {
        IPListDataManager manager = IPListDataManager.getInstance(ContextHolder.getAppContext());
        manager.updateServerList(NET_WORK_SERVER_TYPE_PUSH, wupProxyList);
    }


}
