package com.tencent.feedback.anr;

import android.content.Context;

/**
 * Stand-in for the crash SDK's ANR monitor: only records that monitoring was asked for.
 */
public class ANRReport {
    private static volatile boolean monitoring = false;

    public static void startANRMonitor(Context context) {
        monitoring = true;
    }

    public static boolean isMonitoring() {
        return monitoring;
    }
}
