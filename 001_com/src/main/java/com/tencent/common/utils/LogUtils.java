package com.tencent.common.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** The app's log: writes to the Android log and times named steps (startTiming/printCostTime). */
public class LogUtils {
    private static final Map<String, Long> sTimings = new HashMap<String, Long>();
    private static boolean sIsLogged = true;

    public static boolean getIsLogged() {
        return sIsLogged;
    }

    public static void d(String tag, String msg) {
        if (sIsLogged) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, int value) {
        d(tag, msg + value);
    }

    public static void t(String tag, String msg) {
        if (sIsLogged) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void E(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void startTiming(String name) {
        synchronized (sTimings) {
            sTimings.put(name, SystemClock.elapsedRealtime());
        }
    }

    /** Logs the time since startTiming(name). */
    public static void printCostTime(String tag, String msg, String name) {
        Long start;
        synchronized (sTimings) {
            start = sTimings.get(name);
        }
        if (start != null) {
            d(tag, msg + " cost " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
