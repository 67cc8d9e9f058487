package com.tencent.mtt.base.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.mtt.ContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * Screen, device and ROM facts read from the running system.
 */
public class ScreenUtils {
    private static final String MANUFACTURER = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();

    public static final boolean IS_OPPO = MANUFACTURER.contains("oppo");
    public static final boolean IS_VIVO = MANUFACTURER.contains("vivo");
    public static boolean isOppo = IS_OPPO;
    public static boolean isVivo = IS_VIVO;
    public static boolean isOppoNewPowerGuard = IS_OPPO && Build.VERSION.SDK_INT >= 23;
    public static boolean isOppoNewerPowerGuard = IS_OPPO && Build.VERSION.SDK_INT >= 26;
    public static boolean isX86Device = isAbi("x86");

    public static boolean ANIMATION_DISABLED = false;
    public static boolean sNeedMenuDelay = false;
    public static boolean isNetworkListenerNeeded = false;
    public static boolean useCustomTitleColor = false;
    public static boolean useAccentTitleColor = false;
    public static boolean useSecondaryNotificationLayout = false;
    public static boolean useCustomPushLayout = false;
    public static boolean preferSystemNotificationBuilder = Build.VERSION.SDK_INT >= 24;
    public static boolean notificationDialogRom = IS_OPPO || IS_VIVO;
    public static boolean notificationDialogDevice = false;

    public static boolean isFullScreen = false;
    public static boolean isLandscape = false;
    public static boolean isTablet = false;
    public static int topBarHeight = 0;
    public static int deviceState = 0;

    private static Activity sActivity;
    private static Boolean sMiui;

    private static Context ctx() {
        return sActivity != null ? sActivity : ContextHolder.getAppContext();
    }

    private static DisplayMetrics metrics() {
        Context c = ctx();
        return c != null ? c.getResources().getDisplayMetrics() : new DisplayMetrics();
    }

    private static boolean isAbi(String prefix) {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith(prefix);
    }

    public static void init(Activity activity) {
        sActivity = activity;
        update();
    }

    public static void initActivity(Activity activity) {
        init(activity);
    }

    private static void update() {
        isLandscape = isLandscape();
        isTablet = isTablet();
        Window w = sActivity != null ? sActivity.getWindow() : null;
        isFullScreen = w != null && (w.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void setupWindow(Window window) {
        if (window != null) {
            window.setFormat(android.graphics.PixelFormat.RGBA_8888);
        }
    }

    public static void setBarHeight(int height) {
        topBarHeight = height;
    }

    public static void setAppState(int state) {
        deviceState = state;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getWidth() {
        return getScreenWidth();
    }

    public static int getWindowWidth() {
        if (sActivity != null && sActivity.getWindow() != null && sActivity.getWindow().getDecorView().getWidth() > 0) {
            return sActivity.getWindow().getDecorView().getWidth();
        }
        return getScreenWidth();
    }

    /** The width of the device held upright. */
    public static int getDeviceWidth() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getDeviceHeight() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static int getMaxContentHeight() {
        return getScreenHeight() - getStatusBarHeight() - topBarHeight;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static int getScreenDpi() {
        return metrics().densityDpi;
    }

    public static String getScreenInfo(Context context) {
        DisplayMetrics dm = context != null ? context.getResources().getDisplayMetrics() : metrics();
        return Math.min(dm.widthPixels, dm.heightPixels) + "*" + Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getStatusBarHeight() {
        Context c = ctx();
        if (c == null) {
            return 0;
        }
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandscape() {
        Context c = ctx();
        return c != null && c.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet() {
        Context c = ctx();
        return c != null && c.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isTabletDevice() {
        return isTablet();
    }

    public static boolean isPad() {
        return isTablet();
    }

    public static boolean isLargeScreen() {
        Context c = ctx();
        return c != null && (c.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** 1 portrait phone, 2 landscape phone, 3 tablet. */
    public static int getScreenMode() {
        if (isTablet()) {
            return 3;
        }
        return isLandscape() ? 2 : 1;
    }

    public static boolean keepsPortraitLayout() {
        return !isTablet();
    }

    public static boolean isMultiWindowMode() {
        return Build.VERSION.SDK_INT >= 24 && sActivity != null && sActivity.isInMultiWindowMode();
    }

    public static boolean isStatusBarHidden() {
        update();
        return isFullScreen;
    }

    public static boolean isStatusBarAlwaysVisible() {
        return false;
    }

    public static boolean shouldKeepFullScreen() {
        return false;
    }

    public static boolean shouldBlockTips() {
        return isScreenLocked();
    }

    public static boolean isScreenOn() {
        Context c = ctx();
        PowerManager pm = c != null ? (PowerManager) c.getSystemService(Context.POWER_SERVICE) : null;
        return pm != null && pm.isInteractive();
    }

    public static boolean isScreenLocked() {
        Context c = ctx();
        KeyguardManager km = c != null ? (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE) : null;
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isToastWindowSupported() {
        return Build.VERSION.SDK_INT < 25;
    }

    public static boolean isBackgroundServiceRestricted() {
        return Build.VERSION.SDK_INT >= 26;
    }

    public static boolean useAlternateNotificationLayout() {
        return Build.VERSION.SDK_INT >= 24 && isMiui();
    }

    public static boolean isLiteMode() {
        return getLowDeviceFlag() == 1;
    }

    public static boolean isSupported() {
        return !isX86Device;
    }

    public static boolean isSpecialDevice() {
        return IS_OPPO || IS_VIVO;
    }

    public static boolean isArmV7() {
        return isAbi("armeabi-v7a") || isAbi("arm64");
    }

    public static String getSystemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isMiui() {
        if (sMiui == null) {
            String v = getSystemProperty("ro.miui.ui.version.name");
            sMiui = v != null && v.length() > 0;
        }
        return sMiui;
    }

    public static boolean isXiaomiRom() {
        return isMiui();
    }

    public static boolean isTencentRom() {
        String v = getSystemProperty("ro.qrom.build.version");
        return v != null && v.length() > 0;
    }

    public static boolean hasSmartBar() {
        try {
            Method m = Build.class.getMethod("hasSmartBar");
            return (Boolean) m.invoke(null);
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static int getDeviceType() {
        return isTablet() ? 2 : 1;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceInfo(Context context) {
        return getDeviceInfo();
    }

    public static String getHardwareId() {
        return Build.HARDWARE;
    }

    public static String getAndroidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    private static TelephonyManager telephony() {
        Context c = ContextHolder.getAppContext();
        return c != null ? (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE) : null;
    }

    public static String getDeviceId() {
        return getDeviceId(ContextHolder.getAppContext());
    }

    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            return id != null ? id : "";
        } catch (Throwable e) {
            return "";
        }
    }

    public static byte[] getImsiBytes() {
        try {
            TelephonyManager tm = telephony();
            String imsi = tm != null ? tm.getSubscriberId() : null;
            return imsi != null ? imsi.getBytes() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static byte[] getMacAddressBytes() {
        try {
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                NetworkInterface ni = all.nextElement();
                byte[] mac = ni.getHardwareAddress();
                if (mac != null && mac.length == 6 && !ni.isLoopback()) {
                    return mac;
                }
            }
        } catch (Throwable e) {
        }
        return null;
    }

    public static String getMacAddress() {
        byte[] mac = getMacAddressBytes();
        if (mac == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02x", mac[i] & 0xff));
        }
        return sb.toString();
    }

    public static byte[] getIpAddress() {
        try {
            Context c = ContextHolder.getAppContext();
            WifiManager wm = c != null ? (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
            int ip = wm != null && wm.getConnectionInfo() != null ? wm.getConnectionInfo().getIpAddress() : 0;
            if (ip != 0) {
                return new byte[]{(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
            }
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all != null && all.hasMoreElements()) {
                Enumeration<InetAddress> addrs = all.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress a = addrs.nextElement();
                    if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
                        return a.getAddress();
                    }
                }
            }
        } catch (Throwable e) {
        }
        return new byte[4];
    }

    public static long getTotalMemory() {
        Context c = ContextHolder.getAppContext();
        ActivityManager am = c != null ? (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE) : null;
        if (am == null) {
            return -1;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static int getLowDeviceFlag() {
        long mem = getTotalMemory();
        return mem > 0 && mem < 1024L * 1024 * 1024 ? 1 : 0;
    }

    public static int getPerformanceLevel() {
        return DeviceYearClass.getYearClass();
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The highest cpuinfo_max_freq of the cores, or -1 when none is readable. */
    public static long getCpuMaxFreqKHz() {
        long max = -1;
        for (int i = 0; i < getCpuCoreCount(); i++) {
            File f = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            if (!f.exists()) {
                continue;
            }
            BufferedReader r = null;
            try {
                r = new BufferedReader(new FileReader(f));
                long v = Long.parseLong(r.readLine().trim());
                if (v > max) {
                    max = v;
                }
            } catch (Throwable e) {
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (Throwable e) {
                    }
                }
            }
        }
        return max;
    }
}
