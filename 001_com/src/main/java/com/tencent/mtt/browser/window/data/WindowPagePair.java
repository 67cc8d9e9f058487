/*
 * Bundles a page frame and a web page into one public, mutable value for passing together.
 */
package com.tencent.mtt.browser.window.data;

import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;

public class WindowPagePair {
    public PageFrame window;
    public WebPage page;

    public WindowPagePair(PageFrame window, WebPage page) {
        this.window = window;
        this.page = page;
    }
}
