package com.tencent.mtt.browser.openplatform;

import android.app.Activity;
import android.content.Context;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.openplatform.account.OpenPlatLoginUtil;
import com.tencent.mtt.browser.openplatform.account.UserSwitchManager;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.facade.LoginState;
import com.tencent.mtt.browser.openplatform.facade.LoginStatusResult;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.facade.UserInfoResult;
import com.tencent.mtt.browser.openplatform.pay.PayEntry;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;

/**
 * The game JS API's requests, each handed to the open platform's login, token, pay, recharge and
 * balance flows. url is the page's request as JSON; callbackId is the page URL. Every flow uses
 * the server chosen by the sandbox flag.
 */
public class OpenPlatformRequestApiImpl implements OpenPlatformRequestApi {
    private final Context context;

    public OpenPlatformRequestApiImpl(Context context) {
        this.context = context;
    }

    private Activity activity() {
        return context instanceof Activity ? (Activity) context : ActivityHandler.getInstance().getCurrentActivity();
    }

    @Override
    public void refreshToken(String appid, String refershToken, String qbopenId, String callbackId, ValueCallback<OpenPlatformResult> callback, String url) {
        OpenPlatLoginUtil.callJsBridgeRequest("refreshToken", appid, refershToken, callback, url, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void login(String appid, String appSig, String appSigData, String loginType, String callbackId, ValueCallback<LoginResult> callback, String url) {
        OpenPlatLoginUtil.login(activity(), callbackId, callbackId, appSig, appSigData, callback, url, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void pay(String appid, String appSig, String qbOpenId, String qbOpenKey, String payItem, String payInfo, int payAmount, long reqTime, String customMeta, String callbackId, ValueCallback<PayResult> callback, String url) {
        int server = OpenPlatUtils.getSandboxFlag();
        PayEntry.payByUrl(appid, appSig, payItem, payInfo, "", customMeta, server, reqTime, callbackId, callback, url, server);
    }

    @Override
    public void recharge(String appid, String appSign, String appSignData, String offerId, String rechargePrice, String callbackId, ValueCallback<RechargeResult> callback, String url) {
        PayEntry.startRecharge(appid, appSign, appSignData, QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo(),
                offerId, rechargePrice, callbackId, callback, url, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void subscribeUserSwitch(String appid, String appSig, String appSigData, String loginType, String callbackId, String type, UserSwitchManager.UserSwitchListener listener, String url) {
        OpenPlatLoginUtil.loginWithJsCallback(activity(), appid, appSigData, "", "", callbackId, type, listener, url, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void showRechargePanel(JSONObject params, ValueCallback<RechargeDialogResult> callback) {
        PayEntry.queryOrder(params, callback, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void getBalance(String appid, String qbOpenId, String qbOpenKey, String callbackId, ValueCallback<BalanceResult> callback, String url) {
        PayEntry.queryBalance(appid, qbOpenKey, "", callback, url, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void isQQBrowserLogined(JSONObject params, final ValueCallback<LoginStatusResult> callback) {
        OpenPlatLoginUtil.getLoginStatus(params, new ValueCallback<LoginState>() {
            @Override
            public void onReceiveValue(LoginState value) {
                callback.onReceiveValue(value);
            }
        }, OpenPlatUtils.getSandboxFlag());
    }

    @Override
    public void getUserInfo(String appid, String qbOpenId, String qbOpenKey, String callbackId, ValueCallback<UserInfoResult> callback, String url) {
        OpenPlatLoginUtil.getUserInfo(appid, qbOpenId, callbackId, callback, url);
    }
}
