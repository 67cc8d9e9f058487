package com.tencent.mtt.browser.jsextension;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.jsextension.bridge.JsLoginListener;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.browser.jsextension.jsapi.PushJsApi;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.IWebViewController;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the JS objects of a page (x5mtt, mtt, push, qb_bridge, qbbookshelf) over one JS
 * environment per page, and runs the page calls that come by the prompt route on the page's
 * bridge. A callback handle is the bridge of the environment.
 */
@ServiceImpl(createMethod = CreateMethod.GET, service = IJsapiManager.class)
public class JsapiManager implements IJsapiManager {
    private static JsapiManager instance;

    public static synchronized JsapiManager getInstance() {
        if (instance == null) {
            instance = new JsapiManager();
        }
        return instance;
    }

    @Override
    public JsEnvironment createEnvironment(WebViewProxy webView, IWebViewController controller) {
        BrowserWindow2 window = controller instanceof BrowserWindow2 ? (BrowserWindow2) controller : null;
        return new JsEnvironment(new X5WebViewWrapper(webView, window));
    }

    @Override
    public Object createX5MttObject(JsEnvironment environment) {
        return new X5JsExtensions(environment.getHelper(), environment);
    }

    @Override
    public Object createMttObject(JsEnvironment environment) {
        return new WebAppJsExtensions(environment.getHelper());
    }

    @Override
    public Object createPushObject(JsEnvironment environment) {
        return new PushJsApi(environment.getHelper());
    }

    @Override
    public Object createBaiduYunObject(JsEnvironment environment) {
        // This build has no cloud-disk JS API; the page gets no "baiduyun" object.
        return null;
    }

    /**
     * One bridge per page: the bridge its web view already holds for the prompt route is also its
     * qb_bridge object.
     */
    @Override
    public Object createBridge(JsEnvironment environment, long id) {
        synchronized (environment) {
            if (environment.getBridge() == null) {
                Object webView = environment.getHelper().getWebView();
                Object held = webView instanceof WebViewProxy ? ((WebViewProxy) webView).getJsApiBridge() : null;
                JsApiBridge bridge = held instanceof JsApiBridge ? (JsApiBridge) held : new JsApiBridge(environment, id);
                environment.addStateListener(bridge);
                environment.setBridge(bridge);
            }
            return environment.getBridge();
        }
    }

    @Override
    public Object createBookshelfObject(JsEnvironment environment, IX5WebView webView, int mode, Object tag) {
        return new JsLoginListener(webView, mode, tag);
    }

    @Override
    public void registerObject(Object bridge, Object object) {
        if (bridge instanceof JsApiBridge) {
            ((JsApiBridge) bridge).registerObject(object);
        }
    }

    @Override
    public String nativeExec(Object bridge, String service, String action, String callbackId, String argsJson) {
        if (!(bridge instanceof JsApiBridge)) {
            return null;
        }
        return ((JsApiBridge) bridge).nativeExec(service, action, callbackId, argsJson);
    }

    @Override
    public boolean isFileChooser(Object view) {
        // No JS API of this build picks the file for a page's file chooser.
        return false;
    }

    @Override
    public String getFileName(Object view) {
        return null;
    }

    @Override
    public JsApiWebCallback createCallbackForHandler(WebViewProxy handler) {
        return createEnvironment(handler, null);
    }

    @Override
    public JsApiWebCallback createCallbackForWindow(WebViewProxy handler, BrowserWindow2 window) {
        return new JsEnvironment(new X5WebViewWrapper(handler, window));
    }

    @Override
    public Object getCallbackHandle(JsApiWebCallback callback) {
        return callback instanceof JsEnvironment ? ((JsEnvironment) callback).getBridge() : null;
    }

    @Override
    public Object findHandleById(JsApiWebCallback callback, long handleId) {
        Object handle = getCallbackHandle(callback);
        return handle instanceof JsApiBridge && ((JsApiBridge) handle).getId() == handleId ? handle : null;
    }

    @Override
    public Object dispatchEventToWebView(JsApiWebCallback callback, IX5WebView webView, int event, Object eventData) {
        if (callback == null) {
            return Boolean.FALSE;
        }
        callback.fireEvent(String.valueOf(event), eventData == null ? "" : eventData.toString());
        return Boolean.TRUE;
    }

    @Override
    public String buildJsonResult(Object result, String errorCode, String errorMsg, String callbackId, String extra) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result == null ? JSONObject.NULL : result);
            json.put("code", errorCode);
            json.put("msg", errorMsg);
            json.put("callbackId", callbackId);
            if (extra != null) {
                json.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    @Override
    public boolean isHandleValid(Object handle) {
        return handle instanceof JsApiBridge && !((JsApiBridge) handle).isReleased();
    }

    @Override
    public boolean isSameHandle(Object handle1, Object handle2) {
        return handle1 != null && handle1 == handle2;
    }

    @Override
    public String describeHandle(Object handle) {
        if (handle instanceof JsApiBridge) {
            return "JsApiBridge#" + ((JsApiBridge) handle).getId();
        }
        return String.valueOf(handle);
    }

    @Override
    public Object getCallbackData(JsApiWebCallback callback) {
        return callback instanceof JsEnvironment ? ((JsEnvironment) callback).getHelper() : null;
    }

    @Override
    public Object releaseCallback(JsApiWebCallback callback) {
        Object handle = getCallbackHandle(callback);
        if (handle instanceof JsApiBridge) {
            ((JsApiBridge) handle).release();
        }
        return handle;
    }

    @Override
    public Object getCallbackState(JsApiWebCallback callback) {
        return callback instanceof JsEnvironment ? Boolean.valueOf(((JsEnvironment) callback).isActive()) : null;
    }

    @Override
    public Object clearCallbackState(JsApiWebCallback callback) {
        Object state = getCallbackState(callback);
        if (callback instanceof JsEnvironment) {
            callback.setActive(false);
        }
        return state;
    }
}
