package com.tencent.common.serverconfig;

import android.content.Context;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.common.http.Apn;
import com.tencent.mtt.base.utils.WifiUtils;

/** Describes the current network the way server lists are keyed per network. */
public class IPListUtils {
    /** The ConnectivityManager type of the active network (1 Wi-Fi, 0 mobile), -1 when none. */
    public static int getConnectType(Context context) {
        NetworkInfo info = Apn.getActiveNetworkInfo(false);
        return info == null ? -1 : info.getType();
    }

    public static String getWifiBSSID(Context context) {
        return WifiUtils.getBssid(context);
    }

    public static String getConnectExtraInfo(Context context) {
        return Apn.getExtraInfo();
    }

    private static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperator();
        return op == null || op.length() < 4 ? null : op;
    }

    public static String getMCC(Context context) {
        String op = getOperator(context);
        return op == null ? null : op.substring(0, 3);
    }

    public static String getMNC(Context context) {
        String op = getOperator(context);
        return op == null ? null : op.substring(3);
    }

    public static String getConnectTypeName(Context context) {
        NetworkInfo info = Apn.getActiveNetworkInfo(false);
        return info == null ? null : info.getTypeName();
    }

    /** The key the WUP server list of this network is stored under (as the IP list answer builds it). */
    public static String getWUPNetEnvironment(Context context) {
        int type = getConnectType(context);
        String extra = type == 1 ? getWifiBSSID(context) : getConnectExtraInfo(context);
        String mcc = getMCC(context);
        String mnc = getMNC(context);
        String name = getConnectTypeName(context);
        return type + (TextUtils.isEmpty(extra) ? "UNKNOW" : extra) + (TextUtils.isEmpty(mcc) ? "NULL" : mcc)
                + (TextUtils.isEmpty(mnc) ? "NULL" : mnc) + (TextUtils.isEmpty(name) ? "UNKNOW" : name) + "wup";
    }
}
