package com.tencent.mtt.browser.homepage.facade;

import android.view.View;

/**
 * The home page shown in a page frame ("xf://home"): it is activated in two steps (preActive then
 * active) once the splash is gone, and gives the positions of its app icons for animations.
 */
public interface IHomePage {
    void preActive();

    void active();

    boolean isActive();

    void onEnter();

    void onSplashViewRemoved();

    void onShutdown();

    void onDestroy();

    View getContentView();

    /** Screen location {x, y} of the app's icon, or null when the page does not show it. */
    int[] getAppLocation(int appId);

    int[] getAppIconSize();
}
