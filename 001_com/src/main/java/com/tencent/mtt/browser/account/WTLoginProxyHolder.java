package com.tencent.mtt.browser.account;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.account.quicklogin.QuickLoginProxy;
import com.tencent.mtt.browser.account.user.UserDataManager;

/** Holds the QQ quick-login proxy, made and initialised on first use. */
public class WTLoginProxyHolder {
    public static final String LOGIN_FAIL_TIP = "Sign-in failed, please try again later.";

    private static final WTLoginProxyHolder sInstance = new WTLoginProxyHolder();
    private IWTQuickLoginProxy proxy;

    public static WTLoginProxyHolder getInstance() {
        return sInstance;
    }

    public synchronized IWTQuickLoginProxy getProxy() {
        if (proxy == null) {
            IWTQuickLoginProxy p = new QuickLoginProxy();
            p.init(ContextHolder.getAppContext(), new IWtloginCallBack() {
                @Override
                public void deleteUser(String account) {
                    UserDataManager.onAccountInvalid(account);
                }
            });
            proxy = p;
        }
        return proxy;
    }

    public IWTQuickLoginProxy getQuickLoginProxy() {
        return getProxy();
    }
}
