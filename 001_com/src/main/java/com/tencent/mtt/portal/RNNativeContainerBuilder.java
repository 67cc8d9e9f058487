package com.tencent.mtt.portal;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

import java.util.HashMap;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IQBUrlPageExtension.class, filters = {"qb://ext/rn*"})
public class RNNativeContainerBuilder implements IQBUrlPageExtension {
    @Override
    public Bitmap pageIcon(String url) {
        return null;
    }

    @Override
    public WebPage buildContainer(final Context context, WindowRequest windowRequest, BrowserWindow2 browserWindow2, String url, NativeFrameParams params) {
        final HashMap<String,String> urlParam = UrlUtils.getUrlParam(url);
        boolean coverToolbar = false;
        int orientation = -1;
        try {
            if(urlParam.containsKey("coverToolbar")){
                // parseBoolean yields true only for "true" in any letter case; any other text
                // gives false.
                coverToolbar = Boolean.parseBoolean(urlParam.get("coverToolbar"));
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        try {
            if(urlParam.containsKey("orientation")){
                // A non-numeric value throws NumberFormatException, which is caught below, so
                // orientation stays -1. For example, ?orientation=1 selects portrait.
                orientation = Integer.parseInt(urlParam.get("orientation"));
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        RNNativeContainer container = new RNNativeContainer(context,true,coverToolbar,orientation,browserWindow2);
        // The options come from the url argument, but the page loads windowRequest.url. A null
        // result means that request URL was empty.
        return container.buildEntryPage(windowRequest);
    }
}
