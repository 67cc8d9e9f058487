package com.tencent.mtt.base.nativeframework;

import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.WebViewProxy;

/** The chrome client of a web view inside a native page. */
public class NativeWebChromeClient extends QBWebChromeClient {
    private final WebViewProxy mWebView;

    public NativeWebChromeClient(WebViewProxy webView) {
        mWebView = webView;
    }

    public WebViewProxy getWebView() {
        return mWebView;
    }
}
