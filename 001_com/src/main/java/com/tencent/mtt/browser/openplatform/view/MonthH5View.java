package com.tencent.mtt.browser.openplatform.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.webview.WebChromeClientExtensionProxy;
import com.tencent.mtt.base.webview.WebChromeClientProxy;
import com.tencent.mtt.base.webview.WebSettingsProxy;
import com.tencent.mtt.base.webview.WebViewClientProxy;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.account.usercenter.UserCenterLoadingView;
import com.tencent.mtt.browser.account.usercenter.UserCenterTitleBar;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.xiafan.R;

import java.util.Locale;
import java.util.Map;

public class MonthH5View extends NativePage implements BrowserFeatureHolder.FeatureListener {

    private WebViewProxy webView = null;
    /**
     * URL requested before the web view exists; onWebCorePrepared loads it.
     */
    private String pendingUrl = null;
    protected UserCenterTitleBar userCenterView = null;
    private UserCenterLoadingView loadingView = null;
    /**
     * Set by loadUrl; while it is true, page start shows the spinner, and the next finish or error
     * hides it and clears the flag.
     */
    boolean loadPending = false;

    public MonthH5View(Context context, FrameLayout.LayoutParams lparams, TempLayerContainer container) {
        super(context, lparams, container);
        userCenterView = new UserCenterTitleBar(context);
        addView(userCenterView);
        // The listener is registered before the background prepare is posted, so the ready
        // callback cannot fire before this page is listening.
        if (BrowserFeatureHolder.getInstance().isEnabled() && !BrowserFeatureHolder.getInstance().isReady()) {
            BrowserFeatureHolder.getInstance().addListener(this);
            showLoading();
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    BrowserFeatureHolder.getInstance().prepare();
                }
            });
        } else {
            initWebView();
        }
    }

    private void initWebView(){
        LogUtils.d("OpenPlatMonthH5View", "initWebView()");
        webView = new WebViewProxy(getContext());
        webView.setFocusable(false);
        webView.setWebViewType(2);
        webView.setWebCoreNightModeEnabled(true);
        if (SkinManager.getInstance().isDefaultSkin()) {
            webView.getView().setBackgroundColor(Color.BLACK);
        } else {
            webView.getView().setBackgroundColor(ResourceUtils.getColor(R.color.openplat_webview_background));
        }
        webView.setX5WebViewOnScrollListener(this);
        webView.setWebViewClient(new WebViewClientProxy() {

            @Override
            public boolean shouldOverrideUrlLoading(WebViewProxy webView, String url) {
                LogUtils.d("OpenPlatMonthH5View", "shouldOverrideUrlLoading :" + url + "   " + webView.getUrl());
                boolean consumed = true;
                if (url.startsWith("qb://")) {
                    new WindowRequest(url).setOpenType(1).setFromWhere((byte) 0).setNeedAnimation(true).open();
                } else if (!handleScheme(url))
                    consumed = false;
                return consumed;
            }

            @Override
            public void onPageStarted(WebViewProxy webView, String url, Bitmap favicon) {
                LogUtils.d("OpenPlatMonthH5View", "onPageStarted :" + url);
                // showLoading skips adding a view when one is already attached, so redirects
                // during a pending load do not stack spinners.
                if (loadPending)
                    showLoading();
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebViewProxy webView, String url) {
                LogUtils.d("OpenPlatMonthH5View", "onPageFinished :" + url);
                userCenterView.setTitle(webView.getTitle());
                if (loadPending) {
                    hideLoading();
                    loadPending = false;
                }
                // Runs after every finished page and registers this page's X5 web view with the
                // payment SDK against the recorded activity.
                APMidasPayAPI.h5PayInitX5(
                        ActivityHandler.getInstance().getRecordActivity(),
                        MonthH5View.this.webView.getX5WebViewInternal()
                );
                super.onPageFinished(webView, url);
            }

            @Override
            public void onReceivedError(
                    WebViewProxy webview,
                    int errorCode,
                    String description,
                    String FailingUrl) {
                // An error ends the pending load the same way a finish does, so the spinner is not
                // left showing.
                if (loadPending) {
                    hideLoading();
                    loadPending = false;
                }
                LogUtils.d("OpenPlatMonthH5View", "onReceivedError errorCode:" + errorCode + " description:" + description + " failingUrl:" + FailingUrl);
            }
        });

        WebSettingsProxy settings = webView.getSettings();
        IX5WebSettingsExtension iSettingsExt = webView.getSettingsExtension();
        if (iSettingsExt != null) {
            iSettingsExt.setDayOrNight(!SkinManager.getInstance().isDefaultSkin());
        }

        IImgLoadService imgLoader = QBContext.getInstance().getService(IImgLoadService.class);

        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(false);
        }
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        webView.getView().setFocusableInTouchMode(true);
        webView.addDefaultJavaScriptInterface();

        WebChromeClientExtensionProxy proxyExt = new WebChromeClientExtensionProxy(webView, 10, null);
        webView.setWebChromeClientExtension(proxyExt);

        webView.setWebChromeClient(new WebChromeClientProxy() {

            @Override
            public boolean onJsAlert(WebViewProxy webview, String url, String message, JsResult result) {
                // A result of 0 means the SDK took the alert, so the alert is cancelled and
                // reported as handled with no dialog. Any other result falls back to default alert
                // handling.
                boolean hooked = APMidasPayAPI.h5PayHookX5(
                        ActivityHandler.getInstance().getRecordActivity(),
                        MonthH5View.this.webView.getX5WebViewInternal(), url, message, result
                ) == 0;
                if (hooked) {
                    result.cancel();
                    return true;
                } else {
                    return super.onJsAlert(webview, url, message, result);
                }
            }
        });

        FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The title-bar-height top margin keeps the web view below the bar added in the
        // constructor.
        lparams.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_title_bar_height);
        addView(webView, lparams);
    }

    // 处理 qbopenweb（新窗口打开）与 qbback（返回）两种约定
    private boolean handleScheme(String url) {
        boolean consumed = false;
        if (!StringUtils.isEmpty(url)) {
            if (url.contains("qbopenweb")) {
                url = url.replace("qbopenweb", "");
                consumed = true;
                new WindowRequest(url).setOpenType(1).setFromWhere((byte) 0).setNeedAnimation(true).open();
            } else if (url.contains("qbback")) {
                url = url.replace("qbback", "none");
                consumed = true;
                TempLayerContainer container = getNativeGroup();
                if (container != null) {
                    container.back(true);
                }
            }
        }
        return consumed;
    }

    @Override
    public void loadUrl(String url){
        // Set first, so the spinner also appears when the URL is held until the web view exists.
        loadPending = true;
        url = url.replace("qb://rechargeh5?", "");
        // Only a host of pay.qq.com or a subdomain, together with both continousmonth=1 and
        // qb_subscribe, triggers the rewrite; other URLs load unchanged.
        if (isPayHost(url) && url.contains("continousmonth=1") && url.contains("qb_subscribe")) {
            String shortUrl = stripQuery(url);
            StringBuilder param_buf = new StringBuilder(shortUrl);
            Map<String, String> urlParam = UrlUtils.getUrlParam(url);
            String channel = "";
            PARAMCHANGE:
            {
                int idx = 0;
                // Writes every parsed parameter back in map iteration order, with '&' before each
                // one after the first. ru is passed through UrlUtils.encode, and channel is saved
                // for the pf value.
                for (String key : urlParam.keySet()) {
                    String value = urlParam.get(key);
                    if (TextUtils.equals(key, "ru")) {
                        value = UrlUtils.encode(value);
                    } else if (TextUtils.equals("channel", key)) {
                        channel = value;
                    }
                    if (idx != 0) {
                        param_buf.append("&");
                    }
                    param_buf.append(key).append("=").append(value);
                    idx++;
                }
            }
            url = buildPayUrl(param_buf, channel);
        }
        // Only the part up to '?' is logged, which keeps query values such as tokens out of the
        // log.
        LogUtils.d("OpenPlatMonthH5View", "loadUrl:" + stripQuery(url));

        // Without a web view the URL is stored instead, and a later call overwrites an earlier
        // stored URL.
        if (null != webView) {
            webView.loadUrl(url);
        } else
            pendingUrl = url;
    }

    @Override
    public void preDeactive() {
        super.preDeactive();
        // When the page was opened for a result, deactivation reports result code -1 with no data.
        if (mRequestCode != -1)
            setResult(-1, null);
    }

    /**
     * Both authority and host must parse, and an authority containing a backslash is rejected.
     * Lower-casing with Locale.ROOT lets PAY.QQ.COM match, and the leading dot in the suffix check
     * accepts x.pay.qq.com but not notpay.qq.com.
     */
    private static boolean isPayHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String authority = uri.getAuthority();
        String host = uri.getHost();
        if (authority == null || host == null || authority.indexOf('\\') != -1) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("pay.qq.com") || host.endsWith(".pay.qq.com");
    }

    private String stripQuery(String url) {
        // Null or empty input yields null.
        if (null == url || url.length() == 0) {
            return null;
        }
        int realUrlIdx = url.indexOf("?");

        if (realUrlIdx != -1) {
            url = url.substring(0, realUrlIdx + 1);
        }

        return url;
    }

    private String buildPayUrl(StringBuilder urlBuilder, String channel) {
        // Only a flag of 1 sends sandbox=1; any other value sends 0.
        int sandboxFlag = OpenPlatUtils.getSandboxFlag();
        boolean isSandbox = 1 == sandboxFlag;
        urlBuilder.append("&")
                .append("m=").append("buy")
                .append("&")
                .append("sandbox=").append(isSandbox ? "1" : "0")
                .append("&")
                .append("sdkpay=").append("1")
                .append("&")
                .append("cmn=").append("1")
                .append("&")
                .append("client=").append("wechat")
                .append("&")
                .append("wxAppid2=").append(AccountConst.WX_APPID);

        AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
        // Account type 1 gets QQ parameters with skey as openkey, and any other type gets WeChat
        // parameters with access_token. An empty channel becomes 0000 at the end of pf.
        if (info.mType == 1) {
            urlBuilder.append("&")
                    .append("pf=").append("qqbrowser_m_qq-2001-android-2011-").append(TextUtils.isEmpty(channel) ? "0000" : channel)
                    .append("&")
                    .append("openid=").append(info.getQQorWxId())
                    .append("&")
                    .append("openkey=").append(info.skey)
                    .append("&")
                    .append("sessionid=").append("uin")
                    .append("&")
                    .append("sessiontype=").append("skey")
                    .append("&")
                    .append("c=").append("qqsubscribe");
        } else {
            urlBuilder.append("&")
                    .append("pf=").append("qqbrowser_m_wx-2001-android-2011-").append(TextUtils.isEmpty(channel) ? "0000" : channel)
                    .append("&")
                    .append("openid=").append(info.getQQorWxId())
                    .append("&")
                    .append("openkey=").append(info.access_token)
                    .append("&")
                    .append("sessionid=").append("hy_gameid")
                    .append("&")
                    .append("sessiontype=").append("wc_actoken")
                    .append("&")
                    .append("c=").append("subscribe");
        }
        return urlBuilder.toString();
    }

    @Override
    public boolean useFunctionScene() {
        return true;
    }

    @Override
    public boolean pageDown(boolean arg0) {
        return false;
    }

    @Override
    public boolean pageUp(boolean arg0) {
        return false;
    }

    @Override
    public void reload() {
        // Does nothing until the web view exists.
        if (webView != null)
            webView.reload();
    }

    @Override
    public boolean coverToolbar() {
        return true;
    }


    @Override
    public void onWebCorePrepared() {
        // Reached only through the listener registered on the constructor's deferred path. It
        // builds the web view, hides the constructor's spinner and loads any stored URL. With no
        // stored URL, the spinner stays until a later loadUrl finishes or fails.
        initWebView();
        if (null != webView && !TextUtils.isEmpty(pendingUrl)) {
            hideLoading();
            webView.loadUrl(pendingUrl);
        }
    }

    void showLoading() {
        LogUtils.d("OpenPlatMonthH5View", "startLoading");
        // A new loading view is built whenever none is attached here, so repeated calls while one
        // is showing do nothing.
        if (null == loadingView || loadingView.getParent() != this) {
            loadingView = createLoadingView();
            loadingView.startLoading();
            addView(loadingView);
        }
    }

    void hideLoading() {
        // The reference is kept after detaching, and showLoading sees that it is detached and
        // builds a new one.
        if (null != loadingView) {
            LogUtils.d("OpenPlatMonthH5View", "stopLoading");
            loadingView.stopLoading();
            if (loadingView.getParent() == this)
                removeView(loadingView);
        }
    }

    private UserCenterLoadingView createLoadingView() {
        UserCenterLoadingView view = new UserCenterLoadingView(this.getContext());
        FrameLayout.LayoutParams lparam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Same top margin as the web view, so the title bar stays visible above the spinner.
        lparam.topMargin = ResourceUtils.getDimensionPixelSize(R.dimen.usercenter_title_bar_height);
        view.setLayoutParams(lparam);
        return view;
    }

    @Override
    public WindowPage.SelfScope getPopType() {
        return WindowPage.SelfScope.ONLY_SELF;
    }

    @Override
    public boolean isSupportSkinBg() {
        return true;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void active() {
        super.active();
    }

}
