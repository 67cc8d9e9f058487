/*
 * Sends location-service monitoring data and events to the beacon statistics service as maps of
 * strings. reportLbsMonitor builds its map from its arguments, using the step number to choose a
 * key for the result code. updateTbsLbsEvent copies five strings from a Bundle into fixed keys,
 * then writes the same values to the debug log.
 */
package com.tencent.mtt.base.lbs;

import android.os.Bundle;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;

import java.util.HashMap;

public class LbsStatHelper {
    public static void reportLbsMonitor(String atype, int step, String code, long ms, String desc, String errType) {
        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("type", atype);
        // Step 0 stores the code under "auth", 1 under "get" and 2 under "request". Any other step
        // leaves the code out of the report.
        switch (step) {
            case 0:
                statMap.put("auth", code);
                break;
            case 1:
                statMap.put("get", code);
                break;
            case 2:
                statMap.put("request", code);
                break;
        }
        // The duration is sent as a decimal string, so 250 becomes "250".
        statMap.put("timespan", String.valueOf(ms));
        statMap.put("api", desc);
        statMap.put("err", errType);
        StatManager.getInstance().statBeaconEventDefault("MTT_LBS_MONITOR", statMap);
    }

    public static void updateTbsLbsEvent(Bundle data) {
        HashMap<String, String> attrs = new HashMap<>();
        // Bundle.getString returns null for a missing key or a non-string value, so that attribute
        // is sent as null.
        attrs.put("type", data.getString("type"));
        attrs.put("act", data.getString("action"));
        attrs.put("msg", data.getString("message"));
        attrs.put("timespan", data.getString("time"));
        attrs.put("err", data.getString("error"));
        StatManager.getInstance().statBeaconEventDefault("MTT_TBS_LBS_EVENT", attrs);
        LogUtils.d("LbsStatHelper", "updateTbsLbsEvent type=" + data.getString("type") + " ,act=" + data.getString("action") + " ,msg=" + data.getString("message") + " ,t=" + data.getString("time") + " ,err=" + data.getString("error"));
    }
}
