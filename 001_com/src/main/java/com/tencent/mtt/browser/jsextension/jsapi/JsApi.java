/*
 * Contract for a JavaScript-facing API object. exec takes an action name, a callback id and JSON
 * arguments and may return a string result directly. The other methods are lifecycle hooks. TRUE
 * and FALSE are string constants for results that return a boolean as a string.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.webkit.JavascriptInterface;

import org.json.JSONObject;

public interface JsApi {
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    @JavascriptInterface
    public String exec(String action, String callbackId, JSONObject argsJson);

    @JavascriptInterface
    public void destroy();

    @JavascriptInterface
    public void deActive();

    @JavascriptInterface
    public void active();

    @JavascriptInterface
    public void stop();

    @JavascriptInterface
    public void start();


}
