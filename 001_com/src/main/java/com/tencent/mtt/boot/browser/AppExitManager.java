/*
 * Drives app exit and restart from shared static state. The first confirmExit call shows a
 * three-second toast, and a second call within that time starts the exit, optionally through the
 * background download dialog. The exitMode, restartIntent and restartAsService fields are set
 * before exit, and exitBrowser and restart read them later to choose between exiting outright and
 * scheduling a relaunch. The static wrappers at the end delegate to one shared
 * ShutBusinessController, which calls exitBrowser once all of its stages are done.
 */
package com.tencent.mtt.boot.browser;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.uifw2.base.ui.widget.ToastWidget;
import com.tencent.tbs.common.download.BaseDownloadManager;
import com.tencent.xiafan.R;

public class AppExitManager {
    private static AppExitManager INSTANCE;
    private static String TAG = "ShutManager";

    public static volatile int state = -1;

    /**
     * exitBrowser restarts when this is 1 or 2 and exits otherwise; goOnDownload sets it to 2.
     */
    public static int exitMode = 0;
    /**
     * restart falls back to the package launch intent when this is null, and checkExit kills the
     * process directly only when it is null.
     */
    public static Intent restartIntent = null;
    /**
     * A value of 1 makes restart wrap the intent as a service PendingIntent; any other value makes
     * it an activity PendingIntent.
     */
    public static int restartAsService = 0;

    /**
     * Set by the first restart call, so later calls return without scheduling a second alarm; the
     * shown code never clears it.
     */
    public static boolean restartScheduled = false;
    public static int shutType = 0;

    public static boolean exiting = false;
    /**
     * A single controller is shared by the static wrappers, so its started and done bits persist
     * across calls for the whole process.
     */
    static ShutBusinessController shutBusiness = new ShutBusinessController();


    private AppExitManager() {

    }

    public static AppExitManager getInstance() {
        if (INSTANCE == null) {
            synchronized (AppExitManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppExitManager();
                }
            }
        }

        return INSTANCE;
    }

    /**
     * Set by the first confirmExit call and cleared by the delayed runnable 3000 ms later; while
     * it is true, the next call performs the exit.
     */
    public static boolean exitPending = false;

    // 第一次调用只提示, 3 秒内再次调用才真正退出
    public void confirmExit() {
        if (exitPending) {
            Logs.printUserActionValue("sWillExit", "true");
            // The download service reports whether it showed its dialog; when it did, the exit
            // waits for one of the two callbacks below.
            boolean showed = QBContext.getInstance().getService(IBussinessDownloadService.class)
                    .showBackgroundDownloadDialog(new BaseDownloadManager.BackgroundDownloadDialogCallback() {
                        @Override
                        public void stopDownload() {
                            ToastWidget.dismiss();
                            QBContext.getInstance()
                                    .getService(IFrameworkDelegate.class)
                                    .doExitAppManually();
                        }

                        @Override
                        public void goOnDownload() {
                            ToastWidget.dismiss();
                            // Continuing downloads turns the exit into a restart: exitMode 2 makes
                            // exitBrowser call restart, and restartAsService 1 relaunches this
                            // service intent instead of the launch activity.
                            Intent i = QBContext
                                    .getInstance()
                                    .getService(IInternalDispatchServer.class)
                                    .buildBrowserServiceIntent();
                            i.setAction("com.tencent.mtt.ACTION_GO_ON_DOWNLOAD");
                            AppExitManager.exitMode = 2;
                            AppExitManager.restartAsService = 1;
                            AppExitManager.restartIntent = i;
                            QBContext.getInstance().getService(IFrameworkDelegate.class)
                                    .doExitAppManually();
                        }
                    });
            // When no dialog is shown there is nothing to wait for, so the exit starts at once.
            if (!showed) {
                ToastWidget.dismiss();
                QBContext.getInstance().getService(IFrameworkDelegate.class)
                        .doExitAppManually();
            }
        } else {
            exitPending = true;
            MttToaster.show(
                    ResourceUtils.getString(R.string.press_again_to_exit),
                    3000);
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 3000);
        }
    }


    /**
     * With no restart intent, the delegate is asked to kill the process; with one, it is sent
     * message 998 instead. Both calls pass 5000.
     */
    public static void checkExit() {
        LogUtils.d(TAG, "checkExit...");

        if (restartIntent == null) {
            QBContext.getInstance().getService(IFrameworkDelegate.class)
                    .doKillProcess(5000);
        } else {
            QBContext.getInstance()
                    .getService(IFrameworkDelegate.class)
                    .handleMttMessage(998, 0, 0, null, 5000);
        }
    }

    public static void exitBrowser() {
        // ShutBusinessController calls this once every stage is done.
        if (exitMode == 1 || exitMode == 2) {
            LogUtils.d("Shunting", "exitBrowser, restart");

            LogUtils.d("performance test", "App Exit");
            restart();
        } else {
            LogUtils.d("performance test", "App Exit");

            ActivityUtils.exitApp();
        }
    }

    public static void restart() {
        LogUtils.d(TAG, "restart...");

        if (restartScheduled) {
            LogUtils.d(TAG, ">>> have do restart already, cancel...");
            return;
        }
        restartScheduled = true;

        LogUtils.d("performance test", "restart...");

        Context ctx = ContextHolder.getAppContext();
        Intent intent = restartIntent;
        if (intent == null) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        }

        // 200ms 后由 AlarmManager 重新拉起
        AlarmManager am = (AlarmManager) (ctx.getSystemService(Context.ALARM_SERVICE));
        PendingIntent pi = null;
        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent
        // before the alarm is set.
        if (restartAsService == 1) {
            pi = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pi = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // The RTC alarm fires 200 ms from now, after exitApp below; RTC does not wake a sleeping
        // device, so delivery can come later.
        am.set(AlarmManager.RTC, (System.currentTimeMillis() + 200), pi);
        ActivityUtils.exitApp();
    }

    public static void runPriorityShutDown() {
        shutBusiness.doPriorityShutDown();
    }

    public static boolean isBusinessHandled(int flags) {
        return shutBusiness.isHandled(flags);
    }

    public static void markBusinessStarted(int type) {
        shutBusiness.markStarted(type);
    }

    /**
     * The child shutdown thread's last listener reports FLAG_EXIT_BUSINESS here through
     * TaskRunner.
     */
    public static void markBusinessDone(int type) {
        shutBusiness.setBusinessDone(type);
    }

    public static void runShutDown() {
        shutBusiness.shutDown();
    }



}
