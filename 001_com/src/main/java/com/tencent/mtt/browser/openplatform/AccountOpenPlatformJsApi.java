/*
 * Bridges page JavaScript calls for pay, balance, recharge, recharge panel and monthly pay to an
 * OpenPlatformApi, here a SandboxOpenPlatformApi. execJsApi picks a branch by method name and
 * reads that branch's parameters from the request JSON. It wraps the page callback in a
 * ValueCallback that turns the typed result into JSON and sends it back under cmdId, then forwards
 * the request to the platform API. The page callback from the latest call is kept in a field and
 * shared with the user-switch path. getCallbackId and onUserSwitch both read that field.
 * registerUserSwitchListener adds this object to UserSwitchManager so it can receive onUserSwitch.
 */
package com.tencent.mtt.browser.openplatform;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountJsApi;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.openplatform.account.UserSwitchManager;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.facade.MonthPayResult;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformApi;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountOpenPlatformJsApi implements AccountJsApi, UserSwitchManager.UserSwitchListener {
    /**
     * Page callback from the most recent execJsApi call. Each call overwrites it, and
     * getCallbackId and onUserSwitch read it.
     */
    JsApiWebCallback userSwitchCallback;
    Context context;
    /**
     * Created once in the constructor. Every request branch goes through this instance.
     */
    OpenPlatformApi platformApi;

    public AccountOpenPlatformJsApi(Context ctx) {
        context = ctx;
        // The context is cast to Activity, so constructing with a non-Activity context throws
        // ClassCastException here.
        platformApi = new SandboxOpenPlatformApi((Activity) context);
    }
    
    /**
     * Returns null for every method. Results reach the page only asynchronously, through
     * sendSuccJsCallback with cmdId as the namespace. An unknown method name, or a null jsonObject
     * in the pay, getBalance and recharge branches, does nothing beyond storing the callback.
     */
    @Override
    public String execJsApi(String method, final String cmdId,
            JSONObject jsonObject, final String callbackId,
            final JsApiWebCallback jsApiWebCallback) {

        LogUtils.d("AccountOpenPlatFormJsApi", "execJsApi." + method + " " + cmdId + " " + jsonObject);
        // Stored before dispatch, so a later user-switch event goes to the page that made the most
        // recent call, whatever method it used.
        userSwitchCallback = jsApiWebCallback;
        
        if ("pay".equals(method)) {
            if (jsonObject != null) {
                LogUtils.d("AccountOpenPlatFormJsApi", "pay: " + jsonObject.toString());
                String appid = jsonObject.optString("appid");
                String appSig = jsonObject.optString("appsig");
                String uin = jsonObject.optString("uin");
                String accountType = jsonObject.optString("accountType");
                String token = jsonObject.optString("token");
                String payItem = jsonObject.optString("payItem");
                String payInfo = jsonObject.optString("payInfo");
                String paySig = jsonObject.optString("paySig");
                long reqTime = jsonObject.optLong("reqTime");
                String customMeta = jsonObject.optString("customMeta");

                // uin, token and accountType resolve to an AccountInfo that carries the
                // page-supplied token when the account type matches; see queryAccountInfo.
                AccountInfo accountInfo = queryAccountInfo(uin, token, accountType);
                // Captured by the anonymous callback as the namespace of the reply.
                final String namespace = cmdId;

                ValueCallback<PayResult> callback = new ValueCallback<PayResult>() {

                    @Override
                    public void onReceiveValue(PayResult value) {
                        onResult(value);
                    }

                    // If toJson throws a JSONException, the error is printed and json stays null.
                    // sendSuccJsCallback is still called, so the page gets a reply with a null
                    // payload.
                    public void onResult(PayResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
                JsonUtils.putValue(jsonObject, "url", callbackId);
                // The pay parameters are passed individually; reqTime is 0 when the field is
                // absent because optLong supplies that default.
                platformApi.doPay(appid, appSig, accountInfo, payItem, payInfo, paySig, reqTime, customMeta,callbackId, callback);
            }
        } else if ("getBalance".equals(method)) {
            if (jsonObject != null) {
                LogUtils.d("AccountOpenPlatFormJsApi", "pay: " + jsonObject.toString());
                final String appid = jsonObject.optString("appid");
                String uin = jsonObject.optString("uin");
                String accountType = jsonObject.optString("accountType");
                String token = jsonObject.optString("token");

                // Same account resolution as pay: the token is attached only if accountType
                // matches the kind of account found for uin.
                AccountInfo accountInfo = queryAccountInfo(uin, token, accountType);
                final String namespace = cmdId;

                ValueCallback<BalanceResult> callback = new ValueCallback<BalanceResult>() {

                    @Override
                    public void onReceiveValue(BalanceResult value) {
                        onResult(value);
                    }

                    public void onResult(BalanceResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
                JsonUtils.putValue(jsonObject, "url", callbackId);
                // Only appid, the resolved account and callbackId are forwarded; the result comes
                // back through the callback above.
                platformApi.doGetBalance(appid, accountInfo, callbackId, callback);
            }
        } else if ("recharge".equals(method)) {
            if (jsonObject != null) {
                LogUtils.d("AccountOpenPlatFormJsApi", "getUserInfo: jsonStr: " + jsonObject);
                String appid = jsonObject.optString("appid");
                String appSign = jsonObject.optString("appSign");
                String appSignData = jsonObject.optString("appSignData");
                String offerId = jsonObject.optString("offerId");
                String rechargePrice = jsonObject.optString("rechargePrice");
                String uin = jsonObject.optString("uin");
                String accountType = jsonObject.optString("accountType");
                String token = jsonObject.optString("token");
                // Recharge resolves the account the same way, and unlike pay also forwards the
                // whole request JSON as a string.
                AccountInfo accountInfo = queryAccountInfo(uin, token, accountType);
                final String namespace = cmdId;

                ValueCallback<RechargeResult> callback = new ValueCallback<RechargeResult>() {

                    @Override
                    public void onReceiveValue(RechargeResult value) {
                        onResult(value);
                    }

                    public void onResult(RechargeResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
                // The last argument is the serialized request object, including every field the
                // page sent.
                platformApi.doRecharge(appid, appSign,appSignData, accountInfo, offerId, rechargePrice, callbackId, callback,jsonObject.toString());
            }
        } else if ("showRechargePanel".equals(method)) {
            // appid stays empty when jsonObject is null. That forces a null callback below, but
            // the panel is still requested.
            String appid = "";
            final String namespace = cmdId;
            ValueCallback<RechargeDialogResult> callback = null;
            if (jsonObject != null) {
                LogUtils.d("AccountOpenPlatFormJsApi", "getUserInfo: jsonStr: " + jsonObject);
                appid = jsonObject.optString("appid");
                callback = new ValueCallback<RechargeDialogResult>() {

                    @Override
                    public void onReceiveValue(RechargeDialogResult value) {
                        onResult(value);
                    }

                    public void onResult(RechargeDialogResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
            }
            ValueCallback<RechargeDialogResult> finalcallback = callback;
            // A callback is passed only when appid is non-empty. For example, a request without
            // appid still opens the panel, but with a null callback, so no result is sent back to
            // the page.
            if (TextUtils.isEmpty(appid)) {
                finalcallback =null;
            }
            // jsonObject may be null here and is forwarded as is.
            platformApi.showRechargePanel(jsonObject, finalcallback);
        } else if ("payMonth".equals(method)) {
            // Unlike pay, getBalance and recharge, payMonth is forwarded even when jsonObject is
            // null, in that case with a null callback.
            ValueCallback<MonthPayResult> callback = null;
            final String namespace = cmdId;
            if (jsonObject != null) {
                LogUtils.d("AccountOpenPlatFormJsApi", "monthPay: jsonStr: " + jsonObject);
                callback = new ValueCallback<MonthPayResult>() {

                    @Override
                    public void onReceiveValue(MonthPayResult value) {
                        onResult(value);
                    }

                    public void onResult(MonthPayResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
            }
            // The whole request object goes to the platform API; no fields are extracted in this
            // class.
            platformApi.payMonth(jsonObject, callback);
        }

        // The return value never carries a result; replies are asynchronous.
        return null;
    }

    @Override
    public void registerUserSwitchListener() {
        // Adds this object to UserSwitchManager so switch events reach onUserSwitch.
        UserSwitchManager.getInstance().addListener(this);
    }

    @Override
    public String getCallbackId() {
        // Returns the current URL of the last stored page callback, or an empty string before any
        // execJsApi call.
        return userSwitchCallback !=null ? userSwitchCallback.getCurrentUrl() : "";
    }

    @Override
    public void onUserSwitch(LoginResult result,String callbackId) {
        try {
            JSONObject json = result.toJson();
            // No event is fired when toJson returns null.
            if (json != null) {

                userSwitchCallback.fireEvent(callbackId,json.toString());
                LogUtils.d("OpenPlatformOnUserSwitchHelper", "result " + json.toString()+"callbackId:"+callbackId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the signed-in account for uin through IAccountService and attaches the
     * page-supplied token to it. When accountType is "1" and isQQAccount is true, the token goes
     * into skey. When accountType is "2" and isWXAccount is true, it goes into access_token. Any
     * other combination returns the account unchanged. An unknown uin yields a new empty
     * AccountInfo without the token.
     */
    protected AccountInfo queryAccountInfo(String uin, String skey, String accountType) {
        AccountInfo accountInfo = QBContext.getInstance().getService(IAccountService.class).getAuthUserInfoByUin(uin, 1);
        if (accountInfo == null) {
            accountInfo = new AccountInfo();
        } else {
            // Example: accountType "2" with an account where isWXAccount is false matches neither
            // branch, so the token is dropped.
            if ("1".equalsIgnoreCase(accountType) && accountInfo.isQQAccount()) {
                accountInfo.skey = skey;
            } else if ("2".equalsIgnoreCase(accountType) && accountInfo.isWXAccount()) {
                accountInfo.access_token = skey;
            }
        }
        return accountInfo;
    }
}
