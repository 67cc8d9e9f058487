package com.tencent.mtt.browser.window.data;

import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;

/**
 * What a page event (shown, hidden, activated...) is about: the page and the frame holding it.
 */
public class WindowPageEvent {
    public final PageFrame pageFrame;
    public final WebPage page;

    public WindowPageEvent(PageFrame pageFrame, WebPage page) {
        this.pageFrame = pageFrame;
        this.page = page;
    }
}
