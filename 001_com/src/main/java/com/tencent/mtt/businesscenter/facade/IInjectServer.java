package com.tencent.mtt.businesscenter.facade;

import com.tencent.mtt.browser.window.BrowserWindowListener;

/** Hooks the browser framework into the UI engine and window creation. */
public interface IInjectServer {
    void injectUIEngine();

    BrowserWindowListener createWindowInitListener();
}
