/*
 * Requests a payment signature for the current account over WUP and reports the outcome through a
 * RechargeCallback. startRecharge stores the callback, builds the request from the account, the
 * device GUID and the login state, and sends it; the WUP layer then calls onWUPTaskSuccess or
 * onWUPTaskFail. A return code of 24 triggers a token refresh and, if that succeeds, a fresh
 * startRecharge with the same callback. Each start overwrites the stored callback, so one instance
 * serves one recharge at a time.
 */
package com.tencent.mtt.browser.openplatform.recharge;

import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.openplatform.MTT.PaymentCreateSigReq;
import com.tencent.mtt.browser.openplatform.MTT.PaymentCreateSigRsp;
import com.tencent.mtt.browser.openplatform.MTT.PaymentUserLoginState;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;

import java.util.TreeMap;

import oicq.wlogin_sdk.tools.MD5;

public class PaymentRecharge implements IWUPRequestCallBack {

    private static final String LOG_TAG = "OpenPlatPaymentRecharge";

    /**
     * Set by startRecharge and read on every result path, including the refresh listener, so
     * startRecharge must run before any response arrives.
     */
    private RechargeCallback callback = null;

    /**
     * onFailure receives the server's retCode, the WUP error code, or a local code: 14 when the
     * response is missing, 42 when refreshes are used up, and 44 or 23 when a refresh fails.
     */
    public interface RechargeCallback {
        void onFailure(int errorCode);
        void onSuccess(PaymentCreateSigRsp rsp);
    }

    public PaymentRecharge() {
    }
    
    public void startRecharge(RechargeCallback callback) {
        this.callback = callback;
        PaymentCreateSigReq req = new PaymentCreateSigReq();
        req.d = "ADR";
        req.e = "YOUR_APP_ID";
        // Read again on every call, including the resend after a token refresh.
        AccountInfo user = QBAccountService.getInstance().getCurrentUserInfo();
        req.b = user.qbId;
        req.a = GuidManager.getInstance().getGuidHex();

        // TreeMap keeps the entries sorted by key, so they iterate as nonce then time.
        TreeMap<String, String> sExtMap = new TreeMap<String, String>();
        sExtMap.put("time", System.currentTimeMillis() + "");

        //nonce 为当前时间戳的md5值
        sExtMap.put("nonce", MD5.toMD5(System.currentTimeMillis() + ""));
        req.g = sExtMap;
        req.c = "";
        req.f = "wallet.example";
        // Left at its defaults when the user is not logged in; QQ accounts send skey, and other
        // accounts send the token from getQQorWxToken.
        PaymentUserLoginState loginState = new PaymentUserLoginState();
        if (user.isLogined()) {
            if (user.isQQAccount()) {
                loginState.a = 1;
                loginState.c = 5;
                loginState.d = user.skey;
            } else {
                loginState.a = 2;
                loginState.c = 2;
                loginState.d = user.getQQorWxToken();
            }
            loginState.b = user.getQQorWxId();
        }
        req.h = loginState;
        // The host comes from indexing paymentSandboxHosts with the sandbox flag, so the flag must
        // be a valid index into that array.
        RawWupRequest wupRequest = new RawWupRequest(OpenPlatUtils.paymentSandboxHosts[OpenPlatUtils.getSandboxFlag()], "createSigForBiz", this);
        wupRequest.put("stReq", req);
        wupRequest.setType((byte) 100);
        wupRequest.setNeedEncrypt(false);
        wupRequest.setClassLoader(QBAccountService.getInstance().getAccountClassLoader());
        WUPTaskProxy.send(wupRequest);
    }

    @Override
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase wupResponseBase) {
        LogUtils.d(LOG_TAG, "onWUPTaskSuccess wupResponseBase : " + wupResponseBase);
        PaymentCreateSigRsp paymentCreateSigRsp = (PaymentCreateSigRsp) wupResponseBase.get("stRsp");
        if (paymentCreateSigRsp != null) {
            if (paymentCreateSigRsp.retCode == 0/*0 正常*/) {
                LogUtils.d(LOG_TAG, "onWUPTaskSuccess sReqSig:" + paymentCreateSigRsp.sig + "  sAppData:" + paymentCreateSigRsp.appData);
                callback.onSuccess(paymentCreateSigRsp);
            } else if (paymentCreateSigRsp.retCode == 24) {
                retryAfterTokenRefresh();
            } else {
                LogUtils.d(LOG_TAG, "onWUPTaskSuccess iResult is: " + paymentCreateSigRsp.retCode);
                callback.onFailure(paymentCreateSigRsp.retCode);
            }
        } else {
            LogUtils.d(LOG_TAG, "onWUPTaskSuccess get stRsp is null! " );
            callback.onFailure(14);
        }
    }

    private void retryAfterTokenRefresh() {
        // refreshCount starts at 0 and is never reset. The first 24 finds 0, not above 1, and
        // counts to 1; the second finds 1 and counts to 2; the third finds 2 and fails with 42, so
        // each instance refreshes at most twice.
        if (refreshCount > 1) {
            LogUtils.d(LOG_TAG, "onWUPTaskSuccess but has refresh token just now!");
            callback.onFailure(42);
        } else {
            ++refreshCount;
            AccountInfo info = QBAccountService.getInstance().getCurrentUserInfo();
            QBAccountService.getInstance().refreshToken(info, new IAccountTokenRefreshListener() {
                @Override
                public IBinder asBinder() {
                    return null;
                }
                @Override
                public void onRefreshToken(AccountInfo info, int retCode) throws RemoteException {
                    // On success the whole request is rebuilt and resent with the same callback,
                    // which can lead back here if the server again answers 24.
                    if (retCode == 0) {
                        LogUtils.d(LOG_TAG, "refresh token success!");
                        startRecharge(callback);
                    } else if (retCode == -10002) {
                        LogUtils.d(LOG_TAG, "refresh token failed ret:" + retCode + "  TOKEN_REFRESH_RET_FAIL_INVALIDATE");
                        callback.onFailure(44);
                    } else {
                        LogUtils.d(LOG_TAG, "refresh token failed ret:" + retCode + "   ERROR_CODE_REQUEST_AUTH_REFRESH_FAIL");
                        callback.onFailure(23);
                    }
                }
            });
        }
    }

    private int refreshCount = 0;

    @Override
    public void onWUPTaskFail(WUPRequestBase request) {
        LogUtils.d(LOG_TAG, "onWUPTaskFail  error code: " + request.getErrorCode() + "  fail reason:" + request.getFailedReason());
        // When no callback is set, the failure is only logged.
        if (callback != null) {
            callback.onFailure(request.getErrorCode());
        }
    }

}
