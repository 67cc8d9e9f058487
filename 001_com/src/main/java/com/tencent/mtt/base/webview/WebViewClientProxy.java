package com.tencent.mtt.base.webview;

/** The client that pages give their own web views. */
public class WebViewClientProxy extends QBWebViewClient {
}
