/*
 * Exposes the account service to React Native script as the "AccountModule" bridge module. It
 * covers reading the current or per-app account, refreshing a token, showing the login panel,
 * quick login, per-app auth and logout. Each method looks up IAccountService through QBContext at
 * call time and keeps no reference to it, and most answers go back through a Promise. accountToMap
 * is the shared converter, so getAccountInfo, refreshToken, getAccountInfoWithAppID and the auth
 * success path all hand script the same key set. Login UI work is posted to the UI thread before
 * it reaches the service.
 */
package com.tencent.mtt.react.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.AuthListener;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.utils.PackageUtils2;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.react.engine.ReactEngineManager;

@ReactModule(name = "AccountModule")
public class AccountModule extends ReactContextBaseJavaModule {

    protected static final String REACT_CLASS = "AccountModule";

    /**
     * Numeric login type reported to script under "type" and accepted back by doQuickLogin,
     * checkLoginAppInstalled and doQuickLoginWithAppID; 0 means not logged in.
     */
    private static final int LOGIN_TYPE_QQ = 1;

    private static final int LOGIN_TYPE_WX = 2;

    /**
     * Set by the constructor from the React context; no method in this class reads it.
     */
    Context mContext = null;

    public AccountModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mContext = reactContext;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactMethod
    public void getAccountInfo(Promise promise) {
        // Resolves even when nobody is logged in; accountToMap then reports type 0 alongside
        // whatever fields the account object holds.
        promise.resolve(accountToMap(QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo()));
    }

    private WritableMap accountToMap(AccountInfo acctInfo) {

        WritableMap result = new WritableNativeMap();
        // Type stays 0 unless the account is logged in; a logged-in QQ account gives 1 and any
        // other logged-in account gives 2.
        int type = 0;
        if (acctInfo.isLogined())
            type = acctInfo.isQQAccount() ? LOGIN_TYPE_QQ : LOGIN_TYPE_WX;
        result.putInt("type", type);
        result.putString("qbid", acctInfo.qbId);
        // "uin" and "token" come from the QQ-or-Wx accessors, so one key pair serves both login
        // types.
        result.putString("uin", acctInfo.getQQorWxId());
        result.putString("token", acctInfo.getQQorWxToken());
        result.putString("nickname", acctInfo.nickName);
        result.putString("head", acctInfo.iconUrl);
        result.putString("A2", acctInfo.A2);
        result.putString("skey", acctInfo.skey);
        result.putString("unionid", acctInfo.unionid);

        return result;
    }

    @ReactMethod
    public void refreshToken(ReadableMap map, final Promise promise) {

        try {
            final String uin = map.getString("uin");
            // Looks up the account for the uin sent by script, with 1 as the second argument; a
            // missing "uin" key throws and lands in the catch below.
            AccountInfo info = QBContext.getInstance().getService(IAccountService.class).getAuthManager().getAuthUserInfoByUin(uin, 1);
            QBContext.getInstance().getService(IAccountService.class).refreshToken(info, new IAccountTokenRefreshListener() {
                @Override
                public IBinder asBinder() {
                    // The listener is handed over as a plain object; asBinder returns null, so no
                    // binder is offered.
                    return null;
                }

                @Override
                public void onRefreshToken(AccountInfo acctInfo, int errorCode) throws RemoteException {
                    // Success needs both error code 0 and a non-null account; otherwise the
                    // promise is rejected with the code as its string, so code 5 rejects with "5".
                    if (errorCode == 0 && acctInfo != null)
                        promise.resolve(accountToMap(acctInfo));
                    else
                        promise.reject("" + errorCode);
                }
            });

        } catch (Throwable e) {
            Logs.e(REACT_CLASS, e);
            // When the debug module is present the error is rethrown so it surfaces; otherwise the
            // promise is rejected with it.
            if (ReactEngineManager.getInstance().hasDebugModule()) {
                throw e;
            }
            promise.reject(e);
        }
    }

    @ReactMethod
    public void showLoginPanel(String reason, ReadableMap map, final Promise promise) {

        // The options map becomes the login Bundle, and the caller's reason is added under
        // "FROM_HOST".
        final Bundle bundle = Arguments.toBundle(map);
        bundle.putString("FROM_HOST", reason);
        // The login panel needs an Activity; with no recorded one the call resolves at once with
        // result 0, the same answer as a failed login.
        final Activity activity = ActivityHandler.getInstance().getRecordActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UserLoginCallback settles the promise when the login flow ends.
                    QBContext.getInstance().getService(IAccountService.class).callUserLogin(activity, bundle, new UserLoginCallback(promise));
                }
            });
        } else {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putInt("result", 0);
            promise.resolve(resultMap);
        }
    }

    @ReactMethod
    public void doQuickLogin(int type, ReadableMap map) {

        final Bundle bundle = Arguments.toBundle(map);
        // The end animation defaults to true when script omits "needEndAnimation".
        final boolean endAnim = map.hasKey("needEndAnimation") ? map.getBoolean("needEndAnimation") : true;
        bundle.putBoolean("LOGIN_CUSTOM_NEED_ANIM", endAnim);

        if (bundle != null)
            switch (type) {
                case LOGIN_TYPE_QQ:
                    QBContext.getInstance().getService(IAccountService.class).doQuickLoginQQ(bundle);
                    break;
                case LOGIN_TYPE_WX:
                    QBContext.getInstance().getService(IAccountService.class).doQuickLoginWechat(bundle);
                    break;
            }
    }

    @ReactMethod
    public void checkLoginAppInstalled(int type, final Promise promise) {
        WritableMap resultMap = Arguments.createMap();
        switch (type) {
            case LOGIN_TYPE_QQ: {
                // LOGIN_TYPE_QQ always reports the app as installed, without checking.
                resultMap.putBoolean("hasApp", true);
                promise.resolve(resultMap);
            }
            break;
            case LOGIN_TYPE_WX: {
                // LOGIN_TYPE_WX asks PackageUtils2 for the package info; null means not installed
                // and resolves hasApp false.
                if (PackageUtils2.getPackageInfo("com.tencent.mm", ContextHolder.getAppContext()) == null) {
                    resultMap.putBoolean("hasApp", false);
                    promise.resolve(resultMap);
                } else {
                    resultMap.putBoolean("hasApp", true);
                    promise.resolve(resultMap);
                }
            }
            break;
            default:
                break;
        }
    }

    @ReactMethod
    public void getAccountInfoWithAppID(int appId, final Promise promise) {
        // The appId goes straight to getAuthUserInfo; an absent or logged-out account resolves to
        // a map holding only type 0.
        AccountInfo accountInfo = QBContext.getInstance().getService(IAccountService.class).getAuthUserInfo(appId);
        if (accountInfo != null && accountInfo.isLogined()) {
            promise.resolve(accountToMap(accountInfo));
        } else {
            WritableMap resultMap = new WritableNativeMap();
            resultMap.putInt("type", 0); //未登录
            promise.resolve(resultMap);
        }
    }

    @ReactMethod
    public void doQuickLoginWithAppID(int appId, ReadableMap map, final Promise promise) {
        final WritableMap resultMap = Arguments.createMap();
        int appID = -1;
        if (map.hasKey("AppID")) {
            appID = map.getInt("AppID");
        } else {
            resultMap.putBoolean("loginResult", false);
            promise.resolve(resultMap);
            return;
        }

        String appIconUrl = null;
        if (map.hasKey("AppIconUrl")) {
            appIconUrl = map.getString("AppIconUrl");
        }

        int appAuthCode = 0;
        // For example, appId 2 (LOGIN_TYPE_WX) gives auth code 4; any appId other than 1 or 2
        // leaves 0, which fails the check below.
        switch (appId) {
            case LOGIN_TYPE_QQ: {
                appAuthCode = 3;
            }
            break;
            case LOGIN_TYPE_WX: {
                appAuthCode = 4;
            }
            break;
        }
        // Both an icon URL and a known auth code are required before auth starts.
        if (appIconUrl == null || appAuthCode == 0) {
            resultMap.putBoolean("loginResult", false);
            promise.resolve(resultMap);
            return;
        }
        final int finalAppAuthCode = appAuthCode;
        final String finalappIconUrl = appIconUrl;
        final int finalApPiD = appID;
        // startAuth is called on the UI thread.
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBContext.getInstance().getService(IAccountService.class).startAuth(finalApPiD, finalappIconUrl, new AuthListener() {
                    @Override
                    public void onAuthSucc(AccountInfo accountInfo) {
                        // On success script gets the full account map with loginResult true added.
                        WritableMap accoutMap = accountToMap(accountInfo);
                        accoutMap.putBoolean("loginResult", true);
                        promise.resolve(accoutMap);
                    }

                    @Override
                    public void onAuthFail(int errCode) {
                        // Failure reuses the map created at the top; errCode is not passed on.
                        resultMap.putBoolean("loginResult", false);
                        promise.resolve(resultMap);
                    }
                }, finalAppAuthCode);
            }
        });

    }


    @ReactMethod
    public void doLogoutWithAppID(int appID) {
        // Logs out by app ID with no promise, so script gets no confirmation.
        QBContext.getInstance().getService(IAccountService.class).logout(appID);
    }

    /**
     * Adapts AccountUIListener to a promise: result 1 on success and 0 on failure, with the error
     * code and message dropped; a null promise is skipped.
     */
    private static class UserLoginCallback implements AccountUIListener {
        private Promise mPromise;

        public UserLoginCallback(Promise promise) {
            mPromise = promise;
        }

        @Override
        public void onLoginSuccess() {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putInt("result", 1);
            if (mPromise != null) mPromise.resolve(resultMap);
        }

        @Override
        public void onLoginFailed(int errorCode, String errorMsg) {
            WritableMap resultMap = Arguments.createMap();
            resultMap.putInt("result", 0);
            if (mPromise != null) mPromise.resolve(resultMap);
        }
    }

}
