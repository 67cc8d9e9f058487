package com.tencent.mtt.browser.memstat;

import android.content.ComponentCallbacks2;
import android.os.Debug;

import com.tencent.common.callback.BaseCallback;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.PageFrame;

/**
 * Memory use of the browser process: a sample at boot and on request, out-of-memory reports and
 * trimming the pages when memory runs low.
 */
public class MemoryUsageStat implements IMemoryUsageStatService {
    private static MemoryUsageStat sInstance;

    private long lastPssKb = 0;
    private int lastSampleFrom = -1;
    private int outOfMemoryCount = 0;

    public static synchronized MemoryUsageStat getInstance() {
        if (sInstance == null) {
            sInstance = new MemoryUsageStat();
        }
        return sInstance;
    }

    @Override
    public BaseCallback getBootLoader() {
        return new BaseCallback() {
            @Override
            public void load() {
                statMemoryUsage(0);
            }
        };
    }

    @Override
    public synchronized void reportOutOfMemory(int from) {
        outOfMemoryCount++;
        LogUtils.d("MemoryUsageStat", "out of memory from " + from + ", count " + outOfMemoryCount);
    }

    @Override
    public void onOutOfMemory(int from) {
        reportOutOfMemory(from);
        trimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
    }

    /** From TRIM_MEMORY_COMPLETE on, every page frame drops what it can rebuild. */
    @Override
    public void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE && BrowserWindowManager.hasInstances()) {
            for (PageFrame frame : BrowserWindowManager.getInstance().getPageFrames()) {
                frame.onLowMemory(true);
            }
        }
    }

    @Override
    public synchronized void statMemoryUsage(int from) {
        lastPssKb = Debug.getPss();
        lastSampleFrom = from;
        LogUtils.d("MemoryUsageStat", "pss " + lastPssKb + " kB at " + from);
    }
}
