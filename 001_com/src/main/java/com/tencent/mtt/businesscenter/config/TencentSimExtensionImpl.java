/*
 * Ties TencentSimService into app startup and network prompts. init starts the service, enables
 * the feature when a SIM is available or the proxy switch is on, and restarts the service whenever
 * the app returns to the foreground. Enabling refreshes the token and IP list at most once per 24
 * hours in a process and starts the local proxy once per process outside VideoService. In the main
 * browser process it also runs one-off setting and stat work, then, after boot, may show a dialog
 * on mobile networks. Static fields hold the per-process timestamps and once-only flags these
 * steps share.
 */
package com.tencent.mtt.businesscenter.config;

import android.content.Intent;
import android.webkit.ValueCallback;

import com.tencent.common.http.Apn;
import com.tencent.common.http.MttLocalProxy;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.external.tencentsim.TencentSimService;
import com.tencent.mtt.external.tencentsim.auth.TencentSimTokenManager;
import com.tencent.mtt.external.tencentsim.facade.ITencentSimExtension;
import com.tencent.mtt.external.tencentsim.ui.KingCardDialogs;
import com.tencent.mtt.qbcontext.core.QBContext;

@ExtensionImpl(extension = ITencentSimExtension.class, createMethod = CreateMethod.GET)
public class TencentSimExtensionImpl implements ITencentSimExtension
{

    /**
     * Zero means no refresh yet; the gap to the current time then far exceeds a day, so the first
     * enable in a process always refreshes.
     */
    static long lastTokenRefreshMillis = 0L;
    static long lastStatReportMillis = 0L;
    static boolean localProxyInitialized = false;

    /**
     * Cleared before the upgrade dialog is posted, so that dialog is posted at most once per
     * process.
     */
    static boolean sFreeFlowPromptPending = true;
    /**
     * Cleared only after showWapNetworkDialog reports true, so a dialog that was not shown is
     * tried again on a later call.
     */
    static boolean wapPromptPending = true;

    static TencentSimExtensionImpl instance = null;

    /**
     * Double-checked creation: the unsynchronized first check skips the lock once the instance
     * exists.
     */
    public static TencentSimExtensionImpl getInstance(){
        if(instance != null){
            return instance;
        }
        synchronized (TencentSimExtensionImpl.class){
            if(instance == null){
                instance = new TencentSimExtensionImpl();
            }
        }
        return instance;
    }


    public void init()
    {
        LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","init...");
        TencentSimService simService = TencentSimService.getInstance();
        simService.start();
        // The feature turns on when either the SIM check passes or the proxy switch is enabled;
        // init never calls setSimEnabled(false).
        boolean simOk = simService.isSimAvailable() || QueenConfig.getInfoProvider().isProxySwitchEnable();
        if (simOk) {
            setSimEnabled(true);
        }

        // 监听后台到前台切换，并执行相应逻辑
        ActivityHandler.getInstance().addAppStateListener(new ActivityHandler.AppStateListener() {
            @Override
            public void onApplicationState(ActivityHandler.AppState paramAnonymousAppState) {
                // Only the transition to foreground restarts the service; other states are
                // ignored.
                if ((paramAnonymousAppState == ActivityHandler.AppState.foreground))
                    TencentSimService.getInstance().start();
            }
        });
    }


    @Override
    public void setSimEnabled(boolean enable)
    {
        LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","onTencentSimOrderStatusGot: " + enable);
        // Passing false only logs; nothing is stopped or reset.
        if(enable){
            refreshTokenIfExpired();
            // 除VideoService进程外，按需初始化本地代理
            String processName = ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext());
            // The flag is set before initProxyIfNeeded, so proxy initialisation is attempted at
            // most once per process.
            if(!localProxyInitialized && (!processName.contains("VideoService")) && QueenInfoProviderImpl.getInstance().isLocalProxyEnable()){
                localProxyInitialized = true;
                MttLocalProxy.getInstance().initProxyIfNeeded();
            }
            if(ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())){
                //在qb主进程
                handleMainProcessTasks();
            }
        }
    }

    static void refreshTokenIfExpired(){
        long currentMillis = System.currentTimeMillis();
        // The window is 1000*60*60*24 = 86,400,000 ms: after a refresh at time T, a call at T+23h
        // is skipped and one at T+24h refreshes. Math.abs also triggers a refresh if the clock
        // moves back by a day or more.
        if(Math.abs(currentMillis - lastTokenRefreshMillis) >= 1000 * 60 * 60 * 24){
            lastTokenRefreshMillis = currentMillis;
            //更新新的免流token.
            LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","refreshToken...");
            // The callback only logs the returned token; nothing else here uses the result.
            ValueCallback<String> tokenCallback = new ValueCallback<String>(){

                @Override
                public void onReceiveValue(String value)
                {
                    logToken(value);
                }

                public void logToken(String token) {
                    LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","on get token: "+token);
                }
            };

            TencentSimTokenManager.getInstance().refreshToken(tokenCallback);
            LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","updateIPList...");
            QueenInfoProviderImpl.getInstance().updateIPList();
        }
    }

    void handleMainProcessTasks(){
        LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","doInMainProcess...");
        // One-off step: the setting defaults to true and is then written false, so the X5 proxy
        // reset is requested only on that first pass.
        if(UserSettingManager.getInstance().getBoolean("reset_x5_proxy_81", true)){
            LogUtils.d("TencentSimExtensionImpl["+ ThreadUtils.getCurrentProcessName(ContextHolder.getAppContext())+"]","reset x5 proxy");
            UserSettingManager.getInstance().setBoolean("reset_x5_proxy_81", false);
            UserSettingManager.getInstance().setResetX5Proxy(true);
        }
        long currentMillis = System.currentTimeMillis();
        // The report goes out when more than 24 hours have passed since the last one in this
        // process and Queen is enabled; the timestamp moves only when it is sent.
        if(Math.abs(currentMillis - lastStatReportMillis) > 1000 * 60 * 60 *24 && QueenConfig.isQueenEnable()){
            lastStatReportMillis = currentMillis;
            StatManager.getInstance().reportUserAction("CANK13");
        }
        // If boot is still in progress, the dialog check waits for onBootCompleted; an aborted
        // boot never runs it.
        if(QBContext.getInstance().getService(IBootService.class).isRunning()){
            showFreeFlowDialogIfNeeded();
        }else{
            QBContext.getInstance().getService(IBootService.class).addBootStateListener(new IBootService.BootStateListener() {
                @Override
                public void onBootCompleted(Intent intent, boolean startFromBackGround) {
                    showFreeFlowDialogIfNeeded();
                }

                @Override
                public void onBootAborted(Intent intent, boolean startFromBackGround) {

                }
            });
        }
    }


    /**
     * On a mobile network, failing free flow on a non-WAP access point posts the upgrade dialog
     * once; otherwise a WAP access point gets the WAP dialog until it reports success. Non-mobile
     * networks show nothing.
     */
    public static void showFreeFlowDialogIfNeeded(){

        //只在移动网络进行判断，wifi不弹框。
         Apn.ApnInfo apnInfo = Apn.getApnInfo(true);
        if(apnInfo.isMobileNetwork()){
            // Free flow counts as working only when both the download proxy and the tunnel proxy
            // are enabled.
            boolean freeFlowSuccess = QueenInfoProviderImpl.getInstance().isDownProxyEnable()
                                        && QueenInfoProviderImpl.getInstance().isTunnelProxyEnable();
            if(!freeFlowSuccess && !apnInfo.isWapPoint()){
                if(sFreeFlowPromptPending){
                    sFreeFlowPromptPending = false;
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            showFreeFlowUpgradeDialog();
                        }
                    });
                }
            }else{
                // Reached when free flow works or the access point is WAP, and only the WAP case
                // prompts; the pending flag is cleared only inside the posted task, so calls made
                // before it runs can queue more than one post.
                if(wapPromptPending && apnInfo.isWapPoint()){
                    BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(KingCardDialogs.showWapNetworkDialog()){
                                wapPromptPending = false;
                            }
                        }
                    });
                }
            }

        }

    }
    /**
     * Builds a dialog with no title, a fixed message and a single acknowledge button.
     */
    private static void showFreeFlowUpgradeDialog()
    {
        DialogBuilder builder =new DialogBuilder();
        builder.setTitle((String)null);
        builder.setMessage("王卡免流量服务升级中，三方网站免流效果暂时无法保证。");
        builder.setPositiveButtonText("我知道了");
        builder.show();
    }


}
