package com.tencent.mtt.browser.account.usercenter.realname.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.facade.RealNameService;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.QBWebChromeClientExtension;
import com.tencent.mtt.base.webview.QBWebSettings;
import com.tencent.mtt.base.webview.WebViewClientAdapter;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.account.usercenter.UserCenterController;
import com.tencent.mtt.browser.account.usercenter.UserCenterLoadingView;
import com.tencent.mtt.browser.account.usercenter.UserCenterTitleBar;
import com.tencent.mtt.browser.account.usercenter.realname.RealNameManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.external.setting.facade.IFontSizeListener;
import com.tencent.mtt.external.setting.facade.IFontSizeService;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.external.setting.facade.IX5WebScrollChangedCallBack;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;

import com.tencent.xiafan.R;

public class RealNameNativePage extends NativePage implements BrowserFeatureHolder.Callback, IX5WebScrollChangedCallBack, IFontSizeListener {
    /**
     * Added first, so it sits at the top; its title is set from the web page title each time a
     * page finishes.
     */
    protected final UserCenterTitleBar userCenterView;

    private WebViewProxy webView;
    /**
     * Target address held while no web view exists; only onWebCorePrepared reads it.
     */
    private String pendingUrl = null;
    private UserCenterLoadingView loadingView = null;
    /**
     * Set by loadUrl and cleared on finish or error. While it is set, a page start shows the
     * loading view and a finish or error removes it.
     */
    boolean waitingForLoad = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that destroy can remove exactly this listener from RealNameManager.
     */
    private RealNameService.Callback realNameListener = null;

    public RealNameNativePage(@NonNull Context context, @NonNull FrameLayout.LayoutParams params, @NonNull TempLayerContainer container) {
        super(context, params, container);
        registerLoginListener();

        userCenterView = new UserCenterTitleBar(context);
        addView(userCenterView);

        // 在等待调用X5 内核时，则延时加载页面
        if (BrowserFeatureHolder.getInstance().isX5CoreEnabled() && !BrowserFeatureHolder.getInstance().isWebCorePrepared()) {
            BrowserFeatureHolder.getInstance().addCallback(this);
            startLoading();
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    BrowserFeatureHolder.getInstance().prepareWebCore();
                }
            });
        } else {
            // The core is not X5 or is already prepared, so the web view is built now.
            initWebView();
        }
    }

    private void registerLoginListener() {
        RealNameService.Callback listener = new RealNameService.Callback() {
            @Override
            public void onSuccess() {
                // onSuccess may arrive on any thread. popUpPage works on views, so it runs
                // directly only on the main looper and is posted there otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    popUpPage();
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            popUpPage();
                        }
                    });
                }
            }

            @Override
            public void onFailure(int i, @NonNull String s) {

            }
        };
        RealNameManager.getInstance().addListener(listener);
        realNameListener = listener;
    }

    @MainThread
    private void popUpPage() {
        // Pops the native group that holds this page.
        getNativeGroup().popUpGroup();
    }

    private void initWebView() {
        LogUtils.d("RealNameNativePage", "initWebView()");
        webView = new WebViewProxy(getContext());
        webView.setFocusable(false);
        webView.setWebViewType(2);
        webView.setWebCoreNightModeEnabled(true);
        // The background colour depends on the skin: black with the default skin, and a resource
        // colour with any other skin.
        if (SkinManager.getInstance().isDefaultSkin()) {
            webView.getView().setBackgroundColor(Color.BLACK);
        } else {
            webView.getView().setBackgroundColor(ResourceUtils.getColor(R.color.realNameWebBackground));
        }
        webView.setX5WebViewOnScrollListener(this);

        webView.setWebViewClient(new WebViewClientAdapter() {
            @Override
            public void onPageStarted(WebViewProxy webView, String s, Bitmap bitmap) {
                LogUtils.d("RealNameNativePage", "onPageStarted :" + s);
                // Only a load started through loadUrl shows the loading view; navigations after
                // the wait has ended do not.
                if (waitingForLoad) {
                    startLoading();
                }
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebViewProxy webView, String url) {
                LogUtils.d("RealNameNativePage", "onPageFinished :" + url);
                // Each finished page replaces the title bar text with the web page title.
                userCenterView.setTitle(webView.getTitle());
                if (waitingForLoad) {
                    stopLoading();
                    waitingForLoad = false;
                }
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(WebViewProxy webView, int i, String description, String failingUrl) {
                // An error also ends the wait, so the loading view does not stay on screen after a
                // failed load.
                if (waitingForLoad) {
                    stopLoading();
                    waitingForLoad = false;
                }

                LogUtils.d("RealNameNativePage", "onReceivedError errorCode:" + i + " description:" + description + " failingUrl:" + failingUrl);
            }
        });
        IX5WebSettingsExtension settingsExtension = webView.getSettingsExtension();
        if (null != settingsExtension) {
            // Night mode is on for any skin except the default one.
            settingsExtension.setDayOrNight(!SkinManager.getInstance().isDefaultSkin());
        }
        QBWebSettings settings = webView.getSettings();
        QBContext qbContext = QBContext.getInstance();
        IImgLoadService loadService = qbContext.getService(IImgLoadService.class);
        // Image loading is switched on only when the image-load service exists; otherwise these
        // settings are left unchanged.
        if (loadService != null) {
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);
        }
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        webView.getView().setFocusableInTouchMode(true);
        webView.addDefaultJavaScriptInterface();
        QBWebChromeClientExtension chromeClient = new QBWebChromeClientExtension(webView, 10, null);
        webView.setWebChromeClientExtension(chromeClient);
        FrameLayout.LayoutParams layoutParams;
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The top margin equals the title bar height, so the web view starts below the title bar.
        layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        addView(webView, layoutParams);

        IFontSizeService iFontSizeService = qbContext.getService(IFontSizeService.class);
        // Font size changes reach onFontSizeChanged from here until destroy removes the listener.
        iFontSizeService.addListener(this);
    }

    @Override
    public void active() {
        super.active();
        // A non-empty cached key causes one reload. The key is then cleared, so the next
        // activation does not reload again.
        if (!TextUtils.isEmpty(UserCenterController.cachedKey)) {
            reload();
            UserCenterController.cachedKey = null;
        }
    }

    @Override
    public void deactive() {
        // Every deactivation, whatever its cause, sends failure code 2 with "fail" to the
        // RealNameManager listeners.
        super.deactive();

        // 离开页面时通知监听方
        RealNameManager.getInstance().notifyListeners(2, "fail");
    }

    @Override
    public void destroy() {
        // Unregisters from the web-core holder, the manager and the font service. Nulling webView
        // turns later reload and font-size calls into no-ops through their null checks.
        BrowserFeatureHolder.getInstance().removeWebCoreListener(this);
        RealNameManager.getInstance().removeListener(realNameListener);
        IFontSizeService iFontSizeService = QBContext.getInstance().getService(IFontSizeService.class);
        iFontSizeService.removeListener(this);
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void reload() {
        // Before the web view exists there is nothing to reload.
        if (webView != null)
            webView.reload();
    }

    @Override
    public void onScrollChanged(boolean visible, int wv, int ot) {
    }

    @Override
    public void onFontSizeChanged(boolean force, int oldSize, int newSize) {
        if (webView != null) webView.setFontSize(force, oldSize, newSize);
    }

    void startLoading() {
        LogUtils.d("RealNameNativePage", "startLoading");
        // A new loading view is made when none exists or when stopLoading has detached the old
        // one, so repeated calls do not stack views.
        if (loadingView == null || loadingView.getParent() != this) {
            loadingView = createLoadingView();
            loadingView.startLoading();
            addView(loadingView);
        }
    }

    public void stopLoading() {
        if (loadingView != null) {
            LogUtils.d("RealNameNativePage", "stopLoading");
            loadingView.stopLoading();
            // The view is detached only if it is still a child of this page.
            if (loadingView.getParent() == this) {
                removeView(loadingView);
            }
        }
    }

    private UserCenterLoadingView createLoadingView() {
        UserCenterLoadingView loadingView = new UserCenterLoadingView(getContext());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Uses the same top margin as the web view, so the title bar stays visible during loading.
        layoutParams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        loadingView.setLayoutParams(layoutParams);

        return loadingView;
    }

    @Override
    public int getSceneColor() {
        // A dark wallpaper gives the resource scene colour; any other wallpaper gives white.
        return SkinManager.getInstance().isDarkWallpaper() ? ResourceUtils.getColor(R.color.darkSceneColor) : Color.WHITE;
    }

    @Override
    public void onWebCorePrepared() {
        // Builds the web view that the constructor deferred.
        initWebView();
        if (webView != null) {
            // Example of a held address: the loading view is removed first. waitingForLoad is
            // still true from loadUrl, so onPageStarted shows a fresh loading view, and finish or
            // error clears it.
            if (!TextUtils.isEmpty(pendingUrl)) {
                stopLoading();
                webView.loadUrl(pendingUrl);
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        LogUtils.d("RealNameNativePage", "loadUrl: " + url);
        String action = UrlUtils.getAction(url);
        String delUrl;
        // The action "refresh" only reloads the current page and loads nothing new.
        if (TextUtils.equals(action, "refresh")) {
            reload();
        } else {
            // 去掉 qb://realname 前缀，剩下的是编码后的目标地址
            if (!TextUtils.isEmpty(action)) {
                // Every occurrence of the prefix is removed. If the prefix is absent, the address
                // is left unchanged.
                delUrl = url.replace("qb://realname/" + action + "?", "");
            } else {
                delUrl = url.replace("qb://realname?", "");
            }
            // The remainder is empty when the address was exactly the prefix, and then nothing is
            // loaded.
            if (TextUtils.isEmpty(delUrl)) {
                LogUtils.d("RealNameNativePage", "loadUrl: Target url is empty");
                return;
            }
            String targetUrl = UrlUtils.decode(delUrl);
            // Set before the web view check, so a deferred load still shows the loading view when
            // it starts.
            waitingForLoad = true;
            if (webView != null) {
                webView.loadUrl(targetUrl);

            } else {
                // Only the latest target is kept; an earlier held address is overwritten.
                pendingUrl = targetUrl;
            }
        }
    }

    @Override
    public void switchSkin() {
        super.switchSkin();

        if (null != webView) {
            webView.switchSkin();
        }
    }

    @Override
    public String getUrl() {
        // Always returns the base address, whichever target the web view shows.
        return "qb://realname";
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return WindowPage.LaunchMode.SIGLE_TYPE_IN_GLOBAL;
    }

    @Override
    public boolean isSupportSkinBg() {
        return true;
    }
}
