/*
 * Runs the network part of a recharge and then the Midas payment. start stores the callback,
 * account and params and validates them. sendRequest builds a RechargeReq and sends it as the body
 * of an HttpsTask. onResponse parses the "rsp" data and then does one of three things: launches
 * payment on the main thread, refreshes the token and resends, or reports an error. Every outcome
 * goes to the OpenPlatformCallback as a numeric code: onResult for general failures, onFailure for
 * credential problems, onError for progress markers, and onSuccess, onFinish or onCancel along the
 * normal path. The retried flag and accountInfo are shared between onResponse and the refresh
 * listener, so a token refresh happens at most once per start.
 */
package com.tencent.mtt.browser.openplatform.recharge;

import android.app.Activity;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasGoodsRequest;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.RechargeParams;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.openplatform.OpenPlatformCallback;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.browser.openplatform.request.HttpsAlertHelper;
import com.tencent.mtt.browser.openplatform.request.HttpsTask;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskListener;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskManager;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskResponse;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

public class RechargeRequest implements ActivityHandler.ActivityStateListener, HttpsTaskListener {
    private static String TAG = "OpenPlatRechargeRequestNew";

    private OpenPlatformCallback callback = null;
    private AccountInfo accountInfo = null;
    private RechargeParams rechargeParams = null;
    private Activity activity = null;
    /**
     * Used only as the pf in the request body; launchMidasPay picks its own pf per account type.
     */
    private String pfName = "qqbrowser_m_qq-2001-android-2011-0000";
    /**
     * Reset by checkInput and set by refreshTokenAndRetry. A token error that arrives after a
     * retry ends with onFailure 42 instead of a second refresh.
     */
    private boolean retried = false;

    public RechargeRequest(Activity activity) {
        this.activity = activity;
    }

    public void start(OpenPlatformCallback callback, RechargeParams rechargeParams, AccountInfo accountInfo) {
        this.callback = callback;
        this.accountInfo = accountInfo;
        this.rechargeParams = rechargeParams;
        checkInput();
    }

    /**
     * Checks run in order. A null callback returns silently because there is nothing to report to;
     * a null account gives code 12, and null params give code 11.
     */
    private void checkInput() {
        retried = false;
        if (callback == null) {
            return;
        }
        if (accountInfo == null) {
            callback.onResult(12, 0, "user info is null");
            return;
        }
        if (rechargeParams == null) {
            callback.onResult(11, 0, "input error");
            return;
        }
        sendRequest();
    }

    private void sendRequest() {
        Logs.d(TAG, "sendRequestWithAuth");
        String openKey = "";
        // Accounts of type 1 use skey, token type 5 and the fast-login app id. All other types use
        // access_token, token type 2 and WX_APPID.
        int type = 2;
        String appid = AccountConst.WX_APPID;
        if (accountInfo.mType == 1) {
            openKey = accountInfo.skey;
            type = 5;
            appid = String.valueOf(AccountConst.QQ_FAST_LOGIN_APPID);
        } else {
            openKey = accountInfo.access_token;
        }
        // An empty credential stops the request with onFailure 41, which RechargeManager reports
        // to its caller as a relogin result.
        if (TextUtils.isEmpty(openKey)) {
            callback.onFailure(41, "sendRequestWithAuth_token_null");
            return;
        }

        RechargeReq params = new RechargeReq();

        params.sAppid = rechargeParams.appId;
        params.sGameAppid = rechargeParams.appId;
        params.sURL = rechargeParams.url;
        params.sQBID = accountInfo.qbId;
        // The same id is used as sUid and later as the pay openid.
        params.sUid = accountInfo.getQQorWxId();
        params.vPrivilege.add(0);
        params.vPrivilege.add(1);
        params.iComeFrom = 0;
        params.stTokenInfo.iTokenType = type;
        params.stTokenInfo.sAppID = appid;
        params.stTokenInfo.sToken = openKey;
        params.sChannel = rechargeParams.channel;
        params.sNickName = accountInfo.nickName;
        params.sAvatarUrl = accountInfo.iconUrl;
        params.sGradeId = rechargeParams.gradeId;
        // The pay parameters repeat the user id and credential chosen above, so both blocks always
        // match.
        params.stMidasParams.sOpenid = params.sUid;
        params.stMidasParams.sOpenkey = openKey;
        params.stMidasParams.sPayToken = "";
        params.stMidasParams.sPf = pfName;
        params.stMidasParams.sPfkey = "pfKey";
        params.lReqTime = System.currentTimeMillis();
        params.sMdsAppid = rechargeParams.offerId;
        params.sWxAppId = "";
        // The two strings are joined with "&". For example, "a=1" and "b=2" give "a=1&b=2"; a null
        // part becomes the text "null".
        params.sAppData = rechargeParams.appData + "&" + rechargeParams.extraData;

        // The body is an envelope: obj is the host selected by indexing paymentHosts with env,
        // func is "recharge", and data is the serialized request. The same host is given to the
        // task below.
        JSONObject json = new JSONObject();
        try {
            json.put("obj", OpenPlatUtils.paymentHosts[rechargeParams.env]);
            json.put("func", "recharge");
            JSONObject jData = params.toJson();
            json.put("data", jData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpsTask task = new HttpsTask();
        task.setServerName(OpenPlatUtils.paymentHosts[rechargeParams.env]);
        task.setFuncName("recharge");
        task.setListener(this);
        task.setQbId(accountInfo.qbId);
        task.setBindObject(accountInfo.qbId);
        task.setNeedAlert(false);
        task.setBody(json);

        HttpsTaskManager.send(task);


    }

    @Override
    public void onResponse(HttpsTask task, HttpsTaskResponse response) {
        Logs.d(TAG, "onHttpsTaskSuccess");
        // Error codes depend on where parsing fails: a null task or response gives 15, a missing
        // rsp gives 16, and unparsable JSON or a missing iResult gives 17 through the catch, since
        // getInt throws.
        if (task == null || response == null) {
            callback.onResult(15, 0, "request is null");
            return;
        }
        Object obj = response.getResponseData("rsp");
        if (obj == null) {
            callback.onResult(16, 0, "response data is null");
            return;
        }
        JSONObject jsonResponse;
        try {
            jsonResponse = new JSONObject(obj.toString());
            // iResult 0 means the order was created, 119 or 11 is treated as a token error, and
            // any other value is a business error reported as 18.
            int iResult = jsonResponse.getInt("iResult");
            if (iResult == 0) {
                /* 上报启动支付流程 */
                String midasPayUrl = jsonResponse.optString("sMdsPayUrl", "");
                String offerId = "";
                if (jsonResponse.optJSONObject("stMdsInfo") != null) {
                    offerId = jsonResponse.optJSONObject("stMdsInfo").optString
                            ("sMdsAppId", "");
                }
                // Both the pay URL and stMdsInfo.sMdsAppId are required; a missing one gives 19 or
                // 20. The offer id from the server is used for payment, not
                // rechargeParams.offerId.
                if (TextUtils.isEmpty(midasPayUrl)) {
                    callback.onResult(19, 0, "midas pay url is null");
                    return;
                }
                if (TextUtils.isEmpty(offerId)) {
                    callback.onResult(20, 0, "midas offerid is null");
                    return;
                }
                // Called before launching payment so that RechargeManager hides its loading
                // dialog.
                callback.onSuccess();
                boolean isSandbox = rechargeParams.env == 1;
                int type = accountInfo.mType;
                String otherLoginId = accountInfo.getQQorWxId();
                // The credential is read again from accountInfo, which may have been replaced by a
                // token refresh.
                String openKey = accountInfo.mType == 1 ? accountInfo.skey : accountInfo
                        .access_token;
                postLaunchMidas(isSandbox, offerId, type, otherLoginId, openKey,
                        midasPayUrl);

            } else if (iResult == 119 || iResult == 11) {
                // After one refresh, a second token error ends the flow with onFailure 42.
                if (retried) {
                    callback.onFailure(42, "JsonProxy_" + iResult);
                } else {
                    /* 上报刷新Token */
                    callback.onError(49);
                    refreshTokenAndRetry();
                }

            } else {
                String msg = jsonResponse.optString("sErrMsg", "");
                // A replacement message is used only when sErrMsg is empty or under four
                // characters. For example, "ok" with iResult 41001 becomes the rechargeError40001
                // text, while the same "ok" with iResult 500 is passed on unchanged.
                if (TextUtils.isEmpty(msg) || msg.length() < 4) {
                    if (iResult == 40000 || iResult == 41000) {
                        msg = ResourceUtils.getString(R.string.rechargeError40000);
                    } else if (iResult == 40001 || iResult == 41001) {
                        msg = ResourceUtils.getString(R.string.rechargeError40001);
                    }
                }
                callback.onResult(18, iResult, msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onResult(17, 0, e.getMessage());
        }

    }

    @Override
    public void onRequestError(HttpsTask task) {
        Logs.d(TAG, "onHttpsTaskFail");
        // A transport failure becomes code 14, carrying the task's failed code and its reason as
        // text.
        callback.onResult(14, task.getFailedCode(), String.valueOf(task
                .getFailedReason()));
    }

    @Override
    public void onSslError(HttpsTask task) {
        Logs.d(TAG, "onHttpsAlert");
        // Only shows the certificate dialog built by HttpsAlertHelper; no callback method is
        // called here.
        HttpsAlertHelper.showDialog(activity, task, HttpsAlertHelper.createListener());
    }

    private void refreshTokenAndRetry() {
        Logs.d(TAG, "refreshTokenAndRetry");
        if (callback != null) {
            // Set before the refresh starts, so even a refresh that fails counts as the single
            // retry.
            retried = true;
            if (accountInfo == null) {
                callback.onFailure(43, "refreshTokenAndRetry_accountinfo_null");
                return;
            }
            IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
            accountService.refreshToken(accountInfo, new IAccountTokenRefreshListener() {
                @Override
                public void onRefreshToken(AccountInfo refreshResult, int result) throws RemoteException {
                    Logs.d(TAG, "onRefreshToken ret:" + result);
                    // Result 0 replaces the account and resends without resetting retried, -10002
                    // gives onFailure 44, and any other result gives onResult 23 with that result
                    // as the code.
                    if (result == 0) {
                        accountInfo = refreshResult;
                        /* 上报Token刷新成功后重试 */
                        callback.onError(50);
                        sendRequest();
                    } else if (result == -10002) {
                        callback.onFailure(44, "TOKEN_REFRESH_RET_FAIL_INVALIDATE");
                    } else {
                        callback.onResult(23, result, "refresh token failed");
                    }

                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        }
    }

    private void postLaunchMidas(final boolean isSandbox, final String offerId, final int type,
            final String openid, final String openkey, final String goodsTokenUrl) {
        // launchMidasPay always runs on the main looper, whichever thread onResponse was called
        // on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                launchMidasPay(isSandbox, offerId, type, openid, openkey, goodsTokenUrl);
            }
        });
    }

    void launchMidasPay(boolean isSandbox, String offerId, int type,
            String openid, String openkey, String goodsTokenUrl) {
        // The class loader from the account service is set before init.
        APMidasPayAPI.setParentClassloader(QBContext.getInstance().getService(IAccountService
                .class).getAccountClassLoader());
        APMidasGoodsRequest payParams = new APMidasGoodsRequest();
        payParams.offerId = offerId;
        payParams.openId = openid;
        payParams.openKey = openkey;
        // Type 1 accounts use the uin/skey session and the other types use hy_gameid/wc_actoken,
        // each with its own fixed pf.
        if (type == 1) {
            payParams.sessionId = "uin";
            payParams.sessionType = "skey";
            payParams.pf = "qqbrowser_m_qq-2001-android-2011-0000";
        } else {
            payParams.sessionId = "hy_gameid";
            payParams.sessionType = "wc_actoken";
            payParams.pf = "qqbrowser_m_wx-2001-android-2011-0000";
        }
        payParams.pfKey = "pfKey";
        payParams.zoneId = "1";
        payParams.goodsTokenUrl = goodsTokenUrl;
        payParams.acctType = "common";
        payParams.tokenType = 1;
        payParams.isCanChange = false;

        APMidasPayAPI.init(activity, payParams);
        // env 1 selects "test"; any other value selects "release".
        APMidasPayAPI.setEnv(isSandbox ? "test" : "release");
        APMidasPayAPI.setLogEnable(true);

        // Registered before launchPay so that onActivityState sees the app come back to the
        // foreground. Each pay callback removes it again, and so does the first resume.
        ActivityHandler.getInstance().addActivityStateListener(this);
        APMidasPayAPI.closeAll();
        APMidasPayAPI.launchPay(activity, payParams, new IAPMidasPayCallBack() {
            @Override
            public void MidasPayNeedLogin() {
                LogUtils.d(TAG, "MidasPayNeedLogin:");
                ActivityHandler.getInstance().removeActivityStateListener(RechargeRequest.this);
                // A login request from the pay SDK is reported as onFailure 45.
                callback.onFailure(45, "midas");
            }

            @Override
            public void MidasPayCallBack(APMidasResponse midasResponse) {
                LogUtils.d(TAG, "MidasPayCallBack");
                ActivityHandler.getInstance().removeActivityStateListener(RechargeRequest.this);
                if (midasResponse == null) {
                    callback.onResult(32, 0,
                            "APMidasResponse is null");
                    return;
                }
                int resultCode = midasResponse.resultCode;
                LogUtils.d(TAG, "midas success callback" + " resultCode:" + resultCode +
                        " PayChannel:" + midasResponse.getPayChannel() + " PayState:" +
                        midasResponse.getPayState() + "  ResultMsg:" + midasResponse
                        .getResultMsg() + "  ExtendInfo:" + midasResponse.getExtendInfo() +
                        "  ResultInerCode:" + midasResponse.getResultInerCode());
                // resultCode 0 leads to onFinish and 2 leads to onCancel; any other code goes to
                // onResult 31 with the SDK's message. A null response was already reported as 32
                // above.
                if (resultCode == 0) {
                    callback.onFinish();
                } else if (resultCode == 2) {
                    callback.onCancel();
                } else {
                    callback.onResult(31, resultCode, midasResponse.resultMsg);
                }
            }
        });
    }

    @Override
    public void onActivityState(QbActivityBase activity, ActivityHandler.ActivityEvent lifeCycle) {
        LogUtils.d(TAG, "onActivityState  lifeCycle:" + lifeCycle);
        // The first onResume after launch reports marker 51 and unregisters, so later resumes are
        // ignored.
        if (lifeCycle == ActivityHandler.ActivityEvent.onResume) {
            /* 回到前台时上报并移除监听 */
            callback.onError(51);
            ActivityHandler.getInstance().removeActivityStateListener(this);
        }
    }


}
