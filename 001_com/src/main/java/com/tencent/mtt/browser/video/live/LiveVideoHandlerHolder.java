package com.tencent.mtt.browser.video.live;

/**
 * Holds the live video handler of the process.
 */
public class LiveVideoHandlerHolder {
    private static LiveVideoHandlerHolder sInstance = null;
    private final LiveVideoHandler handler = new LiveVideoHandler();

    public static synchronized LiveVideoHandlerHolder getInstance() {
        if (sInstance == null) {
            sInstance = new LiveVideoHandlerHolder();
        }
        return sInstance;
    }

    public LiveVideoHandler getHandler() {
        return handler;
    }
}
