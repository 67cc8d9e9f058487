package com.tencent.mtt.businesscenter.facade;

import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;

/** What a page-open message carries: the request, the page opened and how. */
public class PageOpenArgs {
    public WindowRequest request;
    public WebPage page;
    public byte openType;
}
