package com.tencent.mtt.video.internal.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * Facts about the device the player runs on.
 */
public class DeviceUtils {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSysVersion() {
        return Build.DISPLAY;
    }

    public static String getDeviceName() {
        return Build.MODEL == null ? "" : Build.MODEL.replace(" ", "");
    }

    public static boolean isMT6577() {
        return Build.HARDWARE != null && Build.HARDWARE.toLowerCase().contains("mt6577");
    }

    /** Whether the app may show the floating window above other apps. */
    public static boolean isAlertWindowOpen(Context context) {
        if (getSdkVersion() < 23) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    /** TYPE_TOAST windows need no permission only before Android 7.1. */
    public static boolean canUseTypeToast() {
        return getSdkVersion() >= 19 && getSdkVersion() < 25;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** A large screen whose shorter side is at least 600dp. */
    public static boolean isRealPad(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
                && config.smallestScreenWidthDp >= 600;
    }

    public static int getStatusBarHeightFromSystem() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Free bytes on the external storage, 0 when it cannot be read. */
    public static long getSDMemery() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getTotalRAMMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        try {
            ActivityManager am = (ActivityManager) com.tencent.mtt.ContextHolder.getAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(info);
        } catch (Exception e) {
            return 0;
        }
        return info.totalMem;
    }

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm.getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean checkMIUIV5() {
        return "V5".equals(getMIUIVersion());
    }

    public static boolean checkMIUIV6() {
        return "V6".equals(getMIUIVersion());
    }

    public static boolean checkMIUIV7() {
        return "V7".equals(getMIUIVersion());
    }

    private static String getMIUIVersion() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.miui.ui.version.name", "");
        } catch (Throwable e) {
            return "";
        }
    }
}
