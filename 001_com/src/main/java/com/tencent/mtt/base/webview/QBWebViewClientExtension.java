package com.tencent.mtt.base.webview;

import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

/** The engine's extra web view client events of one web view. */
public class QBWebViewClientExtension {
    protected WebViewProxy mWebView;

    public QBWebViewClientExtension() {
    }

    public QBWebViewClientExtension(WebViewProxy webView) {
        mWebView = webView;
    }

    public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url, boolean isTopFrame) {
        return false;
    }
}
