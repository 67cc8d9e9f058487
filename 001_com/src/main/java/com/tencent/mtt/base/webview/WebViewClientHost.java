package com.tencent.mtt.base.webview;

/** What hosts a web view client (the native group of a page). */
public interface WebViewClientHost {
}
