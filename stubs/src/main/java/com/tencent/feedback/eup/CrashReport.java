package com.tencent.feedback.eup;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the crash reporting SDK. It has no server: a handled crash runs the app's
 * listener callbacks and is kept as a record in memory (up to the strategy's stored count),
 * together with the user data, ids and log lines set so far. initCrashReport installs an
 * uncaught-exception handler that records the crash and then passes it on.
 */
public class CrashReport {

    /** One handled crash. */
    public static class CrashRecord {
        public String threadName;
        public String type;
        public String stack;
        public String tag;
        public String extraMessage;
        public byte[] extraData;
        public Map<String, String> userData;
        public String userId;
        public String deviceId;
        public String productVersion;
    }

    private static CrashHandleListener listener;
    private static CrashStrategyBean strategy = new CrashStrategyBean();
    private static final Map<String, String> userData = new HashMap<String, String>();
    private static final List<CrashRecord> records = new ArrayList<CrashRecord>();
    private static final List<String> logs = new ArrayList<String>();
    private static final List<SoFile> soFiles = new ArrayList<SoFile>();
    private static String userId;
    private static String deviceId;
    private static String productVersion;
    private static int sceneTag;
    private static String tombFolder;
    private static boolean initialized = false;

    public static void setThreadPoolService(ExecutorService executor) {
    }

    public static void setLogAble(boolean normal, boolean debug) {
    }

    public static synchronized void initCrashReport(Context ctx, CrashHandleListener crashListener, Object uploadListener,
            boolean appInBackground, CrashStrategyBean crashStrategy) {
        listener = crashListener;
        if (crashStrategy != null) {
            strategy = crashStrategy;
        }
        if (!initialized) {
            initialized = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    handleCatchException(t, e, "uncaught", null);
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
    }

    public static void initNativeCrashReport(Context ctx, String folder, boolean debug, List<File> soList) {
        tombFolder = folder;
    }

    public static synchronized void setUserId(Context ctx, String id) {
        userId = id;
    }

    public static synchronized void setDeviceId(Context ctx, String id) {
        deviceId = id;
    }

    public static synchronized void setProductVersion(Context ctx, String version) {
        productVersion = version;
    }

    public static synchronized void setUserSceneTag(Context ctx, int tag) {
        sceneTag = tag;
    }

    public static synchronized void putUserData(Context ctx, String key, String value) {
        userData.put(key, value);
    }

    public static synchronized void setSOFile(Context ctx, List<SoFile> files) {
        soFiles.addAll(files);
    }

    public static synchronized void appendLog(String line) {
        logs.add(line);
    }

    /** Runs the listener's callbacks for the crash and stores its record; false if nothing was stored. */
    public static boolean handleCatchException(Thread thread, Throwable ex, String tag, byte[] data) {
        if (ex == null) {
            return false;
        }
        CrashHandleListener l;
        synchronized (CrashReport.class) {
            l = listener;
        }
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        String stack = sw.toString();
        String type = ex.getClass().getName();
        long now = System.currentTimeMillis();
        int pid = android.os.Process.myPid();
        CrashRecord record = new CrashRecord();
        record.threadName = thread != null ? thread.getName() : "";
        record.type = type;
        record.stack = stack;
        record.tag = tag;
        record.extraData = data;
        if (l != null) {
            l.onCrashHandleStart(false);
            record.extraMessage = l.getCrashExtraMessage(false, type, "", stack, pid, now);
            byte[] extra = l.getCrashExtraData(false, type, "", stack, pid, now);
            if (record.extraData == null) {
                record.extraData = extra;
            }
            if (!l.onCrashSaving(false, type, "", stack, pid, now, String.valueOf(now),
                    thread != null ? String.valueOf(thread.getId()) : "", record.threadName, "")) {
                l.onCrashHandleEnd(false);
                return false;
            }
        }
        synchronized (CrashReport.class) {
            record.userData = new HashMap<String, String>(userData);
            record.userId = userId;
            record.deviceId = deviceId;
            record.productVersion = productVersion;
            records.add(record);
            while (records.size() > Math.max(1, strategy.getMaxStoredNum())) {
                records.remove(0);
            }
        }
        if (l != null) {
            l.onCrashHandleEnd(false);
        }
        return true;
    }

    /** The records kept so far, oldest first. */
    public static synchronized List<CrashRecord> getStoredCrashes() {
        return new ArrayList<CrashRecord>(records);
    }
}
