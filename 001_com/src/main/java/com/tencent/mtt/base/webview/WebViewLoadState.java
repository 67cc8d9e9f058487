package com.tencent.mtt.base.webview;

/** The load type of the page a web view shows (3 stays until the load finishes). */
public class WebViewLoadState {
    public int mLoadType = 0;
    public int mBackforwardLoadType = 0;
}
