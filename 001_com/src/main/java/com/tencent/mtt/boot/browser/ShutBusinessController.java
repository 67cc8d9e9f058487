/*
 * Runs the browser shutdown as seven bit-flagged stages that finish on different threads and at
 * different times, then exits once all of them are done. The startedFlags and doneFlags fields
 * hold each stage's state. Each stage method returns early if isHandled reports it started or
 * done; otherwise it marks itself started, does its work and reports through setBusinessDone.
 * shutDown is the entry point: it runs the priority stage inline, marks itself done, runs the UI
 * stage on the calling thread and hands the child stage to a "shut_down" thread. The upload and
 * exit bits are reported later from callbacks, and the call that completes all seven bits closes
 * the databases and calls AppExitManager.exitBrowser.
 */
package com.tencent.mtt.boot.browser;

import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.geolocation.GeolocationManager;
import com.tencent.mtt.base.res.TempModeState;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.stat.facade.IUserActionStatServer;
import com.tencent.mtt.base.stat.facade.StatUploadCallback;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.db.DbManager;
import com.tencent.mtt.browser.desktop.facade.IFrequentVisitDataManager;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.edit.core.state.EditSessionManager;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.file.FileShutdownHelper;
import com.tencent.mtt.browser.file.facade.IFileManagerinhost;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.hotword.facade.IHotwordService;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.debug.FlowMonitor;
import com.tencent.mtt.external.reader.facade.IReaderSdkService;
import com.tencent.mtt.logcontroller.facade.ILogService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.sharedpreferences.QBFileLock;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.BootFlagManager;

public class ShutBusinessController {
    public static String TAG = "ShutBusiness";
    /**
     * Each stage is one bit, so a set of stages is an OR of these values and is tested with masks.
     */
    public static int FLAG_SHUTDOWN = 1;
    public static int FLAG_PRIORITY = 2;
    public static int FLAG_UPLOAD_STAT = 4;
    public static int FLAG_SAVE_STATE = 8;
    public static int FLAG_UI_BUSINESS = 16;
    public static int FLAG_CHILD_BUSINESS = 32;
    public static int FLAG_EXIT_BUSINESS = 64;
    /**
     * FIRST_STAGE_MASK is 1|2|4|8 = 15, the stages started directly by shutDown and
     * doPriorityShutDown; ALL_STAGES_MASK is 1|2|4|8|16|32|64 = 127.
     */
    public static int FIRST_STAGE_MASK = FLAG_SHUTDOWN | FLAG_PRIORITY | FLAG_UPLOAD_STAT | FLAG_SAVE_STATE;
    public static int ALL_STAGES_MASK = FLAG_PRIORITY | FLAG_SHUTDOWN | FLAG_UPLOAD_STAT | FLAG_SAVE_STATE
            | FLAG_UI_BUSINESS | FLAG_CHILD_BUSINESS | FLAG_EXIT_BUSINESS;
    public static int NO_FLAGS = 0;
    /**
     * Holds the bits of stages in progress; setBusinessDone clears a stage's bit here when it sets
     * that bit in doneFlags.
     */
    int startedFlags = NO_FLAGS;
    /**
     * Holds the bits of finished stages; it only grows, and the exit fires when it covers
     * ALL_STAGES_MASK.
     */
    int doneFlags = NO_FLAGS;

    public ShutBusinessController() {
    }

    // 已开始或已完成都视为已处理
    public boolean isHandled(int flags) {
        // Example: with startedFlags 2 and doneFlags 1, isHandled(1) is true but isHandled(3) is
        // false, because neither set holds both bits.
        return isStarted(flags) || isDone(flags);
    }

    public synchronized void markStarted(int type) {
        startedFlags |= type;
    }

    public boolean isStarted(int flags) {
        // Every bit in flags must be set, so isStarted(0) is always true.
        return (startedFlags & flags) == flags;
    }

    public boolean isDone(int flags) {
        return (doneFlags & flags) == flags;
    }

    boolean allDone() {
        // Bits outside the mask are ignored; for example, doneFlags 63 is not all done until bit
        // 64 arrives.
        return (doneFlags & ALL_STAGES_MASK) == ALL_STAGES_MASK;
    }

    /**
     * Sets the done bits and clears the matching started bits, so isHandled stays true for them.
     * This also runs from the "shut_down" thread, the upload callback and a TaskRunner post, so
     * the flag updates are synchronized and only the first call that completes all stages exits.
     */
    public synchronized void setBusinessDone(int type) {
        LogUtils.d(TAG, "setBuisinessDone: " + type);

        // Comparing the state before and after makes the exit fire only on the call that completes
        // the last stage. Later calls, including duplicates, see wasAllDone as true and do
        // nothing. Example: doneFlags 63 plus type 64 gives 127, so that call exits.
        boolean wasAllDone = allDone();
        doneFlags |= type;
        startedFlags &= (~type);

        if (!wasAllDone && allDone()) {
            LogUtils.d(TAG, ">>> all shutdown business have done, shutdown...");
            // The databases are closed before exitBrowser, which either exits or schedules a
            // restart.
            closeDatabases();
            AppExitManager.exitBrowser();
        }
    }

    void closeDatabases() {
        DbManager.closeMainDb();
        DbManager.closeOtherDbs();
    }

    public void shutDown() {
        // Repeated shutDown calls return here, because the bit counts as started from the
        // markStarted call onward and as done afterwards.
        if (isHandled(FLAG_SHUTDOWN)) {
            return;
        }

        LogUtils.d(TAG, "onShutDown...");
        LogUtils.startTiming("onShutDown");

        markStarted(FLAG_SHUTDOWN);

        // exitMainBusiness runs before the priority stage, so the current page and the edit
        // session see the exit before features are released.
        if (AppExitManager.shutType == 1) {
            exitMainBusiness();
        }

        BootFlagManager.saveFlags();

        BaseSettings.getInstance().refreshPadState();

        // Runs the priority stage inline unless AppExitManager.runPriorityShutDown has already
        // handled it.
        doPriorityShutDown();
        // Any Exception or Error from the state change or the receiver unregistration is
        // swallowed, so the shutdown bit is still marked done and the remaining stages still run.
        try {
            BrowserStateManager.getInstance().setMainState(2);
            AppBroadcastReceiver.getInstance().unregister(ContextHolder.getAppContext());
        } catch (Exception e) {}
        catch (Error e) {}

        // Marked done before the UI and child stages start; the exit then waits only for the
        // remaining bits, whatever order they arrive in.
        setBusinessDone(FLAG_SHUTDOWN);
        doUIThreadBusiness();
        doChildThreadBusiness();
        LogUtils.printCostTime(TAG, "onShutDown", "onShutDown");
    }

    void exitMainBusiness() {
        // Records user action 10000, and 10001 as well if an edit session exists; the current page
        // comes from the current activity's window manager and may be null.
        QBContext.getInstance().getService(IUserActionStatServer.class)
                .addUserAction(10000);
        PageFrame currentPage = BrowserWindowManager.getInstance(ActivityHandler.getInstance().getCurrentActivity())
                .getCurrentPage();
        if (currentPage != null) {
            currentPage.onAppExit();
        }

        if (EditSessionManager.hasInstance()) {
            QBContext.getInstance().getService(IUserActionStatServer.class)
                    .addUserAction(10001);

            EditSessionManager.getInstance().finishStat();
            EditSessionManager.getInstance().destroy();
        }
    }

    public void doPriorityShutDown() {
        if (isHandled(FLAG_PRIORITY)) {
            return;
        }

        LogUtils.d(TAG, "doPriorityShutDownBusiness...");
        markStarted(FLAG_PRIORITY);

        // Temp mode 1 is undone here: both bottom-bar settings go back to UNSET, the mode is reset
        // to 0 and the host service refreshes to match.
        if (TempModeState.tempMode == 1) {
            BaseSettings.getInstance().bottomBarSetting = BaseSettings.TriState.UNSET;
            BaseSettings.getInstance().bottomBarState = BaseSettings.TriState.UNSET;
            TempModeState.tempMode = 0;
            QBContext.getInstance().getService(IHostService.class).refreshTempState();
        }
        // The window, the page and the home page may each be null, so the home page is notified
        // only when all three exist.
        BrowserWindow browserWindow = BrowserWindowManager
                .getInstance(ActivityHandler.getInstance().getCurrentActivity()).getBrowserWindow();
        if (browserWindow != null) {
            PageFrame currentPage = browserWindow.getCurrentPage();
            if (currentPage != null) {
                IHomePage homePageInWindow = (IHomePage) currentPage.getHomePageInWindow();
                if (homePageInWindow != null) {
                    homePageInWindow.onShutdown();
                }
            }
        }
        StatManager.getInstance().addStatValue("AHNG608", BrowserWindowManager.maxWindowCount);
        // A Throwable from release is printed and ignored, so the rest of the stage still runs.
        if (BrowserFeatureHolder.getInstance() != null) {
            try {
                BrowserFeatureHolder.getInstance().release();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Without a valid GUID nothing is uploaded and the upload bit is marked done at once;
        // otherwise the bit stays started until the upload callback reports a timeout event.
        if (GuidManager.getInstance().isGuidValid()) {
            uploadStatData();
        } else {
            this.setBusinessDone(FLAG_UPLOAD_STAT);
        }

        // The priority bit is marked done here even while the upload is still pending, because the
        // upload has its own bit.
        setBusinessDone(FLAG_PRIORITY);
    }

    void doUIThreadBusiness() {
        if (isHandled(FLAG_UI_BUSINESS)) {
            return;
        }
        markStarted(FLAG_UI_BUSINESS);
        LogUtils.startTiming("doBuisinessInUIThread");

        // The video service is notified directly on the calling thread, before the UI listeners
        // run.
        IVideoService videoext = QBContext.getInstance().getService(IVideoService.class);
        if (videoext != null) {
            videoext.onAppExit();
        }

        // The listeners are collected into a BootShutter and run by run() on this thread; the UI
        // bit is marked done after run() returns.
        BootShutter uiShutter = new BootShutter();
        uiShutter.addShutter(new ShutdownListener() {
            @Override
            public void onShutdown() {
                // The window manager is left in place only when the boot service reports shut type
                // 1.
                if (QBContext.getInstance().getService(IBootService.class).getShutType() != 1) {
                    BrowserWindowManager
                            .getInstance(ActivityHandler.getInstance().getCurrentActivity())
                            .destroy();
                }
            }
        });
        uiShutter.addShutter(FloatViewManager.getInstance());

        uiShutter.run();

        setBusinessDone(FLAG_UI_BUSINESS);

        LogUtils.printCostTime(TAG, "doBuisinessInUIThread", "doBuisinessInUIThread");
    }

    void doChildThreadBusiness() {
        if (isHandled(FLAG_CHILD_BUSINESS)) {
            return;
        }

        markStarted(FLAG_CHILD_BUSINESS);

        // Collects listeners for the child stage, to be run later on the "shut_down" thread;
        // services fetched into a local variable, and the reader and share services, are
        // null-checked before their shutters are added.
        final BootShutter shutter = new BootShutter();

        if (QBContext.getInstance().getService(IReaderSdkService.class) != null) {
            shutter.addShutter(QBContext.getInstance().getService(IReaderSdkService.class).getShutter());
        }
        shutter.addShutter(FileShutdownHelper.getShutter());

        if (QBContext.getInstance().getService(IShare.class) != null) {
            shutter.addShutter(QBContext.getInstance().getService(IShare.class).getShutter());
        }
        shutter.addShutter(QBContext.getInstance().getService(IStatisticsModuleService.class).getShutter());
        shutter.addShutter(QBContext.getInstance().getService(IBussinessDownloadService.class).getShutter());

        IFileManagerinhost fileext = QBContext.getInstance().getService(IFileManagerinhost.class);
        if (fileext != null) {
            shutter.addShutter(fileext.getShutter());
        }

        IClipboardManager clipnext = QBContext.getInstance().getService(
                IClipboardManager.class);
        if (clipnext != null) {
            shutter.addShutter(QBContext.getInstance().getService(IClipboardManager.class).getShutter());
        }

        shutter.addShutter(GeolocationManager.getInstance());
        shutter.addShutter(QBContext.getInstance().getService(ISecurityManager.class).getShutter());
        IReaderSdkService readerSdkService = QBContext.getInstance().getService(
                IReaderSdkService.class);
        if (readerSdkService != null) {
            shutter.addShutter(readerSdkService.getSdkShutter());
        }

        IFrequentVisitDataManager freqvisitext = QBContext.getInstance().getService(
                IFrequentVisitDataManager.class);
        if (freqvisitext != null) {
            shutter.addShutter(freqvisitext.getShutter());
        }
        IVideoService videoext = QBContext.getInstance().getService(IVideoService.class);
        if (videoext != null) {
            shutter.addShutter(videoext.getShutter());
        }

        // The plugin shutter is added only when the plugin service reports that it is ready.
        if (QBContext.getInstance().getService(IPluginService.class).isReady()) {
            shutter.addShutter(QBContext.getInstance().getService(IPluginService.class).getShutter());
        }

        IHotwordService hotwordext = QBContext.getInstance().getService(IHotwordService.class);
        if (hotwordext != null) {
            shutter.addShutter(hotwordext.getShutter());
        }

        IStatisticsModuleService statext = QBContext.getInstance().getService(
                IStatisticsModuleService.class);
        if (statext != null) {
            // The statistics service contributes its save shutter here in addition to the shutter
            // added earlier.
            shutter.addShutter(statext.getSaveShutter());
        }

        shutter.addShutter(FlowMonitor.getInstance());

        shutter.addShutter(new ShutdownListener() {
            @Override
            public void onShutdown() {
                QBFileLock.releaseLocks();
            }
        });

        shutter.addShutter(new ShutdownListener() {
            @Override
            public void onShutdown() {
                QBContext.getInstance().getService(ILogService.class).flush();
            }
        });

        shutter.addShutter(new ShutdownListener() {
            @Override
            public void onShutdown() {
                BrowserExecutorSupplier.getInstance().shutDown();
            }
        });
        // This listener is added last; it posts through TaskRunner to report FLAG_EXIT_BUSINESS,
        // so the exit bit is set only when the posted task runs.
        shutter.addShutter(new ShutdownListener() {
            @Override
            public void onShutdown() {
                TaskRunner.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        AppExitManager.markBusinessDone(FLAG_EXIT_BUSINESS);
                    }
                });
            }
        });

        // The child bit is marked done from this thread after shutter.run() returns, which can
        // overlap with the TaskRunner post; setBusinessDone is synchronized to serialize those two
        // updates.
        Thread childThrad = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.startTiming("doBuisinessInChildThread");
                shutter.run();
                LogUtils.printCostTime(TAG, "doBuisinessInChildThread", "doBuisinessInChildThread");
                ShutBusinessController.this.setBusinessDone(FLAG_CHILD_BUSINESS);
            }
        }, "shut_down");
        // If starting the thread throws, the same shutter runs on the calling thread instead.
        try {
            childThrad.start();
        } catch (Exception e) {
            e.printStackTrace();
            shutter.run();
        }

        LogUtils.d(TAG, "doBuisinessInChildThread end...");
    }

    private void uploadStatData() {

        LogUtils.d(TAG, "doUpLoadStatData...");

        // This guard keeps a second call from registering another callback and starting another
        // upload.
        if (isHandled(FLAG_UPLOAD_STAT)) {
            return;
        }

        markStarted(FLAG_UPLOAD_STAT);

        StatUploadCallback o = new StatUploadCallback() {
            @Override
            public void onUploadSuccess(boolean isTimeoutEvent) {
                LogUtils.d(TAG, "on upload statdata success");

                // Only timeout events finish the upload stage; success or failure reports without
                // the timeout flag only log.
                if (isTimeoutEvent) {
                    ShutBusinessController.this.setBusinessDone(FLAG_UPLOAD_STAT);
                }

            }

            @Override
            public void onUploadFailed(boolean isTimeoutEvent) {
                LogUtils.d(TAG, "on upload statdata failed");

                if (isTimeoutEvent) {
                    ShutBusinessController.this.setBusinessDone(FLAG_UPLOAD_STAT);
                }

            }
        };
        IStatisticsModuleService statext = QBContext.getInstance().getService(
                IStatisticsModuleService.class);
        // The upload starts only when the statistics service exists; without it the upload bit
        // stays started and this method does not mark it done.
        if (statext != null) {
            statext.setUploadCallback(o);
            statext.upload(true, false);
        }
    }
}
