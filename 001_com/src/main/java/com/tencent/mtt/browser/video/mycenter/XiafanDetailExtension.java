/*
 * Routes comment and video-play requests, matched by the annotation's two filter patterns, to a
 * VideoCommentPageFactory, which builds the page. Unlike MyCenterExtension, it makes no checks on
 * the request itself and passes it straight to the factory, even when it is null or empty. One
 * shared instance is reached through getInstance.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

/**
 * 详情页路由
 */
@ExtensionImpl(extension = IQBUrlPageExtension.class, createMethod = CreateMethod.GET, filters = {"xf://xiafancomment*", "xf://video/newplay*"})
public class XiafanDetailExtension implements IQBUrlPageExtension {
    private static XiafanDetailExtension instance;
    private XiafanDetailExtension() {

    }
    // Creates the single instance on the first call and returns that same object on every later
    // call.
    public static XiafanDetailExtension getInstance() {
        if (instance == null) {
            instance = new XiafanDetailExtension();
        }
        return instance;
    }

    @Override
    public Bitmap pageIcon(String s) {
        // No page icon is provided.
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest urlParams, BrowserWindow2 window2, String traceSourceId, NativeFrameParams nativeFrameParams) {
        // A new factory is created for each request, bound to the given context and window.
        VideoCommentPageFactory pageFactory = new VideoCommentPageFactory(context, window2);
        return pageFactory.buildEntryPage(urlParams);
    }
}
