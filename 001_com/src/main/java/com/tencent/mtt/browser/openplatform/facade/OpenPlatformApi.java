package com.tencent.mtt.browser.openplatform.facade;

import android.webkit.ValueCallback;

import com.tencent.mtt.base.account.AccountInfo;

import org.json.JSONObject;

/**
 * Each request reports through a ValueCallback that carries its own result type.
 */
public interface OpenPlatformApi {

    public void requestLogin(String gameId, AccountInfo info, String openId, ValueCallback<BalanceResult> resultValueCallback);

    /**
     * Everything the payment needs is passed in explicitly; nothing is read from shared state
     * here.
     */
    public void requestPayment(String sign, String appId, AccountInfo paymentExtInfo, String orderId, final String openId, final String openTime, final long unionId, final String callbackUrl, final String payToken, final ValueCallback<PayResult> resultValueCallback);

    public void requestRecharge(String appId, String openId, String callbackUrl, final AccountInfo paymentExtInfo, final String openKey, final String pf, final String pfKey, final ValueCallback<RechargeResult> resultValueCallback, final String payToken);

    /**
     * Takes the pay parameters as raw JSON rather than typed arguments.
     */
    public void requestSignature(JSONObject payJson, final ValueCallback<RechargeDialogResult> resultValueCallback);

    /**
     * 持久会员查询
     * */
    public void requestQuery(JSONObject queryJson, final ValueCallback<MonthPayResult> resultValueCallback);
}
