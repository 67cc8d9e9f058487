/*
 * Implements the account service as one process-wide instance that hands each call to the
 * component behind it: UserManager and UserDataManager for local user data, icons, the sync key
 * and user-switch listeners; AccountServiceProxy for login state, user info, token refresh and UI
 * listeners; AuthManagerImpl for per-id authorization; WxLoginProxy and the quick-login classes
 * for WeChat and QQ login flows. The instance holds only two pieces of state. One is a listener
 * registry created lazily on the first UI-listener call, which decides what is handed to the proxy
 * for each AccountUIListener. The other is a real-name executor built with the instance. Most
 * methods are a single forwarding call, while the auth wrappers skip the call, or return 0 or
 * false, when no auth manager is returned.
 */
package com.tencent.mtt.browser.account.outhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.webkit.ValueCallback;

import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountTokenRefreshManager;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.AuthListener;
import com.tencent.mtt.base.account.facade.AuthManager;
import com.tencent.mtt.base.account.facade.HeadImageListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.account.login.LoginController;
import com.tencent.mtt.base.account.facade.RealNameService;
import com.tencent.mtt.base.account.facade.UserCenterApi;
import com.tencent.mtt.base.account.facade.UserLoginHandler;
import com.tencent.mtt.base.account.facade.UserSwitchListener;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.functionwindow.BusinessContext;
import com.tencent.mtt.base.functionwindow.BusinessController;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.AccountPreferenceHandler;
import com.tencent.mtt.browser.account.WxLoginProxy;
import com.tencent.mtt.browser.account.cookie.AccountCookieManager;
import com.tencent.mtt.browser.account.jsapi.UsercenterJsApiImpl;
import com.tencent.mtt.browser.account.login.AccountAuthSaveTask;
import com.tencent.mtt.browser.account.login.AccountController;
import com.tencent.mtt.browser.account.login.AccountTokenRefresher;
import com.tencent.mtt.browser.account.login.AuthController;
import com.tencent.mtt.browser.account.login.AuthManagerImpl;
import com.tencent.mtt.browser.account.login.QuickLoginAgentActivity;
import com.tencent.mtt.browser.account.login.QuickLoginManager;
import com.tencent.mtt.browser.account.login.UserLoginController;
import com.tencent.mtt.browser.account.login.remote.AccountServiceProxy;
import com.tencent.mtt.browser.account.login.remote.CallbackListenerRegistry;
import com.tencent.mtt.browser.account.login.remote.LocalAccountService;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.account.user.UserDataManager;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.account.usercenter.UserCenterController;
import com.tencent.mtt.browser.account.usercenter.realname.UserRealNameExecutor;
import com.tencent.mtt.browser.openplatform.OpenPlatformPreference;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.cplogin.CPUnionLoginController;
import com.tencent.mtt.cplogin.CPUnionLoginUtil;
import com.tencent.mtt.push.NewMessageCenterImp;

import dalvik.system.DexClassLoader;

import java.io.File;

import oicq.wlogin_sdk.quicklogin.QuickLoginWebViewLoader;

import org.json.JSONObject;

public class AccountInterfaceImpl implements IAccountService {

    /**
     * Null until the first add or remove of a UI listener; every method that reads it calls
     * initLoginStubManager first, so it is never dereferenced while still null.
     */
    private CallbackListenerRegistry mLoginStubManager;
    /**
     * Built once together with the singleton; isRealName and doRealName both go to this same
     * executor.
     */
    private RealNameService mUserRealNameExecutor = new UserRealNameExecutor();

    /**
     * Private, so the single instance is reachable only through getInstance.
     */
    private AccountInterfaceImpl() {
    }

    /**
     * Holder idiom: the JVM initializes this nested class, and so builds the instance, only when
     * getInstance first reads the field, and class initialization runs once.
     */
    private static class AccountInterfaceImplHolder {
        public static AccountInterfaceImpl mInstance = new AccountInterfaceImpl();
    }

    public static AccountInterfaceImpl getInstance() {
        return AccountInterfaceImplHolder.mInstance;
    }

    private void initLoginStubManager() {
        // A registry that already exists is kept, so listener entries recorded by earlier adds are
        // still there when a later remove asks for them.
        if (mLoginStubManager == null) {
            mLoginStubManager = new CallbackListenerRegistry();
        }
    }

    @Override
    public BusinessController getAccountController(Context context, BusinessContext businessContext) {
        // A new AccountController is built on each call from the context alone; the business
        // context is not passed to it.
        return new AccountController(context);
    }

    @Override
    public BusinessController getAuthController(Context context, BusinessContext businessContext) {
        // Unlike the account controller, this one also receives the business context; a fresh
        // instance is made per call.
        return new AuthController(context, businessContext);
    }

    @Override
    public AuthManager getAuthManager() {
        // Returns the shared AuthManagerImpl instance; the auth wrappers below fetch it on every
        // call and null-check the result before use.
        return AuthManagerImpl.getInstance();
    }

    @Override
    public String getCurrentUserName() {
        // The "name" returned is UserDataManager's current user id.
        return UserDataManager.getCurrentUserId();
    }

    @Override
    public File getCurrentUserDataDir(Context context) {
        return UserDataManager.getUserDataFile(context);
    }

    @Override
    public AccountInfo getCurrentUserInfo() {
        // Login state and user info are read through AccountServiceProxy, not from UserManager as
        // most other getters here do.
        return AccountServiceProxy.getInstance().getCurrentUserInfo();
    }

    public File getUserDataRootDir(Context context) {
        // Returns the root data directory, while getCurrentUserDataDir asks UserDataManager for
        // the current user's own location.
        return UserDataManager.getUserDataDir(context);
    }

    @Override
    public boolean isUserLogined() {
        return AccountServiceProxy.getInstance().isUserLogined();
    }

    public String getSyncKey() {
        return UserManager.getInstance().getAccountStore().loadSyncKey();
    }

    public boolean setSyncKey(String syncKey) {
        // Persists through UserManager's account store; the boolean is whatever saveSyncKey
        // reports, and getSyncKey loads from the same store.
        return UserManager.getInstance().getAccountStore().saveSyncKey(syncKey);
    }

    public File getUserDbPath(Context context, String username) {
        return UserManager.getDatabaseFile(context, username);
    }

    @Override
    public boolean isFirstLogin() {
        // First login is answered by UserManager's first-bind flag, which resetFirstLogin clears.
        return UserManager.getInstance().isFirstBlind();
    }

    public void resetFirstLogin() {
        UserManager.getInstance().resetFirstBlind();
    }

    public void copyDefaultDataToCurrentUser(String arg) {
        // The argument is passed unchanged to UserManager.setAccountData; no copying happens in
        // this class.
        UserManager.getInstance().setAccountData(arg);
    }

    @Override
    public boolean isCurrentWxUser() {
        return UserManager.getInstance().isWXLogined();
    }

    @Override
    public boolean isCurrentQQUser() {
        return UserManager.getInstance().isQQLogined();
    }

    @Override
    public void addUIListener(AccountUIListener listener) {
        initLoginStubManager();
        // The proxy never sees the caller's listener itself; it gets what the registry's
        // getOrCreate returns for it.
        AccountServiceProxy.getInstance().addUIListener(mLoginStubManager.getOrCreate(listener));
    }

    @Override
    public void removeUIListener(AccountUIListener listener) {
        initLoginStubManager();
        // Removal must go through the same registry as addUIListener so that the proxy is handed
        // the registry's entry for this listener, not the raw listener.
        AccountServiceProxy.getInstance().removeUIListener(
                mLoginStubManager.remove(listener));
    }

    @Override
    public void sidIsInvalid(boolean force) {
        // With a flag, asks UserManager to check session validity and passes force through; the
        // no-argument overload below reports the sid invalid directly instead.
        UserManager.getInstance().checkSessionValid(force);
    }

    public void sidIsInvalid() {
        UserManager.getInstance().onSidInvalid();
    }

    public Bitmap getRoundHeadIcon(boolean assign, int size, int status) {
        return UserManager.getInstance().getRoundUserIcon(assign, size, status);
    }

    @Override
    public boolean refreshToken(AccountInfo info, IAccountTokenRefreshListener listener) {
        // Both the boolean result and the listener callbacks come from the proxy's refresh.
        return AccountServiceProxy.getInstance().refreshToken(info, listener);
    }

    public void addHeadImageListener(HeadImageListener listener) {
        UserManager.getInstance().addHeadImageListener(listener);
    }

    public void removeHeadImageListener(HeadImageListener listener) {
        UserManager.getInstance().removeHeadImageListener(listener);
    }

    @Override
    public String getCurrentUser(Context context) {
        // Returns UserManager's account path string for this context, which differs from the id
        // returned by getCurrentUserName.
        return UserManager.getAccountPath(context);
    }

    @Override
    public void logout() {
        // Signs out the main user via UserManager; logout(int) further down goes to the auth
        // manager for a single auth id instead.
        UserManager.getInstance().logout();
    }

    @Override
    public void addUserSwitchListener(UserSwitchListener listener) {
        UserManager.getInstance().addUserSwitchListener(listener);
    }

    public boolean removeUserSwitchListener(UserSwitchListener listener) {
        return UserManager.getInstance().removeUserSwitchListener(listener);
    }

    public boolean removeUserSwitchListenerPost(UserSwitchListener listener) {
        // Counterpart of removeUserSwitchListener that calls UserManager's async removal; the
        // boolean comes from that call.
        return UserManager.getInstance().removeUserSwitchListenerAsync(listener);
    }

    public boolean hasInstance() {
        // A static check on UserManager that does not go through getInstance, unlike the other
        // UserManager calls in this class.
        return UserManager.hasInstance();
    }

    @Override
    public String getCurrentUserQBID() {
        return UserManager.getInstance().getAccountId();
    }

    @Override
    public AccountInfo getCurrentUserInfoForMutiProcess() {
        // Uses UserDataManager's multi-process read, whereas getCurrentUserInfo goes through
        // AccountServiceProxy.
        return UserDataManager.getCurrentUserInfoForMultiProcess();
    }

    public Bitmap toRoundCorner(Bitmap bitmap, float radius) {
        return UserManager.createRoundBitmap(bitmap, radius);
    }

    @Override
    public Bitmap getCurrentUserBigIcon(boolean assign, int size, int width, int height) {
        return UserManager.getInstance().getUserIcon(assign, size, width, height);
    }

    @Override
    public File getDefaultUserDir() {
        return UserManager.getInstance().getUserFileDir();
    }

    public Bitmap getBigIcon(boolean assign, String uin, int size, int width, int height) {
        return UserManager.getInstance().getUserIconForUin(assign, uin, size, width, height);
    }

    @Override
    public Bitmap creatIconWithBorder(Bitmap bitmap, int offset) {
        return UserManager.createShadowCircleBitmap(bitmap);
    }

    public void doAfterLoginSuccess() {
        UserManager.getInstance().doAfterLoginSuccess();
    }

    @Override
    public void removeUIListenerPost(AccountUIListener listener) {
        initLoginStubManager();
        // The registry entry is dropped right away at call time, whatever timing the proxy's
        // removeUIListenerPost applies on its side.
        AccountServiceProxy.getInstance().removeUIListenerPost(
                mLoginStubManager.remove(listener));
    }

    public void setWeiyunUploading(boolean uploading) {
        UserManager.setFirstLogin(uploading);
    }

    public RawWupRequest getQBIDRequestByWX(AccountInfo info, IWUPRequestCallBack listener) {
        return UserManager.createQBIdRequestByWx(info, listener);
    }

    public void updateUserInfoEx(AccountInfo info) {
        UserDataManager.updateUserInfo(info);
    }

    @Override
    public AccountTokenRefreshManager getAccountTokenRefreshManager() {
        return AccountTokenRefresher.getInstance();
    }

    @Override
    public void reportUserBehaviour(int reportType) {
        UserCenterController.reportUserBehaviour(reportType);
    }

    @Override
    public String getVersion() {
        // A fixed string, identical on every call.
        return "20180629_092908";
    }

    public LoginController createLoginController(Context context) {
        // Each call returns a new AccountAuthSaveTask, typed as LoginController.
        return new AccountAuthSaveTask(context);
    }

    @Override
    public void handleIntent(Intent intent) {
        // WeChat callback intents, login tickets and CP authorization all go through the one
        // WxLoginProxy instance.
        WxLoginProxy.getInstance().handleWxIntent(intent);
    }

    public RawWupRequest getReportFreqRequest() {
        return UserCenterController.createCreditsRequest();
    }

    @Override
    public void getLoginUserTicket(JSONObject object, ValueCallback<String> callback) {
        WxLoginProxy.getInstance().callWxLogin(object, callback);
    }

    @Override
    public void getCpAuthorizeUserTicket(int appId, String appPkg, String callId,
                                         JSONObject object, ValueCallback<JSONObject> callback) {
        WxLoginProxy.getInstance().cpAuthorize(appId, appPkg, callId, object, callback);
    }

    @Override
    public IBinder getAccountServiceImpl() {
        // Builds a new LocalAccountService binder on every call, so separate callers get separate
        // binder objects.
        return new LocalAccountService();
    }

    @Override
    public void onReceivePreference(String key, String value) {
        // Every key/value pair is offered to all four handlers in this order, and each decides for
        // itself whether the key concerns it.
        UserCenterController.saveRechargeUrl(key, value);
        AccountPreferenceHandler.onReceivePreference(key, value);
        OpenPlatformPreference.onReceivePreference(key, value);
        CPUnionLoginUtil.applyInterceptSwitch(key, value);
    }

    @Override
    public DexClassLoader getAccountClassLoader() {
        // Always returns null, so callers must handle a missing loader.
        return null;
    }

    @Override
    public boolean enableAccountCookie(String url, long ts, int cookie) {
        // The boolean result is what AccountCookieManager's addDomainCookie returns for this url,
        // timestamp and cookie value.
        return AccountCookieManager.getInstance().addDomainCookie(url, ts, cookie);
    }

    @Override
    public void saveAuthInfo(int type, AccountInfo info) {
        // The auth wrappers share one pattern: fetch the manager each time and skip the call when
        // it is null.
        AuthManager mgr = getAuthManager();
        if (mgr != null) {
            mgr.saveAuthInfo(type, info);
        }
    }

    @Override
    public void startAuth(int id, String tag, AuthListener listener, int flag) {
        AuthManager mgr = getAuthManager();
        if (mgr != null) {
            mgr.startAuth(id, tag, listener, flag);
        }
    }

    @Override
    public AccountInfo getAuthUserInfo(int id) {
        return AccountServiceProxy.getInstance().getAuthUserInfo(id);
    }

    @Override
    public AccountInfo getAuthUserInfoByUin(String uin, int id) {
        return AccountServiceProxy.getInstance().getAuthUserInfoByUin(uin, id);
    }

    @Override
    public int getAuthAppid(String tag) {
        AuthManager mgr = getAuthManager();
        // With no auth manager the app id comes back as 0, so callers always receive a number.
        return mgr == null ? 0 : mgr.getAuthAppid(tag);
    }

    @Override
    public int getCpAuthAppid(String tag) {
        AuthManager mgr = getAuthManager();
        return mgr == null ? 0 : mgr.getCpAuthAppid(tag);
    }

    @Override
    public void logout(int id) {
        AuthManager mgr = getAuthManager();
        if (mgr != null) {
            mgr.logout(id);
        }
    }

    @Override
    public boolean isGameCenterDomain(String tag) {
        AuthManager mgr = getAuthManager();
        // With no auth manager no tag counts as a game center domain.
        return mgr != null ? mgr.isGameCenterDomain(tag) : false;
    }

    @Override
    public void changeAuthInfo(int type, String tag, AuthListener listener) {
        AuthManager mgr = getAuthManager();
        if (mgr != null) {
            mgr.changeAuthInfo(type, tag, listener);
        }
    }

    @Override
    public void addAuthListener(int type, AuthListener listener) {
        AuthManager mgr = getAuthManager();
        if (mgr != null) {
            mgr.addAuthListener(type, listener);
        }
    }

    @Override
    public void removeAuthListener(int type, AuthListener listener) {
        AuthManager mgr = getAuthManager();
        if (mgr != null) {
            mgr.removeAuthListener(type, listener);
        }
    }

    @Override
    public void callUserLogin(Context context, Bundle extras) {
        // The handler from UserLoginController is null-checked, so a missing handler makes the
        // login request do nothing.
        UserLoginHandler handler = UserLoginController.getInstance();
        if (handler != null) {
            handler.callUserLogin(context, extras);
        }
    }

    @Override
    public void callUserLogin(Context context, Bundle extras, AccountUIListener listener) {
        UserLoginHandler handler = UserLoginController.getInstance();
        if (handler != null) {
            handler.callUserLogin(context, extras, listener);
        }
    }

    @Override
    public void WTQuickLogin(Activity activity, Intent intent) {
        // Passes the activity and intent directly to the quick-login web view loader.
        QuickLoginWebViewLoader.load(activity, intent);
    }

    @Override
    public void doQuickLoginQQ(Bundle bundle) {
        // Built on the application context, so no calling activity is needed;
        // QuickLoginAgentActivity gets the bundle under the "quick_login_bundle" extra key, which
        // it must read back by that same name.
        Intent intent = new Intent(ContextHolder.getAppContext(), QuickLoginAgentActivity.class);
        intent.putExtra("quick_login_bundle", bundle);
        ActivityHandler.getInstance().startActivityWithTransition(false, intent);
    }

    @Override
    public void doQuickLoginWechat(Bundle bundle) {
        // A new manager is made for each call from the given bundle, and starts the WeChat login.
        QuickLoginManager manager = new QuickLoginManager(ContextHolder.getAppContext(), bundle);
        manager.startOtherLogin();
    }

    @Override
    public boolean isCpLogin(String url) {
        // A URL counts as CP login exactly when the union login controller would intercept it.
        return CPUnionLoginController.getInstance().shouldInterceptLogin(url);
    }

    public boolean isMidasSandbox() {
        // True only when the sandbox flag equals 1; for example a flag of 0 or 2 gives false.
        return OpenPlatUtils.getSandboxFlag() == 1;
    }

    @Override
    public UserCenterApi getUsercenterJsApi() {
        // A new UsercenterJsApiImpl per call; nothing is cached here.
        return new UsercenterJsApiImpl();
    }

    /**
     * @param callback 实名状态回调
     */
    @Override
    public void isRealName(@NonNull RealNameService.IsRealNameCallback callback) {
        // Forwards to the executor built with this instance; the callback is marked @NonNull and
        // is not checked here.
        mUserRealNameExecutor.isRealName(callback);
    }

    /**
     * 开始实名
     */
    @Override
    public void doRealName(@NonNull RealNameService.DoRealNameCallback callback) {
        // Starts real-name verification on the same executor that isRealName uses.
        mUserRealNameExecutor.doRealName(callback);
    }

    /**
     *
     * @return 消息中心
     */
    @Override
    public IBinder getMsgCenterServiceImpl() {
        // Returns the message center singleton as a binder, so repeated calls share one object,
        // unlike getAccountServiceImpl, which builds a new binder each time.
        return NewMessageCenterImp.getInstance();
    }
}
