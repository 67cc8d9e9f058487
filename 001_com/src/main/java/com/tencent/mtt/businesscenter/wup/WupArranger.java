/*
 * Sends the network requests an app start needs, gathering each bundle into a DomainWhiteListBatch
 * and passing it to WUPTaskProxy.send. boot records the boot type and login trigger, then runs
 * prepareBootRequests on the core executor, which picks one bundle by type. The ordinary path
 * sends base info (guid, login, whitelists, config, upgrade, plugins). A business batch then
 * follows once login and guid results come back through onLoginResult and onGuidChanged. Business
 * requests are split around the splash screen: those allowed during it go out at once, and the
 * rest wait for notifySplashEnd. The fields bootState, mGotGuidRequest and mDoMergedWupRequest
 * carry state between these callbacks, and a failed login is retried on a network change or, for
 * the wifi boot type, on a 30-second timer.
 */
package com.tencent.mtt.businesscenter.wup;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.plugin.QBPluginServiceImpl;
import com.tencent.common.serverconfig.WupServerConfigsWrapper;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.QuaExtendInfo;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.wup.DomainWhiteListBatch;
import com.tencent.mtt.base.wup.DomainWhiteListManager2;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.PreferenceManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.base.wup.facade.IBootWupBusinessReqExtension;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.update.facade.IUpgradeService;
import com.tencent.mtt.browser.weather.WeatherProvider;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared instance that implements the guid and broadcast callbacks, so GuidManager and
 * AppBroadcastReceiver can drive the next request stage.
 */
public class WupArranger implements GuidManager.GuidChangeListener, AppBroadcastObserver
{
    /**
     * Created lazily; read and written only inside getInstance while sLock is held.
     */
    private static WupArranger instance = null;

    /**
     * Monitor for getInstance, so concurrent first calls build only one instance and the
     * constructor registers its listeners only once.
     */
    private static Object sLock = new Object();

    /**
     * Shared manager used to build login and report requests and to be told when boot requests
     * have gone out.
     */
    private WUPManager wupManager = null;

    // 4: service; 5: func; 6: game player; 7: wifi; other: base info boot
    private byte bootType = 0;

    /**
     * Guards hasPendingSplashTask and pendingGuidChanged, so the splash check in
     * buildAllBusinessRequest and the flush in notifySplashEnd cannot interleave.
     */
    private Object splashLock = new Object();

    // when splash done, shall we do post-splash task?
    private boolean hasPendingSplashTask = false;
    /**
     * Guid-changed flag captured while the splash was showing; notifySplashEnd replays it into
     * getAfterSplashRequests.
     */
    private boolean pendingGuidChanged = false;

    /**
     * True when the last boot bundle actually carried a guid request; onLoginResult then leaves
     * business requests to the onGuidChanged callback instead of sending them itself.
     */
    private boolean mGotGuidRequest = false;
    // state: 1, 2, 3, 4
    volatile byte bootState = 1;

    /**
     * Trigger passed to buildLoginRequest and onBootRequestsSent; it is -1 when boot comes from
     * bootWithType, and reboot and onNetworkChanged reuse it unchanged.
     */
    private byte loginTriggerType = -1;

    /**
     * Set only by buildBaseInfoRequests, as the inverse of mGotGuidRequest. When true, the
     * business requests travel inside the base info batch, so onLoginResult does not send them
     * again.
     */
    private boolean mDoMergedWupRequest = false;

    /**
     * When false and the base batch is merged, the login request is left out and bootState jumps
     * straight to 4.
     */
    private boolean needStatLogin = true;

    /**
     * Number of wifi reboots since the last prepareBootRequests; retryHandler stops retrying once
     * it reaches 20.
     */
    volatile int retryTimes = 0;

    /**
     * Registers this object with GuidManager and AppBroadcastReceiver, so it must run only once;
     * getInstance guarantees that.
     */
    private WupArranger()
    {
        wupManager = WUPManager.getInstance();
        GuidManager.getInstance().addGuidListener(this);
        GuidHandler.getInstance();
        AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
    }

    /**
     * Runs on a short-task looper and acts only on message 2017, which onLoginResult posts 30
     * seconds after a failed wifi-boot login.
     */
    private Handler retryHandler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime())
    {
        public void handleMessage(android.os.Message msg)
        {
            LogUtils.d("WUPArranger", "retry login in Handler, retry times = " + retryTimes);

            // Retries only while the last login still counts as failed (state 3) and fewer than 20
            // retries have been made. For example, after the twentieth reboot retryTimes is 20, so
            // a further failure ends the cycle.
            if (msg.what == 2017 && retryTimes < 20
                    && bootState == 3) {
                // this is WIFI boot
                reboot();
            }
        };
    };

    /**
     * Returns the shared instance, building it under sLock on first use.
     */
    public static WupArranger getInstance()
    {
        synchronized (sLock)
        {
            if (null == instance)
            {
                instance = new WupArranger();
            }

            return instance;
        }
    }

    /**
     * Read only by buildBaseInfoRequests, so it must be set before boot to affect that run.
     */
    public void setNeedStatLogin(boolean isNeed)
    {
        LogUtils.d("WUPArranger", "setNeedStatLogin " + isNeed);
        needStatLogin = isNeed;
    }

    /**
     * Boots with no login trigger (-1), no channel and no position.
     */
    public void bootWithType(byte type)
    {
        boot(type, (byte) -1);
    }

    /**
     * Marks the boot as in progress (state 2) and stores type and trigger for later retries. It
     * records channel info on the caller's thread, then builds the requests on the core executor.
     */
    public void boot(byte type, byte loginTriggerType, String chID, int posId)
    {
        LogUtils.d("WUPArranger", "boot...type=" + type + ", trigger type=" + loginTriggerType + ", channelID=" + chID + ", posID=" + posId);
        bootState = 2;
        bootType = type;
        this.loginTriggerType = loginTriggerType;

        // set up stat channel information
        setupStatChannel(chID, posId);

        BrowserExecutorSupplier.coreTaskExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                prepareBootRequests();
            }
        });
    }

    /**
     * A null channel with position -1 leaves the channel recorder unchanged, but setupStatChannel
     * still refreshes the REF value from the current channel.
     */
    public void boot(byte type, byte loginTriggerType)
    {
        boot(type, loginTriggerType, null, -1);
    }

    /**
     * Retry entry used by retryHandler. It bumps retryTimes and goes straight to the wifi service
     * boot on the handler thread, bypassing prepareBootRequests, so the counter is not reset and
     * no boot event is emitted.
     */
    void reboot()
    {
        if (!isWifiBoot())
        {
            LogUtils.d("WUPArranger", "reboot is only designed for WIFI boot, ignore");
            return;
        }

        LogUtils.d("WUPArranger", "reboot...type=" + bootType + ", trigger type=" + loginTriggerType + ",retry times=" + retryTimes);
        retryTimes++;
        bootState = 2;

        doServiceBoot(true);
    }

    /**
     * Stores a new channel only when both an id and a non-negative position are given. It then
     * reads back the current channel and, unless that is empty or "qb", publishes it as REF in the
     * form id_position; channel "abc" with position 3 gives "abc_3".
     */
    private void setupStatChannel(String chID, int posId)
    {
        IStatisticsModuleService statService = QBContext.getInstance().getService(IStatisticsModuleService.class);
        if (null != statService)
        {
            if (!TextUtils.isEmpty(chID) && posId >= 0)
            {
                statService.getChannelRecorder().setChannel(chID, posId, "");
            }

            String ref = statService.getChannelId(false);
            int refTag = statService.getPosId(false);
            if (!TextUtils.isEmpty(ref) && !"qb".equals(ref))
            {
                QuaExtendInfo.setCurrentREF(ref + "_" + refTag);
            }
        }
    }

    /**
     * These four predicates map bootType codes to boot paths: 4 service, 5 func activity, 6 game
     * player, 7 wifi. Any other value, including the initial 0, takes the base info path.
     */
    private boolean isServiceBoot()
    {
        return bootType == 4;
    }

    private boolean isWifiBoot()
    {
        return bootType == 7;
    }

    private boolean isFuncActivityBoot()
    {
        return bootType == 5;
    }

    private boolean isGamePlayerBoot()
    {
        return bootType == 6;
    }

    /**
     * Dispatches on bootType to one request bundle, and each branch sends its own batch. The boot
     * login event is emitted after every branch, even when a branch returned early because login
     * was already done today.
     */
    public void prepareBootRequests()
    {
        LogUtils.d("WUPArranger", "prepareBootRequests, bootType=" + bootType + ", mLoginTriggerType=" + loginTriggerType);
        if (isServiceBoot())
        {
            doServiceBoot(false);
        }
        else if (isFuncActivityBoot())
        {
            doFuncActivityBoot();
        }
        else if (isGamePlayerBoot())
        {
            doGamePlayerBoot();
        }
        else if (isWifiBoot())
        {
            LogUtils.d("WUPArranger", "prepareBootRequests, this is WIFI boot, current retry time is " + retryTimes + ", clear retry flag frist");
            // A fresh wifi boot starts a new retry cycle: the counter goes back to 0 and any
            // queued retry message is dropped, so it cannot fire on top of this attempt.
            retryTimes = 0;
            retryHandler.removeMessages(2017);
            doServiceBoot(true);
        }
        else
        {
            buildBaseInfoRequests();
        }

        // notify all of us, wup is coming!
        EventEmiter.getDefault().emit(new EventMessage("IWUPBusiness.EVENT_BOOT_LOGIN"));
    }

    /**
     * Builds and sends the single base info batch for an ordinary boot. Whether a guid request is
     * added sets mDoMergedWupRequest, which in turn decides whether business requests join this
     * batch or wait for onLoginResult or onGuidChanged.
     */
    private void buildBaseInfoRequests()
    {
        // base info:
        // 1. guid
        // 2. login
        // 3. domain white list
        // 4. js api domain request
        // 5. ip list
        // 6. update
        // 7. plugin list (optional)


        LogUtils.d("WUPArranger", "get base info");

        GuidManager guidMgr = GuidManager.getInstance();
        PublicSettingManager2 settingMgr = PublicSettingManager2.getInstance();

        DomainWhiteListBatch batchWup = new DomainWhiteListBatch();

        // for guid
        if (!WUPManager.isFirstStart() && guidMgr.isGuidValid())
        {
            // guid is valid, no guid request needed
            mGotGuidRequest = false;
        }
        else
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add guid request");
            // request guid
            WUPRequestBase guidRequest = guidMgr.createGuidRequest(0, null);
            batchWup.addWUPRequest(guidRequest);
            // mGotGuidRequest follows whether createGuidRequest returned a request, not merely
            // whether one was wanted.
            mGotGuidRequest = guidRequest != null;
        }

        // 融合接口，是否需要走用户登录
        mDoMergedWupRequest = !mGotGuidRequest;
        LogUtils.d("WUPArranger", "getBaseInfo: mDoMergedWupRequest = " + mDoMergedWupRequest);
        // Outcomes: with a guid request, merging is off and login is added. With no guid request
        // and needStatLogin true, the batch is merged and includes login. With no guid request and
        // needStatLogin false, login is left out and the state becomes 4 at once.
        if (!needStatLogin && mDoMergedWupRequest)
        {
            LogUtils.d("WUPArranger", "getBaseInfo: do not need login request");
            bootState = 4;
        }
        else
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add login request");
            RawWupRequest loginReq = wupManager.getLoginRequest();
            batchWup.addRawRequest(loginReq);
        }

        // domain white list
        if (WUPManager.isFirstStart() || DomainWhiteListManager2.getInstance().isCacheValid())
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add domain request");
            WUPRequestBase domainRequest = DomainWhiteListManager.getInstance().createWupRequest(null, WUPManager.isFirstStart());
            batchWup.addWUPRequest(domainRequest);
        }

        // js api list
        if (WUPManager.isFirstStart() || settingMgr.getPreferenceDownBoolean("key_need_req_js_api_list", true))
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add js api domain request");
            // Raw js api list request from the same whitelist manager; the stored flag defaults to
            // true, so it is requested until something stores false.
            RawWupRequest domainRequest = DomainWhiteListManager.getInstance().buildWhitelistRequest(null);
            batchWup.addRawRequest(domainRequest);
        }

        // ip list
        if (WUPManager.isFirstStart() || (settingMgr.shouldUseIpList() || WupServerConfigsWrapper.needPullWupServer()))
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add iplist request");
            // The ip list comes from the config service's user info as a config request built with
            // false.
            IConfigService cfgService = QBContext.getInstance().getService(IConfigService.class);
            RawWupRequest configtReq = cfgService.getUserInfo().createConfigRequest(false);
            batchWup.addRawRequest(configtReq);
        }

        // update request
        IUpgradeService upgradeService = QBContext.getInstance().getService(IUpgradeService.class);
        // queryUpgrade may return null, in which case no update request is added.
        RawWupRequest upgradeRequest = upgradeService.queryUpgrade(0);

        if (upgradeRequest != null)
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add update request");
            batchWup.addRawRequest(upgradeRequest);
        }

        LogUtils.d("WUPArranger", "send base info request");

        batchWup.setRequestName("BaseInfoMultiRequest");

        if (mDoMergedWupRequest)
        {
            LogUtils.d("WUPArranger", "getBaseInfo: mDoMergedWupRequest = true, prepare business requests");
            // Merged path: business requests built here join the base batch. If the splash is
            // showing, buildAllBusinessRequest returns null after sending the splash-safe requests
            // and deferring the rest, so nothing is added here.
            DomainWhiteListBatch batchBiz = buildAllBusinessRequest(false);
            List<WUPRequestBase> bizRequestlist = (batchBiz == null ? null : batchBiz.getRequests());

            if (bizRequestlist != null && !bizRequestlist.isEmpty())
            {
                for (WUPRequestBase request : bizRequestlist)
                {
                    batchWup.addWUPRequest(request);
                }
            }
        }

        // add plugin request, if possible
        boolean hasPluginTask = false;
        // On first start in the main process with the plugin system not yet initialised, the
        // plugin system is initialised instead of adding a request. Otherwise the retry flag is
        // cleared and a plugin list request is added if one can be built; any throwable there is
        // printed and the batch still goes out.
        if (WUPManager.isFirstStart())
        {
            // 在主进程，并且bootservice还没有开始执行
            if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext()) && !QBPluginServiceImpl.isPluignSystemInit()) {
                IPluginService pluginService = QBContext.getInstance().getService(IPluginService.class);
                pluginService.initPluginSystem();
            } else {
                settingMgr.setPreferenceDownBoolean("key_pluginlist_fail_need_retry", false);
                try
                {
                    WUPRequestBase pluginReq = QBPluginServiceImpl.getInstance().getPluginRequest(null, "mulWup_fristInstallRun", 1);
                    if (pluginReq != null)
                    {
                        hasPluginTask = true;
                        LogUtils.d("WUPArranger", "getBaseInfo: add plugin list request");
                        batchWup.addWUPRequest(pluginReq);
                    }
                }
                catch (Throwable t)
                {
                    t.printStackTrace();
                }
            }
        }

        // Sends the whole batch at once; the result is used only to update the plugin UI status.
        boolean sendBaseTaskResult = WUPTaskProxy.send(batchWup);

        //设置UI请求的状态值
        synchronized (QBPluginServiceImpl.getInstance().synPluginListObject)
        {
            // Under the plugin service's own lock, status 1 is recorded only when the send
            // succeeded and the batch carried a plugin request.
            if (sendBaseTaskResult && hasPluginTask) {
                QBPluginServiceImpl.getInstance().mReqStatusUi = 1;
            }
        }

        // update client token feature
        updateTokenFeatureFlags();
    }

    /**
     * Sends login, guid when invalid, preference, stat and hotfix requests for a service or wifi
     * boot, and forces bootType to 7 or 4 to match. The non-wifi form does nothing when
     * key_last_login_date equals today's date. The wifi form always runs, and reboot relies on
     * that for each retry.
     */
    public void doServiceBoot(boolean isWifiService)
    {
        LogUtils.d("WUPArranger", "do service boot, isWifiService = " + isWifiService);
        bootType = (isWifiService ? (byte) 7 : (byte) 4);

        String dateStr = ActivityUtils.getCurrentDate();
        String lastDate = PublicSettingManager2.getInstance().getPreferenceDownValue("key_last_login_date", "");

        // do service login only once per day, except for wifi boot
        if (!isWifiService)
        {
            // An empty current date never matches, so login goes ahead.
            if (!TextUtils.isEmpty(dateStr) && dateStr.equalsIgnoreCase(lastDate))
            {
                LogUtils.d("WUPArranger", "has done login already today, ignore, lastDate=" + lastDate);
                return;
            }
        }

        DomainWhiteListBatch batch = new DomainWhiteListBatch();

        LogUtils.d("WUPArranger", "do service boot, add loginRequest");
        // Login always comes first in the batch, built with the stored trigger.
        RawWupRequest loginReq = wupManager.buildLoginRequest(loginTriggerType);
        batch.addRawRequest(loginReq);

        GuidManager guidMgr = GuidManager.getInstance();

        // for guid
        if (!guidMgr.isGuidValid())
        {
            LogUtils.d("WUPArranger", "do service boot, add guid request");
            // request guid
            WUPRequestBase guidRequest = guidMgr.createGuidRequest(0, null);
            batch.addWUPRequest(guidRequest);
            mGotGuidRequest = guidRequest != null;
        }
        else
        {
            mGotGuidRequest = false;
        }

        // add preference request
        LogUtils.d("WUPArranger", "do service boot, add preference request");

        WUPRequestBase preferenceReq = WUPManager.getInstance().createRequest(null, false);
        batch.addWUPRequest(preferenceReq);

        // Stat data is added only when a guid is already valid; a guid requested in this same
        // batch does not count.
        if (GuidManager.getInstance().isGuidValid())
        {
            IStatisticsModuleService statService = QBContext.getInstance().getService(IStatisticsModuleService.class);
            ArrayList<RawWupRequest> list =
                (statService == null ? null : statService.getStatRequests(true, true));

            if (list != null)
            {
                for (RawWupRequest req : list)
                {
                    if (req != null)
                    {
                        LogUtils.d("WUPArranger", "do service boot, add stat data");
                        batch.addRawRequest(req);
                    }
                }
            }
        }

        // add hotfix request
        IBootService bootService = QBContext.getInstance().getService(IBootService.class);
        // startPatchAgent(1) yields a raw request or null, and null adds nothing.
        final RawWupRequest request = bootService.startPatchAgent(1);
        if (null != request)
        {
            batch.addRawRequest(request);
        }

        LogUtils.d("WUPArranger", "send service boot request");
        WUPTaskProxy.send(batch);

        // Tells the manager the boot requests for this trigger were handed to the sender.
        wupManager.onBootRequestsSent(loginTriggerType);
    }

    /**
     * Lighter variant of the service boot: login, guid when invalid, and hotfix, with the same
     * once-per-day check on key_last_login_date. Unlike doServiceBoot, it adds no preference or
     * stat request and does not call onBootRequestsSent.
     */
    private void doFuncActivityBoot()
    {
        LogUtils.d("WUPArranger", "do func activity boot");
        bootType = 5;

        String dateStr = ActivityUtils.getCurrentDate();
        String lastDate = PublicSettingManager2.getInstance().getPreferenceDownValue("key_last_login_date", "");

        // do service login only once per day
        if (!TextUtils.isEmpty(dateStr) && dateStr.equalsIgnoreCase(lastDate))
        {
            LogUtils.d("WUPArranger", "has done login already today, ignore, lastDate=" + lastDate);
            return;
        }

        DomainWhiteListBatch batch = new DomainWhiteListBatch();

        // login
        LogUtils.d("WUPArranger", "do func activity boot, add loginRequest");
        RawWupRequest loginReq = wupManager.buildLoginRequest(loginTriggerType);
        batch.addRawRequest(loginReq);

        GuidManager gmgr = GuidManager.getInstance();

        // request guid
        if (!gmgr.isGuidValid())
        {
            LogUtils.d("WUPArranger", "do func activity boot, add guid request");
            // request guid
            WUPRequestBase guidRequest = gmgr.createGuidRequest(0, null);
            batch.addWUPRequest(guidRequest);
            // Setting mGotGuidRequest here makes onLoginResult wait for onGuidChanged instead of
            // sending business requests itself.
            mGotGuidRequest = (guidRequest != null);
        }
        else
        {
            mGotGuidRequest = false;
        }

        // add hotfix request
        IBootService bootService = QBContext.getInstance().getService(IBootService.class);
        final RawWupRequest request = bootService.startPatchAgent(1);
        if (null != request)
        {
            batch.addRawRequest(request);
        }

        LogUtils.d("WUPArranger", "send service boot request");
        WUPTaskProxy.send(batch);
    }

    /**
     * Called from buildBaseInfoRequests and acts only on first start. getAfterSplashRequests reads
     * these three flags with a default of false, so on later reads they see true.
     */
    private void updateTokenFeatureFlags()
    {
        // on first install run, flag the token features as needed
        if (WUPManager.isFirstStart())
        {
            PublicSettingManager2 settingMgr = PublicSettingManager2.getInstance();
            settingMgr.setPreferenceDownBoolean("key_need_token_feature", true);
            settingMgr.setPreferenceDownBoolean("key_need_weather_token_feature", true);
            settingMgr.setPreferenceDownBoolean("key_need_point_token_feature", true);
        }
    }

    /**
     * Returns the business batch without sending it; callers send it or merge it. It returns null
     * for service, game player and wifi boots, when the process check in ThreadUtils fails, and
     * while the splash is showing. In the splash case it has already sent the splash-safe part and
     * left the rest pending for notifySplashEnd.
     */
    public DomainWhiteListBatch buildAllBusinessRequest(final boolean isGuidChanged)
    {
        // service, game player and wifi boots, and other processes, skip business requests.
        // while the splash shows, only splash-can-do requests are sent; the rest wait until the splash ends.

        LogUtils.d("WUPArranger", "do all businiss related request");

        DomainWhiteListBatch batch = null;
        // prepare requests and execute
        if (isServiceBoot()
                || isGamePlayerBoot()
                || isWifiBoot()
                || (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())))
        {
            LogUtils.d("WUPArranger", "do businiss related request, but this timeis sdk or service boot, so ,ignore");
        }
        else
        {
            // The splash check and the pending flag are set under splashLock, so notifySplashEnd
            // cannot run between them and miss the deferred work.
            synchronized (splashLock)
            {
                boolean isSplashShowing = QBContext.getInstance().getService(IBootService.class).isSplashShowing();
                if (isSplashShowing)
                {
                    // we are on splash phase
                    LogUtils.d("WUPArranger", "now is splash state, pending do guid related requets");
                    hasPendingSplashTask = true;
                    pendingGuidChanged = isGuidChanged;

                    LogUtils.d("WUPArranger", "now is splash state, do splash can do businiss reqeuests");
                    sendSplashCanDoRequests();

                    return null;
                }
                else
                {
                    // With no splash, an earlier pending flag is cleared, because this batch
                    // already includes the after-splash requests.
                    hasPendingSplashTask = false;
                }
            }

            // this is not splash state, merge all into one wup-request
            batch = new DomainWhiteListBatch();
            LogUtils.d("WUPArranger", "do all businiss related request:get splash can do requests");
            // Outside the splash, both groups share one batch: extension-provided splash-safe
            // requests first, then the after-splash list.
            ArrayList<RawWupRequest> splashCanDoRequest = getSplashCanDoRequests();
            if (null != splashCanDoRequest && splashCanDoRequest.size() > 0)
            {
                for (RawWupRequest request : splashCanDoRequest)
                {
                    batch.addRawRequest(request);
                }
            }
            else
            {
                LogUtils.d("WUPArranger", "splash can do request list is empty, ignore");
            }

            LogUtils.d("WUPArranger", "do all businiss related request:get after splash requests");
            ArrayList<WUPRequestBase> afterSplash = getAfterSplashRequests(isGuidChanged);
            if (null != afterSplash && afterSplash.size() > 0)
            {
                for (WUPRequestBase request : afterSplash)
                {
                    batch.addWUPRequest(request);
                }
            }
            else
            {
                LogUtils.d("WUPArranger", "after splash request list is empty, ignore");
            }

            batch.setRequestName("AllBusinissMultiRequest");

            LogUtils.d("WUPArranger", "send all businiss request");
        }

        return batch;
    }

    /**
     * Sends the extension-provided requests in their own batch during the splash; nothing is sent
     * when no extension provides any.
     */
    private void sendSplashCanDoRequests()
    {
        LogUtils.d("WUPArranger", "send splash can do request begin");
        ArrayList<RawWupRequest> splashCanDoRequest = getSplashCanDoRequests();
        if (null != splashCanDoRequest && splashCanDoRequest.size() > 0)
        {
            DomainWhiteListBatch batch = new DomainWhiteListBatch();

            for (RawWupRequest request : splashCanDoRequest)
            {
                batch.addRawRequest(request);
            }

            LogUtils.d("WUPArranger", "send splash can do request");

            batch.setRequestName("splashCanDoRequest");
            WUPTaskProxy.send(batch);
            LogUtils.d("WUPArranger", "send splash can do request end");
        }
        else
        {
            LogUtils.d("WUPArranger", "splash can do request list is empty, ignore");
        }
    }

    /**
     * Collects requests from every registered IBootWupBusinessReqExtension in array order,
     * skipping null or empty results. The returned list is never null but may be empty.
     */
    private ArrayList<RawWupRequest> getSplashCanDoRequests()
    {
        LogUtils.d("WUPArranger", "provide splash can do businiss requests");
        ArrayList<RawWupRequest> list = new ArrayList<RawWupRequest>();

        IBootWupBusinessReqExtension[] extensions =
            AppManifest.getInstance().queryExtensions(IBootWupBusinessReqExtension.class);

        if (extensions != null && extensions.length > 0)
        {
            LogUtils.d("WUPArranger", "provide splash can do businiss requests: total exts = " + extensions.length);
            for (int index = 0; index < extensions.length; index++)
            {
                IBootWupBusinessReqExtension ext = extensions[index];
                List<RawWupRequest> extListResult = ext.provideBusinessRequests();
                if (extListResult != null && !extListResult.isEmpty())
                {
                    LogUtils.d("WUPArranger", "provide splash can do businiss requests: provided by " + ext);
                    list.addAll(extListResult);
                }
            }
        }

        return list;
    }

    /**
     * Builds the list of requests that wait for the splash to end. Building it has a side effect:
     * it always ends by calling wupManager.onBootRequestsSent(0), so each call notifies the
     * manager whether or not the caller sends anything.
     */
    private ArrayList<WUPRequestBase> getAfterSplashRequests(final boolean isGuidChanged)
    {
        LogUtils.d("WUPArranger", "provide after splash businiss requests");
        ArrayList<WUPRequestBase> list = new ArrayList<WUPRequestBase>();

        GuidManager guidMgr = GuidManager.getInstance();
        PublicSettingManager2 settingMgr = PublicSettingManager2.getInstance();

        // 1. preference request:
        boolean shouldRequest =
            (WUPManager.isFirstStart() || PreferenceManager.getInstance().shouldRequest());
        // The preference request needs a valid guid as well as a reason to ask: first start, or
        // PreferenceManager saying a request is due.
        if (shouldRequest && GuidManager.getInstance().isGuidValid())
        {
            LogUtils.d("WUPArranger", "provide after splash businiss requests: add preference request");
            list.add(WUPManager.getInstance().createRequest(null, WUPManager.isFirstStart()));
        }

        // 2. client side token feature
        if (guidMgr.isGuidValid() && settingMgr.getPreferenceDownBoolean("key_need_token_feature", false))
        {
            LogUtils.d("WUPArranger", "provide after splash businiss requests: add clietn token feature request");
        }

        // 3. weather token feature
        if (guidMgr.isGuidValid() && settingMgr.getPreferenceDownBoolean("key_need_weather_token_feature", false))
        {
            LogUtils.d("WUPArranger", "provide after splash businiss requests: add weather token feature request");
        }

        // 4. point token feature
        if (guidMgr.isGuidValid() && settingMgr.getPreferenceDownBoolean("key_need_point_token_feature", false))
        {
            LogUtils.d("WUPArranger", "provide after splash businiss requests: add point token feature request");
        }

        // 5. report login info
        String dateStr = ActivityUtils.getCurrentDate();
        // Login info is reported at most once per date: only when today's date is not empty and
        // differs from key_last_report_login_info_date.
        final String lastReportDate = settingMgr.getPreferenceDownValue("key_last_report_login_info_date", "");
        if (!TextUtils.isEmpty(dateStr) && !dateStr.equalsIgnoreCase(lastReportDate))
        {
            final RawWupRequest request = wupManager.buildReportLoginInfoRequest();
            if (null != request)
            {
                LogUtils.d("WUPArranger", "provide after splash businiss requests:add account sync request");
                list.add(request);
            }
        }

        // 6. profile
        IStatisticsModuleService statService = QBContext.getInstance().getService(IStatisticsModuleService.class);

        if (statService != null)
        {
            RawWupRequest request = statService.getProfileRequest(false);
            if (null != request)
            {
                list.add(request);
                LogUtils.d("WUPArranger", "provide after splash businiss requests:add profile request");
            }
        }

        // 7. weather
        final RawWupRequest weatherReq = WeatherProvider.getInstance().createWupRequest(false, (byte) 1);
        if (null != weatherReq)
        {
            list.add(weatherReq);
            LogUtils.d("WUPArranger", "provide after splash businiss requests:add weather request");
        }
        // 8. hot fix
        IBootService bootService = QBContext.getInstance().getService(IBootService.class);
        final RawWupRequest request = bootService.startPatchAgent(1);
        if (null != request)
        {
            list.add(request);
            LogUtils.d("WUPArranger", "provide after splash businiss requests:add hotpatch request");
        }
        // 9. operation res
        list.addAll(OperationResHub.getInstance().getOperationRequests());

        // last: notify the manager
        wupManager.onBootRequestsSent(0);

        return list;
    }

    /**
     * Sends the deferred after-splash list as its own batch; only notifySplashEnd calls it.
     */
    private void sendAfterSplashRequests(final boolean isGuidChanged)
    {
        LogUtils.d("WUPArranger", "send after splash  request begin");
        ArrayList<WUPRequestBase> afterSplash = getAfterSplashRequests(isGuidChanged);
        if (null != afterSplash && afterSplash.size() > 0)
        {
            DomainWhiteListBatch batch = new DomainWhiteListBatch();
            for (WUPRequestBase request : afterSplash)
            {
                batch.addWUPRequest(request);
            }

            LogUtils.d("WUPArranger", "send after splash request");
            batch.setRequestName("AfterSplashRequest");
            WUPTaskProxy.send(batch);
            LogUtils.d("WUPArranger", "send after splash request end");
        }
        else
        {
            LogUtils.d("WUPArranger", "after splash request list is empty, ignore");
        }
    }

    /**
     * Called when the splash finishes. It runs the deferred requests under splashLock with the
     * guid flag captured when they were deferred, and does nothing if buildAllBusinessRequest
     * never deferred anything.
     */
    public void notifySplashEnd()
    {
        // we know that pending task exists ONLY in QBrowser
        LogUtils.d("WUPArranger", "notify splash end");

        synchronized (splashLock)
        {
            // process pending task
            if (hasPendingSplashTask)
            {
                LogUtils.d("WUPArranger", "notify splash end, we do have pending task, just do it");
                sendAfterSplashRequests(pendingGuidChanged);
            }
            else
            {
                LogUtils.d("WUPArranger", "notify splash end, but we do not have pending task, ignore");
            }
        }
    }

    // callback from GuidManager
    @Override
    public void onGuidChanged(final boolean isGuidChanged)
    {
        // use the thread that is notifying
        LogUtils.d("WUPArranger", "guid manager notify us, that guid request id back, is guid changed=" + isGuidChanged);
        // Runs on whatever thread GuidManager notifies from; the batch is built and sent there,
        // and nothing is sent when buildAllBusinessRequest returned null.
        DomainWhiteListBatch batch = buildAllBusinessRequest(isGuidChanged);
        if (batch != null)
        {
            WUPTaskProxy.send(batch);
        }
    }

    /**
     * Records the login outcome in bootState (4 ok, 3 failed), which onNetworkChanged and
     * retryHandler later test. For a failed wifi boot it removes any earlier retry message before
     * posting a new one, so only one retry is queued, 30 seconds out.
     */
    public void onLoginResult(boolean isLoginOk)
    {
        bootState = isLoginOk ? (byte) 4 : (byte) 3;
        LogUtils.d("WUPArranger", "on login, isLoginOk=" + isLoginOk);

        // scenario: this is WIFI boot, and login failed
        if (isWifiBoot()) {
            if (!isLoginOk) {
                LogUtils.d("WUPArranger", "this is WIFI boot, but login FAILED, prepare retry");
                retryHandler.removeMessages(2017);
                retryHandler.sendEmptyMessageDelayed(2017, 30000L);
            }
        }

        // there are two occasions that we come here
        // 1. guid request is with login request, so when we get loginreq back,
        // we can make sure that guid request is finished
        // 2. guid is already valid, so do post-login task at once

        if (mGotGuidRequest)
        {
            // so we just wait guidmanager call us
            LogUtils.d("WUPArranger", "on login, but this time ,we got guid request,so wait guidmanager call us");
        }
        else
        {
            LogUtils.d("WUPArranger", "on login, this time ,we do not got guid request,so do it");

            // Sends business requests separately only when they were not merged into the base
            // batch. On a service boot, buildAllBusinessRequest returns null, so this branch sends
            // nothing.
            if (!mDoMergedWupRequest)
            {
                LogUtils.d("WUPArranger", "on login, mDoMergedWupRequest = " + mDoMergedWupRequest + ", do seperate business requests");
                DomainWhiteListBatch batch = buildAllBusinessRequest(false);
                if (batch != null)
                {
                    WUPTaskProxy.send(batch);
                }
            }
            else
            {
                LogUtils.d("WUPArranger", "on login, mDoMergedWupRequest = " + mDoMergedWupRequest + ", do not need to do business requests");
            }
        }
    }

    /**
     * Builds a batch flagged as background and sends it. The batch holds stat requests when a guid
     * is valid, with null entries skipped, plus an ip list config request when the setting asks
     * for one.
     */
    public void doBackgroundRequest()
    {
        LogUtils.d("WUPArranger", "do back ground wup request");
        DomainWhiteListBatch batch = new DomainWhiteListBatch();

        if (GuidManager.getInstance().isGuidValid())
        {
            // stat info
            IStatisticsModuleService statService = QBContext.getInstance().getService(IStatisticsModuleService.class);

            ArrayList<RawWupRequest> statInfoList = (statService == null ? null : statService.getStatRequests(false, false));
            if (null != statInfoList)
            {
                for (RawWupRequest statReq : statInfoList)
                {
                    if (null == statReq)
                    {
                        continue;
                    }
                    LogUtils.d("WUPArranger", "do back ground wup request:add stat request");
                    batch.addRawRequest(statReq);
                }
            }
        }
        // ip list
        if (PublicSettingManager2.getInstance().shouldUseIpList())
        {
            LogUtils.d("WUPArranger", "do back ground wup request:add iplist request");
            IConfigService cfgService = QBContext.getInstance().getService(IConfigService.class);
            batch.addRawRequest(cfgService.getUserInfo().createConfigRequest(false));
        }

        LogUtils.d("WUPArranger", "send back ground task");

        batch.setIsBackgroudTask(true);
        batch.setRequestName("multi_task_backGroud");
        WUPTaskProxy.send(batch);
    }

    // when network changes
    public void onNetworkChanged()
    {
        LogUtils.d("WUPArranger", "on net work changed");

        // login failed before and network is available now: boot again
        if (bootState == 3
                && Apn.isNetworkAvailable())
        {
            // Reruns the full boot with the stored type and trigger, so a failed base info boot
            // sends its whole bundle again; states 1, 2 and 4 ignore the change.
            LogUtils.d("WUPArranger", "on net work changed. never boot ok, let us do it, bootType=" + bootType + ", loginType=" + loginTriggerType);
            boot(bootType, loginTriggerType);
        }
        else
        {
            LogUtils.d("WUPArranger", "on net work changed. boot before, ignore");
        }
    }

    /**
     * Sends login only if it was not already done today (an empty date always logs in), plus the
     * js api list and hotfix requests, all in one batch. Unlike the service and func paths, the
     * date check removes only the login request, and the batch is still sent.
     */
    private void doGamePlayerBoot()
    {
        LogUtils.d("WUPArranger", "this is game player boot, do it");
        PublicSettingManager2 settingMgr = PublicSettingManager2.getInstance();
        DomainWhiteListBatch baseInfoBatchWup = new DomainWhiteListBatch();

        // login request, unless already done today
        String dateStr = ActivityUtils.getCurrentDate();
        String lastDate = PublicSettingManager2.getInstance().getPreferenceDownValue("key_last_login_date", "");

        if (TextUtils.isEmpty(dateStr) || !dateStr.equalsIgnoreCase(lastDate))
        {
            LogUtils.d("WUPArranger", "do func activity boot, add loginRequest");
            RawWupRequest loginReq = wupManager.buildLoginRequest(loginTriggerType);
            baseInfoBatchWup.addRawRequest(loginReq);
        }
        else
        {
            LogUtils.d("WUPArranger", "has done login already today, ignore, lastDate=" + lastDate);
        }

        if (WUPManager.isFirstStart() || settingMgr.getPreferenceDownBoolean("key_need_req_js_api_list", true))
        {
            LogUtils.d("WUPArranger", "getBaseInfo: add js api domain request");
            RawWupRequest domainRequest = DomainWhiteListManager.getInstance().buildWhitelistRequest(null);
            baseInfoBatchWup.addRawRequest(domainRequest);
        }

        // add hotfix request
        IBootService bootService = QBContext.getInstance().getService(IBootService.class);
        final RawWupRequest request = bootService.startPatchAgent(1);
        if (null != request)
        {
            baseInfoBatchWup.addRawRequest(request);
        }

        LogUtils.d("WUPArranger", "send game base info request");
        WUPTaskProxy.send(baseInfoBatchWup);
    }

    /**
     * Acts only on connectivity broadcasts, and moves onNetworkChanged to the core executor so
     * that a possible reboot does not run on the broadcast caller's thread.
     */
    @Override
    public void onBroadcastReceiver(final Intent intent)
    {
        if (null == intent)
        {
            return;
        }

        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action))
        {
            BrowserExecutorSupplier.coreTaskExecutor().execute(new Runnable()
            {
                @Override
                public void run()
                {

                    onNetworkChanged();
                }
            });
        }
    }
}
