package com.tencent.mtt.base.utils;

/** Memory limits: pages are pruned when the engine's memory passes the threshold (KB). */
public class MemoryConfig {
    private static final MemoryConfig sInstance = new MemoryConfig();

    public static MemoryConfig getInstance() {
        return sInstance;
    }

    /** Half of what the app may use, in KB. */
    public long getPruneThreshold() {
        return Runtime.getRuntime().maxMemory() / 1024 / 2;
    }
}
