/*
 * Declares hooks for web view setup, JS bridge creation, light-window pages, X5 core lifecycle,
 * downloads and URL handling, with no implementation here. The objects it returns, such as
 * WebViewClientBase, IX5WebViewClientExtension, SelectionController and the header map, are built
 * by whatever class implements it. JsBridgeInvoker and WebViewEventListener, declared alongside
 * it, appear only as parameters. The nested PageMode enum is taken by one overload of
 * onWebChromeClientExtensionInit. The interface itself enforces no order of calls.
 */
package com.tencent.mtt.webviewextension;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebView;

import com.tencent.common.manifest.annotation.Extension;
import com.tencent.common.utils.UrlRuleMatcher;
import com.tencent.mtt.base.webview.DownloadHandler.DownloadInfo2;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewClientBase;
import com.tencent.mtt.base.webview.WebViewHost;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.webview.WebViewSettings;
import com.tencent.mtt.browser.webui.SelectionHost;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;
import com.tencent.mtt.browser.window.templayer.TempLayerPage;
import com.tencent.mtt.lightwindow.LightWindowController;
import com.tencent.mtt.lightwindow.MTT.AdReportActionInfo;
import com.tencent.mtt.lightwindow.framwork.LightWindowContent;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.sdk.QbTbsWizard;

import java.util.HashMap;

@Extension
public interface WebExtension {

    /**
     *  @描述：打开jsbridge
     *  @param proxy
     *  @param pageInfo
     */
    public Object createJsApiBrigde(WebViewProxy proxy, TempLayerStateListener pageInfo);

    /**
     *  @描述：QbWebChromeClient 扩展接口
     *  @param proxy
     *  @param curMode
     *  @param longClickListener
     */
    public void onWebChromeClientExtensionInit(WebViewProxy proxy, PageMode curMode, LongClickListener longClickListener);

    /**
     *  @描述：不支持js
     */
    public void unsupportJavascript();

    /**
     * Builds a WebViewClientBase from the proxy, the browser window and the temp-layer page.
     * createWebViewClientExtension and createDefaultWebViewClientExtension both accept such a
     * client, so the result can be passed to either.
     */
    public WebViewClientBase createWebViewClient(WebViewProxy proxy, BrowserWindow2 browserWindow, TempLayerPage page);

    /**
     * Takes a JsBridgeInvoker, the name-and-Bundle callback from this package, next to the client,
     * and returns an X5 client extension.
     */
    public IX5WebViewClientExtension createWebViewClientExtension(WebViewProxy proxy, WebViewClientBase webviewClient, JsBridgeInvoker jsInvoker);

    /**
     * Overloads the PageMode variant: an int takes the place of the mode and a
     * WebViewEventListener is added. Implementers must supply both signatures.
     */
    public void onWebChromeClientExtensionInit(WebViewProxy proxy, int ini_capacity, LongClickListener longClickListener, WebViewEventListener mWebViewEventListener);

    /**
     *  @描述：lite core初始化
     */
    public void onLiteWebEngineInit(Handler handler);

    /**
     *  @描述：QbWebViewClient 默认的 ExtensionClient
     *  @param proxy
     *  @param webPage
     *  @param launcher
     *  @param browserWindow
     */
    public IX5WebViewClientExtension createDefaultWebViewClientExtension(WebViewProxy proxy, TempLayerPage webPage, WebViewClientBase launcher, BrowserWindow2 browserWindow);

    /**
     * Returns nothing, so any setup has to be applied to the settings instance that is passed in.
     */
    public void onQbWebViewInitSetting(WebViewSettings mWebviewSettings);

    /**
     *  @描述：qbwebview 启动时候初始化
     */
    public void onQBWebViewInitInFramework();

    /**
     *  @描述：LightWindow 打开页面之前的处理
     */
    public void onLightWindowStart();

    /**
     *  @描述：Lightwindow 分享触发时
     *  @param lightWindowController
     *  @param adReportActionInfo
     */
    public void onLightwindowStartShare(LightWindowController lightWindowController, AdReportActionInfo adReportActionInfo);

    /**
     *  @描述：LightWindow 事件上报前的处理
     *  @param adReportActionInfo
     */
    public void onLightWindowStop(AdReportActionInfo adReportActionInfo);

    /**
     *  @描述：LightWindow 页面分享
     *  @param activity, 传入的当前hostAcitivity
     */
    public void onLigthWindowSharePage(LightWindowContent lightWindowFrame, Activity activity, Bundle sharInfoBundle, boolean downloadImageSupported, final Object bitmapForShare);

    /**
     *  @描述：LightWindow 是否拦截该url的加载
     */
    public boolean onLightWindowShouldOverrideUrlLoading(WebViewProxy webViewProxy, String url);

    /**
     *  @描述：LightWindow 起跳页面注入js鉴权
     */
    public void onLightPageInjectJsApi(WebViewProxy webViewProxy);

    /**
     * 显示页面popup菜单
     * @param proxy
     * @param extras
     * @param clickPoint
     */
    public void onShowPagePopupMenu(WebViewHost proxy, WebView.HitTestResult extras, Point clickPoint);

    /**
     * Returns a boolean decision for a URL, and isTopFrame lets that decision differ between the
     * top frame and subframes.
     */
    public boolean onX5BrowserClientShouldOverrideUrlLoading(IX5WebViewBase webView, String url, boolean isTopFrame);

    /**
     * Receives the X5 view, the new URL and a UrlRuleMatcher together, so settings can be chosen
     * per URL on the given view.
     */
    public void onRefreshSettingWhenUrlChanged(IX5WebView x5webview, String url, UrlRuleMatcher urlmatcher);

    //管理browserWindow生命周期
    public void onQBWebviewDestroy(WebViewProxy webview);

    /**
     * The parameter is a plain Object, so any cast to a concrete type is left to the
     * implementation.
     */
    public void onInitTintSystembar(Object obj);

    public void onAddDefaultJavaScriptInterface(WebViewProxy proxy, WebViewHost host, IX5WebView x5webview);

    /**
     * As with onInitTintSystembar, the activity arrives as an untyped Object and the
     * implementation must cast it.
     */
    public void onActivityDestoryed(Object mainActivity);

    /**
     * Carries the DownloadInfo2 along with the usual download fields. contentLength is a long, so
     * sizes above the int limit of about 2.1 GB still fit.
     */
    public void onQBWebviewDownloadStart(DownloadInfo2 info, String url, String userAgent,
                                         String contentDisposition, String mimeType, long contentLength);

    public void onWebCorePrepared(boolean isAutoInit);

    public boolean needNotifyWebcorePrepared();

    public SelectionController createX5Selection(Context context, SelectionHost host, int mPretechSelectionIndex);

    public void onUploadWebCoreLog2Server();

    public void onOpenUrlInCurWindow(WindowRequest mwindow);

    public void statNativePageTime(com.tencent.mtt.browser.window.WebPage webPage,boolean f);

    public void onTbsLoadHostInfo();

    public void onShowX5WebEngineLog(String log);

    /**
     * Receives the OutOfMemoryError object itself, so the implementation can inspect it.
     */
    public void onOOMErr(OutOfMemoryError oom);

    public void onX5CoreInitSucess();

    public void onX5COreInitFail();

    public boolean isDeviceSupportX5(int maxSize);

    public void onClearCallState(PageFrame curFrame, boolean newWindow, int privType, boolean showDialog);

    /**
     * Has no modifier, yet it is as public as its neighbours because interface methods are
     * implicitly public and abstract.
     */
    void onX5CoreInit(QbTbsWizard qbTbsWizard);

    /**
     * As a member of an interface, this enum is implicitly public and static. Only the first
     * onWebChromeClientExtensionInit overload uses it.
     */
    enum PageMode {NORMAL_PAGE, SIMPLE_PAGE}

    /**
     * Implicitly public like the methods declared with the modifier; it returns a version string
     * built by the implementation.
     */
    String onBuidLiteCoreVersion();

    boolean checkDefaultBrowser();

    /**
     * These two hooks take no arguments, so any state they need must be held by the
     * implementation.
     */
    public void onWebEngineUpload();
    public void onWebEngineShutdown();
    /*预连接url*/
    public void onPreConnect(QbTbsWizard qbTbsWizard,String url);
    /**
     * The return type is declared as HashMap rather than Map, so implementers must return that
     * concrete class.
     */
    public HashMap<String, String> buildDefaultCustomHeaders(String url);

    /**
     * Takes a byte rather than a boolean, so the argument can carry more than two values.
     */
    public boolean needShowToastWhenOpenWindow(byte isNormalGestureUrl);

    /**
     * Returns a String for a native call named by classAndMethod, with string arguments and a
     * callback id. proxy is typed as Object and must be cast by the implementer.
     */
    public String OpenJsapiBridgenativeExec(Object proxy, String classAndMethod, String argStr, String s, String callbackId_service);
}
