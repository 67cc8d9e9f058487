/*
 * Builds recharge parameters from the caller's input, hands them to a new RechargeManager, and
 * relays the manager's result back to the caller. The controller itself is the ValueCallback given
 * to the manager. Results arrive through onReceiveValue and go out through dispatchResult to the
 * callback stored by the latest startRecharge call.
 */
package com.tencent.mtt.browser.openplatform.recharge;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.RechargeParams;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;

/**
 * Implements the raw ValueCallback type, so onReceiveValue accepts any object and casts it to
 * RechargeResult; any other type throws ClassCastException.
 */
public class RechargeController implements ValueCallback {
    public static String TAG = "OpenPlatformRechargeController";
    private ValueCallback<RechargeResult> callback = null;

    @Override
    public void onReceiveValue(Object obj) {
        dispatchResult((RechargeResult) obj);
    }

    /**
     * 启动充值
     *
     * @param activity
     * @param appid    充值时传给服务器的appid
     * @param url
     * @param callback
     */
    public void startRecharge(Activity activity, String appid, String extraData, String appData, AccountInfo userInfo,
            String offerId, String gradeId, String url, ValueCallback<RechargeResult> callback, String extra,
            int envFlag) {
        RechargeManager manager = new RechargeManager(activity);
        RechargeParams rechargeParams = new RechargeParams();
        rechargeParams.appId = appid;
        rechargeParams.extraData = extraData;
        rechargeParams.appData = appData;
        // RechargeManager.recharge replaces env with OpenPlatUtils.getSandboxFlag() before the
        // request is built.
        rechargeParams.env = envFlag;
        // A null or empty offerId falls back to OpenPlatUtils.getOfferId().
        if (TextUtils.isEmpty(offerId)) {
            rechargeParams.offerId = OpenPlatUtils.getOfferId();
        } else {
            rechargeParams.offerId = offerId;
        }
        rechargeParams.url = url;
        rechargeParams.gradeId = gradeId;
        // The channel is read from the cpAppid query parameter of the page url.
        rechargeParams.channel = UrlUtils.getUrlParamValue(url, "cpAppid");
        // Stored before recharge starts so that results from the manager can find it; a later
        // startRecharge replaces it.
        this.callback = callback;

        manager.recharge(this, rechargeParams, userInfo);
    }


    public void dispatchResult(RechargeResult result) {
        // With no callback stored, the result is dropped.
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }
}
