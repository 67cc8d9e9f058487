package com.tencent.mtt.base.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.SysX5WebView;

import java.util.ArrayList;

/**
 * The app's web view: a frame holding the engine's view, with the app's clients. Without an X5
 * core in the process it shows a {@link SysWebView}, and the X5 accessors hand out the engine
 * stand-in's view over it.
 */
public class WebViewProxy extends FrameLayout {
    /** Told after each page load, e.g. to show a back or close button. */
    public interface PageListener {
        void onPageChanged(WebViewProxy webView);
    }

    /** Told the result of a find-in-page. */
    public interface FindListener {
        void onFindResultReceived(int activeMatch, int matchCount, boolean isDoneCounting);
    }

    public boolean mCanScroll = true;
    public boolean mCanHorizontalScroll = true;
    public boolean mCanVerticalScroll = true;

    private SysWebView mSysWebView;
    private IX5WebView mX5WebView;
    private QBWebSettings mSettings;
    private WebViewClientBase mWebViewClient;
    private DefaultWebChromeClient mWebChromeClient;
    private WebChromeClientExtensionProxy mChromeExtension;
    private IX5WebViewClientExtension mClientExtension;
    private IX5ScrollListener mScrollListener;
    private QBWebViewClient mQQBrowserClient;
    private Object mJsApiBridge;
    private final ArrayList<PageListener> mPageListeners = new ArrayList<PageListener>();
    private int mWebViewType = 0;
    private boolean mNightMode = false;
    private boolean mActive = false;
    private boolean mSelectionMode = false;
    private boolean mDestroyed = false;
    private IX5WebViewBase.HitTestResult mHitTestResult;

    public WebViewProxy(Context context) {
        super(context);
        init();
    }

    public WebViewProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** forceSysWebView asks for the system engine, which is the one this process has. */
    public WebViewProxy(Context context, boolean forceSysWebView) {
        this(context);
    }

    /** As above, laid out at width x height (where positive) until its parent lays it out. */
    public WebViewProxy(Context context, boolean forceSysWebView, AttributeSet attrs, int width, int height) {
        super(context, attrs);
        init();
        if (width > 0 || height > 0) {
            layout(0, 0, Math.max(width, 0), Math.max(height, 0));
        }
    }

    /** Creates the engine view once; later calls do nothing. */
    public void init() {
        if (mSysWebView != null) {
            return;
        }
        mSysWebView = new SysWebView(getContext(), this);
        addView(mSysWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSettings = new QBWebSettings(mSysWebView.getSettings());
        setDownloadListener(new DownloadHandler(this));
    }

    /** The engine hands each download the page starts to listener. */
    public void setDownloadListener(final DownloadListener listener) {
        mSysWebView.setDownloadListener(listener == null ? null : new android.webkit.DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                        long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
            }
        });
    }

    private static WebExtension webExtension() {
        return AppManifest.getInstance().queryExtension(WebExtension.class, null);
    }

    /** The engine stand-in's X5 view over the system view counts as the X5 core. */
    public boolean isX5Core() {
        return getX5WebView() != null;
    }

    public View getView() {
        return mSysWebView;
    }

    public SysWebView getSysWebView() {
        return mSysWebView;
    }

    public IX5WebView getX5WebView() {
        if (mX5WebView == null && mSysWebView != null) {
            mX5WebView = new SysX5WebView(mSysWebView);
        }
        return mX5WebView;
    }

    public IX5WebView getX5WebViewInternal() {
        return getX5WebView();
    }

    public QBWebSettings getSettings() {
        return mSettings;
    }

    public IX5WebSettingsExtension getSettingsExtension() {
        return null;
    }

    public void setWebViewClient(WebViewClientBase client) {
        mWebViewClient = client;
    }

    public WebViewClientBase getWebViewClient() {
        return mWebViewClient;
    }

    public void setQQBrowserClient(QBWebViewClient client) {
        mQQBrowserClient = client;
    }

    public QBWebViewClient getQQBrowserClient() {
        return mQQBrowserClient;
    }

    public void setWebChromeClient(DefaultWebChromeClient client) {
        mWebChromeClient = client;
    }

    public DefaultWebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    public void setWebChromeClientExtension(WebChromeClientExtensionProxy extension) {
        mChromeExtension = extension;
    }

    public WebChromeClientExtensionProxy getWebChromeClientExtension() {
        return mChromeExtension;
    }

    public void setWebViewClientExtension(IX5WebViewClientExtension extension) {
        mClientExtension = extension;
    }

    public IX5WebViewClientExtension getWebViewClientExtension() {
        return mClientExtension;
    }

    public void setX5WebViewOnScrollListener(IX5ScrollListener listener) {
        mScrollListener = listener;
    }

    public void addPageListener(PageListener listener) {
        if (listener != null && !mPageListeners.contains(listener)) {
            mPageListeners.add(listener);
        }
    }

    void notifyPageChanged() {
        for (PageListener l : new ArrayList<PageListener>(mPageListeners)) {
            l.onPageChanged(this);
        }
    }

    /** Sets up the JS API bridge of the page and the default JS objects. */
    public void addDefaultJavaScriptInterface() {
        WebExtension ext = webExtension();
        if (ext != null) {
            if (mJsApiBridge == null) {
                mJsApiBridge = ext.createJsApiBrigde(this, null);
            }
            ext.onAddDefaultJavaScriptInterface(this, null, getX5WebView());
        }
    }

    public Object getJsApiBridge() {
        return mJsApiBridge;
    }

    public void addJavascriptInterface(Object object, String name) {
        mSysWebView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        if (!mDestroyed && url != null) {
            refreshSettingsWhenUrlChanged(url);
            mSysWebView.loadUrl(url);
        }
    }

    /** Called before each URL is loaded, to set the settings for it; subclasses adjust them. */
    protected void refreshSettingsWhenUrlChanged(String url) {
    }

    public void loadData(String data, String mimeType, String encoding) {
        mSysWebView.loadData(data, mimeType, encoding);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mSysWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void reload() {
        mSysWebView.reload();
    }

    public void stopLoading() {
        mSysWebView.stopLoading();
    }

    public boolean canGoBack() {
        return mSysWebView.canGoBack();
    }

    public boolean canGoForward() {
        return mSysWebView.canGoForward();
    }

    public void goBack() {
        mSysWebView.goBack();
    }

    public String getUrl() {
        return mSysWebView.getUrl();
    }

    public String getTitle() {
        return mSysWebView.getTitle();
    }

    public int getWebViewScrollY() {
        return mSysWebView.getScrollY();
    }

    public void setWebViewType(int type) {
        mWebViewType = type;
    }

    public int getWebViewType() {
        return mWebViewType;
    }

    public void setWebViewFocusable(boolean focusable) {
        mSysWebView.setFocusable(focusable);
        mSysWebView.setFocusableInTouchMode(focusable);
    }

    public void setWebCoreNightModeEnabled(boolean enabled) {
        mNightMode = enabled;
    }

    public boolean isWebCoreNightModeEnabled() {
        return mNightMode;
    }

    public void switchSkin() {
        switchSkin(mNightMode, false);
    }

    public void switchSkin(boolean night, boolean animate) {
        mNightMode = night;
        refreshEyeShieldMode();
    }

    public void refreshEyeShieldMode() {
        mSysWebView.invalidate();
    }

    /** Sets the text zoom in percent; a non-user change keeps the stored size. */
    public void setFontSize(boolean byUser, int size, int defaultSize) {
        mSettings.setTextZoom(size > 0 ? size : defaultSize);
    }

    public void active() {
        mActive = true;
        mSysWebView.onResume();
    }

    public void deactive() {
        mActive = false;
        mSysWebView.onPause();
    }

    public boolean isActive() {
        return mActive;
    }

    public SelectionController getSelection() {
        return null;
    }

    /** Keeps what the last long press hit, for the selection and the context menu. */
    public void setHitReslutType(IX5WebViewBase.HitTestResult result) {
        mHitTestResult = result;
    }

    /**
     * Text selection (from the long-press menu): the engine selects the word at the pressed point,
     * or all the page's text with selectAll, and then offers the selection's menu.
     */
    public void enterSelectionMode(boolean selectAll, int from) {
        mSelectionMode = true;
        getX5WebView().enterSelectionMode(selectAll, mClientExtension);
    }

    /** Shows the held selection's menu again (after another menu over the page closed). */
    public void showSelection() {
        if (mSelectionMode) {
            getX5WebView().showSelectionMenu(mClientExtension);
        }
    }

    /** Leaves text selection: the page's selection is dropped. */
    public void exitSelectionMode() {
        mSelectionMode = false;
        getX5WebView().exitSelectionMode();
    }

    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /** Draws the visible part of the page into canvas. */
    public void snapshotVisible(Canvas canvas, boolean drawTitle, boolean drawBackground, boolean drawScroll, boolean drawFixed) {
        mSysWebView.draw(canvas);
    }

    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        WebExtension ext = webExtension();
        if (ext != null) {
            ext.onQBWebviewDestroy(this);
        }
        removeView(mSysWebView);
        mSysWebView.destroy();
    }
}
