package com.tencent.mtt.browser.window;

import android.graphics.Canvas;

import com.tencent.common.utils.LogUtils;

/**
 * Times the load of a page opened with its logo shown ("showlogo"=1): report() starts the timing,
 * the first full progress ends it. A loading page's reporter tells when the page first draws.
 */
public class LoadCompleteReporter {
    private static final String TIMING = "LoadCompleteReporter";
    private static boolean pending = false;

    private boolean drawn = false;

    public static synchronized void report() {
        pending = true;
        LogUtils.startTiming(TIMING);
    }

    public static synchronized void reportLoadComplete() {
        if (pending) {
            pending = false;
            LogUtils.printCostTime(TIMING, "page load complete", TIMING);
        }
    }

    /** True on the page's first draw only. */
    public boolean onPageDraw(Object page, Canvas canvas) {
        if (drawn) {
            return false;
        }
        drawn = true;
        return true;
    }
}
