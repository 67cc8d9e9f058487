package com.tencent.common.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;

/**
 * The current network as the app sees it, read from ConnectivityManager. Two numberings:
 * getApnTypeS() gives the kind of network (0 unknown, 1 2G, 2 3G, 3 4G, 4 Wi-Fi);
 * getApnType() gives how it is reached (0 unknown, 1 direct mobile, 2 WAP proxy, 4 Wi-Fi).
 */
public class Apn {
    public static final int APN_UNKNOWN = 0;
    public static final int APN_2G = 1;
    public static final int APN_3G = 2;
    public static final int APN_4G = 3;
    public static final int APN_WIFI = 4;

    public static final int APN_TYPE_UNKNOWN = 0;
    public static final int APN_TYPE_NET = 1;
    public static final int APN_TYPE_WAP = 2;
    public static final int APN_TYPE_WIFI = 4;

    private static final String[] NAMES = {"unknown", "2g", "3g", "4g", "wifi"};

    /** The last values read (refreshed by every query and by the connectivity receiver). */
    public static int sApnType = APN_TYPE_UNKNOWN;
    public static int sApnTypeS = APN_UNKNOWN;

    private static Context sContext;
    private static BroadcastReceiver sReceiver;

    /** What a connection looks like: its network kind and whether it is mobile or a WAP point. */
    public static class ApnInfo {
        private final int apnTypeS;
        private final int networkType;
        private final int subNetworkType;
        private final boolean wapPoint;

        ApnInfo(NetworkInfo info) {
            apnTypeS = typeS(info);
            networkType = info == null ? -1 : info.getType();
            subNetworkType = info == null ? -1 : info.getSubtype();
            wapPoint = info != null && isWapApn(info.getExtraInfo());
        }

        public int getApnTypeS() {
            return apnTypeS;
        }

        public int getNetworkType() {
            return networkType;
        }

        public int getSubNetworkType() {
            return subNetworkType;
        }

        public boolean isMobileNetwork() {
            return apnTypeS >= APN_2G && apnTypeS <= APN_4G;
        }

        public boolean isWapPoint() {
            return wapPoint;
        }
    }

    /** Whether the mobile APN carries a proxy (WAP). */
    public static class ApnProxyInfo {
        public boolean apnUseProxy;
        public String apnProxy;
        public int apnProxyPort;
    }

    public static void setApplicationContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    /** Keeps sApnType/sApnTypeS current on connectivity changes and passes them on to listener. */
    public static synchronized void registerRecevier(final BroadcastReceiver listener) {
        if (sReceiver != null || sContext == null) {
            return;
        }
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getApnTypeS();
                getApnType();
                if (listener != null) {
                    listener.onReceive(context, intent);
                }
            }
        };
        sContext.registerReceiver(sReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static Context context() {
        return sContext != null ? sContext : ContextHolder.getAppContext();
    }

    public static ConnectivityManager getConnectivityManager() {
        Context context = context();
        return context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The active network (refresh kept for callers; the system value is always read). */
    public static NetworkInfo getActiveNetworkInfo(boolean refresh) {
        ConnectivityManager cm = getConnectivityManager();
        try {
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    static int typeS(NetworkInfo info) {
        if (info == null || !info.isConnected()) {
            return APN_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return APN_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return APN_UNKNOWN;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return APN_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return APN_4G;
            default:
                return APN_3G;
        }
    }

    static boolean isWapApn(String extraInfo) {
        return extraInfo != null && extraInfo.toLowerCase().contains("wap");
    }

    public static int getApnTypeS() {
        sApnTypeS = typeS(getActiveNetworkInfo(false));
        return sApnTypeS;
    }

    public static int getApnType() {
        NetworkInfo info = getActiveNetworkInfo(false);
        int s = typeS(info);
        sApnType = s == APN_WIFI ? APN_TYPE_WIFI
                : s == APN_UNKNOWN ? APN_TYPE_UNKNOWN
                : isWapApn(info.getExtraInfo()) ? APN_TYPE_WAP : APN_TYPE_NET;
        return sApnType;
    }

    public static String getApnName(int apnTypeS) {
        return apnTypeS >= 0 && apnTypeS < NAMES.length ? NAMES[apnTypeS] : NAMES[0];
    }

    /** The network kind of a name getApnName gave (0 for any other). */
    public static int getType(String apnName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(apnName)) {
                return i;
            }
        }
        return APN_UNKNOWN;
    }

    /** The network name, on Wi-Fi with the access point's BSSID ("wifi_<bssid>"). */
    public static String getApnNameWithBSSID(int apnTypeS) {
        String name = getApnName(apnTypeS);
        if (apnTypeS == APN_WIFI) {
            WifiInfo wifi = getWifiInfo();
            if (wifi != null && !TextUtils.isEmpty(wifi.getBSSID())) {
                name = name + "_" + wifi.getBSSID();
            }
        }
        return name;
    }

    private static WifiInfo getWifiInfo() {
        try {
            Context context = context();
            WifiManager wm = context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getWifiSSID() {
        WifiInfo wifi = getWifiInfo();
        return wifi == null || wifi.getSSID() == null ? "" : wifi.getSSID();
    }

    public static String getExtraInfo() {
        NetworkInfo info = getActiveNetworkInfo(false);
        return info == null ? null : info.getExtraInfo();
    }

    public static ApnInfo getApnInfo() {
        return new ApnInfo(getActiveNetworkInfo(false));
    }

    public static ApnInfo getApnInfo(boolean refresh) {
        return new ApnInfo(getActiveNetworkInfo(refresh));
    }

    /** One-line text of the network for reports: name, type/subtype and extra info. */
    public static String getApnInfo(Context context) {
        NetworkInfo info = getActiveNetworkInfo(false);
        return info == null ? getApnName(APN_UNKNOWN)
                : getApnName(typeS(info)) + "|" + info.getType() + "/" + info.getSubtype() + "|" + info.getExtraInfo();
    }

    public static ApnProxyInfo getApnProxyInfo() {
        ApnProxyInfo info = new ApnProxyInfo();
        String host = System.getProperty("http.proxyHost");
        info.apnUseProxy = getApnType() == APN_TYPE_WAP && !TextUtils.isEmpty(host);
        if (info.apnUseProxy) {
            info.apnProxy = host;
            info.apnProxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
        }
        return info;
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo(false);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(false);
        return info != null && info.isAvailable() && info.isConnected();
    }

    public static boolean isNetReachable() {
        return isNetworkConnected();
    }

    /** Whether the system has validated the active network as reaching the internet. */
    public static boolean checkNetworkConnectivity() {
        ConnectivityManager cm = getConnectivityManager();
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isWifiMode() {
        return getApnTypeS() == APN_WIFI;
    }

    public static boolean isWifiMode(boolean refresh) {
        return isWifiMode();
    }

    public static boolean is2GMode() {
        return getApnTypeS() == APN_2G;
    }

    public static boolean is2GMode(boolean refresh) {
        return is2GMode();
    }

    public static boolean is3GMode() {
        return getApnTypeS() == APN_3G;
    }

    public static boolean is3GMode(boolean refresh) {
        return is3GMode();
    }

    public static boolean is4GMode() {
        return getApnTypeS() == APN_4G;
    }

    public static boolean is4GMode(boolean refresh) {
        return is4GMode();
    }

    public static boolean is3GOr2GMode() {
        int s = getApnTypeS();
        return s == APN_2G || s == APN_3G;
    }

    public static boolean is3GOr2GMode(boolean refresh) {
        return is3GOr2GMode();
    }

    public static boolean isMobileNetwork(boolean refresh) {
        return getApnInfo(refresh).isMobileNetwork();
    }

    /** Traffic is charged: a mobile network. */
    public static boolean isCharge() {
        return isMobileNetwork(false);
    }

    /** Traffic is free: Wi-Fi. */
    public static boolean isFreeWifi() {
        return isWifiMode();
    }
}
