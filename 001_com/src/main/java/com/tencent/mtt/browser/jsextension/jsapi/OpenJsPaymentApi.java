/*
 * Passes page payment calls on to an account object from the open platform service. exec records a
 * stat, logs the call and applies the scope check. It then fetches a recharge account for the
 * current activity on every call and hands over the method, arguments, the page URL and the
 * callback. It returns whatever the account returns, or null when there is no account.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.facade.AccountJsApi;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.openplatform.facade.IOpenPlatformService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

import org.json.JSONObject;

public class OpenJsPaymentApi extends JsApiBase {

    protected JsHelper host;
    private AccountJsApi account;
    private JsApiWebCallback callback;
    /**
     * Never filled, so no method has a scope and the domain check in exec is always skipped.
     */
    private HashMap<String, String> domainMap5 = new HashMap();

    public OpenJsPaymentApi(JsHelper host, JsApiWebCallback callback) {
        this.host = host;
        this.callback = callback;
    }

    @Override
    public String exec(final String methodName, final String callbackId, final JSONObject argsJson) {
        String result = null;
        JsHelper.statJsApiCall("OpenJsPayment", methodName);

        String scope = domainMap5.get(methodName);
        LogUtils.d("OpenJsPayment", "exec action:" + methodName
                + "  callbackId:" + callbackId + " argsJson:" + argsJson);
        if (!TextUtils.isEmpty(scope)) {
            if (!host.checkCanJsApiVisit_QQDomain(scope)) {
                JsHelper.statJsApiCheckDomainFail("OpenJsPayment", methodName);
                return null;
            }
        }

        // Fetched again on each call, so it always follows the activity that is current at call
        // time. The field keeps only the account from the latest call.
        account = QBContext.getInstance().getService(IOpenPlatformService.class).getAccountForRecharge(ActivityHandler.getInstance().getCurrentActivity());

        if (account != null) {
            result = account.execJsApi(methodName, callbackId, argsJson, host.getUrl(), callback);
        }

        return result;
    }

}
