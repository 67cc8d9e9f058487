/*
 * Routes page requests for the user-center address to a native page: buildContainer checks the
 * request, reads the URL host and, only when it is usercenter, creates a MyCenterNativeContainer
 * for the given window and returns the entry page that container builds. One shared instance is
 * reached through getInstance.
 */
package com.tencent.mtt.browser.video.mycenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

/**
 * 我的页面路由
 */
@ExtensionImpl(extension = IQBUrlPageExtension.class, createMethod = CreateMethod.GET, filters = {"qb://usercenter*"})
public class MyCenterExtension implements IQBUrlPageExtension {
    private static MyCenterExtension instance;
    private MyCenterExtension() {

    }
    // Creates the single instance on the first call and returns that same object on every later
    // call.
    public static MyCenterExtension getInstance() {
        if (instance == null) {
            instance = new MyCenterExtension();
        }
        return instance;
    }

    @Override
    public Bitmap pageIcon(String s) {
        // No custom icon is supplied for these pages.
        return null;
    }

    @Override
    public WebPage buildContainer(Context context, WindowRequest urlParams, BrowserWindow2 window2, String traceSourceId, NativeFrameParams nativeFrameParams) {
        // A missing request or empty URL gives no page, so null is returned before any parsing.
        if (urlParams == null || TextUtils.isEmpty(urlParams.url)) {
            return null;
        }
        String host = UrlUtils.getHost(urlParams.url);
        LogUtils.d("dev-MyCenterExtension", "buildContainer|urlParams.mUrl:" + urlParams.url + "|host:" + host);
        // Any host other than exactly usercenter falls through to null.
        if ("usercenter".equals(host)) {
            // A fresh container is made for each request; none is kept between calls.
            MyCenterNativeContainer myCenterNativeContainer = new MyCenterNativeContainer(context, window2);
            return myCenterNativeContainer.buildEntryPage(urlParams);
        }
        return null;
    }
}
