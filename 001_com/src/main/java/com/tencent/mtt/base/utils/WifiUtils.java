package com.tencent.mtt.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.tencent.mtt.ContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Network, Wi-Fi and phone identity facts; each answers "" or null when the system refuses.
 */
public class WifiUtils {
    private static WifiManager wifi(Context context) {
        return context != null ? (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE) : null;
    }

    private static WifiInfo connection(Context context) {
        try {
            WifiManager wm = wifi(context);
            return wm != null ? wm.getConnectionInfo() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Throwable e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo ni = activeNetwork(ContextHolder.getAppContext());
        return ni != null && ni.isConnected();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkInfo(Context context) {
        NetworkInfo ni = activeNetwork(context);
        if (ni == null || !ni.isConnected()) {
            return "none";
        }
        return ni.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The SSID of the connected Wi-Fi without its quotes, or "". */
    public static String getSsid(Context context) {
        WifiInfo info = connection(context);
        String ssid = info != null ? info.getSSID() : null;
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getBssid(Context context) {
        WifiInfo info = connection(context);
        String b = info != null ? info.getBSSID() : null;
        return b != null ? b : "";
    }

    public static String getConnectedBssid(Context context) {
        return getBssid(context);
    }

    /** "ssid|bssid" of the connected Wi-Fi, or "". */
    public static String getWifiInfo(Context context) {
        String ssid = getSsid(context);
        return ssid.length() == 0 ? "" : ssid + "|" + getBssid(context);
    }

    /** The Wi-Fi address in dotted form, or "". */
    public static String getIpAddress(Context context) {
        WifiInfo info = connection(context);
        int ip = info != null ? info.getIpAddress() : 0;
        if (ip == 0) {
            return "";
        }
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    public static ArrayList<ScanResult> getScanResults(Context context) {
        try {
            WifiManager wm = wifi(context);
            List<ScanResult> list = wm != null ? wm.getScanResults() : null;
            return list != null ? new ArrayList<ScanResult>(list) : new ArrayList<ScanResult>();
        } catch (Throwable e) {
            return new ArrayList<ScanResult>();
        }
    }

    /** Whether the connected Wi-Fi needs no password. */
    public static boolean isOpenNetwork(Context context) {
        try {
            WifiInfo info = connection(context);
            WifiManager wm = wifi(context);
            if (info == null || wm == null) {
                return false;
            }
            List<WifiConfiguration> configs = wm.getConfiguredNetworks();
            if (configs != null) {
                for (WifiConfiguration c : configs) {
                    if (c.networkId == info.getNetworkId()) {
                        return c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE);
                    }
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    public static String getImei() {
        return ScreenUtils.getDeviceId();
    }

    public static String getImsi() {
        try {
            Context c = ContextHolder.getAppContext();
            TelephonyManager tm = c != null ? (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE) : null;
            String imsi = tm != null ? tm.getSubscriberId() : null;
            return imsi != null ? imsi : "";
        } catch (Throwable e) {
            return "";
        }
    }
}
