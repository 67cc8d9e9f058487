package com.tencent.mtt.base.webview;

/** A client that overrides only the page events it needs. */
public class WebViewClientAdapter extends WebViewClientProxy {
}
