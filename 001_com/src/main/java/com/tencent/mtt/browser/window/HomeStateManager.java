package com.tencent.mtt.browser.window;

import android.view.View;

/**
 * Whether the home page is in view: update() shows or hides the home page of the current page
 * frame accordingly, so a home page covered by other pages is not drawn.
 */
public class HomeStateManager {
    private static final HomeStateManager sInstance = new HomeStateManager();

    private boolean homeVisible = true;

    public static HomeStateManager getInstance() {
        return sInstance;
    }

    public void setHomeVisible(boolean visible) {
        homeVisible = visible;
    }

    public void update() {
        BrowserWindowManager manager = BrowserWindowManager.getInstance();
        PageFrame frame = manager != null ? manager.getCurrentPage() : null;
        WebPage home = frame != null ? frame.<WebPage>getHomePageInWindow() : null;
        if (home instanceof View) {
            ((View) home).setVisibility(homeVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
