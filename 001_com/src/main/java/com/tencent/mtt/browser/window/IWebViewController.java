package com.tencent.mtt.browser.window;

/**
 * What drives a web view's page from the JS API side; the window client (BrowserWindow2) of the
 * page is one.
 */
public interface IWebViewController {
}
