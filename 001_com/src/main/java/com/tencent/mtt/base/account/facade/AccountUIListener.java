package com.tencent.mtt.base.account.facade;

/** Told how a sign-in that the user started ended. */
public interface AccountUIListener {
    void onLoginSuccess();

    void onLoginFailed(int errorCode, String message);
}
