package com.tencent.mtt.external.wxread;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IQBUrlPageExtension.class, filters = { "qb://wxread*" })
public class WXReadExt implements IQBUrlPageExtension {

    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest windowRequest, BrowserWindow2 bw, String url, NativeFrameParams nativeFrameParams) {
        // Returns the container's entry page, not the container itself; url and nativeFrameParams
        // are unused, and only windowRequest decides which page is built.
        return new WXReadContainer(context, bw).buildEntryPage(windowRequest);
    }

}
