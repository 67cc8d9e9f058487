package com.tencent.beacon.event;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the stats SDK's event entry point. There is no stats server: events are queued in
 * memory, real-time ones (and doUploadRecords) move the queue to the "uploaded" list, and the
 * device id (QIMEI) is taken from the device's Android id.
 */
public class UserAction {

    /** One recorded event. */
    public static class Event {
        public String name;
        public boolean result;
        public long cost;
        public long size;
        public Map<String, String> params;
        public String userId;
        public String channelId;
    }

    private static final List<Event> queued = new ArrayList<Event>();
    private static final List<Event> uploaded = new ArrayList<Event>();
    private static Map<String, String> additionalInfo = new HashMap<String, String>();
    private static String userId = "";
    private static String channelId = "";
    private static String appVersion = "";
    private static String qimei = "";
    private static boolean initialized = false;
    private static g strategy = null;

    public static void setLogAble(boolean normal, boolean debug) {
    }

    public static void setScheduledService(ExecutorService executor) {
    }

    public static void setNetSpeedMonitorUsable(boolean usable) {
    }

    public static void closeUseInfoEvent() {
    }

    public static synchronized void initUserAction(Context context, boolean mainProcess) {
        initialized = true;
        strategy = new g();
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignored) {
        }
        qimei = id != null && id.length() > 0 ? id : UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized void setChannelID(String id) {
        channelId = id;
    }

    public static synchronized void setUserID(String id) {
        userId = id;
    }

    public static synchronized void setAdditionalInfo(Map<String, String> info) {
        additionalInfo = info != null ? new HashMap<String, String>(info) : new HashMap<String, String>();
    }

    public static synchronized void setAPPVersion(String version) {
        appVersion = version;
    }

    public static boolean onUserAction(String name, boolean result, long cost, long size, Map<String, String> params,
            boolean realTime) {
        return onUserAction(name, result, cost, size, params, realTime, false);
    }

    /** false before initUserAction or for a switched-off event. */
    public static synchronized boolean onUserAction(String name, boolean result, long cost, long size,
            Map<String, String> params, boolean realTime, boolean rightNow) {
        if (!initialized || name == null || strategy.a(name)) {
            return false;
        }
        Event e = new Event();
        e.name = name;
        e.result = result;
        e.cost = cost;
        e.size = size;
        e.params = new HashMap<String, String>(additionalInfo);
        if (params != null) {
            e.params.putAll(params);
        }
        e.userId = userId;
        e.channelId = channelId;
        queued.add(e);
        if (realTime || rightNow) {
            doUploadRecords();
        }
        return true;
    }

    public static synchronized void doUploadRecords() {
        uploaded.addAll(queued);
        queued.clear();
    }

    public static void flushObjectsToDB(boolean sync) {
    }

    public static synchronized String getQIMEI() {
        return qimei;
    }

    public static synchronized g getUserActionRuntimeStrategy() {
        return strategy;
    }

    /** Events handed over so far (uploaded first, then queued). */
    public static synchronized List<Event> getEvents() {
        List<Event> all = new ArrayList<Event>(uploaded);
        all.addAll(queued);
        return all;
    }
}
