package com.tencent.mtt.init;

/**
 * Marks the point where the app is initialised: the main activity and its window controller
 * exist. Nothing in the app waits on more than that.
 */
public class AppInitializer {
    private static volatile boolean sInitialized = false;

    /** Returns true on the first call only. */
    public static boolean initialize() {
        if (sInitialized) {
            return false;
        }
        sInitialized = true;
        return true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
