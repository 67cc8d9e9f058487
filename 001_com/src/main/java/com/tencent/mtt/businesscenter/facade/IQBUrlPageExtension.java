package com.tencent.mtt.businesscenter.facade;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;

/** Registry extension (filtered by URL) that builds the native page for a qb:// or xf:// URL. */
public interface IQBUrlPageExtension {
    WebPage buildContainer(Context context, WindowRequest request, BrowserWindow2 window, String url,
                           NativeFrameParams params);

    Bitmap pageIcon(String url);
}
