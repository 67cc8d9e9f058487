package com.tencent.mtt.browser.window.templayer;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.PageFrame;

/**
 * A page seen from its temp layer: its URL, the page frame that shows it (whose business proxy
 * identifies it), and find-in-page.
 */
public interface WebPage {
    String getUrl();

    PageFrame getPageView();

    void setFindListener(WebViewProxy.FindListener listener);

    int findAll(String text);

    void findNext(boolean forward);

    void clearMatches();
}
