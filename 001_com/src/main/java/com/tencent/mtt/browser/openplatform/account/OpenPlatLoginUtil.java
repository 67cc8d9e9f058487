/*
 * Static entry points that turn a page's JSON extra info into open-platform actions. They start a
 * LoginTask, hand token refresh to TokenRefresher, answer user-profile and login-status queries
 * from account data, and register user-switch listeners with UserSwitchManager. Results go back
 * through the supplied ValueCallback or listener.
 */
package com.tencent.mtt.browser.openplatform.account;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.facade.LoginState;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;
import com.tencent.mtt.browser.openplatform.facade.UserInfoResult;
import com.tencent.mtt.browser.openplatform.facade.UserProfile;
import com.tencent.mtt.browser.openplatform.result.LoginStatusResult;
import com.tencent.mtt.browser.openplatform.result.OpenPlatResult;
import com.tencent.mtt.browser.openplatform.stat.PayStatManager;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenPlatLoginUtil {
    private static String TAG = "OpenPlatLoginUtil";

    public static void login(Activity appContext, String callbackId, String launchingUrl, String appKey, String appData, ValueCallback<LoginResult> callback, String extraInfo,int launchflag) {
        JSONObject param = null;
        // If extraInfo is not valid JSON, the error is only printed: no task starts and the
        // callback is never called.
        try {
            param = new JSONObject(extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        if(param != null){

            OpenPlatformTypes.GameLaunchConfig config = new OpenPlatformTypes.GameLaunchConfig(param);
            // The stats origin and channel come from PayStatManager rather than from the page.
            // launchflag later selects the proxy host index in GameCenterLoginController.
            config.configVersion = PayStatManager.getInstance().getFrom();
            config.launchParams = PayStatManager.getInstance().getChannel();
            config.launchFlags = launchflag;

            LoginTask task = new LoginTask(appContext, callback);
            task.start(config);
        }
    }
    
    public static void callJsBridgeRequest(String command, String appKey, String appData, ValueCallback<OpenPlatformResult> callback, String extraInfo,int launchFlags) {
        // Every call is handled as a token refresh; the parsed extraInfo, the callback and the
        // launch flags go to the TokenRefresher singleton.
        JSONObject params = JsonUtils.parse(extraInfo);       
        TokenRefresher.getInstance().refreshToken(params, callback,launchFlags);
    }

    public static void getUserInfo(String appId, String appData, String launchingUrl, ValueCallback<UserInfoResult> callback, String extraInfo) {
        try {
            JSONObject param = new JSONObject(extraInfo);
            // A missing "appid" key throws JSONException, so the callback receives FAILED with the
            // exception message.
            String clientId = param.getString("appid");
            // The account is looked up by the app id from extraInfo together with appData; if none
            // is found, the callback gets FAILED with "account info is empty".
            AccountInfo info = OpenPlatformAccountManager.getInstance().getMatchingAccountInfo(clientId, appData);
            if (info == null) {
                callback.onReceiveValue(new OpenPlatResult(AccountErrorCode.FAILED, "account info is empty", null));
            } else {
                // Only profile fields are copied into the result; no tokens or ids are returned.
                UserProfile profile = new UserProfile();
                profile.nickName = info.nickName;
                profile.avatarUrl = info.iconUrl;
                profile.city = info.city;
                profile.country = info.country;
                profile.language = info.language;
                profile.province = info.province;
                profile.sex = info.sex;

                callback.onReceiveValue(new OpenPlatResult(AccountErrorCode.SUCCESS, "success", profile));
            }
        } catch (JSONException e) {
            callback.onReceiveValue(new OpenPlatResult(AccountErrorCode.FAILED, e.getMessage(), null));
        }
    }

    public static void loginWithJsCallback(Activity activity , String appId, String appData, String gameName, String receiver, String launchingUrl, String callbackName, UserSwitchManager.UserSwitchListener listener, String extraInfo,int launchFlags) {
        JSONObject param = null;
        try {
            param = new JSONObject(extraInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(param != null){
            // The listener is registered under the host of launchingUrl, with callbackName as the
            // id later given to onUserSwitch when the account changes.
            UserSwitchManager.getInstance().registerListener(activity,appId, appData, gameName, receiver,launchingUrl,callbackName, listener, extraInfo, launchFlags);
        }
    }

    public static void getLoginStatus(JSONObject params, ValueCallback<LoginState> callback,int launchFlags) {
        // Gives code 0 with "login" when the current browser account is logged in, otherwise -1
        // with "unlogin". The result is delivered right away whenever a callback is given.
        AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
        int code = info.isLogined() ? 0 : -1;
        String msg = info.isLogined() ? "login" : "unlogin";
        LoginStatusResult result = new LoginStatusResult(code, msg);
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }

}
