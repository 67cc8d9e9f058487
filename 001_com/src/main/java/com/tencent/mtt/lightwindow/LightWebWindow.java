package com.tencent.mtt.lightwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.framwork.LightWindowContent;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;

/**
 * The web page of a light window. Its web view is made on first use and tells the host when a
 * page finishes.
 */
public class LightWebWindow extends LightWindowContent {
    protected final LightWindowHost host;
    protected final boolean needSkin;
    protected final boolean forceX5;
    /** The web view, once made. */
    public WebViewProxy webView;
    protected Bundle extras;
    protected QBWebViewClient pageClient;
    protected QBWebChromeClient chromeClient;
    private boolean webEnabled = false;

    public LightWebWindow(LightWindowHost host, boolean needSkin, boolean forceX5) {
        super(host.getContainer());
        this.host = host;
        this.needSkin = needSkin;
        this.forceX5 = forceX5;
    }

    protected WebViewProxy createWebView(Context context) {
        webView = new WebViewProxy(context);
        return webView;
    }

    /** Makes the web view once, adds it, and sets the client that reports to the host. */
    protected WebViewProxy ensureWebView() {
        if (webView == null) {
            WebViewProxy webView = createWebView(getContext());
            this.webView = webView;
            addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            webView.getSettings().setJavaScriptEnabled(webEnabled);
            webView.setWebChromeClient(chromeClient);
            webView.setWebViewClient(new QBWebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebViewProxy view, String url) {
                    return pageClient != null && pageClient.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebViewProxy view, String url, Bitmap favicon) {
                    if (pageClient != null) {
                        pageClient.onPageStarted(view, url, favicon);
                    }
                }

                @Override
                public void onPageFinished(WebViewProxy view, String url) {
                    if (pageClient != null) {
                        pageClient.onPageFinished(view, url);
                    }
                    host.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebViewProxy view, int errorCode, String description, String failingUrl) {
                    if (pageClient != null) {
                        pageClient.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            });
        }
        return webView;
    }

    /** The page's own client: told of url loads, page starts, finishes and errors. */
    public LightWebWindow setWebViewClient(QBWebViewClient client) {
        pageClient = client;
        return this;
    }

    public LightWebWindow setWebChromeClient(QBWebChromeClient client) {
        chromeClient = client;
        if (webView != null) {
            webView.setWebChromeClient(client);
        }
        return this;
    }

    /** Whether the page may run its scripts. */
    public LightWebWindow setWebEnabled(boolean enabled) {
        webEnabled = enabled;
        if (webView != null) {
            webView.getSettings().setJavaScriptEnabled(enabled);
        }
        return this;
    }

    public LightWebWindow setExtras(Bundle extras) {
        this.extras = extras;
        return this;
    }

    public LightWebWindow loadUrl(String url) {
        ensureWebView().loadUrl(url);
        return this;
    }

    public void activate() {
        ensureWebView().active();
    }

    public void deactivate() {
        if (webView != null) {
            webView.deactive();
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    public String getUrl() {
        return webView != null ? webView.getUrl() : null;
    }
}
