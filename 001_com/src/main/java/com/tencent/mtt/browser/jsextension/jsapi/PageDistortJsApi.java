/*
 * Lets a permitted page open a url with a needDistort flag. The one action, openUrlAndDistort, is
 * checked against the domain rules under its qb.distort full name, then the url is handed to the
 * framework delegate with the flag carried in the request extras.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

import org.json.JSONObject;

public class PageDistortJsApi extends JsApiBase {
    protected JsHelper jsApiHost;
    private String apiPrefix;
    private HashMap<String, String> domainMap3 = null;

    public PageDistortJsApi(JsHelper host) {
        jsApiHost = host;
        apiPrefix = "qb.distort";
        // The host's loadKey is called once here, before any exec call.
        jsApiHost.loadKey();
        domainMap3 = new HashMap<String, String>();
        domainMap3.put("openUrlAndDistort", apiPrefix + ".openUrlAndDistort");
    }

    @JavascriptInterface
    @Override
    public String exec(String action, String succCallback, JSONObject argsJson) {

        JsHelper.statJsApiCall("jsPageDistort", action);

        String fullName = domainMap3.get(action);
        // Unknown actions have no full name and return null without a check or any load.
        if (!TextUtils.isEmpty(fullName)) {
            if (!jsApiHost.checkCanJsApiVisit_QQDomain(fullName)) {
                JsHelper.statJsApiCheckDomainFail("jsPageDistort", action);
            } else {

                if ("openUrlAndDistort".equals(action)) {
                    boolean needDistort = false;
                    String url = null;
                    try {
                        // needDistort is read before url, so if it is missing the exception skips
                        // reading url, url stays null and nothing loads.
                        needDistort = argsJson.getBoolean("needDistort");
                        url = argsJson.getString("url");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(url)) {
                        Bundle extras = new Bundle();
                        extras.putBoolean("needDistort", needDistort);
                        // The request carries the url with open type 1, from-where 0 and the
                        // extras Bundle.
                        QBContext.getInstance().getService(IFrameworkDelegate.class)
                                .doLoad(new WindowRequest(url).setOpenType(1).setFromWhere((byte) 0).setExtras(extras));
                    }

                }
            }
        }
        return null;
    }
}
