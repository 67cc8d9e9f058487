package com.tencent.mtt.browser.jsextension.facade;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindow2;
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
}
