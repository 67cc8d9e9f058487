/*
 * Gets the app started on Android versions before API 21 (Lollipop), where the secondary dex files
 * must be loaded by hand, and then runs the shared boot steps in the main process.
 * onBaseContextAttached decides whether the current process is the ":dex" helper process and
 * stores that in mIsDexProcess, which onCreate and onTerminate read to skip all app setup there.
 * In the main process it first checks whether the extracted dex files are stale. If they are, it
 * launches DexActivity and polls a flag file until that work ends. It then installs the dex files,
 * retrying once from a reset state if that fails.
 */
package com.tencent.mtt;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.mobileqq.dalvik.DalvikReplacer;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.AppWindowController;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.multidex.DexActivity;
import com.tencent.mtt.multidex.MultiDexHelper;
import com.tencent.mtt.multidex.DexPrefs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.tinker.loader.app.ApplicationLike;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MttApplication extends ApplicationLike {
    public static final String TAG = "MttApplication";

    static {
    	// Runs at class load, before the constructor, so the "App.create" and "App.construct"
    	// timings start as early as this class can record them.
    	BootLogger.reportBootStart("App.create");
    	BootLogger.reportBootStart("App.construct");
    }
    /**
     * Stores the application context and sets MainActivity as the cached activity class before any
     * lifecycle callback runs, so later code can use both.
     */
    public MttApplication(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime, Intent tinkerResultIntent){
    	super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    	 LogUtils.d("BOOTING", ">>> MttApplication()");
    	ContextHolder.initAppContext(getApplication());    	
    	ActivityHandler.cachedClass = MainActivity.class;
    	BootLogger.reportBootEnd("App.construct");
    }

    /**
     * Set once in onBaseContextAttached and only read afterwards. When true, onCreate and
     * onTerminate do nothing beyond the base-class calls they make.
     */
    public boolean mIsDexProcess = false;

    /**
     * Returns true (dex work needed) by default, and also when any step throws. It returns false
     * only when the dex directory is complete and DexPrefs reports no change for the current APK
     * checksum.
     */
    public boolean needDealMultidex(Context c) {
        boolean isEqualsDexLen = true;
        try {
            ApplicationInfo applicationInfo = MultiDexHelper.getAppInfo(c);
            File file = MultiDexHelper.getDexDir(c, applicationInfo);
            SharedPreferences sharedPref = DexPrefs.getDexPrefs(c);
            // Example: with 3 files in the directory and a stored "dex.number" of 2, the checksum
            // check runs. With 1 file, or an empty or missing directory, the result stays true.
            if (file.exists() && file.isDirectory() && file.list().length != 0
                    && file.list().length >= sharedPref.getInt("dex.number", 0)) {
                File apkFile = new File(applicationInfo.sourceDir);
                long apkFileCrc = DexPrefs.computeChecksum(apkFile);
                if (DexPrefs.isDexChanged(c, apkFile, apkFileCrc)) {
                    Log.d("multidex", " dex is modified ");
                } else {
                    isEqualsDexLen = false;
                }
            } else {
                Log.d("multidex", " dex file dir is  null  ");
            }
        } catch (Throwable e) {
        }
        return isEqualsDexLen;
    }

    /**
     * Every step after super runs only outside the ":dex" process, including the end-of-timing
     * report and ContextInstaller.install.
     */
    @Override
    public void onBaseContextAttached(Context base) {
    	
    	BootLogger.reportBootStart("App.onBaseContextAttached");
    	
        super.onBaseContextAttached(base);
        mIsDexProcess = isDexProcess();
        if (!mIsDexProcess) {
            BootLogger.reportBootStart("App.installDex");
            // From API 21 on, the platform loads the secondary dex files itself, so this whole
            // block is skipped.
            if (Build.VERSION.SDK_INT < 21) {
                boolean needDeal = false;
                needDeal = needDealMultidex(base);
                try {
                    if (needDeal) {
                        // Hands the dex work to the separate process only when the top task's base
                        // activity runs in this same process. Otherwise it goes straight to
                        // installDex.
                        boolean result = isStartActivity(base);
                        if (result) {
                            doInstallBeforeLollipop();
                        }
                        //处理新版本dex加载，或者之前进程没有装载成功的情况
                    }
                    // Runs on every pre-21 start, whether or not the helper process ran first.
                    MultiDexHelper.installDex(base);
                } catch (Throwable e) {
                    // Recovery path: clear the dex directory and reset the saved state to zeros,
                    // so the next needDealMultidex call treats the dex files as stale. Then it
                    // repeats the helper-process step and the install once.
                    try {
                        ApplicationInfo applicationInfo = MultiDexHelper.getAppInfo(base);
                        File file = MultiDexHelper.getDexDir(base, applicationInfo);
                        if (file.exists()) {
                            file.delete();
                        }
                        DexPrefs.saveDexState(base, 0L, 0L, 0);
                        boolean result = isStartActivity(base);
                        if (result) {
                            doInstallBeforeLollipop();
                        }
                        MultiDexHelper.installDex(base);
                    } catch (Exception e1) {
                        // A second failure is rethrown unchecked, so app startup stops instead of
                        // running without its secondary dex files.
                        throw new RuntimeException(e1);
                    }
                }
            }

            BootLogger.reportBootEnd("App.installDex");
            BootLogger.reportBootEnd("App.onBaseContextAttached");
            ContextInstaller.install(getApplication());
        }
    }

    @Override
    public void onCreate() {
    	BootLogger.reportBootStart("App.onCreate");
        super.onCreate();
        if (!mIsDexProcess) {
            if(Build.VERSION.SDK_INT < 21){
            	try{
	                // Started on its own thread at maximum priority so that onCreate does not wait
	                // for it. Errors are only logged, and boot goes on whether or not the call
	                // succeeds.
	                Thread thread = new Thread(new Runnable() {
	                    @Override
	                    public void run() {
	                        try {
	                            DalvikReplacer.dvmHack(getApplication(), 16 * 1024 * 1024, true);
	                        } catch (Throwable e) {
	                            Log.d("multidex", String.valueOf(e.getMessage()));
	                        }
	                    }
	                });
	                thread.setPriority(Thread.MAX_PRIORITY);
	                thread.start();
            	}catch(Throwable e){
            	}
            }
            
            // The boot business must be set before onApplicationConstruct. Skin setup runs between
            // the construct and create callbacks, so those listeners see it in that order.
            AppWindowController.setBootBusiness(QBContext.getInstance().getService(
                    IBootService.class).createBootBusiness());
            AppWindowController.appWindowListener.onApplicationConstruct(this);
            BootLogger.reportBootStart("SkinInitHelper.init");
            SkinInitHelper.init();
            BootLogger.reportBootEnd("SkinInitHelper.init");
            AppWindowController.appWindowListener.onApplicationCreate();
            BootLogger.reportBootEnd("App.onCreate");
            BootLogger.reportBootEnd("App.create");
        }
    }

    /**
     * In the ":dex" process, super.onTerminate is not called either.
     */
    @Override
    public void onTerminate() {
        if (!mIsDexProcess) {
            AppWindowController.appWindowListener.onApplicationTerminate();

            super.onTerminate();
        }
    }

    /**
     * Returns true only when the top running task's base activity belongs to this package and its
     * declared process name equals the name of the process with this pid. Any failure, or an empty
     * task list, gives false.
     */
    private boolean isStartActivity(Context c) {
        boolean result = false;
        try {

            ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only one task, the one currently on top.
            List<ActivityManager.RunningTaskInfo> appTask = am.getRunningTasks(1);

            if (appTask != null && appTask.size() != 0) {
                ActivityManager.RunningTaskInfo task = appTask.get(0);
                ActivityInfo activityInfo = null;
                try {
                    activityInfo = c.getPackageManager().getActivityInfo(task.baseActivity,
                            PackageManager.GET_ACTIVITIES);
                    if (activityInfo.packageName.equals(c.getPackageName())) {
                        //找到当前包正在运行的进程名
                        boolean sameProcess = true;
                        int pid = android.os.Process.myPid();
                        // Scans all running processes for this pid. A mismatch sets sameProcess to
                        // false, and a pid with no matching entry leaves it true.
                        for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) getApplication().getSystemService(
                                Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
                            if (pid == appProcess.pid) {
                                Log.d("multidex", "activity info processname : " + activityInfo.processName);
                                Log.d("multidex", "app process processname : " + appProcess.processName);
                                if (!TextUtils.equals(activityInfo.processName, appProcess.processName)) {
                                    sameProcess = false;
                                }
                            }
                        }
                        result = sameProcess;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    //这里理论上不可能出现
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Creates the flag file, starts DexActivity, then blocks the caller while the flag file
     * exists. If the flag file can't be created, the method returns without waiting.
     */
    private void doInstallBeforeLollipop() {
        if (Build.VERSION.SDK_INT < 21) {
            try {
                //第一步, 创建加载完成标志文
                createTempFile();
                //第二步，启动一个子进程做文件加载
                startDexProcess();

                int timeOut = 0;
                // Polls every 50 ms. The loop ends only when the flag file is gone, or after the
                // timeout if no ":dex" process is running.
                while (existTempFile()) {
                    try {
                        Thread.sleep(50);
                        timeOut += 1;
                        //超过400次，认为超时，如果进程还在，就让加载进程继续执行
                        if (timeOut >= 400) {
                            // After 400 polls (400 × 50 ms = about 20 s), each further poll checks
                            // for the helper process. While it is still running, the wait goes on
                            // with no upper limit.
                            if (!isRunningDexProcess()) {
                                return;
                            }
                        }
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
            } catch (IOException e) {
                //文件创建失败时会抛出异常
                //ignore
            }
        }
    }

    /**
     * 利用标志文件，实现进程之间同步
     *
     * @throws IOException - 文件创建失败的话，就抛出异常吧
     */
    private void createTempFile() throws IOException {
        // The path is the files-dir path string with "multidex_check.rc" appended. existTempFile
        // builds the same string, so the two must stay identical. Any old file is deleted first so
        // that a fresh one marks this run.
        File tmp = new File(getApplication().getFilesDir() + "multidex_check.rc");
        if (tmp.exists()) {
            tmp.delete();
        }

        tmp.createNewFile();
    }

    /**
     * 检测文件是否存在
     *
     * @return 若存在，则返回true
     */
    private boolean existTempFile() {
        String myTempFilePath = getApplication().getFilesDir() + "multidex_check.rc";
        File myTempFile = new File(myTempFilePath);
        if (myTempFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * NEW_TASK is needed because the launch comes from the Application context, which has no
     * activity task.
     */
    private void startDexProcess() {
        Log.d("multidex", "startDexProcess=====================");
        Intent dexIntent = new Intent(getApplication(), DexActivity.class);
        dexIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(dexIntent);
    }

    /**
     * Matches any process name containing ":dex" and records the end of the "App.isDexProcess"
     * timing only on a match. A null process list gives false.
     */
    private boolean isDexProcess() {
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningAppProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (pid == appProcess.pid) {
                    if (appProcess.processName.contains(":dex")) {
                    	BootLogger.reportBootEnd("App.isDexProcess");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Unlike isDexProcess, this needs the exact name of this package followed by ":dex" and looks
     * at every process, not just the current one.
     */
    private boolean isRunningDexProcess() {
        for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) getApplication().getSystemService(
                Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (TextUtils.equals(getApplication().getPackageName() + ":dex", appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

}
