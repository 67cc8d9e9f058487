package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.base.account.facade.IAccountLogin;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;

/**
 * The auth function window (function/auth): signs a user in for the auth type in its extras (QQ
 * when a usable QQ is installed, else WeChat). The account is stored for that type by
 * AccountAuthSaveTask, which tells the waiting AuthListeners; a failed or cancelled login is
 * reported to them as a failure. The window closes when the login ends.
 */
public class AuthController implements BusinessController, IAccountLogin.UiLoginListener {
    private final Context context;
    private final BusinessContext businessContext;
    private final AccountAuthSaveTask task;
    private final int authType;
    private boolean started;
    private boolean finished;

    public AuthController(Context context, BusinessContext businessContext) {
        this.context = context;
        this.businessContext = businessContext;
        Bundle extras = businessContext == null ? null : businessContext.getBundle();
        this.authType = extras == null ? -1 : extras.getInt(AuthManagerImpl.KEY_AUTH_ID, -1);
        this.task = new AccountAuthSaveTask(context);
        task.onStatusChanged(authType);
        task.setLoginListener(this);
        task.prepare();
    }

    @Override
    public void onActive(boolean onlyMe) {
        if (started) {
            return;
        }
        started = true;
        if (LoginController.isQQVersionSupported(context)) {
            task.startQQLogin();
        } else {
            task.startOtherLogin();
        }
    }

    @Override
    public void onUiLoginStart() {
    }

    @Override
    public void onUiLoginFail(int ret) {
        AuthManagerImpl.getInstance().notifyAuthFail(authType, ret);
        close();
    }

    @Override
    public void onUiLoginSucceed() {
        close();
    }

    @Override
    public void onUiLoginCancel() {
        AuthManagerImpl.getInstance().notifyAuthFail(authType, AccountAuthSaveTask.LOGIN_CANCELLED);
        close();
    }

    private void close() {
        finished = true;
        task.release();
        if (businessContext != null && businessContext.getWindowController() != null) {
            businessContext.getWindowController().closeWindow(0, null);
        }
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        task.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void release() {
        if (!finished) {
            finished = true;
            AuthManagerImpl.getInstance().notifyAuthFail(authType, AccountAuthSaveTask.LOGIN_CANCELLED);
        }
        task.release();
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
        return "auth";
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
