package com.tencent.mtt.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.Service;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The SharpP image format: which urls ask for it, the decoder service, and its counters and
 * reports (sent to the stat service as "MTT_SHARPP" events).
 */
public class SharpP {
    /** Decodes SharpP data (the registry's decoder service). */
    @Service
    public interface ISharpDecorder {
        boolean enabled();

        boolean support(String uri);

        Bitmap decode(byte[] bytes, int start, int byteCount, BitmapFactory.Options opts);
    }

    /** Sees each decoded SharpP bitmap (a test aid may mark them). */
    public interface SharpPImageFilter {
        Bitmap receiveBitmap(Bitmap bitmap, String url);
    }

    public static SharpPImageFilter sImageFilter = null;

    private static final HashSet<String> sEnabledUrls = new HashSet<String>();
    private static final HashMap<String, Integer> sCounters = new HashMap<String, Integer>();

    public static synchronized void enable(String url) {
        if (url != null) {
            sEnabledUrls.add(url);
        }
    }

    public static synchronized void disable(String url) {
        sEnabledUrls.remove(url);
    }

    public static synchronized boolean isEnabled(String url) {
        return url != null && sEnabledUrls.contains(url);
    }

    /** Counts one occurrence of key=value. */
    public static void acc(String key, String value) {
        String k = key + "_" + value;
        synchronized (sCounters) {
            Integer n = sCounters.get(k);
            sCounters.put(k, n == null ? 1 : n + 1);
        }
    }

    public static int getCount(String key, String value) {
        synchronized (sCounters) {
            Integer n = sCounters.get(key + "_" + value);
            return n == null ? 0 : n;
        }
    }

    /** Reports an event of the given type with extra key/value pairs. */
    public static void report(String type, String sub, String... keyValues) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", type);
        map.put("sub", sub);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        EventEmiter.getDefault().emit(new EventMessage("com.tencent.mtt.base.stat.StatManager.statWithBeacon", "MTT_SHARPP", map));
    }
}
