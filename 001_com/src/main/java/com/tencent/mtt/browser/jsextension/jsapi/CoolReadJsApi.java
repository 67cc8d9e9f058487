/*
 * Forwards each cool-read JS API call to the read service: exec records the call, logs it, and
 * passes the host, method, callback and argument text to IReadService. It returns null, so any
 * answer must travel through the callback.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.util.Log;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.external.read.facade.IReadService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

import org.json.JSONObject;

public class CoolReadJsApi extends JsApiBase {
    private Object host;
    protected JsHelper apiHost;
    private HashMap<String, String> domainMap = null;

    public CoolReadJsApi(JsHelper host) {
        this.apiHost = host;
        domainMap = new HashMap<>();
    }

    public void init(Object host) {
        this.host = host;
    }

    @Override
    public String exec(String method, final String callback, final JSONObject arg) {
        JsHelper.statJsApiCall("OpenJsapiCoolread", method);
        Log.d("InfoJs", "OpenJsapiCoolread action:" + method + " argsJson:" + arg);
        // A null argument reaches the service as an empty string, not as the text null.
        String argsJson = "";
        if(arg != null) {
            argsJson = arg.toString();
        }
        QBContext.getInstance().getService(IReadService.class).handleJsApi(apiHost, method, callback, argsJson);
        return null;
    }
}
