package com.tencent.mtt.external.circle.publisher;

import com.tencent.mtt.base.stat.StatManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Statistics of publishing: each upload step (0 done, 1 failed with its reason, 2 started), each
 * finished upload with its timings, and each publish started from a circle.
 */
public class PublishStats {
    public static void report(int state, String fileName, int mediaType, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("state", String.valueOf(state));
        map.put("name", String.valueOf(fileName));
        map.put("type", String.valueOf(mediaType));
        map.put("reason", reason == null ? "" : reason);
        StatManager.getInstance().logEventWithParams("CP_UPLOAD_STEP", map);
    }

    public static void report(String circleId, int fromType, int action) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("circleId", String.valueOf(circleId));
        map.put("from", String.valueOf(fromType));
        map.put("action", String.valueOf(action));
        StatManager.getInstance().logEventWithParams("CP_PUBLISH_ACTION", map);
    }

    public static void reportUpload(boolean success, String fileName, int mediaType, int fileSize, String apn,
                                    ArrayList<Long> timings) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("result", success ? "0" : "1");
        map.put("name", String.valueOf(fileName));
        map.put("type", String.valueOf(mediaType));
        map.put("size", String.valueOf(fileSize));
        map.put("apn", String.valueOf(apn));
        map.put("timings", String.valueOf(timings));
        StatManager.getInstance().logEventWithParams("CP_UPLOAD", map);
    }
}
