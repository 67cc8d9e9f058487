package com.tencent.mtt.browser.homepage.facade;

import android.view.View;

/**
 * The home page shown in a page frame ("xf://home"): it is activated in two steps (preActive then
 * active) once the splash is gone, and gives the positions of its app icons for animations. A page
 * that needs none of the notices leaves them empty, and one that shows no app icons gives null.
 */
public interface IHomePage {
    void preActive();

    void active();

    boolean isActive();

    default void onEnter() {
    }

    default void onSplashViewRemoved() {
    }

    default void onShutdown() {
    }

    /** Called when its page frame is destroyed; the frame destroys its pages itself. */
    default void onDestroy() {
    }

    /** The view kept clear of the toolbar: the page itself (home pages are views). */
    default View getContentView() {
        return (View) this;
    }

    /** Screen location {x, y} of the app's icon, or null when the page does not show it. */
    default int[] getAppLocation(int appId) {
        return null;
    }

    default int[] getAppIconSize() {
        return null;
    }
}
