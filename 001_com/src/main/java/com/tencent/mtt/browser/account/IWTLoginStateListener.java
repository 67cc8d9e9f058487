package com.tencent.mtt.browser.account;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mtt.base.account.AccountInfo;

/** Told the outcome of a QQ or WeChat sign-in. */
public interface IWTLoginStateListener {
    void onLoginSucc(AccountInfo info);

    void onLoginFail(String account, int ret, Bundle data);

    void onShowCheckImage(String account, Bitmap image);
}
