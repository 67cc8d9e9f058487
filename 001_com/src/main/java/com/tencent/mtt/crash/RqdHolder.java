package com.tencent.mtt.crash;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the crash reporter for code that may run before it is set up: calls made
 * before init are dropped, native libraries named before init are kept for it.
 */
public class RqdHolder {
    /** What the crash reporter offers through this holder. */
    public interface IRqdFunc {
        void startCrashReporting();

        void addUserAction(int actionId);

        void rqdLog(String key, String msg);

        void reportCatched(Thread thread, Throwable e, String msg);
    }

    private static IRqdFunc impl;
    private static final List<String> soFiles = new ArrayList<String>();

    public static synchronized void init(IRqdFunc func) {
        impl = func;
    }

    public static synchronized void addUserAction(int actionId) {
        if (impl != null) {
            impl.addUserAction(actionId);
        }
    }

    public static synchronized void rqdLog(String key, String msg) {
        if (impl != null) {
            impl.rqdLog(key, msg);
        }
    }

    public static synchronized void reportCatched(Thread thread, Throwable e, String msg) {
        if (impl != null) {
            impl.reportCatched(thread, e, msg);
        }
    }

    /** A native library loaded into the process, whose symbols a native crash report needs. */
    public static void addSoFile(String path) {
        synchronized (soFiles) {
            if (path != null && !soFiles.contains(path)) {
                soFiles.add(path);
            }
        }
    }
}
