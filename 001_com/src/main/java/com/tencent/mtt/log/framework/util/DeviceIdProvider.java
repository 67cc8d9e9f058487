package com.tencent.mtt.log.framework.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/** The device's IMEI, or null when the app may not read it. */
public class DeviceIdProvider {
    public static String getImei(Context context) {
        if (context == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
