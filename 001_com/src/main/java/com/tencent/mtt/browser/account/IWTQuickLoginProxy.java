package com.tencent.mtt.browser.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/** QQ quick login: the QQ sign-in SDK as the account module uses it. */
public interface IWTQuickLoginProxy {
    void init(Context context, IWtloginCallBack callBack);

    boolean isNeedLoginWithPassword(String userAccount);

    void addWTLoginStateListener(IWTLoginStateListener listener);

    void clearWTLoginStateListener(IWTLoginStateListener listener);

    void exchangeTickets(String userAccount);

    boolean checkCanUseFastLogin();

    void cancelLogin();

    void deCacelLogin();

    void quikLogin();

    void callListenerLoginFail(String userAccount, int resultCode, Bundle userData);

    void deleteUserAccount(String userAccount);

    void refreshCheckPicture(String userAccount);

    void doCheckPicture(String userAccount, String checkCode);

    ArrayList<WloginLoginInfo_x> getAllLoginUsers();

    String getUserNickName(String userAccount);

    void setqqLoginFailMsg(String failMsg);

    void setqqJustifyMsg(String failMsg);

    String getVersion();

    int onQuickLoginActivityResult(int requestCode, int resultCode, Intent data);
}
