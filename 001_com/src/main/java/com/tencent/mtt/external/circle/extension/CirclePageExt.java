package com.tencent.mtt.external.circle.extension;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(extension = IQBUrlPageExtension.class, createMethod = CreateMethod.NEW,
        filters = { "qb://ext/circle*" })
public class CirclePageExt implements IQBUrlPageExtension {

    @Override
    public Bitmap pageIcon(String arg0) {
        return null;
    }

    @Override
    public WebPage buildContainer(Context ctx, WindowRequest request, BrowserWindow2 windos,
            String url, NativeFrameParams params) {
        // url must be non-null here. The check matches the prefix anywhere in the string, not only
        // at the start, and a miss returns null.
        if(url.contains("qb://ext/circle")) {
            CircleEntryContainer container = new CircleEntryContainer(ctx, windos, url, params);
            return container.getContainer();
        } 
        return null;
    }

}
