package com.tencent.mtt.browser.web.overscroll;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The over-scroll behaviour a web view is given for its bottom edge (isBottom) or for its side
 * edges: whether pulling past that edge springs back.
 */
public class OverScrollHandler {
    private final IX5WebView webView;
    private final boolean isBottom;
    private final boolean springBack;

    public OverScrollHandler(IX5WebView webView, boolean isBottom, boolean springBack) {
        this.webView = webView;
        this.isBottom = isBottom;
        this.springBack = springBack;
    }

    public IX5WebView getWebView() {
        return webView;
    }

    public boolean isBottom() {
        return isBottom;
    }

    public boolean isSpringBack() {
        return springBack;
    }
}
