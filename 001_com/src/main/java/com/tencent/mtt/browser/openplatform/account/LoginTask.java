package com.tencent.mtt.browser.openplatform.account;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.openplatform.facade.LoginResult;
import com.tencent.mtt.browser.openplatform.model.GameAccountRecord;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * Signs a game in with the browser account: asks the user to sign in to the browser first when
 * needed (only with an activity and showLoginPrompt), then logs the game in at the game centre,
 * keeps the game's login record and reports the result. Registered by app id while it runs.
 */
public class LoginTask implements GameCenterLoginController.LoginResultListener {
    private final Activity activity;
    private final ValueCallback<LoginResult> callback;
    private OpenPlatformTypes.GameLaunchConfig config;
    private AccountInfo account;

    public LoginTask(Activity activity, ValueCallback<LoginResult> callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start(OpenPlatformTypes.GameLaunchConfig config) {
        this.config = config;
        LoginTaskRegistry.getInstance().putTask(config.appId, this);
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        AccountInfo current = accountService.getCurrentUserInfo();
        if (current != null && current.isLogined()) {
            loginGameCenter(current);
        } else if (activity != null && config.showLoginPrompt) {
            Bundle bundle = new Bundle();
            bundle.putString("FROM_HOST", config.appId);
            accountService.callUserLogin(activity, bundle, new AccountUIListener() {
                @Override
                public void onLoginSuccess() {
                    loginGameCenter(QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo());
                }

                @Override
                public void onLoginFailed(int errorCode, String message) {
                    finish(new LoginResult(AccountErrorCode.LOGIN_REQUIRED, "login failed: " + message));
                }
            });
        } else {
            finish(new LoginResult(AccountErrorCode.LOGIN_REQUIRED, "not login"));
        }
    }

    private void loginGameCenter(AccountInfo account) {
        this.account = account;
        GameCenterLoginController controller = new GameCenterLoginController(account, config);
        controller.setResultListener(this);
        controller.login();
    }

    @Override
    public void onLoginResult(OpenPlatformTypes.LoginInfo info) {
        LoginResult result = new LoginResult(info.resultCode, info.message);
        if (info.resultCode == AccountErrorCode.SUCCESS) {
            GameAccountRecord record = new GameAccountRecord();
            record.qbOpenId = info.qbOpenId;
            record.gameOpenId = info.qbOpenId;
            record.qbOpenKey = info.qbOpenKey;
            record.refreshToken = info.refreshToken;
            record.loginType = account.mType;
            OpenPlatformAccountManager.fillGameUserInfo(account, record);
            OpenPlatformAccountManager.getInstance().setLoginInfo(config.appId, record);
            OpenPlatformAccountManager.getInstance().setLoggedIn(true);
            result.qbOpenId = info.qbOpenId;
            result.nickName = info.nickName;
            result.avatarUrl = info.avatarUrl;
            result.qbOpenKey = info.qbOpenKey;
            result.expire = info.expire;
            result.refreshToken = info.refreshToken;
            result.rspSig = info.rspSig;
        }
        finish(result);
    }

    private void finish(LoginResult result) {
        LoginTaskRegistry.getInstance().removeTask(config.appId);
        if (callback != null) {
            callback.onReceiveValue(result);
        }
    }
}
