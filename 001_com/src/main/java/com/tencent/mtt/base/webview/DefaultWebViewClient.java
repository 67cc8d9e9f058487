package com.tencent.mtt.base.webview;

/** Loads every url in the same view. */
public class DefaultWebViewClient extends WebViewClientProxy {
    @Override
    public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url) {
        webView.loadUrl(url);
        return true;
    }
}
