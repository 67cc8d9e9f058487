package com.tencent.mtt.browser.jsextension.facade;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.IWebViewController;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

/**
 * Service interface for creating JS API web callbacks and working with their opaque handles.
 */
@Service
public interface IJsapiManager {
    JsApiWebCallback createCallbackForHandler(WebViewProxy handler);
    JsApiWebCallback createCallbackForWindow(WebViewProxy handler, BrowserWindow2 window);
    Object getCallbackHandle(JsApiWebCallback callback);
    Object findHandleById(JsApiWebCallback callback, long handleId);
    Object dispatchEventToWebView(JsApiWebCallback callback, IX5WebView webView, int event, Object eventData);
    /**
     * Builds the JSON result string for a callback from the result value, error code and message.
     */
    String buildJsonResult(Object result, String errorCode, String errorMsg, String callbackId, String extra);
    boolean isHandleValid(Object handle);
    boolean isSameHandle(Object handle1, Object handle2);
    String describeHandle(Object handle);
    Object getCallbackData(JsApiWebCallback callback);
    Object releaseCallback(JsApiWebCallback callback);
    Object getCallbackState(JsApiWebCallback callback);
    Object clearCallbackState(JsApiWebCallback callback);

    /** The JS environment of a page's web view, from which the page's JS objects are made. */
    JsEnvironment createEnvironment(WebViewProxy webView, IWebViewController controller);

    /** The page's "x5mtt" object. */
    Object createX5MttObject(JsEnvironment environment);

    /** The page's "mtt" object. */
    Object createMttObject(JsEnvironment environment);

    /** The page's "push" object. */
    Object createPushObject(JsEnvironment environment);

    /** The page's "baiduyun" object, null when this build has none. */
    Object createBaiduYunObject(JsEnvironment environment);

    /** The page's "qb_bridge" object, reached by service and action. */
    Object createBridge(JsEnvironment environment, long id);

    /** The page's "qbbookshelf" object. */
    Object createBookshelfObject(JsEnvironment environment, IX5WebView webView, int mode, Object tag);

    /** Hands an object made for the page to the page's bridge. */
    void registerObject(Object bridge, Object object);

    /** Runs a page call that came by the prompt route on the page's bridge. */
    String nativeExec(Object bridge, String service, String action, String callbackId, String argsJson);

    boolean isFileChooser(Object view);

    String getFileName(Object view);
}
