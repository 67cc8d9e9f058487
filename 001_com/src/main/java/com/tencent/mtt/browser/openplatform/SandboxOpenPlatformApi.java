/*
 * Implements OpenPlatformApi by forwarding pay, balance, recharge, recharge-panel and monthly-pay
 * requests to PayEntry and OpenPlatformPayRouter. It passes along a sandbox flag read once when
 * the object is created. When that flag is 1, each operation except payMonth first shows a short
 * toast naming the operation.
 */
package com.tencent.mtt.browser.openplatform;

import android.app.Activity;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.MonthPayResult;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformApi;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.pay.PayEntry;
import com.tencent.mtt.browser.openplatform.insidepay.OpenPlatformPayRouter;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;

import org.json.JSONObject;

public class SandboxOpenPlatformApi implements OpenPlatformApi {
    protected Activity activity;
    /**
     * Read once per instance as the field is initialized and never reassigned, so every request
     * from this object uses the same mode.
     */
    private int sandboxMode = OpenPlatUtils.getSandboxFlag();

    public SandboxOpenPlatformApi(Activity context) {
        activity = context;
    }

    @Override
    public void doRecharge(String appid, String appSign, String appSignData,AccountInfo info, String offerId, String rechargePrice, String callbackId, ValueCallback<RechargeResult> callback,String url) {
        if (sandboxMode == 1) {
            MttToaster.show("沙箱环境doRecharge", Toast.LENGTH_SHORT);
        }
        PayEntry.startRecharge(appid, appSign,appSignData, info, offerId, rechargePrice, callbackId, callback, url,sandboxMode);
    }

    @Override
    public void doPay(String appId, String appSig, AccountInfo info, String payItem, String payInfo, String paySig, long reqTime,String customMeta,String callbackId,
            ValueCallback<PayResult> callback) {
        if (sandboxMode == 1) {
            MttToaster.show("沙箱环境doPay", Toast.LENGTH_SHORT);
        }
        // Passes an empty string in the position after callbackId, then the callback and the
        // sandbox mode.
        OpenPlatformPayRouter.startPay(appId, appSig, info, payItem, payInfo, paySig, reqTime, customMeta, callbackId, "", callback, sandboxMode);
    }

    @Override
    public void doGetBalance(String appId, AccountInfo info, String callbackId, ValueCallback<BalanceResult> callback) {
        if (sandboxMode == 1) {
            MttToaster.show("沙箱环境doGetBalance", Toast.LENGTH_SHORT);
        }
        // The argument order differs from this method's own: the callback comes before callbackId
        // here.
        OpenPlatformPayRouter.startBalanceQuery(appId, info, callback,callbackId,sandboxMode);
    }

    @Override
    public void showRechargePanel(JSONObject jsonObject, ValueCallback<RechargeDialogResult> callback) {
        if (sandboxMode == 1) {
            MttToaster.show("沙箱环境showRechargePanel", Toast.LENGTH_SHORT);
        }
        // The recharge panel goes through PayEntry.queryOrder; jsonObject and callback may be
        // null.
        PayEntry.queryOrder(jsonObject, callback, sandboxMode);
    }

    @Override
    public void payMonth(JSONObject jsonObject, ValueCallback<MonthPayResult> callback) {
        // Monthly pay receives no sandbox mode and shows no toast, unlike the other operations.
        PayEntry.startMonthRecharge(jsonObject, callback);
    }


}
