package com.tencent.mtt.browser.window.templayer;

import android.os.Bundle;
import android.view.View;

import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.browser.window.WebPage;

/**
 * A web page of a window: its web view, the view the pager shows, the URL first loaded and the
 * extras it was opened with. jsBridge holds the page's JS bridge once the JS API is set up.
 */
public abstract class QBWebViewWindow implements WebPage {
    public Object jsBridge = null;

    public abstract QBWebView getQBWebView();

    public abstract View getContentView();

    /** The URL the page was first asked to load, before any redirect. */
    public abstract String getOriginalUrl();

    public abstract Bundle getExtra();
}
