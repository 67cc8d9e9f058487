/*
 * Signs the user into the browser account if needed, then logs that account into the "circle"
 * service with an encrypted WUP request and reports the outcome through LoginCallback.
 * requestLogin checks the account service first. If no one is logged in, it registers an
 * AccountUIListener and opens the login UI, and a successful account login continues into doLogin.
 * doLogin sends no request when userSession and lastAccount are both set and the current QQ/WeChat
 * id matches lastAccount's. The singleton holds the listener and last account between calls, and
 * all results from the listener and the WUP callback are posted to the main looper.
 */
package com.tencent.mtt.browser.video.feedsvideo.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountUIListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.video.feedsvideo.circle.LoginReq;
import com.tencent.mtt.browser.video.feedsvideo.circle.UserSession;
import com.tencent.mtt.qbcontext.core.QBContext;

/**
 * 话题圈登录管理器
 */
public class CircleLoginManager {

    /**
     * Created lazily by getInstance on the first call and kept for the life of the process.
     */
    private static CircleLoginManager instance;
    private UserSession userSession;
    private AccountUIListener accountListener;
    /**
     * Bound to the main looper, so everything runOnMainThread posts runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Account used for the most recent circle login request. It is assigned as soon as the request
     * is sent, before any reply, so a later doLogin compares against it even if that login failed.
     */
    private AccountInfo lastAccount;

    private CircleLoginManager() {

    }

    public static CircleLoginManager getInstance() {
        if (instance == null) {
            instance = new CircleLoginManager();
        }
        return instance;
    }

    /**
     * Asks the account service on every call rather than caching the state.
     */
    public boolean isLoggedIn() {
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        return accountService.getCurrentUserInfo().isLogined();
    }

    public interface LoginCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * When already logged in, onSuccess runs synchronously on the caller's thread and no circle
     * request is made. Otherwise the result comes later through the listener.
     */
    public void requestLogin(final LoginCallback callback) {
        if (isLoggedIn()) {
            callback.onSuccess();
        } else {
            if (accountListener == null)
                accountListener = new AccountUIListener() {
                    @Override
                    public void onLoginSuccess() {
                        // Runs the circle login, then unregisters and clears the listener so the
                        // next requestLogin registers a fresh one.
                        doLogin(callback);
                        QBContext.getInstance().getService(IAccountService.class).removeUIListener
                                (accountListener);
                        accountListener = null;
                    }

                    @Override
                    public void onLoginFailed(int err_code, String msg) {
                        // The failure callback and the listener cleanup both run together on the
                        // main thread.
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail();
                                QBContext.getInstance().getService(IAccountService.class).removeUIListener
                                        (accountListener);
                                accountListener = null;
                            }
                        });
                    }
                };
            IAccountService mAccountService = QBContext.getInstance().getService(IAccountService
                    .class);
            mAccountService.addUIListener(accountListener);
            Bundle bundle = new Bundle();
            bundle.putInt("key_from_where", 5);
            // The login screen opens from the activity that ActivityHandler has recorded, and its
            // outcome arrives through the listener registered above.
            mAccountService.callUserLogin(ActivityHandler.getInstance().getRecordActivity(), bundle);
        }

    }

    private void doLogin(final LoginCallback callback) {
        LogUtils.d("jsmith"," requestLogin name:");
        AccountInfo account = getCurrentAccount();
        // The request is skipped only when all three conditions hold. getQQorWxId of the current
        // account is dereferenced here, so it must not be null.
        if (userSession != null && lastAccount != null && account.getQQorWxId().equals(lastAccount.getQQorWxId())) {
            Log.d("InfoComment", "已经登录话题圈，帐号又没变。不管。");

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else { // 发起登录请求

            LoginReq req = new LoginReq();

            // Login type 1 sends the qq number with the A2 token. Any other type, for example 2,
            // sends unionid, openid and access_token instead.
            req.loginType = account.mType;
            if (req.loginType == 1) {
                req.accountId = account.qq;
                req.token = account.A2;
            } else {
                req.accountId = account.unionid;
                req.openId = account.openid;
                req.token = account.access_token;
            }
            req.nickname = account.nickName;
            req.avatarUrl = account.iconUrl;
            req.platform = 1;
            req.sourceId = "001001";
            RawWupRequest request = new RawWupRequest("circle", "login");
            request.setRequestCallBack(new IWUPRequestCallBack() {
                @Override
                public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase
                        wupResponseBase) {
                    // A reply without a 0 return code is a refused login.
                    if (wupResponseBase == null || !wupResponseBase.isSuccess()) {
                        // A null reply or an unsuccessful one goes through the failure path, so
                        // the caller gets onFail on the main thread.
                        onWUPTaskFail(wupRequestBase);
                        return;
                    }
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    });
                }

                @Override
                public void onWUPTaskFail(WUPRequestBase wupRequestBase) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFail();
                            }
                        }
                    });
                }
            });
            request.put("stReq", req);
            request.setType((byte) 1);
            request.setNeedEncrypt(true);
            request.setClassLoader(FeedsVideoDataHelper.class.getClassLoader());
            WUPTaskProxy.send(request);
            // Recorded whether or not the request later succeeds.
            lastAccount = account;
            Log.d("InfoComment", "请求登录话题圈，帐号:" + req.nickname);
        }
    }


    public AccountInfo getCurrentAccount() {
        IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
        return accountService.getCurrentUserInfo();
    }

    /**
     * Returns 0 when no one is logged in or the account is neither QQ nor WeChat, 1 for QQ and 2
     * for WeChat, reading the account service again for each check.
     */
    public static int getLoginType() {
        int loginType = 0;
        if (getInstance().getCurrentAccount().isLogined()) {
            if (getInstance().getCurrentAccount().isQQAccount()) {
                loginType = 1;
            } else if (getInstance().getCurrentAccount().isWXAccount()) {
                loginType = 2;
            }
        }
        return loginType;
    }

    /**
     * Posts even when already on the main thread, so the runnable runs after the current message
     * finishes.
     */
    private void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }
}
