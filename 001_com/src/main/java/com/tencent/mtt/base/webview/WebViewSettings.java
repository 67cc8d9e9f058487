package com.tencent.mtt.base.webview;

/** The browser's web view settings, handed to the web extension when the first view is set up. */
public class WebViewSettings {
}
