/*
 * Tells page JavaScript the current network type and pushes change events to it. exec handles
 * "type", which returns the current network type as a string. It also handles "subscribeChanged",
 * which registers or removes this object as an app broadcast observer. While registered, each
 * connectivity-change broadcast calls type() again and fires an "onconnectionchange" event in the
 * page through the host. destroy removes the observer.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.http.Apn;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class ConnectionJsApi extends JsApiBase implements AppBroadcastObserver {
    private JsHelper host;
    /**
     * Created empty and never filled, so exec finds no scope for any method and never runs the
     * domain check.
     */
    private HashMap<String, String> domainMap4 = null;

    public ConnectionJsApi(JsHelper host) {
        this.host = host;
        domainMap4 = new HashMap();
    }

    @Override
    public String exec(final String method, String callbackId, final JSONObject argsJson) {
        String result = null;
        JsHelper.statJsApiCall("ConnectionJsApi", method);

        String scope = domainMap4.get(method);
        if (!TextUtils.isEmpty(scope)) {
            if (!host.checkCanJsApiVisit_QQDomain(scope)) {
                JsHelper.statJsApiCheckDomainFail("ConnectionJsApi", method);
                return result;
            }
        }

        if ("type".equals(method)) {
            result = type();
        } else if ("subscribeChanged".equals(method)) {
            result = subscribeChanged(argsJson);
        }

        return result;
    }

    @JavascriptInterface
    public String subscribeChanged(JSONObject param) {
        // A null argument records a failure stat and leaves the current subscription as it is.
        if (param == null) {
            JsHelper.statJsApiCallFail("ConnectionJsApi");
        } else {
            // A missing key reads as 0, which unsubscribes. For example, {numHandlers:2} registers
            // the observer, while {} or {numHandlers:0} removes it.
            int number = param.optInt("numHandlers");
            if (number > 0) {
                AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
            } else {
                AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
            }
        }

        return null;
    }

    @JavascriptInterface
    public String type() {
        // The checks run in order and the first match wins. Wi-Fi is tested before the mobile
        // generations. A connection that matches none of the checks stays "unkown", spelled
        // exactly as the page receives it.
        String result = "unkown";
        if (!Apn.isNetworkAvailable()) {
            result = "none";
        } else if (Apn.isWifiMode()) {
            result = "wifi";
        } else if (Apn.is2GMode()) {
            result = "2g";
        } else if (Apn.is3GMode()) {
            result = "3g";
        } else if (Apn.is4GMode()) {
            result = "4g";
        }

        return result;
    }

    @Override
    public void destroy() {
        // Removes the observer so that broadcasts after teardown no longer fire events into the
        // page.
        AppBroadcastReceiver.getInstance().removeBroadcastObserver(this);
    }

    @Override
    @JavascriptInterface
    public void onBroadcastReceiver(Intent paramIntent) {
        if (paramIntent == null) {
            return;
        }
        String strAction = paramIntent.getAction();
        // Other broadcast actions are ignored. The payload is built by hand, for example
        // {"currentType":"4g"}.
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(strAction)) {
            StringBuilder jsonString = new StringBuilder();
            jsonString.append("{");
            jsonString.append("\"currentType\":\"");
            jsonString.append(type());
            jsonString.append("\"");
            jsonString.append("}");

            this.host.fireEvent("onconnectionchange", jsonString.toString());
        }

    }
}
