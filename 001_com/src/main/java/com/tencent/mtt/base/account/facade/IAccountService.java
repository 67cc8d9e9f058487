package com.tencent.mtt.base.account.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;

import dalvik.system.DexClassLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * The account service: the signed-in user, sign-in and sign-out, auth and token refresh.
 */
public interface IAccountService {
    BusinessController getAccountController(Context context, BusinessContext businessContext);
    BusinessController getAuthController(Context context, BusinessContext businessContext);
    AuthManager getAuthManager();
    String getCurrentUserName();
    File getCurrentUserDataDir(Context context);
    AccountInfo getCurrentUserInfo();
    boolean isUserLogined();
    boolean isFirstLogin();
    boolean isCurrentWxUser();
    boolean isCurrentQQUser();
    void addUIListener(AccountUIListener listener);
    void removeUIListener(AccountUIListener listener);
    void sidIsInvalid(boolean force);
    boolean refreshToken(AccountInfo info, IAccountTokenRefreshListener listener);
    String getCurrentUser(Context context);
    void logout();
    void addUserSwitchListener(UserSwitchListener listener);
    boolean removeUserSwitchListener(UserSwitchListener listener);
    String getCurrentUserQBID();
    AccountInfo getCurrentUserInfoForMutiProcess();
    Bitmap getCurrentUserBigIcon(boolean assign, int size, int width, int height);
    File getDefaultUserDir();
    Bitmap creatIconWithBorder(Bitmap bitmap, int offset);
    void removeUIListenerPost(AccountUIListener listener);
    AccountTokenRefreshManager getAccountTokenRefreshManager();
    void reportUserBehaviour(int reportType);
    String getVersion();
    void handleIntent(Intent intent);
    void getLoginUserTicket(JSONObject object, ValueCallback<String> callback);
    void getCpAuthorizeUserTicket(int appId, String appPkg, String callId, JSONObject object, ValueCallback<JSONObject> callback);
    IBinder getAccountServiceImpl();
    void onReceivePreference(String key, String value);
    DexClassLoader getAccountClassLoader();
    boolean enableAccountCookie(String url, long ts, int cookie);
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
    void callUserLogin(Context context, Bundle extras);
    void callUserLogin(Context context, Bundle extras, AccountUIListener listener);
    void WTQuickLogin(Activity activity, Intent intent);
    void doQuickLoginQQ(Bundle bundle);
    void doQuickLoginWechat(Bundle bundle);
    boolean isCpLogin(String url);
    UserCenterApi getUsercenterJsApi();
    void isRealName(@NonNull RealNameService.IsRealNameCallback callback);
    void doRealName(@NonNull RealNameService.DoRealNameCallback callback);
    IBinder getMsgCenterServiceImpl();
}
