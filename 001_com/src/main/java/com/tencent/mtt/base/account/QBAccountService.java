package com.tencent.mtt.base.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.mtt.base.account.facade.AccountTokenRefreshManager;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.AuthListener;
import com.tencent.mtt.base.account.facade.AuthManager;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.RealNameService;
import com.tencent.mtt.base.account.facade.UserCenterApi;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.functionwindow.IFuncwindowExtension;
import com.tencent.mtt.browser.account.outhost.AccountInterfaceImpl;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;

import dalvik.system.DexClassLoader;

import org.json.JSONObject;

import java.io.File;

/**
 * The registry's account service: hands each call to the account module's implementation and
 * opens the account, user-centre and auth function windows.
 */
public class QBAccountService implements IAccountService, IFuncwindowExtension {
    private static final QBAccountService sInstance = new QBAccountService();

    public static QBAccountService getInstance() {
        return sInstance;
    }

    private QBAccountService() {
    }

    private static AccountInterfaceImpl impl() {
        return AccountInterfaceImpl.getInstance();
    }

    public BusinessController createController(Context context, String option, BusinessContext funcWindow) {
        if (TextUtils.equals("function/auth", option)) {
            return getAuthController(context, funcWindow);
        }
        if (TextUtils.equals("function/account", option) || TextUtils.equals("function/usercenter", option)) {
            return getAccountController(context, funcWindow);
        }
        return null;
    }

    @Override
    public BusinessController getAccountController(Context context, BusinessContext businessContext) {
        return impl().getAccountController(context, businessContext);
    }

    @Override
    public BusinessController getAuthController(Context context, BusinessContext businessContext) {
        return impl().getAuthController(context, businessContext);
    }

    @Override
    public AuthManager getAuthManager() {
        return impl().getAuthManager();
    }

    @Override
    public String getCurrentUserName() {
        return impl().getCurrentUserName();
    }

    @Override
    public File getCurrentUserDataDir(Context context) {
        return impl().getCurrentUserDataDir(context);
    }

    @Override
    public AccountInfo getCurrentUserInfo() {
        return impl().getCurrentUserInfo();
    }

    @Override
    public boolean isUserLogined() {
        return impl().isUserLogined();
    }

    @Override
    public boolean isFirstLogin() {
        return impl().isFirstLogin();
    }

    @Override
    public boolean isCurrentWxUser() {
        return impl().isCurrentWxUser();
    }

    @Override
    public boolean isCurrentQQUser() {
        return impl().isCurrentQQUser();
    }

    @Override
    public void addUIListener(AccountUIListener listener) {
        impl().addUIListener(listener);
    }

    @Override
    public void removeUIListener(AccountUIListener listener) {
        impl().removeUIListener(listener);
    }

    @Override
    public void sidIsInvalid(boolean force) {
        impl().sidIsInvalid(force);
    }

    @Override
    public boolean refreshToken(AccountInfo info, IAccountTokenRefreshListener listener) {
        return impl().refreshToken(info, listener);
    }

    @Override
    public String getCurrentUser(Context context) {
        return impl().getCurrentUser(context);
    }

    @Override
    public void logout() {
        impl().logout();
    }

    @Override
    public void addUserSwitchListener(UserSwitchListener listener) {
        impl().addUserSwitchListener(listener);
    }

    @Override
    public boolean removeUserSwitchListener(UserSwitchListener listener) {
        return impl().removeUserSwitchListener(listener);
    }

    @Override
    public String getCurrentUserQBID() {
        return impl().getCurrentUserQBID();
    }

    @Override
    public AccountInfo getCurrentUserInfoForMutiProcess() {
        return impl().getCurrentUserInfoForMutiProcess();
    }

    @Override
    public Bitmap getCurrentUserBigIcon(boolean assign, int size, int width, int height) {
        return impl().getCurrentUserBigIcon(assign, size, width, height);
    }

    @Override
    public File getDefaultUserDir() {
        return impl().getDefaultUserDir();
    }

    @Override
    public Bitmap creatIconWithBorder(Bitmap bitmap, int offset) {
        return impl().creatIconWithBorder(bitmap, offset);
    }

    @Override
    public void removeUIListenerPost(AccountUIListener listener) {
        impl().removeUIListenerPost(listener);
    }

    @Override
    public AccountTokenRefreshManager getAccountTokenRefreshManager() {
        return impl().getAccountTokenRefreshManager();
    }

    @Override
    public void reportUserBehaviour(int reportType) {
        impl().reportUserBehaviour(reportType);
    }

    @Override
    public String getVersion() {
        return impl().getVersion();
    }

    @Override
    public void handleIntent(Intent intent) {
        impl().handleIntent(intent);
    }

    @Override
    public void getLoginUserTicket(JSONObject object, ValueCallback<String> callback) {
        impl().getLoginUserTicket(object, callback);
    }

    @Override
    public void getCpAuthorizeUserTicket(int appId, String appPkg, String callId, JSONObject object, ValueCallback<JSONObject> callback) {
        impl().getCpAuthorizeUserTicket(appId, appPkg, callId, object, callback);
    }

    @Override
    public IBinder getAccountServiceImpl() {
        return impl().getAccountServiceImpl();
    }

    @Override
    public void onReceivePreference(String key, String value) {
        impl().onReceivePreference(key, value);
    }

    @Override
    public DexClassLoader getAccountClassLoader() {
        return impl().getAccountClassLoader();
    }

    @Override
    public boolean enableAccountCookie(String url, long ts, int cookie) {
        return impl().enableAccountCookie(url, ts, cookie);
    }

    @Override
    public void saveAuthInfo(int type, AccountInfo info) {
        impl().saveAuthInfo(type, info);
    }

    @Override
    public void startAuth(int id, String tag, AuthListener listener, int flag) {
        impl().startAuth(id, tag, listener, flag);
    }

    @Override
    public AccountInfo getAuthUserInfo(int id) {
        return impl().getAuthUserInfo(id);
    }

    @Override
    public AccountInfo getAuthUserInfoByUin(String uin, int id) {
        return impl().getAuthUserInfoByUin(uin, id);
    }

    @Override
    public int getAuthAppid(String tag) {
        return impl().getAuthAppid(tag);
    }

    @Override
    public int getCpAuthAppid(String tag) {
        return impl().getCpAuthAppid(tag);
    }

    @Override
    public void logout(int id) {
        impl().logout(id);
    }

    @Override
    public boolean isGameCenterDomain(String tag) {
        return impl().isGameCenterDomain(tag);
    }

    @Override
    public void changeAuthInfo(int type, String tag, AuthListener listener) {
        impl().changeAuthInfo(type, tag, listener);
    }

    @Override
    public void addAuthListener(int type, AuthListener listener) {
        impl().addAuthListener(type, listener);
    }

    @Override
    public void removeAuthListener(int type, AuthListener listener) {
        impl().removeAuthListener(type, listener);
    }

    @Override
    public void callUserLogin(Context context, Bundle extras) {
        impl().callUserLogin(context, extras);
    }

    @Override
    public void callUserLogin(Context context, Bundle extras, AccountUIListener listener) {
        impl().callUserLogin(context, extras, listener);
    }

    @Override
    public void WTQuickLogin(Activity activity, Intent intent) {
        impl().WTQuickLogin(activity, intent);
    }

    @Override
    public void doQuickLoginQQ(Bundle bundle) {
        impl().doQuickLoginQQ(bundle);
    }

    @Override
    public void doQuickLoginWechat(Bundle bundle) {
        impl().doQuickLoginWechat(bundle);
    }

    @Override
    public boolean isCpLogin(String url) {
        return impl().isCpLogin(url);
    }

    @Override
    public UserCenterApi getUsercenterJsApi() {
        return impl().getUsercenterJsApi();
    }

    @Override
    public void isRealName(@NonNull RealNameService.IsRealNameCallback callback) {
        impl().isRealName(callback);
    }

    @Override
    public void doRealName(@NonNull RealNameService.DoRealNameCallback callback) {
        impl().doRealName(callback);
    }

    @Override
    public IBinder getMsgCenterServiceImpl() {
        return impl().getMsgCenterServiceImpl();
    }
}
