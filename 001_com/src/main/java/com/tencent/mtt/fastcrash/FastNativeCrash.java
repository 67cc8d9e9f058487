/*
 * Installs a native crash hook from the "fastcrash" library and counts crashes across process runs
 * to decide when to disable the current patch. The library loads in the static initializer, and
 * any failure turns enabled off and sends a load-exception stat. load(ctx) runs once: it reads the
 * per-process "safecount" file and any "brief" file left from an earlier run, then hooks native
 * crashes into that directory. A leftover brief with a signal, or a native callback during a
 * crash, increments safeCount. At 3 or more, the patch is turned off through PatchUtils. release
 * and shutdown delete both files to mark a clean exit, and stat counts are kept in a map so a
 * crash can send them in one Beacon event.
 */
package com.tencent.mtt.fastcrash;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.QBSoLoader;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.external.beacon.BeaconUploader;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.patch.PatchUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FastNativeCrash {

    /**
     * Cleared whenever loading, hooking or unhooking throws; every native call checks it first.
     */
    static boolean enabled = false;

    static {
        try {
            enabled = true;

            if (enabled) {
                // If the loader returns a file path, that file is loaded directly; otherwise the
                // library is loaded by name.
                String libPath = QBSoLoader.tinkerSoLoadLibraryPath("fastcrash");
                if (!TextUtils.isEmpty(libPath)) {
                    System.load(libPath);
                    Logs.d("FastNativeCrash", "load: " + libPath);
                } else {
                    System.loadLibrary("fastcrash");
                    Logs.d("FastNativeCrash", "loadLibrary: fastcrash");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logs.e("FastNativeCrash", e);
            enabled = false;

            // The exception text goes out as a stat so failed loads can be counted.
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("exp", e.toString());
            StatManager.getInstance().statWithParams("FastNativeCrashLdExp", m);
        }
    }

    static File processDir = null;
    static Boolean mainProcess = null;
    static int safeCount = -1; // 达到3时禁用当前补丁
    static boolean shutdownFlag = false;
    static Context context = null;
    static File briefFile = null; // 崩溃简介
    static File safeCountFile = null; // 保存safeCount
    private static ConcurrentHashMap<String, Integer> statCounts = new ConcurrentHashMap<String, Integer>();
    /**
     * Once set, recordStat stops sending stats one by one and only counts them for
     * reportInstantEvent.
     */
    private static boolean crashing = false;

    /**
     * Needs context, so it only works after load has set it.
     */
    static File getProcessDir() {
        if (processDir == null) {
            String proc = ThreadUtils.getCurrentProcessName(context);
            // Every non-letter in the process name becomes an underscore, so "com.app:tools" gives
            // the directory "com_app_tools".
            processDir = FileUtils.createDir(context.getDir("fastcrash", Context.MODE_PRIVATE), proc.replaceAll("[^a-zA-Z]", "_"));
        }
        return processDir;
    }

    static boolean isMainProcess() {
        if (mainProcess == null) {
            String proc = ThreadUtils.getCurrentProcessName(context);
            mainProcess = ThreadUtils.MTT_MAIN_PROCESS_NAME.equals(proc);
            Logs.d("FastNativeCrash", "isMainProc = " + mainProcess);
        }
        return mainProcess;
    }

    public static int getSafeCount() {
        // Read from disk only once; after that the in-memory count is used. A missing file or a
        // tag other than "1000" leaves 0, so "1000|2" gives 2 and "999|2" gives 0. This also sets
        // safeCountFile, which incrementSafeCount writes to.
        if (safeCount < 0) {
            safeCount = 0;
            File dir = getProcessDir();
            if (dir != null) {
                safeCountFile = new File(dir, "safecount");
                if (safeCountFile.exists() && safeCountFile.length() > 0) {
                    // 1000|safeCount
                    String content = readFile(safeCountFile);
                    String[] parts = content.split("\\|");
                    if (parts.length > 0 && "1000".equals(parts[0])) {
                        if (parts.length > 1) {
                            safeCount = parseIntOr(parts[1], safeCount);
                        }
                    }
                }
            }
            Logs.d("FastNativeCrash", "safecount=" + safeCount);
        }
        return safeCount;
    }

    public static synchronized void load(Context ctx) {
        // Only the first call does any work, and later calls return at once.
        if (context != null) return;
        context = ctx;
        long start = SystemClock.elapsedRealtime();

        // The order matters: getSafeCount sets safeCountFile before the brief handling may call
        // incrementSafeCount.
        writeEnvState();

        getSafeCount();

        File dir = getProcessDir();
        if (dir != null) {
            briefFile = new File(dir, "brief");
            if (briefFile.exists() && briefFile.length() > 0) {

                // 1000|信号|信号code
                String content = readFile(briefFile);
                Logs.e("FastNativeCrash", "briefContent=" + content);
                String[] parts = content.split("\\|");
                // Missing fields default to null or 0. For example, "1000|11|1" gives signal 11
                // and code 1.
                String s0 = parts.length >= 1 ? parts[0] : null;
                int signal = parts.length >= 2 ? parseIntOr(parts[1], 0) : 0;
                int code = parts.length >= 3 ? parseIntOr(parts[2], 0) : 0;
                String s3 = parts.length >= 4 ? parts[3] : null;

                // Deleted before it is counted, so the same crash record is never counted on a
                // second start.
                briefFile.delete();

                // Only a record with a nonzero signal and the "1000" tag counts as an earlier
                // crash.
                if (signal != 0) {
                    if ("1000".equals(s0)) {
                        incrementSafeCount();

                        recordSignal(signal, code);
                    }
                }
            }
        }

        if (enabled) {
            try {
                String processDirStr = dir.getAbsolutePath();
                // Passes the directory, the tag "1000" and the SDK level. If this throws, enabled
                // turns off and EN_2 is recorded.
                int result = nativeHookNativeCrash(processDirStr, "1000", Build.VERSION.SDK_INT);
                Logs.e("FastNativeCrash",
                        "load result: " + result + ", processDir=" + processDirStr);
            } catch (Throwable e) {
                Logs.e("FastNativeCrash", e);
                enabled = false;
                recordStat("EN_2");
            }
        }

        // If earlier crashes already pushed safeCount to 3 or more, the patch is turned off at
        // startup.
        applyPatchIfNeeded();

        long time = SystemClock.elapsedRealtime() - start;
        Logs.e("FastNativeCrash", "load takes " + time + " milliseconds");
    }

    /**
     * Raises a native exception of the given type on purpose; it does nothing when the library is
     * not enabled.
     */
    public static void crash(int type) {
        if (enabled) {
            Logs.w("FastNativeCrash", "trigger crash: type=" + type);
            nativeTriggerException(type);
        }
    }

    /**
     * Uses the files set up by load. Deleting them marks this run as clean so the next load counts
     * no crash.
     */
    static void unhook() {
        if (briefFile.exists()) {
            briefFile.delete();
        }
        if (safeCountFile.exists()) {
            safeCountFile.delete();
        }
        if (enabled) {
            try {
                nativeUnhookNativeCrash();
            } catch (Throwable e) {
                Logs.e("FastNativeCrash", e);
                enabled = false;

                recordStat("EN_3");
            }
        }
    }

    /**
     * Runs only once, together with shutdown, through shutdownFlag. Unhooking may block, so it
     * runs on its own thread, falling back to the IO pool if that thread cannot be started.
     */
    public static void release() {
        if (!shutdownFlag) {
            Logs.w("FastNativeCrash", "release hooks and clear all crash record");
            shutdownFlag = true;

            recordStat("OK");

            try {
                new Thread("UnhookNativeCrash:may-block") {
                    @Override
                    public void run() {
                        unhook();
                    }
                }.start();
            } catch (Throwable e) {
                Logs.e("FastNativeCrash", e);
                BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        unhook();
                    }
                });
            }
        }
    }

    /**
     * Marks a clean exit by deleting the crash files but leaves the native hook in place.
     */
    public static void shutdown() {
        if (!shutdownFlag) {
            Logs.w("FastNativeCrash", "process is shutting down");
            shutdownFlag = true;
            recordStat("OK");

            if (briefFile.exists()) {
                briefFile.delete();
            }
            if (safeCountFile.exists()) {
                safeCountFile.delete();
            }
        }
    }

    public static void callback(Throwable t) {
        Logs.e("FastNativeCrash", new Throwable("callback", t));
    }

    public static void callback(String msg) {
        Logs.e("FastNativeCrash", "callback: " + msg);
    }

    /**
     * Crash entry point with the signal details. If Beacon is ready, stats already sent are
     * flushed and the count map is cleared. After that, counts are only kept, then sent as one
     * instant event and passed to RQDManager by reflection.
     */
    public static void callback(int signal, int code, String brief, String extra, String extraDetail, String backtrace) {
        Logs.e("FastNativeCrash", "callback: signal=" + signal + " code=" + code + " brief=" + brief);
        Logs.e("FastNativeCrash", "callback: backtrace=" + backtrace);
        if (BeaconUploader.getInstance().isBeaconReady()) {
            statCounts.clear();
            BeaconUploader.getInstance().forceUpload();
            StatManager.getInstance().flush(true);
        }

        crashing = true;
        recordSignal(signal, code);
        reportInstantEvent();

        // The wait tops the crash handling up to about 5000 ms. For example, a 1200 ms report
        // leads to a 3800 ms sleep, and 4500 ms or more means no wait.
        long uploadCost = SystemClock.elapsedRealtime();
        try {
            Logs.d("FastNativeCrash", "calling rqd");
            Class<?> rqd = Class.forName("com.tencent.mtt.external.rqd.RQDManager");
            if (rqd != null) {
                Method uncaughtFastCrash = rqd.getDeclaredMethod(
                        "uncaughtFastCrash", Context.class, Thread.class, Throwable.class);
                if (uncaughtFastCrash != null) {
                    Throwable tc = new Throwable(brief + "\n" + backtrace);
                    uncaughtFastCrash.invoke(null, ContextHolder.getAppContext(), Thread.currentThread(), tc);
                } else {
                    Logs.e("FastNativeCrash", "rqd method not accessable");
                }
            } else {
                Logs.e("FastNativeCrash", "rqd class not found");
            }
        } catch (Throwable e2) {
            e2.printStackTrace();
            Logs.e("FastNativeCrash", e2);
        }

        uploadCost = SystemClock.elapsedRealtime() - uploadCost;
        if (uploadCost < 4500) {
            Logs.d("FastNativeCrash", "wait some time for beacon to upload data asynchronously");
            try {
                Thread.sleep(5000 - uploadCost);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        Logs.e("FastNativeCrash",
                "stat data may probabily been successfully uploaded, delete brief file");
        // Deleted here because this crash is counted directly below, so the next load does not
        // count it a second time.
        if (briefFile != null) {
            briefFile.delete();
        }

        incrementSafeCount();
        applyPatchIfNeeded();
    }

    private static native int nativeHookNativeCrash(String processDir, String cause, int version);

    private static native void nativeTriggerException(int type);

    private static native void nativeUnhookNativeCrash();

    /**
     * Returns only the first line as UTF-8, or "" for an empty file or any error. Every stream
     * that was opened is closed.
     */
    private static String readFile(File file) {
        ArrayList<Closeable> closeables = new ArrayList();
        try {
            FileInputStream fis = new FileInputStream(file);
            closeables.add(fis);

            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            closeables.add(isr);

            BufferedReader br = new BufferedReader(isr);
            closeables.add(br);

            String s = br.readLine();
            if (s == null) return "";

            return s;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            for (Closeable c : closeables) {
                try {
                    c.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Replaces the whole file content, so safecount always holds a single record.
     */
    private static void writeFile(File file, String content) {
        ArrayList<Closeable> closeables = new ArrayList();
        try {
            FileOutputStream fos = new FileOutputStream(file);
            closeables.add(fos);
            fos.write(content.getBytes("UTF-8"));
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            for (Closeable c : closeables) {
                try {
                    c.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns defVal for null, empty or non-numeric text and logs the bad string.
     */
    private static int parseIntOr(String s, int defVal) {
        int result = defVal;
        try {
            if (!TextUtils.isEmpty(s)) {
                result = Integer.parseInt(s);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Logs.e("FastNativeCrash", new Throwable("atoi: unexpected string: \"" + s + "\"", e));
        }
        return result;
    }

    /**
     * Saves the new count as "1000|n" right away so it survives the crash that follows.
     */
    private static void incrementSafeCount() {
        ++safeCount;
        Logs.e("FastNativeCrash", "safecount-+>" + safeCount);
        writeFile(safeCountFile, "1000|" + safeCount);
    }

    private static void writeEnvState() {
        recordStat("EN_" + (enabled ? 1 : 0));
    }

    private static void recordSignal(int signal, int code) {
        recordStat("SIG_TOTAL");
        recordStat("SIG_" + signal + "_" + code);
    }

    /**
     * Every key gets the prefix "BONAT00_". For example, recordSignal(11, 1) counts
     * "BONAT00_SIG_TOTAL" and "BONAT00_SIG_11_1". While not crashing, each key is also sent
     * immediately.
     */
    private static void recordStat(String s) {
        if (TextUtils.isEmpty(s)) return;

        String stat = "BONAT00_" + s;
        if (!crashing) {
            StatManager.getInstance().stat(stat);
        }
        Integer value = statCounts.get(stat);
        value = (value == null) ? Integer.valueOf(1) : Integer.valueOf(1 + value);
        statCounts.put(stat, value);
    }

    /**
     * Sends only while crashing, with counts present and in the main process. The counts are
     * joined as "key,count;" pairs. It waits in 100 ms steps, with no upper limit, until Beacon
     * initializes.
     */
    private static void reportInstantEvent() {
        if (!crashing) {
            Logs.d("FastNativeCrash", "qb is still alive, no need to report instant event");
        } else if (statCounts.isEmpty()) {
            Logs.d("FastNativeCrash", "stat is empty, no need to report instant event");
        } else if (!isMainProcess()) {
            Logs.d("FastNativeCrash", "not main process, no need to report instant event");
        } else {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> entry : statCounts.entrySet()) {
                sb.append(entry.getKey()).append(",").append(entry.getValue().toString()).append(";");
            }
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("protocal", sb.toString());
            m.put("loginTime", "");

            BeaconUploader beaconUploader = BeaconUploader.getInstance();
            Logs.d("FastNativeCrash", "check if beacon is ready");
            while (!beaconUploader.initBeaconIfNeeded()) {
                try {
                    Thread.sleep(100L);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            Logs.d("FastNativeCrash", "beacon is ready now");
            beaconUploader.doUploadToBeacon("MTT_STAT_PROTOCOL", true, -1L, -1L, m, true, true);
        }
    }

    private static void applyPatchIfNeeded() {
        // Three or more recorded crashes turn the current patch off, and only when a patch is
        // loadable.
        if (safeCount >= 3) {
            if (PatchUtils.isPatchLoadable()) {
                PatchUtils.setCurrentPathEnabled(false, "fastnativecrash");
            }
        }
    }

}
