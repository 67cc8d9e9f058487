package com.tencent.mtt.base.webview;

import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.mtt.webviewextension.WebViewEventListener;

/** The chrome extension of a browser page, set up for its page mode. */
public class WebViewClientExtension extends WebChromeClientExtensionProxy {
    public WebViewClientExtension(WebViewProxy webView, WebExtension.PageMode mode, WebViewEventListener listener) {
        super(webView, mode, listener);
    }
}
