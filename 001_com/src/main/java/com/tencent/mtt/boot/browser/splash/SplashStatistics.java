package com.tencent.mtt.boot.browser.splash;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A record of the splash decisions, for looking into why a splash did or did not show: under a
 * category and a key it keeps the last value recorded, or counts each value increased. Once
 * enabled (after boot), flush() writes the record to the app's files ("splash_statistics.txt").
 */
public class SplashStatistics {
    public static boolean enabled = false;

    private static final Map<String, Object> sRecords = new LinkedHashMap<String, Object>();

    private static String key(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    private static synchronized void put(String key, Object value) {
        sRecords.put(key, value);
        LogUtils.d("SplashStatistics", key + " = " + value);
    }

    public static void record(String category, String key, Object value) {
        put(key(category, key), value);
    }

    public static void recordEvent(String category, String key, Object value) {
        put(key(category, key, String.valueOf(System.currentTimeMillis())), value);
    }

    public static void recordTask(String category, String subCategory, String taskId, String key, Object value) {
        put(key(category, subCategory, taskId, key), value);
    }

    public static void recordDetail(String category, String subCategory, String id, String key, Object value) {
        put(key(category, subCategory, id, key), value);
    }

    /** Counts how often value was seen under category/key. */
    public static synchronized void increase(String category, String key, Object value) {
        String k = key(category, key, String.valueOf(value));
        Object count = sRecords.get(k);
        put(k, count instanceof Integer ? (Integer) count + 1 : 1);
    }

    public static void report(String category, String key, Object value) {
        increase(category, key, value);
    }

    public static synchronized void flush() {
        if (!enabled || ContextHolder.getAppContext() == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> e : sRecords.entrySet()) {
            sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
        }
        File file = new File(ContextHolder.getAppContext().getFilesDir(), "splash_statistics.txt");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(sb.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
