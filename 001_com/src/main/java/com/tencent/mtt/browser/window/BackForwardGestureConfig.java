package com.tencent.mtt.browser.window;

/**
 * Whether dragging from a screen edge goes back or forward in a page frame; nothing turns it off.
 */
public class BackForwardGestureConfig {
    private static final BackForwardGestureConfig sInstance = new BackForwardGestureConfig();

    private final boolean edgeGestureEnabled = true;

    public static BackForwardGestureConfig getInstance() {
        return sInstance;
    }

    public boolean isEdgeGestureEnabled() {
        return edgeGestureEnabled;
    }
}
