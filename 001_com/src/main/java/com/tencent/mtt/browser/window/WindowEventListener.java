package com.tencent.mtt.browser.window;

/**
 * Page frames added to, removed from and activated in the browser window.
 */
public interface WindowEventListener {
    void onPageAdded(PageFrame pageFrame, boolean doActivate);

    void onPageRemoved(PageFrame pageFrame);

    void onPageActivated(PageFrame pageFrame);
}
