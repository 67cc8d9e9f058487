package com.tencent.mtt.base.webview;

/** The chrome client that pages give their own web views. */
public class WebChromeClientProxy extends DefaultWebChromeClient {
}
