package com.tencent.mtt.boot.browser.splash.facade;

/**
 * Told when a splash view shows and when it is removed. flag is the splash's priority; 2 marks a
 * splash shown over a running browser rather than at boot.
 */
public interface SplashListener {
    void onSplashShow(int splashType, int flag);

    void onSplashRemove(int splashType, int flag);
}
