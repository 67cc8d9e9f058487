package com.tencent.mtt.base.webview;

/** What holds a web view (a page or window), as the web extension sees it. */
public interface WebViewHost {
}
