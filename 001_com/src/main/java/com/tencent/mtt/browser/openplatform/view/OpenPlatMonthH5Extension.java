package com.tencent.mtt.browser.openplatform.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(
        extension = IQBUrlPageExtension.class,
        filters = {"qb://rechargeh5*"},
createMethod = CreateMethod.GET
)
public class OpenPlatMonthH5Extension implements IQBUrlPageExtension {

    private static OpenPlatMonthH5Extension instance = null;

    // Creates the instance on the first call and returns that same object on later calls.
    public static OpenPlatMonthH5Extension getInstance() {
        if (null == instance)
            instance = new OpenPlatMonthH5Extension();
        return instance;
    }

    private OpenPlatMonthH5Extension() {
    }

    @Override
    public Bitmap pageIcon(String url) {
        // Returning null gives these pages no custom icon.
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest windowRequest, BrowserWindow2 window, String url, NativeFrameParams nativeFrameParams) {
        // A new container is built on every call. The url and nativeFrameParams arguments are not
        // passed on.
        return new MonthH5Container(context, window).buildEntryPage(windowRequest);
    }
}
