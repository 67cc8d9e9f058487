package com.tencent.mtt.browser.jsextension;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * The JS helper of one page's web view: what the JS APIs read of the page (URL, title, user
 * agent, scale) and where they load their javascript: answers. Built on the window's web view, or
 * on an engine web view alone.
 */
public class X5WebViewWrapper extends JsHelper {
    private WebViewProxy webViewProxy;
    private IX5WebView x5WebView;
    private BrowserWindow2 webViewClient;

    public X5WebViewWrapper(IX5WebView x5WebView) {
        this.x5WebView = x5WebView;
        setWebView(x5WebView);
    }

    public X5WebViewWrapper(WebViewProxy webView, BrowserWindow2 client) {
        this.webViewProxy = webView;
        this.x5WebView = webView.getX5WebView();
        this.webViewClient = client;
        setWebView(webView);
    }

    /** The window holding the page, when the helper was built for one. */
    public BrowserWindow2 getIWebViewClient() {
        return webViewClient;
    }

    @Override
    public String getUserAgent() {
        if (webViewProxy != null && webViewProxy.getSysWebView() != null) {
            return webViewProxy.getSysWebView().getSettings().getUserAgentString();
        }
        return null;
    }

    @Override
    public String getUrl() {
        return webViewProxy != null ? webViewProxy.getUrl() : null;
    }

    @Override
    public String getTitle() {
        if (webViewProxy != null) {
            return webViewProxy.getTitle();
        }
        return x5WebView != null ? x5WebView.getTitle() : null;
    }

    @Override
    public float getWebViewScale() {
        if (webViewProxy != null && webViewProxy.getSysWebView() != null) {
            return webViewProxy.getSysWebView().getScale();
        }
        return 1.0f;
    }

    @Override
    public void doReloadMeta(String tag) {
        doLoadUrl(tag);
    }

    @Override
    protected void doLoadUrl(String url) {
        if (webViewProxy != null) {
            webViewProxy.loadUrl(url);
        } else if (x5WebView != null) {
            x5WebView.loadUrl(url);
        }
    }

    @Override
    public void setSniffVideoInfo(String url, int sniffMethod, String videoTitle, String netType) {
        // The page's web view does no video sniffing of its own, so there is nothing to keep.
    }
}
