/*
 * Receives the application, splash-activity and main-activity lifecycle callbacks and routes them
 * into the browser's boot flow. Application construction and creation set up logging, patching,
 * network and UI injection. Processes other than the browser process also get network config, flow
 * monitoring and foreground tracking. The splash activity hands its launch URL to
 * BrowserStateManager and finishes once the main queue goes idle. The main activity first gets a
 * block type that can redirect it to a tips or dispatch activity. A non-zero block type, held in a
 * static field, makes later lifecycle callbacks return early. Input events go to the current
 * fragment only once the browser window has been drawn.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.http.Apn;
import com.tencent.common.http.NetworkConfig;
import com.tencent.common.http.RequesterFactory;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.AppBootstrapListener;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.AppFlags;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.businesscenter.config.TencentSimExtensionImpl;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IInjectServer;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.debug.FlowMonitor;
import com.tencent.mtt.debug.PerformanceMonitor;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.logcontroller.facade.ILogService;
import com.tencent.mtt.patch.PatchManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.app.state.AppStateRegistry;

public class BootBusiness implements AppBootstrapListener {

    public static final String TAG = "BootBusiness";
    /**
     * Set on every main-activity create: 0 means normal boot, 1 the x86 case, 5 the light-window
     * dispatch case and 6 missing permissions. It is static, so it carries over to later callbacks
     * and to other instances.
     */
    private static int mBlockType = 0;

    @Override
    public void onApplicationConstruct(Object app) {
        LogUtils.d(TAG, ">>> onApplicationConstruct start");
        Log.d(TAG, "start time:" + System.currentTimeMillis());
        // Non-browser processes initialise ILogService here and log how long that took; the
        // browser process skips it.
        AccountConst.setEnvType((byte) 1);
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            long time = System.currentTimeMillis();
            QBContext.getInstance().getService(ILogService.class).init(ContextHolder.getAppContext());
            Log.d(TAG, "Log time:" + (System.currentTimeMillis() - time));
        }
        // Patch handling runs between boot-logger start and end markers, so its cost appears as
        // its own boot step.
        BootLogger.reportBootStart("QBTinkerManager.onApplicationCreated");
        PatchManager.getInstance().onApplicationCreated(app);
        BootLogger.reportBootEnd("QBTinkerManager.onApplicationCreated");
        Apn.setApplicationContext(ContextHolder.getAppContext());
        AppFlags.enabled = false;
        LogUtils.d(TAG, ">>> onApplicationConstruct end");
    }

    @Override
    public void onApplicationCreate() {
        LogUtils.d(TAG, ">>> onApplicationCreate start");
        BaseSettings.getInstance().setBuildId("1000");
        PerformanceMonitor.getInstance().setScene("1000");
        // init api
        BootLogger.reportBootStart("IInjectServer.injectUIEngine");
        QBContext.getInstance().getService(IInjectServer.class).injectUIEngine();
        BootLogger.reportBootEnd("IInjectServer.injectUIEngine");

        try {
            // Forces AsyncTask's class to load at this point in application creation; a missing
            // class only prints a stack trace.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // Only secondary processes reach this block, and the :block, :dex and :patch processes are
        // excluded. For example, with package p, the process p:service gets initForNotMainProcess,
        // while p:dex and the main process p do not.
        if (!ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            String cumProcessName = ThreadUtils.getCurrentProcessName(ContextHolder
                    .getAppContext());
            String pkg = ContextHolder.getAppContext().getPackageName();
            if (!(pkg + ":block").equals(cumProcessName)
                    && !(pkg + ":dex").equals(cumProcessName)
                    && !(pkg + ":patch").equals(cumProcessName)) {
                initForNotMainProcess(cumProcessName);
            }
        }
        LogUtils.d(TAG, ">>> onApplicationCreate end");
    }

    /**
     * Lighter setup for secondary processes: network config now, a stat action only for a :service
     * process, app-state tracking, and flow monitoring on a background thread.
     */
    private void initForNotMainProcess(String processName) {
        LogUtils.d(TAG, "initForNotMainProcess...");
        NetworkConfig.init();
        // The suffix test also requires a non-empty name, so a process whose name could not be
        // read is skipped here.
        if (!TextUtils.isEmpty(processName) && processName.endsWith(":service")) {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    StatManager.getInstance().statAction("AWNWF51_D-COVER-PROC");
                }
            });
        }

        ActivityHandler.getInstance().addAppStateListener(new ActivityHandler.AppStateListener() {
            @Override
            public void onApplicationState(ActivityHandler.AppState state) {
                // Foreground maps to screen app state 0, and every other AppState maps to 1.
                if (state == ActivityHandler.AppState.foreground) {
                    ScreenUtils.setAppState(0);
                } else {
                    ScreenUtils.setAppState(1);
                }
            }
        });
        // FlowMonitor is initialised before it is registered as the request and flow observer, and
        // the SIM extension is initialised after that, all in one background task.
        BrowserExecutorSupplier.backgroundTaskExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FlowMonitor.getInstance().init(ContextHolder
                        .getAppContext());
                RequesterFactory.setRequestObsever(FlowMonitor.getInstance());
                RequesterFactory.setFlowObsever(FlowMonitor.getInstance());
                TencentSimExtensionImpl.getInstance().init();
            }
        });
    }

    @Override
    public void onApplicationTerminate() {
        LogUtils.d(TAG, ">>> onApplicationTerminate start");
        AppStateRegistry.getInstance().onTerminate();
        LogUtils.d(TAG, ">>> onApplicationTerminate end");
    }

    @Override
    public void onSpashActivityCreatePre(Activity activity) {
        LogUtils.d(TAG, ">>> onSpashActivityCreatePre start");
        // Marks this process as the main one before any splash-activity work runs.
        ThreadUtils.setIsMainProcess(true);
        LogUtils.d(TAG, ">>> onSpashActivityCreatePre end");

    }

    @Override
    public void onSpashActivityCreateAft(Activity activity) {
        LogUtils.d(TAG, ">>> onSpashActivityCreateAft start");
        // If a shutdown is already under way, the process has just been killed and restarted, so
        // nothing else must run.
        if (checkShuttingStatus())
            return;
        BrowserStateManager.getInstance().onSplashActivityCreate(activity);
        Intent intent = activity.getIntent();
        String action = null;
        // The launch URL comes from the intent data first, then the launchParam extra, then the
        // url extra. If data is present, extras are ignored. If launchParam exists, url is not
        // consulted even when launchParam's value is null. Any exception leaves the action null.
        try {
            action = intent.getDataString();
            if (action == null && intent.hasExtra("launchParam")) {
                action = intent.getStringExtra("launchParam");
            } else if (action == null && intent.hasExtra("url")) {
                action = intent.getStringExtra("url");
            }
        } catch (Exception e) {
            action = null;
        }
        BrowserStateManager.getInstance().handleBootIntent(activity, intent, action);
        LogUtils.d(TAG, ">>> onSpashActivityCreateAft end");
    }

    @Override
    public void onSpashActivityDestroy(Activity activity) {
        LogUtils.d(TAG, ">>> onSpashActivityDestroy start");
        LogUtils.d(TAG, ">>> onSpashActivityDestroy end");
    }

    @Override
    public void onSpashActivityPause(final Activity activity) {
        LogUtils.d(TAG, ">>> onSpashActivityPause start");
        // Finishes the splash activity only after the current message queue drains. Returning
        // false removes the idle handler, so it finishes the activity once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

            @Override
            public boolean queueIdle() {
                activity.finish();
                return false;
            }
        });
        LogUtils.d(TAG, ">>> onSpashActivityPause end");
    }

    @Override
    public void onMainActivityCreatePre(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityCreatePre start");
        ThreadUtils.setIsMainProcess(true);
        LogUtils.d(TAG, ">>> onMainActivityCreatePre end");
    }

    @Override
    public void onMainActivityCreateAft(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityCreateAft start");
        // The block type is decided before the shutting check, so a blocked launch is redirected
        // and this activity is finished without touching BrowserStateManager.
        BootBusiness.mBlockType = getBlockType(activity.getIntent(), activity);
        if (BootBusiness.mBlockType != 0) {
            if (BootBusiness.mBlockType == 5) {
                startDispatchActivity(activity.getIntent());
            } else {
                startBlockActivity(activity.getIntent(), BootBusiness.mBlockType);
            }
            activity.finish();
            return;
        }
        // The activity's own shutdown check gets the negation of isBootInProgress; a true result
        // stops the create here.
        if (activity.checkShuttingStatus(!BrowserStateManager.getInstance()
                .isBootInProgress())) {
            return;
        }
        // The current activity is registered before BrowserStateManager's create handling runs.
        ActivityHandler.getInstance().setCurrentActivity(activity);
        BrowserStateManager.getInstance().onMainActivityCreate(activity);

        if (ScreenUtils.getSdkVersion() >= 11) {
        }
        LogUtils.d(TAG, ">>> onMainActivityCreateAft end");
    }

    @Override
    public void onMainActivityResume(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityResume start");
        // Pause, stop, destroy and focus callbacks all return early when the activity was
        // redirected by a non-zero block type.
        if (BootBusiness.mBlockType != 0) {
            return;
        }
        BrowserStateManager.getInstance().onMainActivityResume(activity);
        LogUtils.d(TAG, ">>> onMainActivityResume end");
    }

    @Override
    public void onMainActivityNewIntent(QbActivityBase activity, Intent intent) {
        LogUtils.d(TAG, ">>> onMainActivityNewIntent start");
        // A light-window intent is forwarded to the dispatch activity and the browser moves to the
        // back. Otherwise the current fragment sees the extras before BrowserStateManager handles
        // the new intent. This path does not check mBlockType.
        if (QBContext.getInstance().getService(IInternalDispatchServer.class).needOpenInLightWindow(intent)) {
            startDispatchActivity(intent);
            ActivityHandler.moveCurrentActivityToBack();
        } else {
            com.tencent.mtt.browser.window.BaseFragment currFragment = activity.getCurFragment();
            if (null != currFragment)
                currFragment.onPrepare(intent.getExtras());
            BrowserStateManager.getInstance().onMainActivityNewIntent(intent);
            LogUtils.d(TAG, ">>> onMainActivityNewIntent end");
        }
    }

    @Override
    public void onMainActivityPause(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityPause start");
        if (BootBusiness.mBlockType != 0) {
            return;
        }
        BrowserStateManager.getInstance().onMainActivityPause(activity);
        LogUtils.d(TAG, ">>> onMainActivityPause end");
    }

    @Override
    public void onMainActivityStop(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityStop start");
        if (BootBusiness.mBlockType != 0) {
            return;
        }
        BrowserStateManager.getInstance().onMainActivityStop(activity);
        LogUtils.d(TAG, ">>> onMainActivityStop end");
    }

    @Override
    public void onMainActivityDestroy(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityDestroy start");
        if (BootBusiness.mBlockType != 0) {
            return;
        }
        BrowserStateManager.getInstance().onMainActivityDestroy(activity);
        LogUtils.d(TAG, ">>> onMainActivityDestroy end");
    }

    @Override
    public boolean onMainActivityDispathcTouchEvent(QbActivityBase activity, MotionEvent ev) {
        // The event counts as consumed when neither the splash is showing nor the browser is
        // running. The current fragment is asked only if the splash is showing or the browser is
        // running.
        return (!BrowserStateManager.getInstance().isSplashShowing() && !BrowserStateManager.getInstance().isRunning())
                || activity.getCurFragment().onTouchDispatch(ev);
    }

    @Override
    public boolean onMainActivityResult(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityResult start");
        // A blocked activity reports true; otherwise the result is true only while the browser is
        // not yet running.
        if (BootBusiness.mBlockType != 0) {
            return true;
        }
        boolean result = !BrowserStateManager.getInstance().isRunning();
        if (!result) {
            LogUtils.d(TAG, ">>> onMainActivityResult end");
        }
        return result;
    }

    @Override
    public void onMainActivityWindowFocusChanged(QbActivityBase activity, boolean hasFocus) {
        LogUtils.d(TAG, ">>> onMainActivityWindowFocusChanged start");
        if (BootBusiness.mBlockType != 0) {
            return;
        }
        // The window is set up before the fragment and BrowserStateManager learn of the focus
        // change.
        ScreenUtils.setupWindow(activity.getWindow());
        activity.getCurFragment().postWindowShow(hasFocus);
        BrowserStateManager.getInstance().onWindowFocus(hasFocus);
        LogUtils.d(TAG, ">>> onMainActivityWindowFocusChanged end");
    }

    @Override
    public boolean onMainActivitySearchRequested(QbActivityBase activity) {
        return activity.getCurFragment().onSearchRequested();
    }

    @Override
    public void onMainActivityConfigurationChanged(QbActivityBase activity,
            Configuration newConfig) {
        LogUtils.d(TAG, ">>> onMainActivityConfigurationChanged start");
        if (!BrowserStateManager.getInstance().isRunning()) {
            // During boot, when a splash type is set (nonzero), the orientation is locked with
            // setRequestedOrientation(1).
            if (SplashManager.getInstance().getSplashType() != 0)
                activity.setRequestedOrientation(1);
        } else {
            LogUtils.d(TAG, ">>> onMainActivityConfigurationChanged end");
        }
    }

    @Override
    public void onMainActivityRestart(QbActivityBase activity) {
        LogUtils.d(TAG, ">>> onMainActivityRestart start");
        activity.getCurFragment().onReset();
        LogUtils.d(TAG, ">>> onMainActivityRestart end");
    }

    @Override
    public boolean onMainActivityKeyDown(QbActivityBase activity, int keyCode, KeyEvent event) {
        boolean result = false;
        // Before the browser window is drawn, every key is swallowed. After that, a showing splash
        // also swallows keys, and otherwise the fragment decides. Key-up below follows the same
        // rule.
        if (BrowserStateManager.getInstance().isBrowserWindowDrawn()) {
            result = BrowserStateManager.getInstance().isSplashShowing()
                    || activity.getCurFragment().onKeyPressed(keyCode, event);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onMainActivityKeyUp(QbActivityBase activity, int keyCode, KeyEvent event) {
        boolean result = false;
        if (BrowserStateManager.getInstance().isBrowserWindowDrawn()) {
            result = BrowserStateManager.getInstance().isSplashShowing()
                    || activity.getCurFragment().onKeyReleased(keyCode, event);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onMainActivityBackPressed() {
        return false;
    }

    @Override
    public boolean onMainActivityKeyEvent(QbActivityBase activity, KeyEvent event) {
        boolean result = false;
        if (BrowserStateManager.getInstance().isBrowserWindowDrawn()) {
            // Key events are logged only once the browser window is drawn, just before the
            // fragment handles them.
            Logs.onAction(null, event.getKeyCode(), event);
            result = activity.getCurFragment().onKeyEvent(event);
        } else {
            result = true;
        }
        return result;
    }

    @Override
    public boolean onMainActivityShouldSystembarColor(QbActivityBase activity) {
        return activity.getCurFragment().isBackIntercepted();
    }

    @Override
    public void onMainActivitySetContentView(QbActivityBase activity, int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a null parent means the layout root's own layout_ attributes get no
        // parent to apply to before it becomes the content view.
        View root = inflater.inflate(layoutResID, null);
        activity.setContentView(root);
    }

    /**
     * AppExitManager.state of zero or above means a shutdown phase is running. The process is then
     * killed and restarted, and true tells the caller to stop.
     */
    protected boolean checkShuttingStatus() {
        boolean result = false;
        if (AppExitManager.state >= 0) {
            LogUtils.d(TAG, ">>> is shutting now, killprocess and restart");
            ActivityUtils.killProcessAndRestart();
            result = true;
        }
        return result;
    }

    /**
     * Checks run in a fixed order, and the first match wins. Missing permissions on SDK 23 or
     * later give 6. An x86 device not asked to collect CPU info gives 1. A light-window intent
     * gives 5. For example, an x86 device that has the permissions and receives a light-window
     * intent gets 1, not 5.
     */
    public static int getBlockType(Intent intent, QbActivityBase qbactivity) {
        if (ScreenUtils.getSdkVersion() >= 23 && !qbactivity
                .hasPermission(PermissionUtils.getRequiredPermissions(4))) {
            return 6;
        }
        boolean showTips = intent.getBooleanExtra("from_bdtips", false);
        boolean collectCpuInfo = intent.getBooleanExtra("collect_cpuinfo", false);
        boolean needOpenInLightWindow = QBContext.getInstance().getService(IInternalDispatchServer.class).needOpenInLightWindow(intent);
        if (!collectCpuInfo && BaseSettings.getInstance().isX86())
            return 1;
        if (needOpenInLightWindow)
            return 5;
        return 0;
    }

    /**
     * Wraps the original intent and the block type as extras in an intent limited to this package,
     * and starts it from the application context.
     */
    public static void startBlockActivity(Intent intent, int type) {
        Intent tmpintent = new Intent("com.tencent.QQBrowser.action.BDTIPS");
        tmpintent.putExtra("entrance_intent", intent);
        tmpintent.putExtra("block_type", type);
        tmpintent.setPackage(ContextHolder.getAppContext().getPackageName());
        ContextHolder.getAppContext().startActivity(tmpintent);
    }

    /**
     * Adds dispatch information to the same intent object and then starts it from the application
     * context.
     */
    public static void startDispatchActivity(Intent intent) {
        QBContext.getInstance().getService(IExternalDispatchServer.class).attatchDispatchActivityInfo(intent);
        ContextHolder.getAppContext().startActivity(intent);
    }

}
