package com.tencent.mtt.base.webview;

/** A chrome extension that works with the page's web view client extension. */
public class QBWebChromeClientExtension extends WebChromeClientExtensionProxy {
    private final QBWebViewClientExtension mClientExtension;

    public QBWebChromeClientExtension(WebViewProxy webView, int capacity, QBWebViewClientExtension clientExtension) {
        super(webView, capacity, null);
        mClientExtension = clientExtension;
    }

    public QBWebViewClientExtension getClientExtension() {
        return mClientExtension;
    }
}
