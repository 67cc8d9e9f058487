/*
 * Accepts any method from page JavaScript, records a call stat for it and returns null. No
 * callback is sent.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import org.json.JSONObject;

public class JsWifiApi extends JsApiBase {
    public static String TAG = "JsWifi";
    protected JsHelper host;
    protected JsApiWebCallback callback;

    public JsWifiApi(JsHelper host, JsApiWebCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public String exec(String method, final String callbackId, final JSONObject argsJson) {

        JsHelper.statJsApiCall(TAG, method);

        return null;
    }

}
