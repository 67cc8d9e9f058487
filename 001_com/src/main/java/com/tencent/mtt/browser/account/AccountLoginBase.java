package com.tencent.mtt.browser.account;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountLogin;
import com.tencent.mtt.base.account.facade.LoginUi;

/**
 * Base of a login controller: runs the QQ login (onResume / startQQLogin) or the WeChat login
 * (onShow / startOtherLogin), stores a successful account and tells the login listener the end
 * of the flow. Subclasses do the logins themselves (quickLogin, startLogin) and the storing
 * (saveLoginData).
 */
public class AccountLoginBase {
    /** The error code of a login the user cancelled. */
    public static final int LOGIN_CANCELLED = -7643123;

    protected Context context;
    protected LoginViewListener viewListener;
    protected Dialog loginDialog;
    protected String dialogTitle;
    private IAccountLogin.UiLoginListener loginListener;

    public AccountLoginBase(Context context) {
        this.context = context;
    }

    public void setLoginListener(IAccountLogin.UiLoginListener listener) {
        this.loginListener = listener;
    }

    public void setLoginListener(final LoginUi.UiListener listener) {
        this.loginListener = listener == null ? null : new IAccountLogin.UiLoginListener() {
            @Override
            public void onUiLoginStart() {
                listener.onUiLoginStart();
            }

            @Override
            public void onUiLoginFail(int ret) {
                listener.onUiLoginFail(ret);
            }

            @Override
            public void onUiLoginSucceed() {
                listener.onUiLoginSucceed();
            }

            @Override
            public void onUiLoginCancel() {
                listener.onUiLoginCancel();
            }
        };
    }

    /** Loads what the logins need, before one is started. */
    public void prepare() {
        loadWtloginSdk();
    }

    public void loadWtloginSdk() {
    }

    public void startQQLogin() {
        onResume();
    }

    public void startOtherLogin() {
        onShow();
    }

    /** Shows the QQ login. */
    public void onResume() {
        showTitle();
        if (loginListener != null) {
            loginListener.onUiLoginStart();
        }
        quickLogin();
    }

    /** Shows the WeChat login. */
    public void onShow() {
        showTitle();
        if (loginListener != null) {
            loginListener.onUiLoginStart();
        }
        startLogin();
    }

    private void showTitle() {
        if (loginDialog != null && dialogTitle != null) {
            loginDialog.setTitle(dialogTitle);
        }
    }

    public void quickLogin() {
    }

    public void startLogin() {
    }

    public void cancelLogin() {
    }

    public int getLoginType() {
        return 0;
    }

    public boolean saveLoginData(Object data) {
        return false;
    }

    /** Told the state (for an auth login: the auth type) the next login is for. */
    public void onStatusChanged(int status) {
    }

    protected void onLoginTypeChanged(int type) {
    }

    /** Back from another app's login screen: a WeChat login that got no answer is cancelled. */
    public void onActivityRestarted() {
        WxLoginProxy.getInstance().handler.sendEmptyMessageDelayed(0, 500L);
    }

    /** Hands an event to the login panel; false when no panel takes it. */
    protected boolean dispatchEvent(int event, Object[] args) {
        if (viewListener != null && viewListener.isViewEnabled()) {
            viewListener.onViewEvent(event);
            return true;
        }
        return false;
    }

    protected boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** The login succeeded: the account is stored and the listener told. */
    protected void notifyLoginSuccess(String name, AccountInfo info) {
        boolean saved = saveLoginData(info);
        if (loginListener != null) {
            if (saved) {
                loginListener.onUiLoginSucceed();
            } else {
                loginListener.onUiLoginFail(-1);
            }
        }
    }

    protected void showLoginFail(String name, int errorCode, Bundle bundle) {
        if (viewListener != null) {
            viewListener.showLoginFail(name, errorCode, bundle);
        }
        if (loginListener != null) {
            if (errorCode == LOGIN_CANCELLED) {
                loginListener.onUiLoginCancel();
            } else {
                loginListener.onUiLoginFail(errorCode);
            }
        }
    }

    protected void showCheckImage(String text, Bitmap bitmap) {
        if (viewListener != null) {
            viewListener.showCheckImage(text, bitmap);
        }
    }

    protected void clearState() {
        loginDialog = null;
        dialogTitle = null;
    }

    public void recycle() {
        viewListener = null;
        loginListener = null;
    }

    public void release() {
        recycle();
    }

    public void onDestroy() {
        recycle();
    }
}
