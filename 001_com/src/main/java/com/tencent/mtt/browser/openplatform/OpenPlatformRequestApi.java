/*
 * Declares the asynchronous requests that GameOpenPlatformJsApi forwards page calls to. Each
 * operation reports back through a typed ValueCallback. Subscriptions report back through a
 * UserSwitchListener instead.
 */
package com.tencent.mtt.browser.openplatform;

import android.webkit.ValueCallback;

import com.tencent.mtt.browser.openplatform.account.UserSwitchManager;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.facade.LoginStatusResult;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.facade.UserInfoResult;

import org.json.JSONObject;

public interface OpenPlatformRequestApi {
    /**
     * In GameOpenPlatformJsApi, the url argument receives the whole request JSON serialized as a
     * string, not a page address.
     */
    void refreshToken(String appid, String refershToken,String qbopenId, String callbackId, ValueCallback<OpenPlatformResult> callback, String url);
    void login(String appid,String appSig,String appSigData,String loginType, String callbackId, ValueCallback<LoginResult> callback, String url);
    void pay(String appid, String appSig, String qbOpenId, String qbOpenKey, String payItem, String payInfo,
            int payAmount, long reqTime,String customMeta, String callbackId, ValueCallback<PayResult> callback, String url);
    void recharge(String appid, String appSign, String appSignData, String offerId, String rechargePrice,
                        String callbackId, ValueCallback<RechargeResult> callback, String url);
    /**
     * listener receives later user-switch events; type is the subscription type, which the caller
     * only sends as onUserSwitch.
     */
    void subscribeUserSwitch(String appid, String appSig, String appSigData, String loginType, String callbackId, String type, UserSwitchManager.UserSwitchListener listener, String url);
    /**
     * The callback may be null. GameOpenPlatformJsApi passes null when appid or qbopenid is
     * missing.
     */
    void showRechargePanel(JSONObject params, ValueCallback<RechargeDialogResult> callback);
    void getBalance(String appid, String qbOpenId, String qbOpenKey,String callbackId, ValueCallback<BalanceResult> callback, String url);
    /**
     * Both arguments are non-null when called from GameOpenPlatformJsApi, since that branch runs
     * only after its null check.
     */
    void isQQBrowserLogined(JSONObject params, ValueCallback<LoginStatusResult> callback);
    void getUserInfo(String appid, String qbOpenId, String qbOpenKey,String callbackId, ValueCallback<UserInfoResult> callback, String url);
}
