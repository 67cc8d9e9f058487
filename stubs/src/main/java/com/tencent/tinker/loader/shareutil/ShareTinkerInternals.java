package com.tencent.tinker.loader.shareutil;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

/**
 * Stand-in for the hot-patch library's internals (Tinker): process name, and the per-version
 * disable and fast-check switches kept in the library's preferences.
 */
public class ShareTinkerInternals {
    private static final String PREFS = "tinker_share_config";

    public static boolean isNullOrNil(String s) {
        return s == null || s.length() <= 0;
    }

    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getApplicationInfo().processName;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_MULTI_PROCESS);
    }

    public static boolean isTinkerVersionDisabled(Context context, String version) {
        return !isNullOrNil(version) && version.equals(prefs(context).getString("disabled_version", ""));
    }

    /** Disables loading of that patch version (an empty version enables every version again). */
    public static void disableTinkerVersion(Context context, String version, String reason) {
        prefs(context).edit().putString("disabled_version", version).putString("disabled_reason", reason).commit();
    }

    public static void fastCheckEnable(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("fast_check", enabled).commit();
    }
}
