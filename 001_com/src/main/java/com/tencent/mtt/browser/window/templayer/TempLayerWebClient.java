/*
 * Bridges a TempLayerWebPage's web view events to its window client and its shared load state.
 * Load start and finish write the reported load types into the WebViewLoadState passed in, and URL
 * overrides go to the window client along with the page. Video play overrides go to a
 * PageVideoExtension looked up through AppManifest. Security, direct-mode and title-height events
 * go through the window client's getBussinessProxy().
 */
package com.tencent.mtt.browser.window.templayer;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewLoadState;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.businesscenter.facade.PageVideoExtension;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;

public class TempLayerWebClient extends QBWebViewClient {
    WebViewProxy webView;
    /**
     * Shared with whoever passed it in; this client writes both load-type fields.
     */
    WebViewLoadState loadState;
    BrowserWindow2 windowClient;
    TempLayerWebPage page;

    public TempLayerWebClient(TempLayerWebPage page, WebViewProxy webView, BrowserWindow2 windowClient, WebViewLoadState loadState) {
        super();
        this.page = page;
        this.webView = webView;
        this.windowClient = windowClient;
        this.loadState = loadState;

    }
    @Override
    public void onPageLoadingStarted(int loadType, int backforwardloadType) {
        // A stored load type of 3 survives a new start and is replaced only at finish: with 3
        // stored, a start with 1 leaves 3, and a finish with 1 sets 1.
        if (loadState.mLoadType != 3) {
            loadState.mLoadType = loadType;
        }
        loadState.mBackforwardLoadType = backforwardloadType;
    }

    @Override
    public void onPageLoadingFinished(int loadType, int backforwardloadType) {
        loadState.mLoadType = loadType;
        loadState.mBackforwardLoadType = backforwardloadType;
    }

    @Override
    public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url, boolean isRedirect) {
        // Passes this client's page rather than the X5 view argument.
        return windowClient.shouldOverrideUrlLoading(page, url, isRedirect);
    }

    @Override
    public boolean shouldOverrideStandardPlay(boolean isFull, boolean landscape, boolean needConfirm,
                                              IX5VideoPlayer player) {
        PageVideoExtension pageVideo = null;
        // Returns false when there is no internal X5 view or no registered extension.
        if (webView.getX5WebViewInternal() != null) {
            pageVideo = AppManifest.getInstance().queryExtension(
                    PageVideoExtension.class, null);
            if (pageVideo != null) {
                return pageVideo.shouldOverrideStandardPlay(webView, isFull, landscape, needConfirm, player);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public void setSecurityLevel(SecurityLevelBase secLevel) {
        // A null level is dropped; any other level is reported with isCached false.
        if (secLevel != null) {
            windowClient.getBussinessProxy().onSecurityLevelChanged(secLevel, false);
        }
    }

    @Override
    public void onReportMainresourceInDirectMode(String url) {
        windowClient.getBussinessProxy().onReportMainresourceInDirectMode(url);
    }

    @Override
    public void checkSecurityLevel(String couldBeNullPkg, String couldBeNullcls, int secLevel) {

        LogUtils.d("MttSecurityManager_core", "directx:"+couldBeNullPkg+" refer:"+couldBeNullcls+" type"+secLevel);
        windowClient.getBussinessProxy().onSecurityCheck(webView, couldBeNullPkg, couldBeNullcls, secLevel);

    }

    @Override
    public void onVisbleTitleHeightChanged(int h) {
        // Runs the base handler before telling the proxy, passing this client's page.
        super.onVisbleTitleHeightChanged(h);
        windowClient.getBussinessProxy().onVisbleTitleHeightChanged(page, h);
    }

    @Override
    public int getVisbleTitleHeight() {
        // Reads the height from the proxy on every call; nothing is cached here.
        return windowClient.getBussinessProxy().getVisibleHeight();
    }

    @Override
    public int getTitleHeight() {
        // Returns 0 when there is no window client.
        return windowClient != null ? windowClient.getBussinessProxy().getTitleBarHeight() : 0;
    }

}
