/*
 * Implements IWTQuickLoginProxy by forwarding calls to the QuickLoginManager singleton, so the
 * host reaches the login code only through this interface. init must come first, because it passes
 * the context and callback to QuickLoginManager.init before any getInstance call builds the
 * manager. Most methods return the manager's result unchanged. getAllLoginUsers and getVersion do
 * their own work.
 */
package com.tencent.mtt.browser.account.quicklogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.browser.account.IWTLoginStateListener;
import com.tencent.mtt.browser.account.IWTQuickLoginProxy;
import com.tencent.mtt.browser.account.IWtloginCallBack;
import com.tencent.mtt.browser.account.WloginLoginInfo_x;

import java.util.ArrayList;

import oicq.wlogin_sdk.sharemem.WloginLoginInfo;

public class QuickLoginProxy implements IWTQuickLoginProxy {
    protected static Context context = null;

    @Override
    public void init(Context context, IWtloginCallBack callBack) {
        // The context field is static even though it is set through the instance, so the last init
        // call wins for all proxies.
        this.context = context;
        QuickLoginManager.init(context, callBack);
    }

    // 是否是已有账号，输入密码登录
    @Override
    public boolean isNeedLoginWithPassword(String userAccount) {
        // False if the manager's setup failed.
        return QuickLoginManager.getInstance().isNeedLoginWithPassword(userAccount);
    }

    @Override
    public void addWTLoginStateListener(IWTLoginStateListener listener) {
        QuickLoginManager.getInstance().addListener(listener);
    }

    @Override
    public void exchangeTickets(String userAccount) {
        // Nothing reaches the listeners for blank accounts or for accounts that need a password.
        QuickLoginManager.getInstance().exchangeTickets(userAccount);
    }

    @Override
    public boolean checkCanUseFastLogin() {
        // The manager answers true in every case.
        return QuickLoginManager.getInstance().canUseFastLogin();
    }

    /**
     * 停止登录操作
     */
    @Override
    public void cancelLogin() {
        QuickLoginManager.getInstance().pauseLogin();
    }

    @Override
    public void callListenerLoginFail(String userAccount, int resultCode, Bundle userData) {
        // Lets the host broadcast a failure it detects itself to all registered listeners.
        QuickLoginManager.getInstance().notifyLoginFail(userAccount, resultCode, userData);
    }

    /**
     * 移除监听
     *
     */
    @Override
    public void clearWTLoginStateListener(IWTLoginStateListener listener) {
        QuickLoginManager.getInstance().removeListener(listener);
    }

    /**
     * 删除用户
     *
     * @param userAccount
     */
    @Override
    public void deleteUserAccount(String userAccount) {
        QuickLoginManager.getInstance().deleteUserAccount(userAccount);
    }

    /**
     * 刷新验证图片
     *
     * @param userAccount
     */
    @Override
    public void refreshCheckPicture(String userAccount) {
        QuickLoginManager.getInstance().refreshCheckPicture(userAccount);
    }

    /**
     * 校验验证图片
     *
     * @param userAccount
     * @param checkCode
     */
    @Override
    public void doCheckPicture(String userAccount, String checkCode) {
        QuickLoginManager.getInstance().checkPicture(userAccount, checkCode);
    }

    /**
     * 获取已经登录过得用户信息
     */
    @Override
    public ArrayList<WloginLoginInfo_x> getAllLoginUsers() {
        // Returns an empty list, never null, when the manager returns null or no entries.
        // Otherwise it keeps the manager's create-time order and skips null entries.
        ArrayList<WloginLoginInfo_x> list = new ArrayList<WloginLoginInfo_x>();
        ArrayList<WloginLoginInfo> retulList = QuickLoginManager.getInstance().getLoginUsers();
        if (retulList == null || retulList.size() <= 0) {
            return list;
        }

        for (WloginLoginInfo wloginLoginInfo : retulList) {
            if (wloginLoginInfo != null) {
                // Copies each field into the host-side WloginLoginInfo_x, so callers need no SDK
                // types.
                list.add(new WloginLoginInfo_x(wloginLoginInfo.mAccount, wloginLoginInfo.mUin, wloginLoginInfo.mAppid, wloginLoginInfo.mFaceUrl, wloginLoginInfo.mCreateTime, wloginLoginInfo.mType, wloginLoginInfo.mLoginBitmap));
            }
        }
        return list;
    }

    /**
     * 恢复登录操作
     *
     */
    @Override
    public void deCacelLogin() {
        // Clears the paused flag set by cancelLogin.
        QuickLoginManager.getInstance().resumeLogin();
    }

    @Override
    public void quikLogin() {
        QuickLoginManager.getInstance().quickLogin();
    }

    /**
     * 获取 qq 昵称
     */
    @Override
    public String getUserNickName(String userAccount) {
        return QuickLoginManager.getInstance().getUserNickName(userAccount);
    }

    @Override
    public void setqqLoginFailMsg(String failMsg) {
        QuickLoginManager.getInstance().setLoginFailMsg(failMsg);
    }

    @Override
    public void setqqJustifyMsg(String failMsg) {
        QuickLoginManager.getInstance().setJustifyMsg(failMsg);
    }

    @Override
    public String getVersion() {
        return "5";
    }

    @Override
    public int onQuickLoginActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the Intent to the manager, which lets the helper parse it. The helper's code is
        // returned as is.
        return QuickLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

}
