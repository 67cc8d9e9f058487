package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.window.WindowRequest;

/**
 * The account function window (function/account, function/usercenter): when it first shows, a
 * signed-in user is taken to the account centre page and anyone else to the sign-in dialog.
 */
public class AccountController implements BusinessController {
    private final Context context;
    private boolean started;

    public AccountController(Context context) {
        this.context = context;
    }

    @Override
    public void onActive(boolean onlyMe) {
        if (started) {
            return;
        }
        started = true;
        if (UserManager.getInstance().isLogined()) {
            new WindowRequest("qb://accountcenter").open();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("FROM_HOST", "function/account");
            UserLoginController.getInstance().callUserLogin(context, bundle);
        }
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void restoreState(Bundle state) {
    }

    @Override
    public boolean handleBackPressed(int keyCode) {
        return false;
    }

    @Override
    public boolean canHandleMenu() {
        return false;
    }

    @Override
    public int getTitleColor() {
        return 0;
    }

    @Override
    public String getFunctionName() {
        return "account";
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
