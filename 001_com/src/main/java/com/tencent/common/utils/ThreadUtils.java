package com.tencent.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import java.util.List;

/** Which process and thread the code runs in. */
public class ThreadUtils {
    public static final String MTT_MAIN_PROCESS_NAME = "com.tencent.xiafan";

    private static Boolean sIsMainProcess;
    private static String sProcessName;

    /** Set by the main process's first component (true) or by a service process (false). */
    public static void setIsMainProcess(boolean isMain) {
        sIsMainProcess = isMain;
    }

    public static boolean isQQBrowserProcess(Context context) {
        if (sIsMainProcess != null) {
            return sIsMainProcess;
        }
        String name = getCurrentProcessName(context);
        return name != null && context != null && name.equals(context.getPackageName());
    }

    public static String getCurrentProcessName(Context context) {
        if (sProcessName != null || context == null) {
            return sProcessName;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    sProcessName = info.processName;
                    return sProcessName;
                }
            }
        }
        return context.getApplicationInfo() != null ? context.getApplicationInfo().processName : null;
    }

    /** The process name without its ':' (e.g. "app:service" gives "appservice"). */
    public static String getCurrentProcessNameIngoreColon(Context context) {
        String name = getCurrentProcessName(context);
        return name != null ? name.replace(":", "") : null;
    }

    public static String getMainThreadStackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
            sb.append(element).append('\n');
        }
        return sb.toString();
    }

    public static boolean isStringEqualsIgnoreCase(String a, String b) {
        return StringUtils.isStringEqualsIgnoreCase(a, b);
    }
}
