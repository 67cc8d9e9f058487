package com.tencent.mtt.browser.account.usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;


import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.webview.WebChromeClientExtensionProxy;
import com.tencent.mtt.base.webview.WebSettingsProxy;
import com.tencent.mtt.base.webview.WebViewClientProxy;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.xiafan.R;

public class UserCenterWalletPage extends NativePage implements BrowserFeatureHolder.WebCoreListener {
    private WebViewProxy webView;
    /**
     * URL requested through loadUrl before the web view exists; onWebCorePrepared loads it.
     */
    private String pendingUrl = null;

    protected UserCenterTitleBar titleBar = null;

    private UserCenterLoadingView loadingView = null;

    /**
     * Set by every loadUrl. While it is true, onPageStarted shows the loading view, and the next
     * onPageFinished or onReceivedError hides it and clears the flag.
     */
    boolean loadPending = false;

    /**
     * Title bar taps counted for the sandbox switch.
     */
    private int clickCount = 0;

    /**
     * Title of the last finished page, returned by getPageTitle; it stays empty until a page
     * finishes.
     */
    private String pageTitle = "";

    private final Bundle arguments;

    public UserCenterWalletPage(Context context, FrameLayout.LayoutParams params, TempLayerContainer parent, Bundle args) {
        super(context, params, parent);

        titleBar = new UserCenterTitleBar(context);
        addView(titleBar);

        this.arguments = args;

        // Tapping the title bar 10 times switches to the sandbox environment, 15 times back to production.
        titleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count keeps rising after 10, so taps 11 to 14 do nothing, and the 15th
                // resets it to 0. Example: after 25 taps in all, the 25th tap brings the count
                // back to 10, so the page ends in sandbox mode again.
                clickCount++;
                if (clickCount == 10) {
                    MttToaster.show("切换成沙箱环境！", Toast.LENGTH_SHORT);
                    OpenPlatUtils.sandboxFlag = 1;
                } else if (clickCount == 15) {
                    clickCount = 0;
                    MttToaster.show("切换成正式环境！", Toast.LENGTH_SHORT);
                    OpenPlatUtils.sandboxFlag = 0;
                }
            }
        });

        // When the web core is enabled but not prepared, the web view is not built here. Instead,
        // the page listens for readiness, shows the loading view and prepares the core off the
        // main thread. In every other case, including a disabled web core, the web view is built
        // at once.
        if (BrowserFeatureHolder.getInstance().isWebCoreEnabled() && !BrowserFeatureHolder.getInstance().isWebCorePrepared()) {
            BrowserFeatureHolder.getInstance().addWebCoreListener(this);
            startLoading();

            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    BrowserFeatureHolder.getInstance().prepareWebCore();
                }
            });
        } else {
            initWebView();
        }
    }

    /**
     * Called either from the constructor or from onWebCorePrepared. The web view is added with a
     * top margin equal to the title bar height, so the two do not overlap inside the frame.
     */
    private void initWebView() {
        LogUtils.d("UserCenterWalletPage", "initWebView()");
        webView = new WebViewProxy(getContext());

        webView.setFocusable(false);
        webView.setWebViewType(2);

        webView.setWebCoreNightModeEnabled(true);


        // The default skin gets a black background; other skins get the pageBackground colour.
        if (SkinManager.getInstance().isDefaultSkin()) {
            webView.getView().setBackgroundColor(Color.BLACK);
        } else {
            webView.getView().setBackgroundColor(ResourceUtils.getColor(R.color.pageBackground));
        }

        webView.setX5WebViewOnScrollListener(this);
        webView.setWebViewClient(new WebViewClientProxy() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy view, String url) {
                String urlReal = url;
                boolean isHandled = false;
                LogUtils.d("UserCenterWalletPage", "shouldOverrideUrlLoading :" + url + "   " + view.getUrl());

                if (urlReal.startsWith("qb://")) {
                    new WindowRequest(url)
                            .setOpenType(1)
                            .setFromWhere((byte) 0)
                            .setNeedAnimation(true)
                            .open();
                    isHandled = true;
                } else if (urlReal.contains("bbs.feedback.example/mobilefb/fbTree")) {
                    LogUtils.d("UserCenterWalletPage", "反馈页面！");
                    new WindowRequest(url)
                            .setOpenType(1)
                            .setFromWhere((byte) 0)
                            .setNeedAnimation(true)
                            .open();
                    isHandled = true;
                } else if (interceptUrl(url)) {
                    LogUtils.d("UserCenterWalletPage", "拦截");
                    isHandled = true;
                }

                return isHandled;
            }

            @Override
            public void onPageStarted(WebViewProxy view, String url, Bitmap favicon) {
                LogUtils.d("UserCenterWalletPage", "onPageStarted :" + url);
                // startLoading only adds a new overlay when none is attached, so repeated page
                // starts do not stack overlays.
                if (loadPending) startLoading();

                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebViewProxy view, String url) {
                LogUtils.d("UserCenterWalletPage", "onPageFinished :" + url);

                // The title bar text and the landing button are refreshed on every page finish.
                pageTitle = view.getTitle();
                titleBar.setTitle(view.getTitle());

                initLandingButton();

                if (loadPending) {
                    stopLoading();
                    loadPending = false;
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebViewProxy view, int errorCode, String description, String failingUrl) {
                // An error also ends the pending load, so the overlay is removed for a failed page
                // too.
                if (loadPending) {
                    stopLoading();
                    loadPending = false;
                }
                LogUtils.d("UserCenterWalletPage", "onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + failingUrl);
            }
        });

        WebSettingsProxy settings = webView.getSettings();
        IX5WebSettingsExtension settingsExtension = webView.getSettingsExtension();
        // The settings extension may be absent, in which case the day/night setting is skipped.
        // When present, it receives the negation of isDefaultSkin.
        if (settingsExtension != null)
            settingsExtension.setDayOrNight(!SkinManager.getInstance().isDefaultSkin());
        IImgLoadService imgService = QBContext.getInstance().getService(IImgLoadService.class);
        // Images are only explicitly enabled when the image-load service is available.
        if (imgService != null) {
            settings.setLoadsImagesAutomatically(true);
            settings.setBlockNetworkImage(false);
        }
        settings.setPageEnhanceEnabled(false);
        settings.setPageEnhanceNewEnabled(false);
        settings.setTextAutoSizeEnabled(false);
        webView.getView().setFocusableInTouchMode(true);
        webView.addDefaultJavaScriptInterface();
        WebChromeClientExtensionProxy chromeClient = new WebChromeClientExtensionProxy(webView, 10, null);
        webView.setWebChromeClientExtension(chromeClient);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        addView(webView, lp);
    }

    /**
     * The action button shows only when the arguments carry both landingUrl and landingTitle, and
     * tapping it loads landingUrl through IFrameworkDelegate. In any other case, the action text
     * is set to empty.
     */
    private void initLandingButton() {
        if (arguments != null && arguments.containsKey("landingUrl") && arguments.containsKey("landingTitle")) {
            titleBar.setActionText(arguments.getString("landingTitle"));
            titleBar.setActionClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WindowRequest request = new WindowRequest(arguments.getString("landingUrl"));
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request.setNeedAnimation(true).setFromWhere((byte) 0));
                }
            });
        } else {
            titleBar.setActionText("");
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first walks the web view's history; only when the web view cannot go back does the
        // page itself handle the back press.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    // Handles the dbnewopen / dbopenweb / dbback markers carried in page URLs.
    boolean interceptUrl(String url) {
        String openurl = url;
        boolean isHandled = false;
        // Markers are checked in the order dbnewopen, dbopenweb, dbback, and only the first one
        // found acts. String.replace changes every occurrence of that marker.
        if (!StringUtils.isEmpty(openurl)) {
            if (openurl.contains("dbnewopen")) {
                openurl = openurl.replace("dbnewopen", "none");
                new WindowRequest("qb://usercentersub?" + openurl)
                        .setOpenType(1)
                        .setFromWhere((byte) 0)
                        .setNeedAnimation(true)
                        .open();

                isHandled = true;
            } else if (openurl.contains("dbopenweb")) {
                // Here the marker is removed outright, and the rest of the URL opens as a normal
                // window.
                openurl = openurl.replace("dbopenweb", "");
                new WindowRequest(openurl)
                        .setOpenType(1)
                        .setFromWhere((byte) 0)
                        .setNeedAnimation(true)
                        .open();

                isHandled = true;
            } else if (openurl.contains("dbback")) {
                // Goes back one level in the containing group and leaves the changed URL in
                // UserCenterController.cachedKey. active() on this page class reloads when it
                // finds that key non-empty, then clears it.
                openurl = openurl.replace("dbback", "none");
                TempLayerContainer container = getNativeGroup();
                if (container != null) {
                    container.back(true);
                }

                UserCenterController.cachedKey = openurl;
                isHandled = true;
            }
        }

        return isHandled;
    }

    @Override
    public void loadUrl(String url) {
        loadPending = true;
        String action = UrlUtils.getAction(url);
        // A refresh action reloads the current page instead of loading a new URL.
        if (TextUtils.equals(action, "refresh")) {
            reload();
        } else {
            String loadUrl = url;
            if (!TextUtils.isEmpty(action)) {
                loadUrl = loadUrl.replace("qb://usercentersub/" + action + "?", "");
            } else {
                loadUrl = loadUrl.replace("qb://usercentersub?", "");
            }
            if (!TextUtils.isEmpty(loadUrl)) loadUrl = UrlUtils.decode(loadUrl);
            if (webView != null) {
                webView.loadUrl(loadUrl);
            } else {
                // Before the web core is ready there is no web view, so the URL waits here. A
                // later call overwrites an earlier waiting URL.
                pendingUrl = loadUrl;
            }
        }

    }

    @Override
    public void active() {
        super.active();
        // A non-empty cachedKey, left by a dbback marker, causes one reload when the page becomes
        // active. It is then cleared so later activations do not reload again.
        if (!TextUtils.isEmpty(UserCenterController.cachedKey)) {
            reload();
            UserCenterController.cachedKey = null;
        }
    }

    @Override
    public void reload() {
        if (webView != null) webView.reload();
    }

    @Override
    public boolean pageDown(boolean duration) {
        return false;
    }

    @Override
    public boolean pageUp(boolean duration) {
        return false;
    }

    @Override
    public void destroy() {
        // Removing the listener covers a page destroyed while still waiting for the web core, in
        // which case webView is still null.
        BrowserFeatureHolder.getInstance().removeWebCoreListener(this);
        if (webView != null) {
            webView.destroy();
        }
    }


    @Override
    public void onWebCorePrepared() {
        initWebView();

        if (webView != null && !TextUtils.isEmpty(pendingUrl)) {
            stopLoading();
            webView.loadUrl(pendingUrl);
        }

    }

    /**
     * A new loading view is created only when none exists or the current one is no longer attached
     * to this page, so repeated calls keep a single overlay.
     */
    void startLoading() {
        LogUtils.d("UserCenterWalletPage", "startLoading");
        if (loadingView == null || loadingView.getParent() != this) {
            loadingView = createLoadingView();
            loadingView.startLoading();
            addView(loadingView);
        }
    }
    /**
     * Does nothing when no loading view was ever created. Otherwise it stops the view and detaches
     * it if it is still attached, leaving the object for startLoading to replace.
     */
    public void stopLoading() {
        if (loadingView != null) {
            LogUtils.d("UserCenterWalletPage", "stopLoading");
            loadingView.stopLoading();
            if (loadingView.getParent() == this) {
                removeView(loadingView);
            }
        }
    }

    /**
     * The loading view covers the area below the title bar, using the same top margin as the web
     * view.
     */
    private UserCenterLoadingView createLoadingView() {
        UserCenterLoadingView loadingView = new UserCenterLoadingView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight);
        loadingView.setLayoutParams(params);
        return loadingView;
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }

    @Override
    public boolean isSupportSkinBg() {
        return true;
    }

    /**
     * Reports a fixed user-center address whatever URL was loaded.
     */
    @Override
    public String getUrl() {
        return "qb://usercenter";
    }

    @Override
    public WindowPage.LaunchMode getInstType() {
        return WindowPage.LaunchMode.SIGLE_IN_PAGE;
    }

    @Override
    public boolean useFunctionScene() {
        return true;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }
}
