package com.tencent.mtt.browser.jsextension.facade;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.window.templayer.IJsEnvironment;
import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The JS environment of one page: its JS helper, the channel back to the page that the JS APIs
 * answer through, and the page's lifecycle passed on to the objects made for it.
 */
public class JsEnvironment implements IJsEnvironment, JsApiWebCallback {
    private final JsHelper helper;
    private final ArrayList<TempLayerStateListener> listeners = new ArrayList<TempLayerStateListener>();
    private boolean active;
    private JsApiDispatcher bridge;

    public JsEnvironment(JsHelper helper) {
        this.helper = helper;
    }

    public JsHelper getHelper() {
        return helper;
    }

    public synchronized void addStateListener(TempLayerStateListener listener) {
        listeners.add(listener);
    }

    /** The page's bridge, once one was made for it. */
    public synchronized JsApiDispatcher getBridge() {
        return bridge;
    }

    public synchronized void setBridge(JsApiDispatcher bridge) {
        this.bridge = bridge;
    }

    public boolean isActive() {
        return active;
    }

    private synchronized ArrayList<TempLayerStateListener> copyListeners() {
        return new ArrayList<TempLayerStateListener>(listeners);
    }

    @Override
    public void dispatchInit(String data) {
        helper.loadUrl(data);
    }

    @Override
    public void fireEvent(String event, String data) {
        helper.fireEvent(event, data);
    }

    @Override
    public String getCurrentUrl() {
        return helper.getUrl();
    }

    @Override
    public void sendCallbackWithCode(String callbackId, int code, String message, String data) {
        JSONObject result = new JSONObject();
        try {
            result.put("code", code);
            result.put("message", message);
            result.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        helper.sendJsCallback(callbackId, result, code == 0, false);
    }

    @Override
    public void sendFailJsCallback(String callbackId, JSONObject result) {
        helper.sendFailJsCallback(callbackId, result);
    }

    @Override
    public void sendSuccJsCallback(String callbackId, JSONObject result) {
        helper.sendSuccJsCallback(callbackId, result);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        helper.onWebViewActive(active);
        for (TempLayerStateListener listener : copyListeners()) {
            listener.setActive(active);
        }
    }

    @Override
    public void onStart() {
        for (TempLayerStateListener listener : copyListeners()) {
            listener.onStart();
        }
    }

    @Override
    public void onStop() {
        for (TempLayerStateListener listener : copyListeners()) {
            listener.onStop();
        }
    }

    @Override
    public void onResume() {
        for (TempLayerStateListener listener : copyListeners()) {
            listener.onResume();
        }
    }

    @Override
    public void onPause() {
        for (TempLayerStateListener listener : copyListeners()) {
            listener.onPause();
        }
    }
}
