/*
 * Implements IRQDProxy by handing calls to the crash reporting SDK's static CrashReport API, its
 * ANR monitor and its log. Native crash setup picks a tombstone folder and the webview library to
 * watch. Java crash setup wraps the caller's IRQDCrashHandleListener in an adapter and applies a
 * fixed storage and upload strategy. Both setup paths catch any Throwable and only log it, so
 * callers are not told of a failure. A library file added later is hashed on a background thread
 * and then registered.
 */
package com.tencent.mtt.external.rqd;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.QBSoLoader;
import com.tencent.feedback.anr.ANRReport;
import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.feedback.eup.CrashStrategyBean;
import com.tencent.feedback.eup.SoFile;
import com.tencent.feedback.eup.jni.NativeExceptionUpload;
import com.tencent.mtt.ContextHolder;
import com.tencent.common.utils.Md5Utils;
import com.tencent.mtt.external.rqd.facade.IRQDCrashHandleListener;
import com.tencent.mtt.external.rqd.facade.IRQDProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RQDProxyImpl implements IRQDProxy{
    /**
     * Set by initCrashReport and kept for the life of this proxy; each call replaces the previous
     * adapter.
     */
    private CrashListenerAdapter crashListener = null;

    @Override
    public void initNativeCrashReport(Context ctx, boolean debug) {

        try {
            String tombFolder = null;
            // The same name serves as the folder on external storage and as the private app
            // directory name in the fallback.
            final String RQD_DIR_NAME = ".tomb";
            // External storage is used only when it is mounted; otherwise getDir supplies a
            // private app directory, creating it if needed.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File sdroot = Environment.getExternalStorageDirectory();
                File rqd_dir = new File(sdroot, RQD_DIR_NAME);

                if ( !rqd_dir.exists() ) {
                    rqd_dir.mkdirs();
                }

                tombFolder = rqd_dir.getAbsolutePath();
            } else {
                tombFolder = ctx.getDir(RQD_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
            }

            // Report work runs on the browser's report executor; initCrashReport sets the same
            // executor again.
            CrashReport.setThreadPoolService(BrowserExecutorSupplier.reportExecutor());

            File webview_so_file = null;

            // A path returned by the so loader wins; null falls back to
            // tbs/core_share/libmttwebview.so under the app's private storage.
            String p = QBSoLoader.tinkerSoLoadLibraryPath("libmttwebview.so");

            if ( null == p ) {
                File sc = ctx.getDir("tbs", Context.MODE_PRIVATE);
                File score = new File(sc, "core_share");
                webview_so_file = new File(score, "libmttwebview.so");
            } else {
                webview_so_file = new File(p);
            }

            // The list holds just this one library file, whether or not that file exists.
            List<File> soPathList = new ArrayList<File>();
            soPathList.add(webview_so_file);

            CrashReport.initNativeCrashReport(ctx, tombFolder, debug, soPathList);
        } catch (Throwable e) {
            // Only the message is logged, so startup carries on without native crash reporting.
            final String TAG = "RQDProxyImpl";
            Log.e(TAG, "initNativeCrashReport Error: " + e.getMessage());
        }
    }

    @Override
    public void initCrashReport(Context ctx, IRQDCrashHandleListener listener, boolean appInBackground, boolean bModuleSplite, boolean logReportAble) {
        try {
            crashListener = new CrashListenerAdapter(listener);
            CrashStrategyBean crashStrategy = createCrashStrategy();
            // bModuleSplite replaces the false merged flag set by createCrashStrategy.
            crashStrategy.setMerged(bModuleSplite);
            // Log reporting is only ever switched on here, never off.
            if ( logReportAble ) {
                CrashReport.setLogAble(true, false);
            }

            CrashReport.setThreadPoolService(BrowserExecutorSupplier.reportExecutor());
            // The adapter receives the SDK's crash callbacks; ANR monitoring starts only if this
            // call returns without throwing.
            CrashReport.initCrashReport(ctx, crashListener, null, appInBackground, crashStrategy);

            ANRReport.startANRMonitor(ctx);
        } catch (Throwable e) {
            final String TAG = "RQDProxyImpl";
            Log.e(TAG, "initCrashReport Error: " + e.getMessage());
        }
    }

    /**
     * Unlike the setup methods, this and the other plain setters have no try block, so SDK
     * exceptions reach the caller.
     */
    @Override
    public void setCrashID(Context ctx, String uid) {
        CrashReport.setUserId(ctx, uid);
    }

    /**
     * The limits are fixed here; afterwards only the merged flag is changed, by initCrashReport.
     */
    private CrashStrategyBean createCrashStrategy() {
        CrashStrategyBean strategy = new CrashStrategyBean();
        strategy.setMerged(false);
        strategy.setStoreCrashSdcard(true);
        strategy.setCrashSdcardMaxSize(5000);
        strategy.setMaxStoredNum(50);
        strategy.setMaxUploadNumGprs(5);
        strategy.setMaxUploadNumWifi(20);
        strategy.setMaxLogRow(300);
        return strategy;
    }

    @Override
    public void setProductVersion(Context ctx, String version) {
        CrashReport.setProductVersion(ctx, version);
    }

    @Override
    public void setUserSceneTag(Context ctx, int tag) {
        CrashReport.setUserSceneTag(ctx, tag);
    }

    @Override
    public void putUserData(Context ctx, String key, String val) {
        // Only an Exception is caught and logged at debug level with every argument; an Error
        // still propagates.
        try {
            CrashReport.putUserData(ctx, key, val);
        } catch (Exception e) {
            Log.d("RQDProxyImpl", "CrashReport.putUserData(" + ctx + ", " + key + ", " + val + "); error msg: " + e.getMessage());
        }
    }

    @Override
    public void d(String caller, String msg) {
        // Any Throwable is swallowed, so logging can never disrupt the caller.
        try {
            BuglyLog.d(caller, msg);
        } catch (Throwable e) {}
    }

    @Override
    public void setDeviceId(Context ctx, String id) {
        CrashReport.setDeviceId(ctx, id);
    }

    @Override
    public void testNativeCrash() {
        NativeExceptionUpload.testNativeCrash();
    }

    @Override
    public boolean handleCatchException(Thread t, Throwable e, String tag, byte[] data) {
        // Passed straight through with no try block, returning the SDK's own answer.
        return CrashReport.handleCatchException(t,
                e,
                tag,
                data);
    }

    @Override
    public void addSoFile(final String path) {
        // A null or empty path returns at once without queuing any work.
        if(TextUtils.isEmpty(path)) {
            return;
        }

        // Hashing reads the whole file, so it runs on a background task rather than on the
        // caller's thread.
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                try {
                    File f = new File(path);
                    // A missing path or a directory is skipped without any report.
                    if(f.exists() && f.isFile()) {
                        String md5 = Md5Utils.getMd5(new FileInputStream(f));
                        List<SoFile> soFiles = new LinkedList<>();
                        // Registered under the bare file name, with the fixed ABI label armeabi
                        // and the file's MD5.
                        soFiles.add(new SoFile(f.getName(), "armeabi", md5));

                        CrashReport.setSOFile(ContextHolder.getAppContext(), soFiles);
                    }
                } catch (Exception e) {
                    // Failures are only printed, and nothing is registered for that path.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Forwards each SDK crash callback one-to-one to the wrapped listener and returns its answers
     * unchanged.
     */
    private static class CrashListenerAdapter implements CrashHandleListener {
        private IRQDCrashHandleListener listener = null;

        public CrashListenerAdapter(IRQDCrashHandleListener listener) {
            Log.d("pb", "CrashListener created");
            this.listener = listener;
        }

        @Override
        public byte[] getCrashExtraData(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int pid, long crashTime) {
            return listener.getCrashExtraData(isNativeCrashed, crashType, crashAddress, crashStack, pid, crashTime);
        }

        @Override
        public String getCrashExtraMessage(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int pid, long crashTime) {
            return listener.getCrashExtraMessage(isNativeCrashed, crashType, crashAddress, crashStack, pid, crashTime);
        }

        @Override
        public boolean onCrashHandleEnd(boolean isNativeCrashed) {
            return listener.onCrashHandleEnd(isNativeCrashed);
        }

        @Override
        public void onCrashHandleStart(boolean isNativeCrashed) {
            listener.onCrashHandleStart(isNativeCrashed);
        }

        @Override
        public boolean onCrashSaving(boolean isNativeCrashed, String crashType, String crashAddress, String crashStack, int pid, long crashTime, String crashDate, String threadID, String threadName, String processName) {
            return listener.onCrashSaving(isNativeCrashed, crashType, crashAddress, crashStack, pid, crashTime, crashDate, threadID, threadName, processName);
        }
    }
}
