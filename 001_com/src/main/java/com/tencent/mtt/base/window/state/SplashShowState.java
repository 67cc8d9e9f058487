package com.tencent.mtt.base.window.state;

/** Whether the splash is on screen. */
public class SplashShowState {
    private static final SplashShowState sInstance = new SplashShowState();
    private volatile boolean showing = false;

    public static SplashShowState getInstance() {
        return sInstance;
    }

    public void onSplashShow() {
        showing = true;
    }

    public void onSplashHide() {
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
