package com.tencent.mtt.common.dao;

/**
 * Database settings: in strict mode upgrade errors are reported (kept for the caller to see)
 * besides being logged.
 */
public class DaoConfig {
    private static final DaoConfig sInstance = new DaoConfig();
    private volatile boolean strictMode = false;

    public static DaoConfig getInstance() {
        return sInstance;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strict) {
        strictMode = strict;
    }

    private volatile Throwable lastError;

    public void reportError(Throwable e) {
        lastError = e;
        if (e != null) {
            e.printStackTrace();
        }
    }

    public Throwable getLastError() {
        return lastError;
    }
}
