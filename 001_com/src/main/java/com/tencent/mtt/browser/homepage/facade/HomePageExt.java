package com.tencent.mtt.browser.homepage.facade;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

/**
 * Builds the plain HomePage for "xf://home" URLs, in a container of its own.
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IQBUrlPageExtension.class, filters = {"xf://home*"})
public class HomePageExt implements IQBUrlPageExtension {

    static class HomePageContainer extends TempLayerContainer {
        HomePageContainer(Context context, BrowserWindow2 window) {
            super(context, window);
        }

        @Override
        public WebPage buildEntryPage(WindowRequest request) {
            return new HomePage(getContext(), this);
        }
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest request, BrowserWindow2 window, String url,
                                  NativeFrameParams params) {
        return new HomePageContainer(context, window).buildEntryPage(request);
    }

    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }
}
