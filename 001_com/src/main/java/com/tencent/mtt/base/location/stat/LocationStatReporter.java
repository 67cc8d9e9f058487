package com.tencent.mtt.base.location.stat;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;

import java.util.HashMap;

/** Reports how getting a location went (sent to the stat service as "MTT_LBS_MONITOR"). */
public class LocationStatReporter {
    public static void report(String source, int action, String result, long costMillis, String extra, String error) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("source", source);
        map.put("action", String.valueOf(action));
        map.put("result", result);
        map.put("cost", String.valueOf(costMillis));
        map.put("extra", extra);
        map.put("error", error);
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.base.stat.StatManager.statWithBeacon", "MTT_LBS_MONITOR", map));
    }
}
