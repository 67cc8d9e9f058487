package com.tencent.mtt.base.webview;

/** A chrome extension that also sets the page's chrome client on the web view. */
public class WebChromeClientProxyExtension extends WebChromeClientExtensionProxy {
    public WebChromeClientProxyExtension(WebViewProxy webView, int capacity, DefaultWebChromeClient chromeClient) {
        super(webView, capacity, null);
        if (chromeClient != null) {
            webView.setWebChromeClient(chromeClient);
        }
    }
}
