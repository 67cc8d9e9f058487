/*
 * Routes novel JS API actions to a login listener that is set from outside. exec counts the call
 * and checks the action's mapped domain if one exists. It then passes the action, the argument
 * text and the argument's succCallback to that listener; a failed check is only recorded as a
 * statistic. addNoveJsImplJsapi must run before exec, because exec calls the listener directly.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.bridge.JsLoginListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NovelJsApi extends JsApiBase {

    protected JsHelper apiHost;
    private HashMap<String, String> domainMap = null;
    private JsLoginListener jsImpl = null;

    public NovelJsApi(JsHelper host) {
        this.apiHost = host;
        domainMap = new HashMap<>();
    }

    public void addNoveJsImplJsapi(Object object) {
        jsImpl = (JsLoginListener)object;
    }

    @Override
    public String exec(String action, final String callback, final JSONObject arg) {
        JsHelper.statJsApiCall("OpenJsapiNovel", action);
        String tarDomain = domainMap.get(action);
        // An action with no mapped domain, or an empty one, skips the host's domain check.
        if ((tarDomain == null || TextUtils.isEmpty(tarDomain)) || this.apiHost.checkCanJsApiVisit_QQDomain(tarDomain)) {
            String succCallback = null;
            try {
                // If succCallback is missing, getString throws, the exception is only printed, and
                // the listener still runs with a null callback name.
                succCallback = arg.getString("succCallback");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsImpl.ReqBrowser(action, arg.toString(), succCallback);
        } else {
            JsHelper.statJsApiCheckDomainFail("OpenJsapiNovel", action);
        }
        return null;
    }
}
