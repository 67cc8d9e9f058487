package com.tencent.mtt.dynamic;

import android.content.Context;

import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.LightWebWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

/**
 * Light web window that turns on dynamic page saving and clears the X5 memory cache when its web
 * view is created.
 */
public class DynamicWebWindow extends LightWebWindow
{

    public DynamicWebWindow(LightWindowHost param,  boolean needSkin)
    {
        super(param, needSkin,true);  
    }
    
    @Override
    protected WebViewProxy createWebView(Context pContext)
    {
        WebViewProxy webView = super.createWebView(pContext);
        // This relies on the web view field and its X5 web view being ready once super.createWebView returns.
        // The extension may be null, and then it is skipped.
        IX5WebViewExtension ext = this.webView.getX5WebView().getX5WebViewExtension();
        if(ext != null){
            ext.getSettingsExtension().setDynamicPageSaveEnabled(true);
            ext.clearMemoryCache();
        }
        return webView;  
    }

}
