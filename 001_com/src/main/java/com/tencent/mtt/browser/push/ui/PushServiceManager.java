/*
 * Manages the browser-process side of the link to PushRemoteService. load() marks the manager as
 * started, runs the push-app request, badge and first-boot setup, and then binds the service.
 * Until the binder arrives, forwarded data, reports and commands are parked in fields, and
 * onServiceConnected replays them in a fixed order. bound, pushService and the pending queues are
 * shared by the binder callback, TaskRunner and IO-pool threads. Remote calls are wrapped so that
 * their exceptions are logged or swallowed rather than thrown to callers.
 */
package com.tencent.mtt.browser.push.ui;

import MTT.PushReportMsg;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tencent.common.http.Apn;
import com.tencent.common.callback.BaseCallback;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LinuxToolsJni;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.DomainWhiteListBatch;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.push.RawPushData;
import com.tencent.mtt.browser.push.badge.BadgeUtils;
import com.tencent.mtt.browser.push.external.init.ExternalPushInitializer;
import com.tencent.mtt.browser.push.facade.IPushNotificationDialogService;
import com.tencent.mtt.browser.push.facade.IPushTokenSerivce;
import com.tencent.mtt.browser.push.service.IPushMsgCallback;
import com.tencent.mtt.browser.push.service.IPushService;
import com.tencent.mtt.browser.push.service.PushRemoteService;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * load() and onShutdown() bracket the manager's lifetime: started is true only between them, and
 * bindPushService refuses to bind outside that window.
 */
class PushServiceManager implements BaseCallback, ShutdownListener {
    private static PushServiceManager instance = null;
    private Context context = null;
    IPushService pushService = null;
    boolean bound = false;
    /**
     * Monitor that onServiceConnected notifies once the binder is resolved, so any thread waiting
     * on it wakes when the service becomes usable.
     */
    private Object lock = new Object();
    private boolean started = false;
    /**
     * Holds only the most recent data forwarded while disconnected; a second call before
     * connecting overwrites the first.
     */
    private byte[] pendingData = null;
    private boolean needWifiCheck = false;
    private PushMsgReceiver callback = null;
    /**
     * -1 means no type is queued; both sendType and onServiceConnected skip that value.
     */
    private int pendingType = -1;
    // Reports queued until the push service is connected.
    private ArrayList<PushReportMsg> pendingReports;
    /**
     * Starts true so that the first successful connection schedules a cache-message check.
     */
    private boolean needCacheCheck = true;
    /**
     * Commands sent while disconnected, kept in call order until flushPendingCmds replays them and
     * clears the list.
     */
    private ArrayList<Integer> pendingCmds = new ArrayList<>();
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The connection callback's work is moved onto TaskRunner so that replaying queued
            // work and making remote calls happen off the callback's thread.
            TaskRunner.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PushServiceManager.this.onServiceConnected(service);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Handled inline because it only drops references, so later calls start queuing again.
            PushServiceManager.this.onServiceDisconnected();
        }
    };

    public PushServiceManager() {
        LogUtils.d("ServiceManager", "ServiceManager");
        // Uses the application context, so binding and starting services do not depend on any
        // activity's lifetime.
        this.context = ContextHolder.getAppContext();
    }

    private void startRemoteService() {
        LogUtils.d("ServiceManager", "startService");
        bindPushService();
        // Below API 18 the browser service is also started with the foreground action, in addition
        // to binding the push service.
        if (ScreenUtils.getSdkVersion() < 18) {
            Intent intent = QBContext.getInstance().getService(IInternalDispatchServer.class).buildBrowserServiceIntent();
            intent.setAction("com.tencent.mtt.ACTION_FOREGROUND");
            this.context.startService(intent);
        }
    }

    /**
     * Synchronized so that callers on different threads cannot issue overlapping binds. The
     * service is started before it is bound because bindService with flags 0 does not create the
     * service itself.
     */
    synchronized void bindPushService() {
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            LogUtils.E("ServiceManager", "forbiden none Main process start PushRemoteService.");
        } else if (!this.started) {
            LogUtils.d("ServiceManager", "Did not start yet, ignore");
        } else if (!this.bound) {
            Intent intent = new Intent(this.context, PushRemoteService.class);
            intent.setAction("com.tencent.mtt.service.ACTION_DEFAULT");
            // The guid and both QUA strings travel as intent extras, so the remote process
            // receives the browser's identity with the start request.
            byte[] bs = GuidManager.getInstance().getGuidBytes();
            String qua = QBContext.getInstance().getService(IConfigService.class).getQUA();
            String qua2_V3 = QBContext.getInstance().getService(IConfigService.class).getQUA2_V3();
            intent.putExtra("guid", bs);
            intent.putExtra("qua", qua);
            intent.putExtra("qua2", qua2_V3);
            try {
                this.context.startService(intent);
                // bound records whether bindService accepted the request; an exception leaves it
                // false, so the next call tries again.
                this.bound = this.context.bindService(intent, this.connection, 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static PushServiceManager getInstance() {
        if (instance == null) {
            instance = new PushServiceManager();
        }
        return instance;
    }

    /**
     * When connected, the data goes out at once and any parked copy is dropped. onServiceConnected
     * replays pendingData through this same method, which then clears it.
     */
    public void forwardData(byte[] data) {
        try {
            if (this.pushService != null) {
                this.pushService.forwardData(data);
                this.pendingData = null;
                return;
            }
            this.pendingData = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A bind attempt is made first, but the remote reconnect is issued only if a binder is already
     * present.
     */
    public void reconnect() {
        try {
            bindPushService();
            if (this.pushService != null) {
                this.pushService.reconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scheduleCacheCheck() {
        // The 1000 ms delay also applies to the deferred check that onServiceConnected schedules.
        TaskRunner.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                PushServiceManager.this.checkCacheMsgs();
            }
        }, 1000L);
    }

    /**
     * If the service is not connected yet the check is deferred: needCacheCheck makes
     * onServiceConnected schedule it again 1 second after connecting.
     */
    void checkCacheMsgs() {
        if (!this.bound) {
            bindPushService();
        }
        if (this.pushService == null) {
            this.needCacheCheck = true;
            return;
        }
        LogUtils.d("pushdev", "checkCacheFsMsg");
        if (QBContext.getInstance().getService(IShare.class) != null) {
            QBContext.getInstance().getService(IShare.class).checkCachePageMsgs();
        }
    }

    /**
     * cmd 0 also clears the launcher badge before the state is sent. If the service is not
     * connected the state is dropped, though onServiceConnected dispatches the current main state
     * itself.
     */
    public void dispatchCmd(final int cmd) {
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                try {
                    if (cmd == 0) {
                        PushServiceManager.this.clearBadge();
                    }
                    if (!PushServiceManager.this.bound) {
                        PushServiceManager.this.bindPushService();
                    }
                    if (PushServiceManager.this.pushService != null) {
                        PushServiceManager.this.pushService.notifyMainState(cmd, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns null when disconnected or when the remote call fails, so callers must handle null.
     */
    public List<RawPushData> getRawPushData(int type) {
        List<RawPushData> list = null;
        if (this.pushService != null) {
            try {
                list = this.pushService.getRawPushData(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * A single PushMsgReceiver is created lazily and reused, so each reconnection registers the
     * same object again.
     */
    void registerCallback() {
        if (this.pushService != null) {
            try {
                if (this.callback == null) {
                    this.callback = new PushMsgReceiver();
                }
                this.pushService.setCallback(this.callback);
            } catch (Exception e) {
                LogUtils.e("ServiceManager", e);
            }
        }
    }

    /**
     * The callback field is cleared only after setCallback(null) succeeds; a failed call keeps the
     * receiver for reuse.
     */
    private void unregisterCallback() {
        if (this.pushService != null && this.callback != null) {
            try {
                this.pushService.setCallback((IPushMsgCallback) null);
                this.callback = null;
            } catch (Exception e) {
                LogUtils.e("ServiceManager", e);
            }
        }
    }

    private void sendType(int pendingType) {
        if (pendingType != -1) {
            try {
                this.pushService.setType(pendingType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The launcher badge is set to 0 every time. The stored "push_badge" value is reset and the
     * BKN2 statistic recorded only when that value was nonzero, so a clear with no stored badge
     * reports nothing.
     */
    void clearBadge() {
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    BadgeUtils.setBadge(ContextHolder.getAppContext(), 0);
                    LogUtils.d("ServiceManager", "BadgeUtils.getBadge: " + MultiProcessSettingManager.getInstance().getInt("push_badge", 0));
                    if (MultiProcessSettingManager.getInstance().getInt("push_badge", 0) != 0) {
                        LogUtils.d("ServiceManager", "cancelBadge BadgeUtils.setBadge: 0.");
                        MultiProcessSettingManager.getInstance().setInt("push_badge", 0);
                        StatManager.getInstance().userBehaviorStatistics("BKN2");
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void load() {
        PublicSettingManager2 publicSettings;
        LogUtils.d("ServiceManager", "load()");
        // Set first so that startRemoteService at the end of load() is allowed to bind.
        this.started = true;
        if (Apn.isNetworkAvailable()) {
            publicSettings = PublicSettingManager2.getInstance();
            // Incremented on every load with a network connection; the bookmark counter below is
            // also incremented, but only for logged-in users.
            publicSettings.setInt("key_unsuccess_start_push_request_count", publicSettings.getInt("key_unsuccess_start_push_request_count", 0) + 1);
            if (QBContext.getInstance().getService(IAccountService.class).isUserLogined()) {
                LogUtils.t("bm-ServiceManager", "load() 书签startPush计数");
                UserSettingManager userSettings = UserSettingManager.getInstance();
                userSettings.setInt("key_bm_push_request_count", userSettings.getInt("key_bm_push_request_count", 0) + 1);
            }
            IPushTokenSerivce serivce = QBContext.getInstance().getService(IPushTokenSerivce.class);
            DomainWhiteListBatch batch = new DomainWhiteListBatch();
            // The all-push-apps request is sent if either the token service asks for it or the
            // public setting says it is due. The timestamp written below records when it was sent.
            if (serivce.needRequestAllPushApps() || PublicSettingManager2.getInstance().needRequest("req_all_push_apps", 1)) {
                LogUtils.d("GET_ALL_PUSH_APP", "do back ground wup request:add get all push app request");
                batch.addRequest(serivce.getAllPushAppsRequest());
                MultiProcessSettingManager multiSettings = MultiProcessSettingManager.getInstance();
                QBContext.getInstance().getService(IPushTokenSerivce.class).setAppPushEnabled(111, multiSettings.getBoolean("push_111", true));
                PublicSettingManager2.getInstance().setLong("key_cmd_ex_t_req_all_push_apps", System.currentTimeMillis());
                batch.setIsBackgroudTask(true);
                batch.setRequestName("multi_task_backGroud");
                WUPTaskProxy.send(batch);
            }
        }
        // Two separate try blocks, so a failure in badge or notification setup does not stop the
        // first-boot daemon copy.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PushServiceManager.this.clearBadge();
                    ExternalPushInitializer.init();
                    if ((ScreenUtils.notificationDialogRom || ScreenUtils.notificationDialogDevice)
                            && PublicSettingManager2.getInstance().isNotificationDialogEnabled()) {
                        QBContext.getInstance().getService(IPushNotificationDialogService.class).showNotificationDialog();
                        if (QBContext.getInstance().getService(IBootService.class).isFirstBoot()) {
                            MultiProcessSettingManager.getInstance().setBoolean("is_show_notification_dialog", true);
                        }
                    }
                    PushUiManager.getInstance().registerUserSwitchListener();
                } catch (Throwable th) {
                }
                try {
                    if (QBContext.getInstance().getService(IBootService.class).isFirstBoot()) {
                        LogUtils.d("nativedaemon", "first time copy files.");
                        File filesDir = FileUtils.getFilesDir(ContextHolder.getAppContext());
                        // On first boot a marker file is created, any old daemon_exe is replaced
                        // by the asset copy, and it is made executable with mode 711 only when the
                        // JNI library has loaded.
                        new File(filesDir, "override_install_flag.tmp").createNewFile();
                        File file = new File(filesDir, "daemon_exe");
                        if (file.exists()) {
                            file.delete();
                        }
                        FileUtils.copyAssetsFileTo(ContextHolder.getAppContext(), "daemon/daemon_exe", file);
                        LinuxToolsJni linuxToolsJni = new LinuxToolsJni();
                        if (LinuxToolsJni.gJniloaded) {
                            linuxToolsJni.Chmod(file.getAbsolutePath(), "711");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.d("nativedaemon", "first copy files error!");
                    e.printStackTrace();
                }
            }
        });
        // Binding happens after the background work is queued and does not wait for it.
        startRemoteService();
    }

    @Override
    public void onShutdown() {
        // Cleared first so that any bind attempt that races with shutdown is refused.
        this.started = false;
        if (this.context != null) {
            try {
                unregisterCallback();
                // pushService is nulled only when an unbind actually happens; the browser service
                // is stopped either way.
                if (this.bound && this.connection != null) {
                    this.context.unbindService(this.connection);
                    this.bound = false;
                    this.pushService = null;
                }
                this.context.stopService(QBContext.getInstance().getService(IInternalDispatchServer.class).buildBrowserServiceIntent());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Wrappers over sendReportFull: -1 marks an unused action or extra, the source is 0 and the
     * text is null, except in sendReportText, which fixes extra1 to 2 and extra2 to 0.
     */
    public void sendReport(int appId, int msgId, int action) {
        sendReportFull(appId, msgId, action, -1, -1, (byte) 0, null);
    }

    public void sendReportWithExtra(int appId, int msgId, int extra1, int extra2) {
        sendReportFull(appId, msgId, -1, extra1, extra2, (byte) 0, null);
    }

    public void sendReportText(int appId, int msgId, String text) {
        sendReportFull(appId, msgId, -1, 2, 0, (byte) 0, text);
    }

    /**
     * While disconnected the report is queued; once connected, a failing remote call drops the
     * report without any trace.
     */
    private void sendReportFull(int appId, int msgId, int action, int extra1, int extra2, byte source, String text) {
        if (this.pushService == null) {
            cacheReport(appId, msgId, action, extra1, extra2, source, text);
            return;
        }
        try {
            this.pushService.report(appId, msgId, action, extra1, extra2, source, text);
        } catch (Exception e) {
        }
    }

    private synchronized void cacheReport(int appId, int msgId, int action, int extra1, int extra2, byte source, String text) {
        if (this.pendingReports == null) {
            this.pendingReports = new ArrayList<>();
        }
        // Besides the given values, the remaining PushReportMsg fields are filled with fixed zeros
        // and an empty string.
        this.pendingReports.add(new PushReportMsg(appId, msgId, action, extra1, extra2, (byte) 0, source, text, 0, 0, "", 0));
    }

    /**
     * Reports are replayed in order. The list is discarded only after every one succeeds, so an
     * exception leaves the whole list, including entries already sent, for the next flush.
     */
    synchronized void flushCachedReports() {
        if (this.pendingReports != null && !this.pendingReports.isEmpty()) {
            try {
                Iterator<PushReportMsg> it = this.pendingReports.iterator();
                while (it.hasNext()) {
                    PushReportMsg report = it.next();
                    this.pushService.report(report.appId, report.msgId, report.action, report.extra1, report.extra2, report.source, report.text);
                }
                this.pendingReports = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * When connected the command goes out asynchronously on the IO pool; otherwise it waits in
     * pendingCmds for the next connection.
     */
    public void sendCmd(final int cmd) {
        if (this.pushService == null) {
            this.pendingCmds.add(Integer.valueOf(cmd));
        } else {
            BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    try {
                        PushServiceManager.this.pushService.sendCmd(cmd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Replays commands synchronously in queue order and clears the list only if none of them
     * throws.
     */
    private void flushPendingCmds() {
        if (this.pushService != null) {
            try {
                if (this.pendingCmds != null) {
                    for (int i = 0; i < this.pendingCmds.size(); i++) {
                        Integer num = this.pendingCmds.get(i);
                        if (num != null) {
                            this.pushService.sendCmd(num.intValue());
                        }
                    }
                    this.pendingCmds.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Order on connect: wake waiters, replay data, type, cache check, reports and commands,
     * register the callback, then push the current main state. A null binder leaves pushService
     * null, and nothing is replayed.
     */
    void onServiceConnected(IBinder service) {
        this.pushService = IPushService.Stub.asInterface(service);
        if (this.pushService != null) {
            synchronized (this.lock) {
                this.lock.notify();
            }
            if (this.pendingData != null) {
                forwardData(this.pendingData);
            }
            if (this.pendingType != -1) {
                sendType(this.pendingType);
                this.pendingType = -1;
            }
            if (this.needCacheCheck) {
                this.needCacheCheck = false;
                scheduleCacheCheck();
            }
            if (this.needWifiCheck) {
                LogUtils.d("ServiceManager", "onServiceConnected -->startWifiConnectedCheck ");
                this.needWifiCheck = false;
            }
            flushCachedReports();
            flushPendingCmds();
            registerCallback();
            dispatchCmd(QBContext.getInstance().getService(IBootService.class).getMainState());
        }
    }

    /**
     * Resetting bound lets the next bindPushService call bind again.
     */
    void onServiceDisconnected() {
        LogUtils.d("ServiceManager", "onServiceDisconnected");
        this.pushService = null;
        this.bound = false;
    }

    /**
     * Returns false when disconnected or when the call fails; otherwise it returns the remote
     * service's own connection state, not whether this process is bound.
     */
    public boolean isConnected() {
        boolean z = false;
        if (this.pushService != null) {
            try {
                z = this.pushService.isConnected();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return z;
    }
}
