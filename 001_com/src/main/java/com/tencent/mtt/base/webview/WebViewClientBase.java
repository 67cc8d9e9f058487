package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;

/**
 * The page events a web view reports to its client. The defaults let the view load the url and
 * do nothing else.
 */
public class WebViewClientBase {
    public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url) {
        return false;
    }

    public void onPageStarted(WebViewProxy webView, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebViewProxy webView, String url) {
    }

    public void onReceivedError(WebViewProxy webView, int errorCode, String description, String failingUrl) {
    }
}
