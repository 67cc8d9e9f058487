package com.tencent.mtt.base.nativeframework;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;

/** Creates the native page of a page frame for a url, through the registry's page extensions. */
public class PageFactory {
    private final NativePageFactory mNativePageFactory = new NativePageFactory();

    public WebPage createPage(Context context, String url, BrowserWindow2 window, NativeFrameParams params) {
        return mNativePageFactory.getNativePage(context, url, window, params);
    }

    public WebPage createPage(Context context, WindowRequest request, String url, BrowserWindow2 window, NativeFrameParams params) {
        return mNativePageFactory.getNativePage(context, request, url, window, params);
    }
}
