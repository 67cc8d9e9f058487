package com.tencent.mtt.browser.edit.core.state;

import com.tencent.common.utils.LogUtils;

/**
 * The text editing session in progress (address bar and page inputs), timed from its start; at
 * shutdown its time is logged and the session dropped.
 */
public class EditSessionManager {
    private static EditSessionManager sInstance = null;

    private final long startTime = System.currentTimeMillis();

    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    public static synchronized EditSessionManager getInstance() {
        if (sInstance == null) {
            sInstance = new EditSessionManager();
        }
        return sInstance;
    }

    public void finishStat() {
        LogUtils.d("EditSessionManager", "edit session lasted " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public void destroy() {
        synchronized (EditSessionManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
