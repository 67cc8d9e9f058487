package com.tencent.mtt.browser.openplatform.facade;

import android.webkit.ValueCallback;
import com.tencent.mtt.base.account.AccountInfo;
import org.json.JSONObject;

/**
 * Each request reports through a ValueCallback that carries its own result type. Everything a
 * payment needs is passed in explicitly; nothing is read from shared state here.
 */
public interface OpenPlatformApi {
    public void doRecharge(String appid, String appSign, String appSignData, AccountInfo info, String offerId, String rechargePrice, String callbackId, ValueCallback<RechargeResult> callback, String url);

    public void doPay(String appId, String appSig, AccountInfo info, String payItem, String payInfo, String paySig, long reqTime, String customMeta, String callbackId, ValueCallback<PayResult> callback);

    public void doGetBalance(String appId, AccountInfo info, String callbackId, ValueCallback<BalanceResult> callback);

    /**
     * Takes the pay parameters as raw JSON rather than typed arguments.
     */
    public void showRechargePanel(JSONObject payJson, ValueCallback<RechargeDialogResult> callback);

    /**
     * 持久会员查询
     * */
    public void payMonth(JSONObject queryJson, ValueCallback<MonthPayResult> callback);
}
