package com.tencent.mtt.base.nativeframework;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;

/** A native window for a home url: loads its configuration, then creates its page. */
public abstract class NativeWindow {
    protected Context mContext;
    protected BrowserWindow2 mWindow;
    protected String mUrl;
    protected NativeFrameParams mParams;

    public NativeWindow(Context context, BrowserWindow2 window, String homeUrl, NativeFrameParams params) {
        mContext = context;
        mWindow = window;
        mUrl = homeUrl;
        mParams = params;
    }

    protected void loadVideoConfig() {
    }

    protected abstract WebPage createWindow();

    public WebPage createPage() {
        loadVideoConfig();
        return createWindow();
    }
}
