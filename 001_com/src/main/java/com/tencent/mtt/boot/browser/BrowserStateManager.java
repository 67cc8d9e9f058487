/*
 * Runs the browser's boot, run and shutdown cycle as one process-wide object that the splash and
 * main activity lifecycle callbacks report to. The launching intent is read once into BootState
 * (first boot, screen size, recovery, start level, page-frame mode), then the first main-activity
 * resume builds the root view, optionally shows a splash, and creates the browser window. When the
 * window has drawn or the splash is removed, finishBoot dispatches the intent by start level and
 * posts doAfterBoot, which marks the browser running and notifies boot listeners. bootStage (-1
 * not started, 0 booting, 1 running, 2 shutting down) decides which path each later callback and
 * new intent takes. Intents that arrive before boot completes are parked in pendingIntent and
 * replayed by doAfterBoot.
 */
package com.tencent.mtt.boot.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.tencent.common.data.FilePageParam;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.MainActivity;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.base.stat.BeaconStatManager;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.boot.browser.splash.SplashManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.engine.recover.RecoverManager;
import com.tencent.mtt.browser.file.facade.IFileManagerOpenParamFactory;
import com.tencent.mtt.browser.file.facade.IFilePageParamFactory;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowListener;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayer;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.businesscenter.intent.IntentProcessor;
import com.tencent.mtt.businesscenter.page.BusinessProxy;
import com.tencent.mtt.businesscenter.page.BusinessTempLayer;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.inhost.DefaultBrowserManager;
import com.tencent.mtt.external.setting.inhost.RotateScreenManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.BootFlagManager;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.smtt.export.external.LibraryLoader;

import java.util.ArrayList;
import java.util.HashSet;
import com.tencent.xiafan.R;

/**
 * Splash and window-draw callbacks are re-posted to mainHandler, so the boot steps they trigger
 * run on the main looper in posting order rather than on the caller's thread.
 */
public class BrowserStateManager {
    /**
     * Mutable record of how the process was launched. onSplashActivityCreate, onMainActivityCreate
     * and initStatus fill it, and it is read throughout boot, dispatch and listener replay.
     */
    public static class BootState {
        public QbActivityBase activity = null;
        public Intent intent = null;
        public Intent pendingIntent = null;

        /**
         * Stays 9 until initStatus or a later dispatch sets it. dispatchByStartLevel has no case
         * for 9, so a boot that skips setStartLevel (for example because recovery is needed)
         * dispatches nothing beyond the recovery itself.
         */
        public int startLevel = 9;
        /**
         * Both flags are computed once in initStatus. firstBootNoUrl is true only when firstBoot
         * holds and the stored last build is empty.
         */
        boolean firstBoot = false;
        boolean firstBootNoUrl = false;
        /**
         * True when the stored screen size exceeds 768. For example, 800 gives true, while 768
         * gives false.
         */
        public boolean largeScreen = false;
        public boolean fromMainActivity = true;

        /**
         * Set only when onSplashShow sees splash type 7. Other splash types go to bootEvent
         * instead.
         */
        public boolean splashShown = false;
        public boolean pageLoadEnabled = true;
        /**
         * Derived in initStatus from startLevel and the intent. Together, hasPageFrame and
         * pageFrameOption 1 make isPageFrameRecover true.
         */
        public boolean hasPageFrame = false;
        /**
         * Passed unchanged to openPage as the page-frame launch mode.
         */
        public byte pageFrameOption = 1;
        public boolean highEnd = false;
        public boolean needUpdate = false;
    }

    /**
     * The only BootState instance. Fields are overwritten in place rather than the object being
     * replaced, so references to it stay current.
     */
    public BootState bootState = new BootState();

    /**
     * Guards initStatus, which both onSplashActivityCreate and the first onMainActivityResume
     * call. The intent it reads must already be set by then.
     */
    boolean statusInited = false;

    /**
     * -1 before startBoot, 0 while booting, 1 once doAfterBoot has run, and 2 after shutDown. The
     * is* query methods below are all comparisons on this value.
     */
    int bootStage = -1;

    /**
     * Bridges splash callbacks to this manager. A flag of 2 marks a splash event that must not
     * drive the boot sequence. For such events, show is ignored and remove only completes a
     * deferred home-page activation.
     */
    class SplashListener implements com.tencent.mtt.boot.browser.splash.facade.SplashListener {

        @Override
        public void onSplashShow(final int splashType, final int flag) {
            LogUtils.printCostTime("BOOTING", ">>> show splash", "BOOTING");
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Flag 2: the splash appeared outside the boot flow, so the browser window is
                    // not prepared from here.
                    if (flag == 2) {
                        return;
                    }
                    BrowserStateManager.this.onSplashShow(splashType);
                }
            });

        }

        @Override
        public void onSplashRemove(final int splashType, final int flag) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Flag 2 removal never calls finishBoot. It only activates the home page if
                    // setPendingHomeActive(true) was requested earlier, clearing the request first
                    // so it runs once.
                    if (flag == 2) {
                        if (isPendingHomeActive()) {
                            setPendingHomeActive(false);

                            // 激活主页
                            PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
                            // The current web view must be a home page before the window's home
                            // page is fetched. preActive is called before active.
                            if (pageFrame != null && pageFrame.getCurrentWebView() != null &&
                                    pageFrame.getCurrentWebView() instanceof com.tencent.mtt.browser.homepage.facade.IHomePage) {
                                com.tencent.mtt.browser.homepage.facade.IHomePage homePage =
                                        (com.tencent.mtt.browser.homepage.facade.IHomePage) pageFrame.getHomePageInWindow();
                                if (homePage != null) {
                                    homePage.preActive();
                                    homePage.active();
                                }
                            }
                        }
                        return;
                    }
                    BrowserStateManager.this.onSplashRemove(splashType);
                }
            });
        }
    }

    /**
     * Handed to openPage in prepareBrowserWindow. When the window reports it has finished drawing,
     * onDone moves the follow-up onto the main thread.
     */
    class WindowDrawListener implements BrowserWindow.Callback2 {
        @Override
        public void onDone() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onBrowserWindowDraw();
                }
            });
        }
    }

    /**
     * Makes prepareBrowserWindow run once. It can be called from createContentView, from
     * onSplashShow, and from the first-boot worker's posted task.
     */
    boolean browserWindowCreated = false;
    /**
     * Set by onBrowserWindowDraw and exposed through isBrowserWindowDrawn. It is never reset
     * within the process.
     */
    boolean windowDrawn = false;

    /**
     * When true, dispatch levels 3 and 4 use call type 6. Both cases clear it afterwards, so it
     * affects only the next such dispatch.
     */
    boolean startFromOutside = false;
    BootCallback bootEvent = new BrowserBootBusiness();

    /**
     * Set once by flushBootCallbacks. After that, addBootCallback delivers onPostBoot immediately
     * instead of queueing.
     */
    boolean postBootDone = false;

    /**
     * Guards pendingCallbacks. The list stays null until a listener has to wait for at least one
     * boot event, and it becomes null again after the flush.
     */
    Object listenerLock = new Object();
    ArrayList<IBootService.BootStateListener> pendingCallbacks = null;

    /**
     * Bound to the main looper so posted boot, splash and shutdown steps run on the UI thread
     * whatever thread posts them.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    private static BrowserStateManager instance = null;

    /**
     * Ensures the one-time setup in onSplashActivityCreate runs for the first splash activity
     * only.
     */
    private boolean activityInitialized = false;
    /**
     * A home-page activation deferred until a flag-2 splash removal. SplashListener.onSplashRemove
     * reads and clears it.
     */
    private boolean pendingHomeActive = false;

    // main activity state, -1 until first set
    private int mainState = -1;

    /**
     * Lazily creates the singleton, checking the field again under the class lock so concurrent
     * first callers share one instance.
     */
    public static BrowserStateManager getInstance() {
        if (instance == null) {
            synchronized (BrowserStateManager.class) {
                if (instance == null) {
                    instance = new BrowserStateManager();
                }
            }
        }

        return instance;
    }

    private BrowserStateManager() {
    }

    /**
     * Runs once per process. It needs bootState.intent to be non-null, because the intent's extras
     * are read immediately. The recovery decision is made before the start level, because the
     * start level is only set when no recovery is pending.
     */
    private void initStatus() {
        if (!statusInited) {
            BootLogger.reportBootStart("BrowserStateManager.initStatus");
            statusInited = true;

            Intent intent = bootState.intent;
            LogUtils.d("BrowserStateManager", "initStatus, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));

            BaseSettings.getInstance().preload();

            // hold for normal priority task
            BrowserExecutorSupplier.getInstance().setNormalAttributesDelay(true);

            // init boot status
            bootState.firstBoot = BootFlags.isFlagUnset(4);
            // On first boot, the time is recorded under its own key before the rest of boot runs.
            if (bootState.firstBoot) {
                BaseSettings.getInstance().setLong("key_boot_firstboot_time", System.currentTimeMillis());
            }
            bootState.firstBootNoUrl = bootState.firstBoot && TextUtils.isEmpty(BaseSettings.getInstance().getLastBuild());

            bootState.largeScreen = (BaseSettings.getInstance().getScreenSize() > 768) ? true : false;

            // check launch mode
            boolean launcherFlag = BootIntentHelper.isLauncherFlagged(intent);
            // An external URL, a search or a Wi-Fi request that is not launcher-flagged cancels
            // recovery, so the requested page replaces the restored session.
            if ((BootIntentHelper.hasExternalUrlOrSearch(intent) ||
                    IntentProcessor.isWifiRequest(intent)) && !launcherFlag) {
                RecoverManager.getInstance().cancelRecover();
            } else {
                // A launch counts as plain when the intent carries no valid data or comes back
                // from history, and boot flag 33554432 is already set. It must also have neither a
                // search key nor a URL. Recovery is initialised with the opposite of that.
                boolean plainLaunch = (!QBContext.getInstance().getService(IBootService.class).hasValidData(intent) || QBContext.getInstance().getService(IBootService.class).isBackFromHistory(intent))
                        && !BootFlags.isFlagUnset(33554432);
                plainLaunch = plainLaunch && TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getSearchKeyFrom(intent))
                        && TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent));
                RecoverManager.getInstance().init(intent, !plainLaunch);
            }

            // init start level
            boolean needRecover = RecoverManager.getInstance().needRecover();
            // When recovery is needed, startLevel keeps its previous value, which is 9 on a fresh
            // process. As a result, finishBoot restores the session and the start-level dispatch
            // does nothing.
            Log.d("BrowserStateManager", "initStatus, need recover: " + needRecover);
            if (!needRecover) {
                setStartLevel(BootIntentHelper.getIntentType(intent));
            }

            // Both values depend on startLevel, so they must be computed after the start level is
            // settled above.
            bootState.hasPageFrame = BootIntentHelper.isHomeIntent(bootState.startLevel, bootState.intent);
            bootState.pageFrameOption = BootIntentHelper.getLaunchMode(bootState.startLevel, bootState.intent);

            // The call status is initialised with false here. onMainActivityNewIntent initialises
            // it with true for intents arriving while the browser is running.
            QBContext.getInstance().getService(IHostService.class).initCallStatus(intent, false);

            LogUtils.d("BrowserStateManager", "initStatus, start level: " + bootState.startLevel);

            BootLogger.reportBootEnd("BrowserStateManager.initStatus");
        }
    }

    /**
     * A non-empty source reuses the caller's intent, retargeted to MainActivity by class name, so
     * its data and extras travel along; that intent must therefore be non-null. Otherwise a fresh
     * MainActivity intent carries over only the source bounds. Failures to start the activity are
     * printed and swallowed, so the result is always true.
     */
    public boolean launchMainActivity(Activity activity, Intent intent, String source) {
        if (!TextUtils.isEmpty(source)) {
            LogUtils.d("BrowserStateManager", "MttLoader");
            intent.setClassName(activity.getPackageName(), "com.tencent.mtt.MainActivity");
        } else {
            Intent maintent = new Intent(activity, MainActivity.class);

            if (intent != null) {
                Rect sourceBounds = intent.getSourceBounds();
                maintent.setSourceBounds(sourceBounds);
            }
            intent = maintent;
        }

        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * The splash activity hands its intent (and the URL it carries) on to the main activity.
     */
    public boolean handleBootIntent(Activity activity, Intent intent, String initUrl) {
        // initUrl only chooses between the two intent-building branches in launchMainActivity; its
        // content is not read.
        return launchMainActivity(activity, intent, initUrl);
    }

    public boolean isStarted() {
        return bootStage > -1;
    }

    /**
     * True until the browser shuts down (stage 2): a main activity created after that must
     * restart the process.
     */
    public boolean isBootInProgress() {
        return bootStage < 2;
    }

    public boolean isRunning() {
        // Stage 1 is set only in doAfterBoot, so this stays false through splash, window creation
        // and finishBoot.
        return bootStage == 1;
    }

    public boolean isNotStarted() {
        return bootStage == -1;
    }

    public boolean isFirstBoot() {
        return bootState.firstBoot;
    }

    public boolean isFirstBootNoHistory() {
        return bootState.firstBootNoUrl;
    }

    public boolean isSplashShowing() {
        // Reported through SplashManager's type-1 check, not from any field here.
        return SplashManager.getInstance().canShowType(1);
    }

    public boolean isBrowserWindowDrawn() {
        return windowDrawn;
    }

    public boolean isPageFrameRecover() {
        return bootState.hasPageFrame &&  bootState.pageFrameOption == 1;
    }

    public void setStartFlag(boolean flag) {
        this.startFromOutside = flag;
    }

    /**
     * Returns early when already at stage 0 or later. The stage is set to 0 before attaching, so a
     * re-entrant resume cannot start a second boot.
     */
    private void startBoot() {
        if (bootStage > -1) {
            return; //already started
        }

        LogUtils.d("BrowserStateManager", "startBoot...");

        bootStage = 0; // booting
        attachBrowserFragment();
    }


    /**
     * Reads the BrowserFragment that onMainActivityCreate stored on the activity, now obtained
     * through ActivityHandler's current activity. The content view is built first, which may
     * already create the browser window when no splash is shown.
     */
    public void attachBrowserFragment(){
        QbActivityBase activity = bootState.activity;
        View view = createContentView(activity);
        BrowserFragment browserFragment = ActivityHandler.getInstance().getCurrentActivity() == null ? null : ActivityHandler.getInstance().getCurrentActivity().getBrowserFragment();
        browserFragment.setContentView(view);
        browserFragment.setFragmentTag("browserwindow");
        activity.addFragment(browserFragment,false);
    }


    /**
     * The window listener must be set before ensureRootView so the browser window and every page
     * frame created afterwards get their business wrappers injected. Then either the splash is
     * shown, and the window is prepared later in onSplashShow, or the window is prepared now.
     */
    private View createContentView(Context context) {
        // 1) create root view
        BrowserWindowManager windowManager = BrowserWindowManager.getInstance(ActivityHandler
                .getInstance().getCurrentActivity());
        windowManager.setListener(new BrowserWindowListener() {
            @Override
            public void onBrowserWindowCreated(BrowserWindow browserWindow) {
                BusinessTempLayer callback = new BusinessTempLayer(browserWindow);
                browserWindow.addCallback(callback);
            }

            @Override
            public void onPageFrameCreated(PageFrame pageFrame, int index) {
                BusinessProxy proxy = new BusinessProxy(pageFrame, index);
                pageFrame.inject(proxy);
            }

            @Override
            public TempLayer createTempLayer(BrowserWindow browserWindow) {
                return new BusinessTempLayer(browserWindow);
            }
        });
        windowManager.ensureRootView(context);

        // 2) create splash view

        Intent intent = bootState.intent;
        boolean isLauncherFlag = BootIntentHelper.isLauncherFlagged(intent);
        boolean hasValidData = BootIntentHelper.hasExternalUrlOrSearch(intent);
        LogUtils.d("BrowserStateManager", " [createContentView] hasValidData:" + hasValidData + ", isBackFromHistory:" + isLauncherFlag);
        // A false return means no splash was shown, so nothing else would trigger
        // prepareBrowserWindow. It is therefore called directly here.
        if (!SplashManager.getInstance().showSplashOnCreate(bootState.activity, intent, hasValidData, isLauncherFlag, new SplashListener())) {
            prepareBrowserWindow();
        }

        return windowManager.getRootView();

    }

    /**
     * Creates the browser window once. The root view must already exist, and the draw callback
     * passed to openPage later triggers onBrowserWindowDraw. After a page-less open, the window
     * handles the boot intent itself. The system-bar colour manager is then set up according to
     * which splash types can show.
     */
    public void prepareBrowserWindow() {
        if (!browserWindowCreated) {
            BootLogger.reportBootStart("BrowserWindow.create");
            browserWindowCreated = true;
            LogUtils.d("BrowserStateManager", "prepareBrowserWindow...");

            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......01");

            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......02");

            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......03");

            // The instance is requested only to create the skin manager before the window opens.
            SkinManager.getInstance();
            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......04");

            RotateScreenManager.getInstance().init();
            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......05");

            BrowserWindowManager windowManager = BrowserWindowManager
                    .getInstance(ActivityHandler.getInstance().getCurrentActivity());
            WindowDrawListener callback = new WindowDrawListener();

            // Splash types 7 and 1 set the beacon uploader's pending flag.
            int splashType = SplashManager.getInstance().getSplashType();
            if (splashType == 7 || splashType == 1) {
                BeaconUploader.getInstance().setPendingFlag(true);
            }


            if (!bootState.hasPageFrame) {
                LogUtils.d("BrowserStateManager", "prepareBrowserWindow: start with empty pageframe");
            }

            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......06");

            LogUtils.d("BrowserStateManager", "prepareBrowserWindow: need pageframe: " + bootState.hasPageFrame
                    + ", option: " + bootState.pageFrameOption);

            // The pageframe flag and option come straight from initStatus. The WindowDrawListener
            // is the only path from here back to onBrowserWindowDraw.
            windowManager.openPage(bootState.hasPageFrame, bootState.pageFrameOption,
                    callback);
            LogUtils.d("BrowserStateManager", "prepareBrowserWindow......08");
            // Without a page frame there is nothing for the frame to load, so the window is given
            // the boot intent directly, together with whether recovery is pending.
            if (!bootState.hasPageFrame) {
                BrowserWindow browserWindow  = windowManager.getBrowserWindow();
                browserWindow.handleIntent(bootState.intent , RecoverManager.getInstance().needRecover());
            }
            QBContext.getInstance().getService(IFrameworkDelegate.class).initAppEngineHandler();

            // init SystemBarColorManager
            ViewGroup rootView =
                    (ViewGroup) ActivityHandler.getInstance().getCurrentActivity()
                            .getContentView();
            // When splash types 1 and 2 can both show, the overload taking true is used. Otherwise
            // the single-argument variant is used.
            if (SplashManager.getInstance().canShowType(1) && SplashManager.getInstance().canShowType(2)) {
                ActivityHandler.getInstance().getCurrentActivity()
                        .initSystemBarColorManagerIfNeed(rootView, true);
            } else {
                ActivityHandler.getInstance().getCurrentActivity()
                        .initSystemBarColorManagerIfNeed(rootView);
            }
            // When type 1 can show but type 2 cannot, a default Params object is applied to the
            // system-bar colour manager, if one exists.
            if (SplashManager.getInstance().canShowType(1) && !SplashManager.getInstance().canShowType(2)) {
                SystemBarColorManager systemBarColorManager = ActivityHandler.getInstance()
                        .getCurrentActivity().getSystemBarColorManager();
                if (systemBarColorManager != null) {
                    SystemBarColorManager.Params sbParams = new SystemBarColorManager.Params();
                    systemBarColorManager.applyParams(sbParams);
                }
            }

            LogUtils.d("BrowserStateManager", "prepareBrowserWindow end");

            BootLogger.reportBootEnd("BrowserWindow.create");
        }
    }

    /**
     * Type 7 only records splashShown, while other types are forwarded to bootEvent. On first
     * boot, window creation waits for bootEvent.onFirstBoot on a max-priority background thread.
     * Afterwards the window is posted back to the main thread; a throw from onFirstBoot is
     * printed, and the window is still prepared.
     */
    void onSplashShow(int type) {
        LogUtils.d("BrowserStateManager", "doAfterSplashShow...");

        // The "Splash.show" timing span ends only for types 7 and 1.
        if (type == 7 || type == 1) {
            BootLogger.reportBootEnd("Splash.show");
        }

        if (type == 7) {
            bootState.splashShown = true;
        } else {
            bootEvent.onSplashViewShow(type);
        }

        if (isFirstBoot()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    try {
                        bootEvent.onFirstBoot();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // prepareBrowserWindow touches views, so it is posted back to the main looper
                    // instead of being called on the worker thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            prepareBrowserWindow();
                        }
                    });
                }
            };
            Thread firstBootInit = new Thread(task, "first_boot_init");
            firstBootInit.setPriority(Thread.MAX_PRIORITY);
            firstBootInit.start();
        } else {
            prepareBrowserWindow();
        }
    }

    /**
     * Type 7 removals skip the bootEvent notification, matching onSplashShow, which also skips
     * bootEvent for type 7. finishBoot runs for every type.
     */
    void onSplashRemove(int type) {
        LogUtils.d("BrowserStateManager", "doAfterSplashRemove...");

        if (type != 7) {
            bootEvent.onSplashViewRemove(type);
        }
        finishBoot();
    }

    /**
     * Acts only before the browser is running. It stops window activity, refreshes the system bar,
     * then either releases a still-showing splash or finishes boot directly. When a splash is
     * showing, finishBoot is not called here.
     */
    void onBrowserWindowDraw() {
        windowDrawn = true;
        LogUtils.d("BrowserStateManager", "doAfterBrowserWindowDraw... is running: " + isRunning());

        if (!isRunning()) {
            BootLogger.reportBootEnd("BrowserWindow.show");
            // stopAll runs on the window manager bound to the current activity before boot
            // completes.
            BrowserWindowManager.getInstance(ActivityHandler.getInstance().getCurrentActivity()).stopAll();
            SystemBarColorManager systemBarColorManager =
                    bootState.activity.getSystemBarColorManager();
            if (systemBarColorManager != null) {
                systemBarColorManager.refresh();
            }

            if (isSplashShowing()) {
                SplashManager.getInstance().releaseSplashView();
            } else {
                finishBoot();
            }
        }
    }

    /**
     * Finishes boot while not yet running. The order is system UI, recovery or clipboard check,
     * start-level dispatch, then the first-boot flag and the window-shown event. doAfterBoot is
     * posted rather than called, so it runs after the current main-thread message.
     */
    void finishBoot() {
        if (!isRunning()) {
            initSystemUi();

            // dispatch intent
            boolean need = checkRecover();
            // The value returned by checkRecover is passed as recover, and dispatch still switches
            // only on bootState.startLevel.
            dispatchByStartLevel(bootState.intent, need);

            // Only on first boot is the "new version" setting cleared, after dispatch and before
            // the window-shown event.
            if (bootState.firstBoot) {
                PublicSettingManager2.getInstance().setBoolean("key_is_new_version", false);
            }

            bootEvent.onBrowserWindowShow();

            // do post boot task
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    doAfterBoot();
                }
            });
        }
    }

    /**
     * Marks the browser running (stage 1) and persists boot flags and settings. It then moves the
     * current activity to back, initialises the splash manager, replays any intent parked during
     * boot, and calls onBootCompleted on boot callbacks. Re-entry is ignored once the stage is 1.
     */
    void doAfterBoot() {
        if (bootStage != 1) { // booted
            LogUtils.startTiming("doAfterBoot");
            bootStage = 1;

            LogUtils.d("BrowserStateManager", "doAfterBoot... 0");

            PublicSettingManager2 settings = PublicSettingManager2.getInstance();

            AppBroadcastReceiver.getInstance().register(ContextHolder.getAppContext());

            if (bootState.firstBoot) {
                settings.setLong("key_first_boot_time", System.currentTimeMillis());
                settings.setBoolean("key_has_report_launcher_pkg_name", false);
                settings.setString("key_report_launcher_pkg_name", "");

                // Splash id 0 means large screen and 1 otherwise. It is written only when it
                // differs from the stored value, so a missing value (default -1) is always written
                // on first boot.
                int splashId = BrowserStateManager.getInstance().bootState.largeScreen ? 0 : 1;
                if (splashId != BaseSettings.getInstance().getInt("splash", -1)) {
                    BaseSettings.getInstance().setInt("splash", splashId);
                }
            }

            LogUtils.d("BrowserStateManager", "doAfterBoot... 1");

            // Both flag stores are saved before BaseSettings is saved and told boot has finished.
            BootFlags.saveFlags();
            BootFlagManager.saveFlags();

            BaseSettings.getInstance().save();
            BaseSettings.getInstance().onBootFinished();

            ActivityHandler.getInstance().moveActivityToBack(ActivityHandler.getInstance().getCurrentActivity());

            LogUtils.d("BrowserStateManager", "doAfterBoot... 2");

            SplashManager.getInstance().init();

            // pending task...
            if (bootState.pendingIntent != null) {
                // The pending intent is cleared before dispatch, and the start level is recomputed
                // from it, so dispatch works on that intent's type rather than the boot intent's.
                Intent intent = bootState.pendingIntent;
                bootState.pendingIntent = null;

                setStartLevel(BootIntentHelper.getIntentType(intent));
                dispatchIntent(intent);
            }

            LogUtils.d("BrowserStateManager", "doAfterBoot... 3");

            // Runs last, after the stage is 1. Boot callbacks that query isRunning therefore
            // already see the browser as running.
            notifyBootCallbacks();

            LogUtils.printCostTime("BrowserStateManager", "doAfterBoot", "doAfterBoot");
        }
    }

    /**
     * Restores the previous session with mode 1 and records action H128 when recovery is needed.
     * Otherwise saved recovery data is discarded. The clipboard is checked on TaskRunner only when
     * no recovery is in progress.
     */
    public boolean checkRecover() {
        boolean need = RecoverManager.getInstance().needRecover();
        if (need) {
            RecoverManager.getInstance().doRecover((byte) 1);
            StatManager.getInstance().statAction("H128");
        } else {
            RecoverManager.getInstance().discardRecover();
        }

        if (!RecoverManager.getInstance().isRecovering()) {
            Runnable clip = new Runnable() {

                @Override
                public void run() {
                    IClipboardManager service = QBContext.getInstance().getService(IClipboardManager.class);
                    if (service != null) {
                        service.checkClipboard();
                    }
                }
            };
            TaskRunner.getInstance().execute(clip);
        }

        return need;
    }

    /**
     * Applies the saved full-screen setting through flag 16 on the current activity's window, then
     * syncs rotation with the user's setting. The rotation service is called even when no activity
     * is current, in which case it receives null.
     */
    private void initSystemUi() {
        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            FullScreenManager fullScreenMgr = FullScreenManager.getInstance();
            Window win = activity.getWindow();
            if (BaseSettings.getInstance().isFullScreen()) {
                fullScreenMgr.request(win, 16);
            } else {
                fullScreenMgr.cancel(win, 16);
            }

        }

        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.syncUserSetting(activity);
        }
    }

    /**
     * New-intent and pending-intent dispatch always passes false for recover.
     */
    void dispatchIntent(Intent intent) {
        dispatchByStartLevel(intent, false);
    }

    /**
     * Acts on bootState.startLevel, not on anything read from the intent, so callers must set the
     * level first. Levels without a case, such as the initial 9 or the 14 set for default-browser
     * intents, do nothing.
     */
    void dispatchByStartLevel(Intent intent, boolean recover) {
        LogUtils.d("BrowserStateManager", "startBrowser, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));
        LogUtils.d("BrowserStateManager", "startBrowser, level:  " + bootState.startLevel);
        switch (bootState.startLevel) {
            case 0: {
                LogUtils.d("BrowserStateManager", "StartLevel.NORMAL");
                // 解析CallerChannel/CallerPos,上报激活统计
                if (intent != null) {
                    // The activation stat is reported only when both the caller channel ID and the
                    // position ID are non-empty. In every other branch, the call source is reset
                    // to 0.
                    String ChannelID = QBContext.getInstance().getService(IInternalDispatchServer.class).getCallerChannelID(intent);
                    String PosID = QBContext.getInstance().getService(IInternalDispatchServer.class).getCallerPosID(intent);
                    if (!TextUtils.isEmpty(ChannelID) && !TextUtils.isEmpty(PosID)) {
                        try {
                            // The position must parse as an int. For example, "12" is reported as
                            // 12, while "abc" throws and falls into the catch, which resets the
                            // call source to 0.
                            int Pos = Integer.parseInt(PosID);
                            // Stat login defaults to true when the intent has no
                            // MTT_NEED_STAT_LOGIN extra.
                            boolean needStatLogin = intent.getBooleanExtra("MTT_NEED_STAT_LOGIN", true);
                            QBContext.getInstance().getService(IWUPBusiness.class).setNeedStatLogin(needStatLogin);
                            StatManager.getInstance().statCaller(ChannelID, Pos, "qb");

                        } catch (Exception e) {
                            e.printStackTrace();
                            QBContext.getInstance().getService(IWUPBusiness.class).setCallFrom((byte) 0);
                        }
                    } else {
                        QBContext.getInstance().getService(IWUPBusiness.class).setCallFrom((byte) 0);
                    }
                } else {
                    QBContext.getInstance().getService(IWUPBusiness.class).setCallFrom((byte) 0);
                }

                break;
            }
            case 1: {

                LogUtils.d("BrowserStateManager", "StartLevel.DOWNLOAD_ONCREATE");

                // If the download service is not yet initialised, it is initialised and given the
                // intent as a third-party request whether or not a method extra is present.
                if (QBContext.getInstance().getService(IBussinessDownloadService.class).hasInitCompleted()) {
                    LogUtils.d("BrowserStateManager", "StartLevel.DOWNLOAD_ONCREATE... 1");
                    // A non-empty "method" extra marks a third-party download request. Without it,
                    // the download page is opened in a new window after resetting the app window
                    // controller.
                    if (!TextUtils.isEmpty(intent.getStringExtra("method"))) {
                        LogUtils.d("BrowserStateManager", "StartLevel.DOWNLOAD_ONCREATE... 1.1");

                        QBContext.getInstance().getService(IBussinessDownloadService.class).hande3RdDownloadRequest(intent);

                    } else {
                        LogUtils.d("BrowserStateManager", "StartLevel.DOWNLOAD_ONCREATE... 1.2");
                        AppWindowController.getInstance().reset();
                        Bundle bundle = null;
                        WindowRequest request = new WindowRequest("function/download")
                                .setWindowFlags(2)
                                .setExtras(bundle).setNewWindow(true);

                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);

                    }
                } else {
                    LogUtils.d("BrowserStateManager", "StartLevel.DOWNLOAD_ONCREATE... 2");
                    QBContext.getInstance().getService(IBussinessDownloadService.class).init();
                    QBContext.getInstance().getService(IBussinessDownloadService.class).hande3RdDownloadRequest(intent);
                }

                break;
            }
            // 启动视频下载
            case 2: {
                LogUtils.d("BrowserStateManager", "StartLevel.VIDEO_DOWNLOAD_ONCREATE");
                // Nothing happens unless the download service has finished initialising and a
                // video service is registered. An unavailable video download shows a short toast
                // instead of opening the page.
                if (QBContext.getInstance().getService(IBussinessDownloadService.class).hasInitCompleted()) {
                    IVideoService videoservice = QBContext.getInstance().getService(IVideoService.class);
                    if (videoservice != null) {
                        if (videoservice.isVideoDownloadAvailable()) {
                            Bundle bundle = new Bundle();
                            bundle.putByte("PAGE_TYPE", (byte) 2);
                            WindowRequest request = new WindowRequest("function/videodownload")
                                    .setWindowFlags(2)
                                    .setExtras(bundle).setNewWindow(true);

                            QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                        } else {
                            MttToaster.show(R.string.videoDownloadUnavailable, Toast.LENGTH_SHORT);
                        }
                    }
                }
                break;
            }
            case 3: {
                LogUtils.d("BrowserStateManager", "StartLevel.QQSERVICE");
                // Call type 6 when the launch was flagged as from outside, otherwise 1. The flag
                // is cleared right after, so only one dispatch sees it.
                int callType = (startFromOutside) ? 6 : 1;
                QBContext.getInstance().getService(IHostService.class).processIntent(ActivityHandler.getInstance().getCurrentActivity(),
                        intent, callType);
                setStartFlag(false);
                break;
            }
            case 4: {
                LogUtils.d("BrowserStateManager", "StartLevel.TRD_PARTY");
                if (intent != null) {
                    String url = QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent);
                    // A launcher home URL is rewritten to the home URI, and the level is reset to
                    // 0. An internal_back extra also resets the level. Either way, the intent is
                    // still processed below with the current call type.
                    boolean isHomeIntent = BootIntentHelper.isLauncherHomeUrl(url);
                    if (isHomeIntent) {
                        intent.setData(Uri.parse("xf://home"));
                        setStartLevel(0);
                    }
                    if (intent.getBooleanExtra("internal_back", false)) {
                        setStartLevel(0);
                    }
                    // From outside, the call type is fixed at 6. Otherwise it is the function type
                    // read from the intent.
                    int callType = (startFromOutside) ? 6
                            : QBContext.getInstance().getService(IInternalDispatchServer.class).getCallFunctionType(intent);
                    QBContext.getInstance().getService(IHostService.class).processIntent(ActivityHandler.getInstance().getCurrentActivity(),
                            intent, callType);
                    // The active web view is fetched only for its side effects, and any exception
                    // from it is printed and ignored.
                    try {
                        BrowserWindowManager.getActiveWebView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setStartFlag(false);
                }
                break;
            }
            // 设备已经退出
            case 13: {
                // Shows the device-logout dialog with argument -1 when the share service is
                // present.
                IShare manager = QBContext.getInstance().getService(IShare.class);
                if (manager != null) {
                    manager.deviceLogoutDialog(-1);
                }
                break;
            }

            // 如果有文件，direct打开文件
            case 16: {
                // Both factories must be present; otherwise the intent is dropped. The intent's
                // URL is used as the file path, wrapped as a directly opened type-3 page
                // parameter, and packed in a one-element list. The list is then opened in a new
                // file window tagged with source 13.
                IFilePageParamFactory factory = QBContext.getInstance().getService(IFilePageParamFactory.class);
                IFileManagerOpenParamFactory paramfactory = QBContext.getInstance().getService(IFileManagerOpenParamFactory.class);
                if (paramfactory != null && factory != null) {
                    Bundle param = new Bundle();
                    param.putString("key:filepath", QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent));
                    param.putBoolean("key:animation", true);
                    FilePageParam filepageparam = factory.createFilePageParam(3, param);
                    filepageparam.directOpen = true;
                    ArrayList<FilePageParam> openfileParams = new ArrayList<FilePageParam>(1);
                    openfileParams.add(filepageparam);

                    Bundle openparamBundle = paramfactory.createOpenParams(openfileParams, true, 0, -1);
                    openparamBundle.putInt("filefromwhere", 13);
                    WindowRequest request = new WindowRequest("function/file")
                            .setWindowFlags(2)
                            .setExtras(openparamBundle).setNewWindow(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                }
                break;
            }

            case 17: {
                // A sniffer_bind_code bundle is routed to the share-page handler. Without it, the
                // whole intent goes to the fast-spread handler. Nothing happens if the share
                // service is absent.
                Bundle bundle = intent.getBundleExtra("sniffer_bind_code");
                IShare manager = QBContext.getInstance().getService(IShare.class);
                if (manager != null) {
                    if (bundle != null) {
                        manager.handleSharePageNotify(bundle);
                    }
                    else {
                        manager.handlerFastSpreadExtraIntent(intent);
                    }

                }
                break;
            }
        }
    }

    /**
     * All start-level writes go through here, so each change is logged with its new value.
     */
    private void setStartLevel(int level) {
        LogUtils.d("BrowserStateManager", "setStartLevel: " + level);
        bootState.startLevel = level;
    }

    public int getStartLevel() {
        return bootState.startLevel;
    }

    // reset startlevel
    public void resetStartLevel() {
        // Resets to level 0, the normal-launch case in dispatchByStartLevel.
        setStartLevel(0);
    }

    // ///////////////////////////////// Shut down ////////////////

    public boolean isShuttingDown() {
        // Stage 2 is also what makes isBootInProgress false.
        return bootStage == 2;
    }

    /**
     * Moves to stage 2 first, so repeated calls do nothing. It then sends the task to the back,
     * asks ActivityHandler to finish the app, and posts doShutDown, which runs after the current
     * main-thread message despite the zero delay. Errors from moveTaskToBack are printed and
     * ignored.
     */
    public void shutDown() {
        if (!isShuttingDown()) {
            LogUtils.d("BrowserStateManager", "shutDown...");

            bootStage = 2;

            Activity activity = ActivityHandler.getInstance().getCurrentActivity();
            if (activity != null) {
                try {
                    activity.moveTaskToBack(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ActivityHandler.getInstance().finishApp();

            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    doShutDown();
                }
            }, 0);

        }
    }

    /**
     * Saves recovery state on exit before bootEvent.onStop, then finishes the current activity.
     * checkDestroy schedules a fallback destroy before AppExitManager.checkExit runs. A shutType
     * of 1 also resets AppExitManager.state to 0.
     */
    void doShutDown() {
        LogUtils.d("BrowserStateManager", "doShutDown..");
        if (AppExitManager.shutType == 1)
            AppExitManager.state = 0;

        LogUtils.d("BrowserStateManager", "RecoverManager.getInstance().onExitApp..");
        RecoverManager.getInstance().onExitApp();

        LogUtils.d("BrowserStateManager", "mBootEvent.beforeShutDown..");
        bootEvent.onStop();

        Activity activity = ActivityHandler.getInstance().getCurrentActivity();
        if (activity != null) {
            LogUtils.d("BrowserStateManager", "finish MainActivity...");
            activity.finish();
        }

        checkDestroy();
        AppExitManager.checkExit();

        LogUtils.d("BrowserStateManager", "ShutingState excute end");
    }

    /**
     * Runs its body at most once, guarded by the FLAG_SAVE_STATE business mark. It sets exit state
     * 1 and, unless shutType is already 1, shutType 2. It then notifies the splash manager, marks
     * the business done, and finally calls bootEvent.onStart.
     */
    public void onMainActivityDestroy(Activity activity) {
        LogUtils.d("BrowserStateManager", "onMainActivityDestroy...");
        if (AppExitManager.isBusinessHandled(ShutBusinessController.FLAG_SAVE_STATE)) {
            LogUtils.d("BrowserStateManager", ">>> onMainActivityDestroy cancel!!!");
            return;
        }

        LogUtils.d("BrowserStateManager", "do onMainActivityDestroy...");

        AppExitManager.markBusinessStarted(ShutBusinessController.FLAG_SAVE_STATE);

        AppExitManager.state = 1;
        if (AppExitManager.shutType != 1) {
            AppExitManager.shutType = 2;
        }

        SplashManager.getInstance().onActivityDestroy();

        AppExitManager.markBusinessDone(ShutBusinessController.FLAG_SAVE_STATE);

        bootEvent.onStart();
    }

    /**
     * If an activity is still current 2000 ms after shutdown, the destroy handling is run for it.
     * The FLAG_SAVE_STATE guard in onMainActivityDestroy stops that work from repeating if it
     * already ran.
     */
    void checkDestroy() {
        LogUtils.d("BrowserStateManager", "checkDestory...");
        mainHandler.postDelayed(new Runnable() {
            public void run() {
                LogUtils.d("BrowserStateManager", "*** Exit application. Force Close");
                QbActivityBase base = ActivityHandler.getInstance().getCurrentActivity();
                if (base != null) {
                    onMainActivityDestroy(base);
                }
            }
        }, 2000);
    }

    /**
     * Only the first splash activity stores its intent and runs initStatus, so later splash
     * activities do not change boot state. Any throwable from the cooperate manager or the beacon
     * setup is printed and swallowed.
     */
    public void onSplashActivityCreate(Activity activity) {
        Intent intent = activity.getIntent();
        LogUtils.d("BrowserStateManager", "onSplashActivityCreate, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));

        if (!activityInitialized) {
            activityInitialized = true;

            bootState.intent = intent;
            initStatus();

            try {
                QBContext.getInstance().getService(ICooperateService.class).getCooperateManager().start();

                // Only for a non-first boot on a large screen with page-frame recovery (option 1)
                // is the beacon pending flag set between the timing markers.
                if (!bootState.firstBoot && bootState.largeScreen && bootState.hasPageFrame
                        && bootState.pageFrameOption == 1) {
                    BootLogger.reportBootStart("React.prepareEnvoirment");
                    BeaconUploader.getInstance().setPendingFlag(true);
                    BootLogger.reportBootEnd("React.prepareEnvoirment");
                    BootLogger.reportBootStart("React.prepare");
                    BootLogger.reportBootEnd("React.prepare");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onCreatePrepare runs first because its signature check may finish the activity and exit. The
     * activity and intent then replace whatever the splash activity stored. Finally, a
     * BrowserFragment backed by the business implementation is created and stored on the activity
     * for attachBrowserFragment.
     */
    public void onMainActivityCreate(QbActivityBase activity) {
        Intent intent = activity.getIntent();
        LogUtils.d("BrowserStateManager", "onMainActivityCreate, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));
        onCreatePrepare(activity);

        bootState.activity = activity;
        bootState.intent = intent;
        // fromMainActivity takes the result of enableGpuWindow for this activity.
        bootState.fromMainActivity = BootIntentHelper.enableGpuWindow(activity);

        BrowserFragment browserFragment = new BrowserFragment();
        com.tencent.mtt.businesscenter.window.BrowserFragmentImp businessBrowserFragment = new com.tencent.mtt.businesscenter.window.BrowserFragmentImp();
        browserFragment.setBusinessFragment(businessBrowserFragment);
        browserFragment.setIntent(activity.getIntent());
        activity.setBrowserFragment(browserFragment);
    }

    /**
     * The first resume initialises state and starts boot. Later resumes while running notify
     * bootEvent through a posted task, and resumes during boot or shutdown only reach the splash
     * manager.
     */
    public void onMainActivityResume(Activity activity) {
        Intent intent = activity.getIntent();
        LogUtils.d("BrowserStateManager", "onMainActivityResume, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));

        if (!isStarted()) {
            initStatus();
            startBoot();
        } else if (isRunning()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    bootEvent.onActivityResumed(activity);
                }
            });
        }

        SplashManager.getInstance().onActivityResume();
    }

    /**
     * While running, the pause is forwarded to bootEvent.onActivityCreated. In every stage, the
     * splash manager is told about the pause.
     */
    public void onMainActivityPause(Activity activity) {
        Intent intent = activity.getIntent();
        LogUtils.d("BrowserStateManager", "onMainActivityPause, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));

        if (isRunning()) {
            bootEvent.onActivityCreated(activity);
        }
        SplashManager.getInstance().onActivityPause();
    }

    /**
     * Every stop tells the splash manager the app went to the background, regardless of boot
     * stage.
     */
    public void onMainActivityStop(Activity activity) {
        Intent intent = activity.getIntent();
        LogUtils.d("BrowserStateManager", "onMainActivityStop, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));
        SplashManager.getInstance().onActivityBackground(true);
    }

    /**
     * While running, gaining focus invalidates the browser window if one exists, and bootEvent
     * receives every focus change. Splash visibility follows focus in every stage.
     */
    public void onWindowFocus(boolean hasFocus) {
        if (isRunning()) {
            if (hasFocus && ActivityHandler.getInstance().getCurrentActivity() != null) {
                BrowserWindowManager windowManager = BrowserWindowManager.getInstance();
                if (null != windowManager.getBrowserWindow()) {
                    windowManager.getBrowserWindow().invalidate();
                }
            }
            bootEvent.onMainWindowFocus(hasFocus);
        }
        SplashManager.getInstance().setSplashViewVisible(hasFocus);
    }

    /**
     * Null intents are ignored. Before boot, a non-launcher intent with a URL or search replaces
     * the boot intent and cancels recovery. During boot or shutdown, the intent waits in
     * pendingIntent, and only the latest is kept. While running, it is routed by URL type or Wi-Fi
     * request, or queued for startByNewIntent.
     */
    public void onMainActivityNewIntent(Intent intentt) {
        final Intent intent = intentt;
        if (intent == null) {
            LogUtils.d("BrowserStateManager", "onMainActivityNewIntent, intent: NULL");
            return;
        } else {
            LogUtils.d("BrowserStateManager", "onMainActivityNewIntent, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));
            boolean hasValidData = BootIntentHelper.hasExternalUrlOrSearch(intent);
            // Any intent carrying a URL or search cancels a pending splash, even a
            // launcher-flagged one.
            if (!isStarted()) { // not start yet!
                if (hasValidData) {
                    SplashManager.getInstance().cancelSplash();
                }

                boolean isLauncherFlag = BootIntentHelper.isLauncherFlagged(intent);
                if (!isLauncherFlag && hasValidData) { // not homeintent && has valid url / search
                    RecoverManager.getInstance().cancelRecover(); // cancel recover
                    bootState.intent = intent;
                }
            } else if (!isRunning()) {
                // A splash that is already showing is restarted only when the new intent carries a
                // URL or search.
                if (hasValidData && isSplashShowing()) {
                    SplashManager.getInstance().restartSplashView();
                }
                LogUtils.d("BrowserStateManager", "onMainActivityNewIntent... is not running!!!! cancel!!!");
                bootState.pendingIntent = intent;
            } else {
                if (mainState != 0) {
                }

                String url = QBContext.getInstance().getService(IInternalDispatchServer.class).getUrlFrom(intent);

                // URLs that name a function activity are processed with call type 2 and skip
                // startByNewIntent.
                if (QBContext.getInstance().getService(IInternalDispatchServer.class).isFunctionActivity(url)) {
                    QBContext.getInstance().getService(IHostService.class).processIntent(ActivityHandler.getInstance().getCurrentActivity(), intent,
                            2);
                } else if (IntentProcessor.isWifiRequest(intent)) {
                    // A Wi-Fi request shows splash type 10 with the wifi_url extra as its path, or
                    // an empty path when the extra is missing.
                    String path = intent.hasExtra("wifi_url") ? intent.getStringExtra("wifi_url") : "";
                    SplashManager.getInstance().showSplashWithPath(ActivityHandler.getInstance().getCurrentActivity(),
                            (byte) 10, path);
                } else {
                    if (ActivityHandler.getInstance().getCurrentActivity() != null) {
                        // Intents arriving while the app is in the foreground get
                        // internal_back=true unless they already carry it, and floating views are
                        // hidden and dismissed.
                        if (ActivityHandler.getInstance().getAppState() == ActivityHandler.AppState.foreground) {
                            if (!intent.hasExtra("internal_back")) {
                                intent.putExtra("internal_back", true);
                            }
                        }

                        if (ActivityHandler.getInstance().getAppState() == ActivityHandler.AppState.foreground) {
                            FloatViewManager.getInstance().hideFloatViews();
                            FloatViewManager.getInstance().dismissFloatViews();
                        }
                        QBContext.getInstance().getService(IHostService.class).initCallStatus(intent, true);
                    }

                    // pendingIntent holds the intent until the posted startByNewIntent finishes.
                    // bootEvent is notified before that posted dispatch runs.
                    bootState.pendingIntent = intent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startByNewIntent(intent);
                            bootState.pendingIntent = null;
                        }
                    });
                    bootEvent.onMainActivityNewIntent(intent);
                }
            }
        }
    }

    /**
     * An intent with a URL is first checked for default-browser settings, which sets level 14 and
     * stops. A REFRESH action, matched case-insensitively, sends engine messages 55 and 7 and
     * stops. Otherwise the level is taken from the intent type, a NETPACKETCAPTURE action (matched
     * exactly) starts capture, and the intent is dispatched.
     */
    void startByNewIntent(Intent intent) {
        LogUtils.d("BrowserStateManager", "startbyNewIntent, intent: " + intent + ", extras: " + (intent.getExtras() != null ? intent.getExtras().toString() : "NULL"));
        boolean hasUrl = BootIntentHelper.hasExternalUrlOrSearch(intent);
        if (hasUrl) {
            if (handleDefaultBrowserIntent(intent)) {
                setStartLevel(14);
                return;
            } else if ("com.tencent.QQBrowser.action.REFRESH".equalsIgnoreCase(intent.getAction())) {
                QBContext.getInstance().getService(IFrameworkDelegate.class).getAppEngineHandler().sendEmptyMessage(55);
                QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(7, 0, 0, null, 0);
                return;
            }
        }

        setStartLevel(BootIntentHelper.getIntentType(intent));
        // 网络抓包
        if ("com.tencent.QQBrowser.action.NETPACKETCAPTURE".equals(intent.getAction())) {
            LogUtils.d("BrowserStateManager", "ACTION_NETPACKETCAPTURE");
            BrowserFeatureHolder.getInstance().startNetPacketCapture();
        }

        // dispatch by start level
        dispatchIntent(intent);
    }

    /**
     * Runs the signature check before anything else. It then initialises screen metrics, preloads
     * five native libraries on two specific device models, and stores the bar height rounded from
     * the dimension resource. For example, 48.6 px becomes 49.
     */
    void onCreatePrepare(Activity activity) {
        LogUtils.d("BrowserStateManager", "onCreatePrepare:" + activity.getIntent());

        redirectOnInvalidSign(activity);
        ScreenUtils.init(activity);
        if (Build.MODEL.equalsIgnoreCase("LT18i") || Build.MODEL.equalsIgnoreCase("MT15i") ) {
            LogUtils.d("performance test", "MainActivity.onCreatePrepare load so for LT18i...");
            loadNativeLibrary(activity, "QrcodeDecoder");
            loadNativeLibrary(activity, "lbs");
            loadNativeLibrary(activity, "Bugly-rqd");
            loadNativeLibrary(activity, "webp");
            loadNativeLibrary(activity, "mttcpuinfo");
        }

        int height = Math.round(activity.getResources().getDimension(R.dimen.barHeight));
        ScreenUtils.setBarHeight(height);
    }

    /**
     * Any Throwable from the loader, including link errors, is logged with the library name and
     * ignored, so a missing library never stops activity creation.
     */
    public static void loadNativeLibrary(Context context, String libName) {
        try {
            LibraryLoader.loadLibrary(context, libName);
        } catch (Throwable t) {
            Log.e("libraryload", "loadLibraryIgnoreError libName = " + libName);
        }
    }

    /**
     * Pending boot tasks are run only once the browser is running; earlier calls do nothing.
     */
    public void notifyBootEvent() {
        if (isRunning()) {
            bootEvent.doPendingTask();
        }
    }

    public void setPendingHomeActive(boolean pending) {
        this.pendingHomeActive = pending;
    }

    public boolean isPendingHomeActive() {
        return this.pendingHomeActive;
    }

    // /////////////////////// 处理intent中需要设置默认浏览器的参数 /////////////////////////// //
    boolean handleDefaultBrowserIntent(Intent intent) {
        // With set_default_browser=true, it clears the restore flag, requests rotation (5, 2),
        // cancels full-screen flag 128, and shows one of three toasts depending on the
        // default-browser state. It then returns true. Otherwise, a pending restore performs the
        // same rotation and full-screen steps and returns false.
        if (intent == null) {
            return false;
        }

        if (intent.getBooleanExtra("set_default_browser", false)) {
            DefaultBrowserManager.needRestore = false;
            IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
            if (null != service) {
                service.requestRotate(null,
                        5, 2);
            }
            FullScreenManager.getInstance().cancel(null,
                    128);

            if (BrowserFeatureHolder.getInstance().isDefaultBrowserSet()) {
                MttToaster.show(R.string.defaultBrowserIsSet, Toast.LENGTH_SHORT);
            } else if (!BrowserFeatureHolder.getInstance().canSetDefaultBrowser()) {
                MttToaster.show(R.string.defaultBrowserCannotSet, Toast.LENGTH_SHORT);
            } else {
                MttToaster.show(R.string.defaultBrowserCanSet, Toast.LENGTH_SHORT);
            }
            return true;
        } else {
            if (DefaultBrowserManager.needRestore) {
                DefaultBrowserManager.needRestore = false;
                IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
                if (null != service) {
                    service.requestRotate(null,
                            5, 2);
                }
                FullScreenManager.getInstance().cancel(null,
                        128);
            }
        }

        return false;
    }

    // ///// Business interface /////////////
    public void addBootListener(IBootService.MainStateListener l) {
        // Null listeners are ignored, and the set keeps a listener only once however often it is
        // added.
        if (l != null) {
            synchronized (bootListeners) {
                bootListeners.add(l);
            }
        }
    }

    public void removeBootListener(IBootService.MainStateListener l) {
        synchronized (bootListeners) {
            bootListeners.remove(l);
        }
    }

    /**
     * Replays events already passed. If running, onBootCompleted fires now; if post-boot is done,
     * onPostBoot fires now. Each delivered event adds one to state. With fewer than two, the
     * listener is queued once. For example, a listener added while running but before the flush is
     * called once now and queued for the flush.
     */
    public void addBootCallback(IBootService.BootStateListener l) {
        if (l != null) {
            int state = 0;
            if (isRunning()) {
                l.onBootCompleted(bootState.intent, bootState.firstBoot);
                state = 1;
            }

            if (postBootDone) {
                l.onPostBoot(bootState.intent, bootState.firstBoot);
                state++;
            }

            if (state < 2) {
                synchronized (listenerLock) {
                    if (pendingCallbacks == null) {
                        pendingCallbacks = new ArrayList<IBootService.BootStateListener>();
                    }
                    if (!pendingCallbacks.contains(l)) {
                        pendingCallbacks.add(l);
                    }

                }
            }
        }
    }

    /**
     * Calls onBootCompleted on queued listeners but keeps the queue, because they still await
     * onPostBoot from flushBootCallbacks.
     */
    void notifyBootCallbacks() {
        // bootEvent is told first, then every queued listener, while listenerLock is held. The
        // queue is kept so flushBootCallbacks can deliver onPostBoot to the same listeners.
        bootEvent.onBootComplete(bootState.firstBoot);

        synchronized (listenerLock) {
            if (pendingCallbacks != null) {
                for (int i = 0; i < pendingCallbacks.size(); i++) {
                    pendingCallbacks.get(i).onBootCompleted(bootState.intent,
                            bootState.firstBoot);
                }
            }
        }
    }

    /**
     * Delivers onPostBoot once to every queued listener while holding listenerLock, then drops the
     * queue. Later addBootCallback calls then replay both events directly.
     */
    void flushBootCallbacks() {
        if (!postBootDone) {
            postBootDone = true;

            synchronized (listenerLock) {
                if (pendingCallbacks != null) {
                    for (int i = 0; i < pendingCallbacks.size(); i++) {
                        pendingCallbacks.get(i).onPostBoot(bootState.intent,
                                bootState.firstBoot);
                    }
                    pendingCallbacks.clear();
                    pendingCallbacks = null;
                }
            }
        }
    }

    /**
     * Guarded by its own monitor. setMainState copies it to an array before notifying, so
     * listeners may add or remove themselves during the callback.
     */
    final HashSet<IBootService.MainStateListener> bootListeners = new HashSet<IBootService.MainStateListener>();

    /**
     * Becomes true at the first switch to state 1. It gates the state-0 background notice and the
     * one-time delayed statistics upload.
     */
    private boolean wupStatEnabled = false;

    /**
     * Acts only when the state actually changes, and only if an activity is current. State 0 sends
     * onBackground(3), but only after an earlier state 1. State 1 sends onForeground(3), and the
     * first time stats are enabled it schedules an upload 5000 ms later and starts Beacon
     * statistics. Listeners are then told the new state.
     */
    public void setMainState(int state) {
        LogUtils.d("BrowserStateManager", "setMainState: " + state);

        if (mainState != state) { // state changed!
            mainState = state;
            ActivityHandler.getInstance().getRecordActivity();
            LogUtils.d("BrowserStateManager", "setMainState: " + state);
            if (ActivityHandler.getInstance().getCurrentActivity() != null) {
                if (mainState == 0) {
                    if (wupStatEnabled) {
                        QBContext.getInstance().getService(IWUPBusiness.class).onBackground(3);
                    }
                } else if (mainState == 1) {
                    if (QBContext.getInstance().getService(IWUPBusiness.class).isStatEnabled() && !wupStatEnabled) {
                        TaskRunner.getInstance().executeDelayed(new Runnable() {

                            @Override
                            public void run() {
                                IStatisticsModuleService service = QBContext.getInstance().getService(IStatisticsModuleService.class);
                                if (service != null) {
                                    service.upload(false, true);
                                }

                            }
                        }, 5000L);
                        BeaconStatManager.getInstance().start();
                    }

                    wupStatEnabled = true;
                    QBContext.getInstance().getService(IWUPBusiness.class).onForeground(3);

                }

                if (mainState == 0) {
                }

                if (mainState == 1) {
                }

                // A snapshot taken under the lock lets listeners run without holding
                // bootListeners.
                IBootService.MainStateListener[] listeners;
                synchronized (bootListeners) {
                    listeners = bootListeners
                            .toArray(new IBootService.MainStateListener[bootListeners
                                    .size()]);
                }
                for (IBootService.MainStateListener listener : listeners) {
                    listener.onMainStateChanged(mainState);
                }
            }
        }
    }

    /**
     * Returns -1 until setMainState has been called with a different value.
     */
    public int getMainStateValue() {
        return mainState;
    }

    /**
     * Does nothing when the signature is valid. Otherwise it builds a redirect URL from the
     * channel, the lower-cased device model, the SDK version, the LC value and the MD5 of the
     * signature text. It opens the URL in the system browser component, then finishes the activity
     * and exits. If that throws, it retries with a plain VIEW intent.
     */
    public static void redirectOnInvalidSign(Activity activity) {
        LogUtils.d("performance test", "doSignCheckAndFileDownload start");
        StringBuffer sb = new StringBuffer();
        if (!isSignatureValid(sb)) {
            String url = "http://redirect.example/mh?from=juggled";
            try {
                String signstr = sb.toString();
                String channel = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID);
                // The key hash stays empty when no signature text was collected.
                String keymd5 = !TextUtils.isEmpty(signstr) ? (Md5Utils.getMD5(signstr)) : "";
                url += "&version=1.2&buildid=1000&channel=" + channel + "&devicename=" + Build.MODEL.trim().toLowerCase()
                        + "&sdkversion=" + ScreenUtils.getSdkVersion() + "&lc=" + QBContext.getInstance().getService(IConfigService.class).getLC()
                        + "&keymd5=" + keymd5 + "&imei=";
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                String action;
                if (uri != null && (action = "android.intent.action.VIEW") != null && !TextUtils.isEmpty(action)) {
                    intent.setAction(action);
                    intent.setData(uri);
                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                    activity.startActivity(intent);
                    activity.finish();
                    LogUtils.d("performance test", "MainActivity oncreate 2");
                    ActivityUtils.exitApp();
                }
            } catch (Exception e1) {
                LogUtils.d("performance test", "MainActivity oncreate 2");
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    String action;
                    if (uri != null && (action = "android.intent.action.VIEW") != null && !TextUtils.isEmpty(action)) {
                        intent.setAction(action);
                        intent.setData(uri);
                        activity.startActivity(intent);
                        activity.finish();
                        ActivityUtils.exitApp();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                e1.printStackTrace();
            }
        }
        LogUtils.d("performance test", "doSignCheckAndFileDownload end");
    }

    /**
     * Appends the first package signature's text to sb and compares it case-insensitively with the
     * expected value. The result is false only when that signature is read and differs. If the
     * context, package info or signatures are missing, or reading throws, it stays true.
     */
    private static boolean isSignatureValid(StringBuffer sb) {
        boolean validSign = true;

        try {
            Context context = ContextHolder.getAppContext();
            if (context != null) {
                PackageInfo packageinfo = PackageUtils2.getPackageInfo(context.getPackageName(), context, PackageManager.GET_SIGNATURES);
                if (packageinfo != null && packageinfo.signatures != null && packageinfo.signatures.length > 0) {
                    String signStr = packageinfo.signatures[0].toCharsString();
                    if (sb != null) {
                        sb.append(signStr);
                    }
                    LogUtils.d("BrowserStateManager", "[checkSignatureValid] signStr:");
                    validSign = (signStr != null && signStr.equalsIgnoreCase(getExpectedSignature()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return validSign;
    }

    /**
     * The constant text that isSignatureValid compares against the package's first signature.
     */
    private static String getExpectedSignature() {
        String sig = "3082023f308201a8a00302010202044c46914a300d06092a864886f70d01010505003064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f301e170d3130303732313036313835305a170d3430303731333036313835305a3064310b30090603550406130238363110300e060355040813074265696a696e673110300e060355040713074265696a696e673110300e060355040a130754656e63656e74310c300a060355040b13035753443111300f0603550403130873616d75656c6d6f30819f300d06092a864886f70d010101050003818d0030818902818100c209077044bd0d63ea00ede5b839914cabcc912a87f0f8b390877e0f7a2583f0d5933443c40431c35a4433bc4c965800141961adc44c9625b1d321385221fd097e5bdc2f44a1840d643ab59dc070cf6c4b4b4d98bed5cbb8046e0a7078ae134da107cdf2bfc9b440fe5cb2f7549b44b73202cc6f7c2c55b8cfb0d333a021f01f0203010001300d06092a864886f70d010105050003818100b007db9922774ef4ccfee81ba514a8d57c410257e7a2eba64bfa17c9e690da08106d32f637ac41fbc9f205176c71bde238c872c3ee2f8313502bee44c80288ea4ef377a6f2cdfe4d3653c145c4acfedbfbadea23b559d41980cc3cdd35d79a68240693739aabf5c5ed26148756cf88264226de394c8a24ac35b712b120d4d23a";
        return sig;
    }

}
