/*
 * Receives chrome events from the web view of a TempLayerWebPage and forwards them. Title and
 * progress go to the page's window client. File choosing, custom views, geolocation prompts and
 * window closing go to that client's business proxy, and new-window requests go to the browser
 * window manager. Custom-view callbacks also set the page's custom-view-displaying flag before
 * forwarding.
 */
package com.tencent.mtt.browser.window.templayer;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.webview.DefaultWebChromeClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class PageChromeClient extends DefaultWebChromeClient {
    /**
     * 所属的Webview容器
     */
    private TempLayerWebPage page = null;


    public PageChromeClient(TempLayerWebPage page) {
        this.page = page;
    }

    @Override
    public void onReceivedTitle(WebViewProxy webview, String title) {
        // The superclass runs first, then the title is passed on with the owning page in place of
        // the raw web view.
        super.onReceivedTitle(webview, title);

        if (page.getWebViewClient() != null) {
            page.getWebViewClient().onReceivedTitle(page, title);
        }
    }

    @Override
    public void onProgressChanged(WebViewProxy webview, int percent) {

        // Unlike onReceivedTitle, this does not call the superclass; the percent is forwarded with
        // the page in place of the web view.
        if (page.getWebViewClient() != null) {
            page.getWebViewClient().onProgressChanged(page, percent);
        }

    }

    @Override
    @TargetApi(7)
    public void openFileChooser(ValueCallback<Uri[]> uploadMsg, String acceptType, String capture, boolean multiple){
    	LogUtils.d("X5WebChormeClient", "====openFileChooser====");
    	page.getWebViewClient().getBussinessProxy().openFileChooser(page.mWebView, uploadMsg, acceptType, capture, multiple);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        LogUtils.d("X5WebChormeClient", "====onShowCustomView====");
        // The flag is set before the proxy shows the view, so the page already reports a custom
        // view while it is being shown.
        page.setCustomViewDisplaying(true);
        page.getWebViewClient().getBussinessProxy().onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int orientation, IX5WebChromeClient.CustomViewCallback callback) {
        LogUtils.d("X5WebChormeClient", "====onShowCustomView(View, int, CustomViewCallback)====");
        page.setCustomViewDisplaying(true);
        page.getWebViewClient().getBussinessProxy().showCustomViewOriented(view, orientation, callback);
    }
    
    
    @Override
    public void onHideCustomView() {
        LogUtils.d("X5WebChormeClient", "====onHideCustomView()====");
        page.setCustomViewDisplaying(false);
        page.getWebViewClient().getBussinessProxy().onHideCustomView();
    }
    
   
    @Override
    public boolean onCreateWindow(WebViewProxy view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        LogUtils.d("smtt", "on create a new window...");
        // The manager's result goes back to the web view unchanged; under the WebChromeClient
        // contract, true means a new window will be delivered through resultMsg.
        return BrowserWindowManager.getInstance().onCreateWindow(page, isDialog, isUserGesture, resultMsg);
    }
    
   
    @Override
    public void onCloseWindow(WebViewProxy view) {
        LogUtils.d("smtt", "on close window...");
        // The window is identified by the id the business proxy reports, not by the page object.
        BrowserWindowManager.getInstance().closeWindowOrOpenNew(page.getWebViewClient().getBussinessProxy().getWindowId());
    }
    
   
    @Override
    public void onGeolocationPermissionsShowPrompt(WebViewProxy view, String origin,
                                                   GeolocationPermissionsCallback geolocationPermissionsCallback) {
        LogUtils.d("smtt", "onGeolocationPermissionsShowPrompt");
        // The web view, origin and callback are passed on unchanged, leaving the answer to the
        // prompt to the proxy through the callback.
        page.getWebViewClient().getBussinessProxy().onGeolocationPermissionsShowPrompt(view, origin, geolocationPermissionsCallback);
    }
}
