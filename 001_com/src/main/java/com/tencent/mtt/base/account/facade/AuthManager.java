package com.tencent.mtt.base.account.facade;

import com.tencent.mtt.base.account.AccountInfo;

/** Authorizations given to third-party apps, by app id. */
public interface AuthManager {
    void saveAuthInfo(int type, AccountInfo info);

    void startAuth(int id, String tag, AuthListener listener, int flag);

    AccountInfo getAuthUserInfo(int id);

    AccountInfo getAuthUserInfoByUin(String uin, int id);

    int getAuthAppid(String tag);

    int getCpAuthAppid(String tag);

    void logout(int id);

    boolean isGameCenterDomain(String tag);

    void changeAuthInfo(int type, String tag, AuthListener listener);

    void addAuthListener(int type, AuthListener listener);

    void removeAuthListener(int type, AuthListener listener);
}
