package com.tencent.mtt.base.nativeframework;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;

/** The entry container of a business's native pages, created once on first use. */
public abstract class NativeEntryContainer {
    protected Context mContext;
    protected BrowserWindow2 mWindow;
    protected String mUrl;
    protected NativeFrameParams mParams;
    private WebPage mContainer;

    public NativeEntryContainer(Context context, BrowserWindow2 window, String url, NativeFrameParams params) {
        mContext = context;
        mWindow = window;
        mUrl = url;
        mParams = params;
    }

    protected void onInit() {
    }

    protected abstract WebPage createContainer();

    public WebPage getContainer() {
        if (mContainer == null) {
            onInit();
            mContainer = createContainer();
        }
        return mContainer;
    }
}
