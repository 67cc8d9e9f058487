package com.tencent.mtt.external.tencentsim.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.nativeframework.NativeWebChromeClient;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.WebChromeClientProxyExtension;
import com.tencent.mtt.base.webview.WebSettingsProxy;
import com.tencent.mtt.base.webview.WebViewClientProxy;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.web.overscroll.OverScrollHandler;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.xiafan.R;

public class SimWebPage extends NativePage {

    /**
     * webViewInited makes setup run once. url keeps the latest resolved address, which the core
     * listener reads when it fires. destroyed stops any load after destroy.
     */
    private WebViewProxy webView;
    private WindowRequest window;
    private boolean webViewInited;
    private String url;
    private boolean skinPending;
    private boolean destroyed;
    private BrowserFeatureHolder.WebCorePreparedListener corePreparedListener;

    public SimWebPage(Context context, WindowRequest request, TempLayerContainer parent) {
        // Without a title argument, the card shows the title from the string resource.
        this(context, request, parent, ResourceUtils.getString(R.string.sim_web_title));
    }

    public SimWebPage(Context context, WindowRequest request, TempLayerContainer parent, String title){
        super(context, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), parent);

        window = request;
        QBLinearLayout bodyView = new QBLinearLayout(context);
        bodyView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        bodyView.setOrientation(LinearLayout.VERTICAL);
        addView(bodyView);

        SimCardView simCardView = new SimCardView(context, title);
        bodyView.addView(simCardView);

        // The web view is only created here; setup waits for initWebViewIfNeeded. Height 0 with
        // weight 1 makes it fill the space below the title card.
        webView = new WebViewProxy(getContext(), true);
        webView.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        bodyView.addView(webView);
    }

    private void initWebViewIfNeeded(){
        LogUtils.d("SimWebPage", "initWebViewIfNeeded|mWebViewInited:" + webViewInited);
        if(!webViewInited){
            // The flag is set before any setup call, so a re-entrant call during setup does not
            // repeat it.
            webViewInited = true;
            webView.init();
            webView.setWebChromeClientExtension(
                    new WebChromeClientProxyExtension(webView,
                            3,
                            new NativeWebChromeClient(webView)));
            webView.setWebViewClient(new WebViewClientProxy(){
                @Override
                public boolean shouldOverrideUrlLoading(WebViewProxy webview, String url) {
                    boolean shouldOverride = false;
                    LogUtils.d("SimWebPage", "initWebViewIfNeeded|shouldOverrideUrlLoading|" + url + "|" + webview.getUrl());
                    if(url.startsWith("qb://") || url.startsWith("xf://")){
                        new com.tencent.mtt.browser.window.WindowRequest(url).setWindowType(1).setFromWhere((byte) 0).setNeedAnimation(true).load();
                        shouldOverride = true;
                    }
                    return shouldOverride;
                }

                @Override
                public void onPageStarted(WebViewProxy webview, String url, Bitmap favicon) {
                    super.onPageStarted(webview, url, favicon);
                }

                @Override
                public void onPageFinished(WebViewProxy webview, String url) {
                    super.onPageFinished(webview, url);
                }

                @Override
                public void onReceivedError(WebViewProxy webview, int errorCode, String description, String failingUrl) {
                }
            });


            // Overscroll and address bar settings apply only when getX5WebView returns a view.
            if(webView.getX5WebView() != null){
                webView.getX5WebView().setAddressbarDisplayMode(1, false, true);
                OverScrollHandler overscrollBottom =  new OverScrollHandler(webView.getX5WebView(), true, true);
                OverScrollHandler overscrollEdge =  new OverScrollHandler(webView.getX5WebView(), false, true);
                webView.getX5WebView().setOverScrollParams(2, 0, 0, 0, 1073741823, 0, null,overscrollBottom , overscrollEdge);
            }

            webView.active();

            if(webView.isX5Core() && webView.getX5WebView() != null){

                /** 开启视频悬浮窗播放 */
                Bundle bundle = new Bundle();
                bundle.putBoolean("enable", true);
                webView.getX5WebViewInternal().getX5WebViewExtension().invokeMiscMethod("setFloatVideoEnabled", bundle);
            }

            // Called now that setup is done, so a skin change marked pending before setup is
            // applied, and image loading is switched on.
            refreshSkin();

            onImageLoadConfigChanged();
        }
    }

    @Override
    public void back(boolean toolbarClickBack) {
        // webView is assigned in the constructor and never cleared in this class, so back normally
        // steps back in web history and returns; super.back runs only when webView is null.
        if(webView != null){
            LogUtils.d("SimWebPage", "back|mWebView.goBack|" + toolbarClickBack);
            webView.goBack();
            return;
        } else {
            LogUtils.d("SimWebPage", "back|" + toolbarClickBack);
        }
        super.back(toolbarClickBack);
    }

    @Override
    public boolean canGoBack(){
        boolean canGoBack = false;
        if(webView != null){
            canGoBack = webView.canGoBack();
            LogUtils.d("SimWebPage", "canGoBack|mWebView.canGoBack:" + canGoBack);
        } else {
            LogUtils.d("SimWebPage", "canGoBack|" + canGoBack);
        }
        return canGoBack;
    }

    @Override
    public String getUrl(){
        // Returns this fixed address whatever page the web view shows.
        return "xf://tencentsim";
    }

    @Override
    public void loadUrl(String url) {
        // Loads requested after destroy are ignored.
        if(destroyed){
            return;
        }
        // The native group must be a SimContainer for this cast. A null resolution loads nothing
        // and registers no listener.
        this.url = ((SimContainer)getNativeGroup()).resolveUrl(url);
        if(this.url != null) {
            boolean isCorePrepared = BrowserFeatureHolder.getInstance().isWebCorePrepared();
            LogUtils.d("SimWebPage", "loadUrl|mUrl:" + this.url + "|isCorePrepared:" + isCorePrepared);
            if(isCorePrepared) {
                initWebViewIfNeeded();
                webView.loadUrl(this.url);
            }else if(corePreparedListener == null){
                corePreparedListener = new BrowserFeatureHolder.WebCorePreparedListener() {
                    @Override
                    public void onWebCorePrepared() {
                        LogUtils.d("SimWebPage", "loadUrl|onWebCorePrepared|mUrl:" + SimWebPage.this.url);
                        // The listener removes itself and clears the field before the destroyed
                        // check, so destroy will not try to remove it again.
                        BrowserFeatureHolder.getInstance().removeWebCorePreparedListener(this);
                        corePreparedListener = null;
                        if(destroyed){
                            return;
                        }
                        initWebViewIfNeeded();
                        webView.loadUrl(SimWebPage.this.url);
                    }
                };
                BrowserFeatureHolder.getInstance().addWebCorePreparedListener(corePreparedListener);
            }
        }
    }

    @Override
    public void onImageLoadConfigChanged() {
        // Called from setup: images load automatically and network images are never blocked,
        // whatever the image setting says.
        WebSettingsProxy webSettings = webView.getSettings();
        if (webSettings != null) {
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setBlockNetworkImage(false);
        }
    }

    @Override
    public String getPageTitle(){
        return "腾讯王卡";
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        // The skin switch is only marked here; refreshSkin applies it once the web view exists.
        skinPending = true;
    }

    @Override
    public void refreshSkin() {
        super.refreshSkin();
        if(webView != null && skinPending){
            webView.switchSkin(SkinManager.getInstance().isDefaultSkin(), false);
            skinPending = false;
        }
    }

    @Override
    public void destroy(){
        // The pending core listener is removed first, so no load starts for a destroyed page.
        if(corePreparedListener != null){
            BrowserFeatureHolder.getInstance().removeWebCorePreparedListener(corePreparedListener);
            corePreparedListener = null;
        }
        if(webView != null){
            // destroyed is set before the web view is destroyed, so later loadUrl calls and a
            // listener that is still pending return early.
            destroyed = true;
            webView.destroy();
        }
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public boolean isForcePortalScreen() {
        return true;
    }
}
