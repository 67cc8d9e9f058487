/*
 * Routes page JavaScript calls for login, token refresh, pay, balance, recharge, recharge panel,
 * user info, login status and user-switch subscription to an OpenPlatformRequestApi built as
 * OpenPlatformRequestApiImpl. execJsApi first reads a downloaded boolean setting. getVersion
 * reports "1" or "-1" from that setting. When the setting is false, every method except recharge
 * and showRechargePanel returns immediately. Each remaining branch extracts parameters from the
 * request JSON and wraps the page callback in a ValueCallback that turns the typed result into
 * JSON and sends it under cmdId. The branch then forwards the request, usually with the serialized
 * JSON as the final argument. The page callback from the latest call is kept for user-switch
 * events, which arrive in onUserSwitch; destroy removes this object from UserSwitchManager.
 */
package com.tencent.mtt.browser.openplatform;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.facade.AccountJsApi;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.openplatform.account.UserSwitchManager;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.facade.LoginStatusResult;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.facade.UserInfoResult;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class GameOpenPlatformJsApi implements AccountJsApi, UserSwitchManager.UserSwitchListener {
    /**
     * Page callback from the most recent execJsApi call; getCallbackId and onUserSwitch read it.
     */
    JsApiWebCallback userSwitchCallback;
    Context context;
    /**
     * Created once from the given context. All branches except getVersion and subscribeChanged's
     * unsubscribe path call into it.
     */
    OpenPlatformRequestApi requestApi;

    public GameOpenPlatformJsApi(Context ctx) {
        context = ctx;
        requestApi = new OpenPlatformRequestApiImpl(context);
    }
    
    /**
     * Returns a value only for getVersion; every other path returns null and answers later through
     * sendSuccJsCallback keyed by cmdId. getGameFriends and unknown method names do nothing beyond
     * updating the stored callback.
     */
    @Override
    public String execJsApi(String method, final String cmdId,
            JSONObject jsonObject, final String callbackId,
            final JsApiWebCallback jsApiWebCallback) {

        LogUtils.d("AccountOpenPlatFormJsApi", "execJsApi." + method + " " + cmdId + " " + jsonObject);
        // Updated even for getVersion and for calls rejected below, so later switch events go to
        // whichever page called last.
        userSwitchCallback = jsApiWebCallback;
        // Read on every call and defaults to true when the setting has not been delivered, so
        // turning it off takes effect on the next call without recreating this object.
        boolean enable = PublicSettingManager2.getInstance().getPreferenceDownBoolean("key_openplatform_jsapi_enalbe_711", true);
        // getVersion needs no JSON and is answered synchronously, before both the enable check and
        // the null check below.
        if ("getVersion".equals(method)) {
            if (enable) {
                return "1";
            }
            return "-1";
        } else {
            //开关全局关闭时，允许充值
            if (!enable && !"recharge".equals(method) && !"showRechargePanel".equals(method)) {
                return null;
            } 
            // From here on jsonObject is non-null in every branch, so the branches below can read
            // fields without further checks.
            if (jsonObject == null) {
                return null;
            }
            if ("login".equals(method)) {
                LogUtils.d("AccountOpenPlatFormJsApi", "login: jsonStr: " + jsonObject);
                String appid = jsonObject.optString("appid");
                String appSig = jsonObject.optString("appsig");
                String appSigData = jsonObject.optString("appsigData");
                String loginType = jsonObject.optString("loginType");
    
                final String namespace = cmdId;
                
                // The callback shape is the same in every branch: convert the typed result to JSON
                // and send it back under the captured command id.
                ValueCallback<LoginResult> callback = new ValueCallback<LoginResult>() {
    
                    @Override
                    public void onReceiveValue(LoginResult value) {
                        onResult(value);
                    }
                    
                    // A JSONException from toJson leaves json null, and the page is still
                    // answered, with a null payload.
                    public void onResult(LoginResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
                // Adds callbackId under "game_run_url" before serializing, so the string handed to
                // login carries the calling page's id alongside the original fields.
                JsonUtils.putValue(jsonObject, "game_run_url", callbackId);
    
                requestApi.login(appid, appSig,appSigData,loginType, callbackId, callback,jsonObject.toString());
    
            } else if ("subscribeChanged".equals(method)) {
                // Any exception in the subscription branch is caught and printed, so a malformed
                // request does not escape execJsApi.
                try {
                // optInt yields 0 when numHandlers is absent, which takes the unsubscribe path
                // below.
                int handles = jsonObject.optInt("numHandlers");
                String type = jsonObject.optString("type");
                // Only the onUserSwitch type is acted on; any other type is ignored.
                if ("onUserSwitch".equals(type)) {
                    // Example: numHandlers 2 with a params object subscribes through the request
                    // API. numHandlers 0, or a missing count, calls clearListeners on
                    // UserSwitchManager instead.
                    if (handles > 0 ) {
                        // Login parameters are taken from the nested params object here, not from
                        // the top level as in login. When params is absent, nothing happens.
                        JSONObject params = jsonObject.optJSONObject("params");
                        if (params != null) {
                            LogUtils.d("AccountOpenPlatFormJsApi", "login: jsonStr: " + jsonObject);
                            String appid = params.optString("appid");
                            String appSig = params.optString("appsig");
                            String appSigData = params.optString("appsigData");
                            String loginType = params.optString("loginType");
                            // game_run_url is written into params rather than the outer object,
                            // since only params is serialized and forwarded.
                            JsonUtils.putValue(params, "game_run_url", callbackId);
                            // Passes this object as the listener, so later switch events for this
                            // subscription arrive in onUserSwitch.
                            requestApi.subscribeUserSwitch(appid, appSig, appSigData,loginType, callbackId, type,GameOpenPlatformJsApi.this, params.toString());
                        }
                    } else {
                        try {
                            UserSwitchManager.getInstance().clearListeners();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                }catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if ("refreshToken".equals(method)) {
                LogUtils.d("AccountOpenPlatFormJsApi", "refreshToken: jsonStr: " + jsonObject);
                String appid = jsonObject.optString("appid");
                String refershToken = jsonObject.optString("refreshToken");
                String qbopenId = jsonObject.optString("qbopenid");
    
                // Captured by the callback so the reply is routed back to the calling command.
                final String namespace = cmdId;
                ValueCallback<OpenPlatformResult> callback = new ValueCallback<OpenPlatformResult>() {
    
                    @Override
                    public void onReceiveValue(OpenPlatformResult value) {
                        onResult(value);
                    }
                    
                    public void onResult(OpenPlatformResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
                // The serialized request object is passed last, as in the other forwarded
                // branches.
                requestApi.refreshToken(appid, refershToken,qbopenId, callbackId, callback, jsonObject.toString());
    
            } else if ("pay".equals(method)) {
                LogUtils.d("AccountOpenPlatFormJsApi", "pay: " + jsonObject.toString());
                String appid = jsonObject.optString("appid");
                String appSig = jsonObject.optString("appsig");
                String qbOpenId = jsonObject.optString("qbopenid");
                String qbOpenKey = jsonObject.optString("qbopenkey");
                String payItem = jsonObject.optString("payItem");
                String payInfo = jsonObject.optString("payInfo");
                // payAmount and reqTime default to 0 when absent, via optInt and optLong.
                int payAmount = jsonObject.optInt("payAmount");
                long reqTime = jsonObject.optLong("reqTime");
                String customMeta = jsonObject.optString("customMeta");
    
                final String namespace = cmdId;
    
                ValueCallback<PayResult> callback = new ValueCallback<PayResult>() {
    
                    @Override
                    public void onReceiveValue(PayResult value) {
                        onResult(value);
                    }
                    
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
                // callbackId goes in under "url" here, not under "game_run_url" as in login. It
                // becomes part of the serialized string passed to pay.
                JsonUtils.putValue(jsonObject, "url", callbackId);
                requestApi.pay(appid, appSig, qbOpenId, qbOpenKey, payItem, payInfo,payAmount, reqTime, customMeta,callbackId, callback, jsonObject.toString());
            } else if ("getGameFriends".equals(method)) {
                // getGameFriends is not handled
            } else if ("getBalance".equals(method)) {
                if (jsonObject != null) {
                    LogUtils.d("AccountOpenPlatFormJsApi", "pay: " + jsonObject.toString());
                    final String appid = jsonObject.optString("appid");
                    String qbOpenId = jsonObject.optString("qbopenid");
                    String qbOpenKey = jsonObject.optString("qbopenkey");
    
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
                    // Same "url" key as pay, written before the object is serialized for
                    // getBalance.
                    JsonUtils.putValue(jsonObject, "url", callbackId);
                    requestApi.getBalance(appid, qbOpenId, qbOpenKey,callbackId, callback, jsonObject.toString());
                }
            }  else if ("recharge".equals(method)) {
                if (jsonObject != null) {
                    LogUtils.d("AccountOpenPlatFormJsApi", "getUserInfo: jsonStr: " + jsonObject);
                    // Reached even when the switch is off. Unlike pay and getBalance, callbackId
                    // is not written into the JSON before it is serialized for recharge.
                    String appid = jsonObject.optString("appid");
                    String appSign = jsonObject.optString("appSign");
                    String appSignData = jsonObject.optString("appSignData");
                    String qbopenid = jsonObject.optString("qbopenid");
                    String qbopenkey = jsonObject.optString("qbopenkey");
                    String offerId = jsonObject.optString("offerId");
                    String rechargePrice = jsonObject.optString("rechargePrice");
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
                  requestApi.recharge(appid, appSign,appSignData, offerId, rechargePrice, callbackId, callback, jsonObject.toString());
                }
            } else if ("showRechargePanel".equals(method)) {
                // Also reached with the switch off. appid and openId start empty so the callback
                // check below has a value even if nothing is read.
                String appid = "";
                String openId = "";
                final String namespace = cmdId;
                ValueCallback<RechargeDialogResult> callback = null;
                if (jsonObject != null) {
                    LogUtils.d("AccountOpenPlatFormJsApi", "getUserInfo: jsonStr: " + jsonObject);
                    appid = jsonObject.optString("appid");
                    openId = jsonObject.optString("qbopenid");
                    String key = jsonObject.optString("qbopenkey");
                    
                    // default linkurl when the page does not pass one
                    String linkUrl = jsonObject.optString("linkurl");
                    // A missing or empty linkurl is replaced by a fixed numeric default, so the
                    // forwarded object always carries one.
                    if (TextUtils.isEmpty(linkUrl)) {
                        try {
                            jsonObject.put("linkurl", 10011);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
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
                
                // A result callback is passed only when both appid and qbopenid are non-empty. For
                // example, appid present but no qbopenid still opens the panel, with a null
                // callback.
                ValueCallback<RechargeDialogResult> finalcallback = callback;
                if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(openId)) {
                    finalcallback =null;
                }
                // The whole request object, including any linkurl default, is forwarded.
                requestApi.showRechargePanel(jsonObject, finalcallback);
            } else if ("getUserInfo".equals(method)) {
                LogUtils.d("AccountOpenPlatFormJsApi", "getUserInfo: jsonStr: " + jsonObject);
                String appid = jsonObject.optString("appid");
                String qbopenid = jsonObject.optString("qbopenid");
                String qbopenkey = jsonObject.optString("qbopenkey");
    
                final String namespace = cmdId;
                
                ValueCallback<UserInfoResult> callback = new ValueCallback<UserInfoResult>() {
    
                    @Override
                    public void onReceiveValue(UserInfoResult value) {
                        onResult(value);
                    }
    
                    public void onResult(UserInfoResult result) {
                        JSONObject json = null;
                        try {
                            json = result.toJson();
    
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsApiWebCallback.sendSuccJsCallback(namespace, json);
                    }
                };
                // User info is requested with appid, qbopenid and qbopenkey plus the serialized
                // request.
                requestApi.getUserInfo(appid, qbopenid, qbopenkey,callbackId, callback, jsonObject.toString());
            } else if ("isQQBrowserLogined".equals(method)) {
                // No fields are extracted here; the whole request object and the callback are
                // forwarded.
                ValueCallback<LoginStatusResult> callback = null;
                final String namespace = cmdId;
                if (jsonObject != null) {
                    LogUtils.d("AccountOpenPlatFormJsApi", "isQQBrowserLogined: jsonStr: " + jsonObject);
                    callback = new ValueCallback<LoginStatusResult>() {
    
                        @Override
                        public void onReceiveValue(LoginStatusResult value) {
                            onResult(value);
                        }
    
                        public void onResult(LoginStatusResult result) {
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
                // The callback is non-null here, because jsonObject passed the null check above.
                requestApi.isQQBrowserLogined(jsonObject, callback);
            }
        }

        return null;
    }

    @Override
    public void destroy() {
        // Hands this object to UserSwitchManager.removeListeners; pairs with
        // registerUserSwitchListener and with subscriptions that passed this object.
        UserSwitchManager.getInstance().removeListeners(this);
    }

    @Override
    public void registerUserSwitchListener() {
        // Adds this object to UserSwitchManager so switch events reach onUserSwitch.
        UserSwitchManager.getInstance().addListener(this);
    }

    @Override
    public String getCallbackId() {
        // Empty string until execJsApi has stored a page callback.
        return userSwitchCallback !=null ? userSwitchCallback.getCurrentUrl() : "";
    }

    @Override
    public void onUserSwitch(LoginResult result,String callbackId) {
        try {
            JSONObject json = result.toJson();
            if (json != null) {
                userSwitchCallback.fireEvent(callbackId, json.toString());
                LogUtils.d("OpenPlatformOnUserSwitchHelper", "result " + json.toString()+"callbackId:"+callbackId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
