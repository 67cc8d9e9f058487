package com.tencent.mtt.base.webview;

import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/** Loads a url into an engine web view. */
public class WebViewLoader {
    public static void loadUrl(IX5WebView webView, String url) {
        if (webView != null && url != null) {
            webView.loadUrl(url);
        }
    }
}
