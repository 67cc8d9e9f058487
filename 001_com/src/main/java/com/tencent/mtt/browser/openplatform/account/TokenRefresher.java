/*
 * Refreshes a game account's open-platform token over WUP and hands the outcome to every callback
 * waiting on the same qbOpenId. refreshToken queues the callback, and only the first waiter builds
 * and sends a type-0 request through buildRefreshWup. The reply comes back through
 * onWUPTaskSuccess or onWUPTaskFail on this same object. Server code 11 makes the code refresh the
 * local QB account token and send one type-1 retry, whose answer is final. Each outcome ends in
 * dispatchResult, which empties the waiting list, and in a PayStatManager event timed from
 * lastRequestTime.
 */
package com.tencent.mtt.browser.openplatform.account;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterRefreshRequest;
import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterRefreshResponse;
import com.tencent.mtt.browser.openplatform.MTT.QBGameCenterTokenVerify;
import com.tencent.mtt.browser.openplatform.model.ResultCode;
import com.tencent.mtt.browser.openplatform.model.ReportEvent;
import com.tencent.mtt.browser.openplatform.model.GameAccountRecord;
import com.tencent.mtt.browser.openplatform.result.TokenResultData;
import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;
import com.tencent.mtt.browser.openplatform.stat.PayStatManager;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class TokenRefresher implements IWUPRequestCallBack
{
    private static TokenRefresher instance = null;
    private static String TAG = TokenRefresher.class.getSimpleName();;

    /**
     * Waiting callbacks keyed by qbOpenId. A non-empty list means a request for that id is in
     * flight. dispatchResult removes the whole entry, so the next refreshToken call for that id
     * sends a new request. Every access holds this map's lock.
     */
    private HashMap<String, ArrayList<ValueCallback<OpenPlatformResult>>> pendingCallbacks =
            new HashMap<String, ArrayList<ValueCallback<OpenPlatformResult>>>();

    // 已经请求过刷新了
    private boolean refreshed = false;

    // 开始请求时间
    private long lastRequestTime = 0;

    // 服务器的使用
    private int serverIndex = 0;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TokenRefresher getInstance()
    {
        if (instance == null)
            instance = new TokenRefresher();
        return instance;
    }

    public TokenRefresher()
    {

    }

    /**
     * gameRecordJson must carry "qbopenid". If that value is empty or missing, the method returns
     * at once and the callback is never called. serverIndex picks the entry of
     * OpenPlatUtils.proxyHosts used by buildRefreshWup, including for a later retry. serverIndex
     * and refreshed are instance fields, so a new call overwrites them for any refresh still in
     * flight.
     */
    public void refreshToken(JSONObject gameRecordJson,
            ValueCallback<OpenPlatformResult> callback, int serverIndex)
    {
        Log.d(TAG, "refreshToken");

        // Reset on each call, so report events use state 3 until a local token refresh sets this
        // flag and they switch to 4.
        refreshed = false;
        this.serverIndex = serverIndex;

        JSONObject data = new JSONObject();

        String qbOpenId = JsonUtils.getString(gameRecordJson, "qbopenid");

        if (TextUtils.isEmpty(qbOpenId))
            return;

        boolean existsCallbacks = false;
        synchronized (pendingCallbacks)
        {
            ArrayList<ValueCallback<OpenPlatformResult>> callbacks = pendingCallbacks
                    .get(qbOpenId);
            if (callbacks == null)
            {
                callbacks = new ArrayList<ValueCallback<OpenPlatformResult>>();
                pendingCallbacks.put(qbOpenId, callbacks);
            }

            // Checked before the callback is added: a list that already held a callback means a
            // request is outstanding, so this caller only joins the queue. The same callback
            // object is never added twice, so it is notified once per result.
            existsCallbacks = callbacks.size() > 0;

            if (!callbacks.contains(callback))
                callbacks.add(callback);
        }

        // Only the first waiter sends. For example, two calls for id "x" before any reply produce
        // one request, and both callbacks get the same result.
        if (!existsCallbacks)
        {
            // 刷新开始时间
            lastRequestTime = System.currentTimeMillis();
            // 第一发请求，请求验证
            RefreshRequestData requestData = new RefreshRequestData(gameRecordJson);
            // A null request here means the game record exists but the current QB login is missing
            // or belongs to another qbId.
            RawWupRequest wupRequest = buildRefreshWup(requestData, false);
            if (wupRequest != null)
            {
                WUPTaskProxy.send(wupRequest);
            }
            else
            {
                // 本地账号校验失败，按登陆失败处理
                notifyRefreshFailure(requestData.qbOpenId, AccountErrorCode.ERR_NEED_RELOGIN, "AccountInfo not login, Need Relogin");
                // The failure has already been dispatched, which removes the queue entry, so a
                // later call can try again. The elapsed time counts from the lastRequestTime set
                // just above.
                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent.create(
                        11,
                        1200,
                        0, "Accountinfo is null, Need Relogin", refreshed ? 4
                                : 3, costTime);
                PayStatManager.getInstance().submitEvent(event);
            }
            // 一次验证，不管请求或者没请求都要打一次点
            ReportEvent event = ReportEvent.create(
                    11);
            // This event, carrying only type 11, is submitted for every first request, whether it
            // was sent or failed locally. It comes in addition to any failure event above.
            PayStatManager.getInstance().submitEvent(event);
        }
    }

    /**
     * Adds the qbOpenId to the data before wrapping it in TokenResultData, so callers can see
     * which account the result is for. Callbacks are served first. Then, if a game record exists
     * and the manager is not yet marked logged in, listeners get the record's qbId and payInfo and
     * the flag is set, so this notice fires only on the change to logged in.
     */
    private void notifyRefreshSuccess(String qbOpenId, JSONObject data)
    {
        LogUtils.d(TAG, "refreshTokenCallback:" + data);
        JsonUtils.putValue(data, "qbopenid", qbOpenId);
        dispatchResult(qbOpenId, new TokenResultData(data));

        GameAccountRecord record = OpenPlatformAccountManager.getInstance().getGameAccountByQbOpenId(qbOpenId);
        if(record != null && !OpenPlatformAccountManager.getInstance().isLoggedIn())
        {
            OpenPlatformAccountManager.getInstance().notifyListeners(record.qbId, qbOpenId, record.payInfo);
            OpenPlatformAccountManager.getInstance().setLoggedIn(true);
        }
    }

    /**
     * Wraps the error code and message in a TokenResultData with the qbOpenId and empty or zero
     * values for the remaining fields.
     */
    private void notifyRefreshFailure(String qbOpenId, int ret, String errMsg)
    {
        LogUtils.d(TAG, "refreshTokenCallback:ret: " + ret + " msg: " + errMsg);
        dispatchResult(qbOpenId, new TokenResultData(ret, errMsg, qbOpenId, "",
                0L, ""));
    }

    /**
     * Removes the entry before calling back, so a callback that calls refreshToken again starts a
     * new request rather than joining this list. Callbacks run on the calling thread while the map
     * lock is held, so a slow callback blocks other refreshToken calls.
     */
    private void dispatchResult(String qbOpenId, OpenPlatformResult result)
    {
        synchronized (pendingCallbacks)
        {
            ArrayList<ValueCallback<OpenPlatformResult>> callbacks = pendingCallbacks
                    .remove(qbOpenId);
            if (callbacks != null)
            {
                for (ValueCallback<OpenPlatformResult> valueCallback : callbacks)
                {
                    valueCallback.onReceiveValue(result);
                }
                // Clears the removed list, which is no longer reachable from the map.
                callbacks.clear();
            }
        }
    }

    /**
     * Handles transport failure for both request types. The bind object set in buildRefreshWup
     * identifies the account, and the failure is reported with code 1201 and the elapsed time.
     */
    @Override
    public void onWUPTaskFail(WUPRequestBase request)
    {
        Log.d(TAG, "onWUPTaskFail");

        // 网络请求失败
        notifyRefreshFailure(
                ((RefreshRequestData) request.getBindObject()).qbOpenId,
                AccountErrorCode.ERR_WUP_FAILED, "Wup Failed.");

        // Elapsed milliseconds since the first request of this round, not since the retry.
        long costTime = System.currentTimeMillis() - lastRequestTime;
        ReportEvent event = ReportEvent.create(
                11,
                1201,
                0, "onWupFail", refreshed ? 4
                        : 3, costTime);
        PayStatManager.getInstance().submitEvent(event);
    }

    /**
     * Branches on the type set by buildRefreshWup: 0 for a first request, which may lead to one
     * retry, and 1 for the retry, which never retries again. A transport success with no "resp"
     * object is still treated as a failure.
     */
    @Override
    public void onWUPTaskSuccess(WUPRequestBase request,
            WUPResponseBase response)
    {
        Log.d(TAG, "onWUPTaskSuccess type: " + request.getType());

        switch (request.getType())
        {
        case 0:
        {
            // A type-0 request always carries the RefreshRequestData set in buildRefreshWup.
            RefreshRequestData bindData = (RefreshRequestData) request
                    .getBindObject();
            String qbOpenId = bindData.qbOpenId;
            // A missing body is reported with 1201 like a network failure, but callers get
            // ERR_OTHER rather than ERR_WUP_FAILED.
            if (response == null || response.get("resp") == null)
            {
                notifyRefreshFailure(qbOpenId,
                        AccountErrorCode.ERR_OTHER, "Token Refresh Wup Failed.");

                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent
                        .create(11,
                                1201,
                                refreshed ? 4
                                        : 3,
                                costTime);
                PayStatManager.getInstance().submitEvent(event);
                break;
            }

            QBGameCenterRefreshResponse rsp = (QBGameCenterRefreshResponse) response
                    .get("resp");
            // RefreshResult carries the server code and message. Its errorCode and errorMessage
            // feed the failure paths, and its toJson feeds the success path.
            RefreshResult result = new RefreshResult(new ResultCode(rsp.result.code,
                    rsp.result.message), rsp.refreshToken, rsp.qbOpenId, rsp.qbOpenKey);

            // Code 11 leads to a refresh of the local account token. No result is dispatched on
            // this path before the refresh finishes, so callers for this id stay queued and any
            // new callers join them instead of sending.
            if (rsp.result.code == 11)
            {
                // 后台token过期，本地去刷新token
                // 上报本地登陆过期
                ReportEvent localExpireEvent = new ReportEvent();
                localExpireEvent.eventType = 11;
                localExpireEvent.state = 4;
                localExpireEvent.flag = 1;
                PayStatManager.getInstance().submitEvent(localExpireEvent);

                // Without a game record, or without a logged-in QB account for the record's qbId,
                // no refresh is tried and callers are told to log in again.
                GameAccountRecord account = OpenPlatformAccountManager
                        .getInstance().getGameAccountByQbOpenId(
                                bindData.getQbOpenId());
                if (account != null)
                {
                    AccountInfo qbAccount = QBContext
                            .getInstance()
                            .getService(IAccountService.class)
                            .getAuthUserInfoByUin(account.qbId,
                                    2);
                    if (qbAccount != null && qbAccount.isLogined())
                    {
                        // The listener runs when the account service finishes. It reuses bindData,
                        // so the retry keeps the same queue key and app parameters.
                        QBContext
                                .getInstance()
                                .getService(IAccountService.class)
                                .refreshToken(qbAccount,
                                        new IAccountTokenRefreshListener(){
                                            @Override
                                            public IBinder asBinder(){
                                                return null;
                                            }

                                            @Override
                                            public void onRefreshToken(AccountInfo info, int ret)
                                                    throws RemoteException {
                                                LogUtils.d(TAG, "onRefreshToken ret: " + ret);
                                                // ret 0 means the local token was refreshed.
                                                // refreshed is set before the resend, so every event
                                                // for the rest of this round uses state 4.
                                                if (ret == 0)
                                                {
                                                    refreshed = true;
                                                    // Built with isRetry true, which gives type 1, so
                                                    // the reply goes to case 1 and cannot loop back into
                                                    // another local refresh.
                                                    RawWupRequest wupRequest = buildRefreshWup(
                                                            bindData, true);
                                                    if (wupRequest != null)
                                                    {
                                                        WUPTaskProxy.send(wupRequest);
                                                    }
                                                    else
                                                    {
                                                        notifyRefreshFailure(bindData.qbOpenId,
                                                                AccountErrorCode.ERR_NEED_RELOGIN,
                                                                "Token Check And Refresh Failed, Need Relogin");

                                                        long costTime = System.currentTimeMillis() - lastRequestTime;
                                                        ReportEvent event = ReportEvent.create(
                                                                11,
                                                                1200,
                                                                ret, "Need Relogin",
                                                                refreshed ? 4
                                                                        : 3, costTime);
                                                        PayStatManager.getInstance().submitEvent(event);
                                                    }
                                                }
                                                else if (ret == -10002)
                                                {
                                                    // -10002 is treated like a failed rebuild: callers
                                                    // must log in again. Any other non-zero ret gives
                                                    // ERR_OTHER.
                                                    notifyRefreshFailure(bindData.qbOpenId,
                                                            AccountErrorCode.ERR_NEED_RELOGIN,
                                                            "Token Check And Refresh Failed, Need Relogin");

                                                    long costTime = System.currentTimeMillis() - lastRequestTime;
                                                    ReportEvent event = ReportEvent.create(
                                                            11,
                                                            1200,
                                                            ret, "Need Relogin",
                                                            refreshed ? 4
                                                                    : 3, costTime);
                                                    PayStatManager.getInstance().submitEvent(event);
                                                }
                                                else
                                                {
                                                    notifyRefreshFailure(bindData.qbOpenId,
                                                            AccountErrorCode.ERR_OTHER,
                                                            "Token Check And Refresh Failed, other error");

                                                    long costTime = System.currentTimeMillis() - lastRequestTime;
                                                    ReportEvent event = ReportEvent.create(
                                                            11,
                                                            1200,
                                                            ret, "",
                                                            refreshed ? 4
                                                                    : 3, costTime);
                                                    PayStatManager.getInstance().submitEvent(event);
                                                }
                                            }
                                        });
                    }
                    else
                    {
                        notifyRefreshFailure(bindData.qbOpenId, AccountErrorCode.ERR_NEED_RELOGIN,
                                "Token Check And Refresh Failed, Need Relogin");
                        long costTime = System.currentTimeMillis() - lastRequestTime;
                        ReportEvent event = ReportEvent.create(
                                11,
                                1200,
                                0, "Accountinfo is null, Need Relogin", refreshed ? 4
                                        : 3, costTime);
                        PayStatManager.getInstance().submitEvent(event);
                    }
                }
                else
                {
                    notifyRefreshFailure(bindData.qbOpenId, AccountErrorCode.ERR_NEED_RELOGIN,
                            "Token Check And Refresh Failed, Need Relogin");

                    long costTime = System.currentTimeMillis() - lastRequestTime;
                    ReportEvent event = ReportEvent.create(
                            11,
                            1200,
                            0, "accountInfo is null", refreshed ? 4
                                    : 3, costTime);
                    PayStatManager.getInstance().submitEvent(event);
                }
            }
            else if (rsp.result.code == 0)
            {
                // 成功
                notifyRefreshSuccess(qbOpenId, result.toJson());

                // Success events use the shorter create form with only the type, the state and the
                // elapsed time.
                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent.create(
                        11,
                        refreshed ? 4
                                : 3, costTime);
                PayStatManager.getInstance().submitEvent(event);
            }
            else if (rsp.result.code == 5 || rsp.result.code == 4)
            {
                // 需要重新登陆
                notifyRefreshFailure(qbOpenId, AccountErrorCode.ERR_NEED_RELOGIN,
                        result.errorMessage);
                // Codes 4 and 5 map to ERR_NEED_RELOGIN and pass the server message on. Every
                // other code falls to ERR_OTHER below.
                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent
                        .create(11,
                                1200, result.errorCode, result.errorMessage,
                                refreshed ? 4
                                        : 3,
                                costTime);
                PayStatManager.getInstance().submitEvent(event);
            }
            else
            {
                // 其他失败
                notifyRefreshFailure(qbOpenId, AccountErrorCode.ERR_OTHER,
                        result.errorMessage);
                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent
                        .create(11,
                                1200, result.errorCode, result.errorMessage,
                                refreshed ? 4
                                        : 3,
                                costTime);
                PayStatManager.getInstance().submitEvent(event);
            }
        }
            break;

        case 1:
        {
            RefreshRequestData bindData = (RefreshRequestData) request
                    .getBindObject();
            String qbOpenId = bindData.qbOpenId;

            // The same null-body handling as in case 0.
            if (response == null || response.get("resp") == null)
            {
                LogUtils.d(TAG, "Resp: " + "null");
                notifyRefreshFailure(qbOpenId,
                        AccountErrorCode.ERR_OTHER, "Token Refresh Wup Failed.");

                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent
                        .create(11,
                                1201,
                                refreshed ? 4
                                        : 3,
                                costTime);
                PayStatManager.getInstance().submitEvent(event);
                break;
            }

            QBGameCenterRefreshResponse rsp = (QBGameCenterRefreshResponse) response
                    .get("resp");
            RefreshResult result = new RefreshResult(new ResultCode(rsp.result.code,
                    rsp.result.message), rsp.refreshToken, rsp.qbOpenId, rsp.qbOpenKey);
            LogUtils.d(TAG, "Resp: " + result.toString());

            // On a retry only code 0 counts as success. Any other code, 11 included, is a final
            // ERR_OTHER failure.
            if (rsp.result.code == 0)
            {
                // 成功
                notifyRefreshSuccess(qbOpenId, result.toJson());
                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent.create(
                        11,
                        refreshed ? 4
                                : 3, costTime);
                PayStatManager.getInstance().submitEvent(event);
            }
            else
            {
                // 其他失败
                notifyRefreshFailure(qbOpenId, AccountErrorCode.ERR_OTHER,
                        result.errorMessage);
                long costTime = System.currentTimeMillis() - lastRequestTime;
                ReportEvent event = ReportEvent
                        .create(11,
                                1200, result.errorCode, result.errorMessage,
                                refreshed ? 4
                                        : 3,
                                costTime);
                PayStatManager.getInstance().submitEvent(event);

            }
        }
            break;
        }

    }

    /**
     * Returns null only when a game record for the id exists but the current QB user is not logged
     * in, or has a different qbId compared ignoring case. With no record, the request still goes
     * out without a qbId or tokenVerify. serverIndex must be a valid index into
     * OpenPlatUtils.proxyHosts.
     */
    private RawWupRequest buildRefreshWup(RefreshRequestData data,
            boolean isRetry)
    {
        LogUtils.d(TAG, "getRefreshTokenWupReqeust isRetry: " + isRetry);

        RawWupRequest wupRequest = new RawWupRequest(
                OpenPlatUtils.proxyHosts[serverIndex],
                "refresh");
        // The reply is decoded with this class's class loader.
        wupRequest.setClassLoader(this.getClass().getClassLoader());
        // This object receives the result. The bind object lets both callbacks find the qbOpenId
        // and lets case 0 reuse the same data for a retry.
        wupRequest.setRequestCallBack(this);
        wupRequest.setBindObject(data);

        QBGameCenterRefreshRequest req = new QBGameCenterRefreshRequest();
        req.appId = data.getAppId();
        req.qbOpenId = data.getQbOpenId();
        req.refreshToken = data.getRefreshToken();
        req.appData = data.getAppData();
        req.traceId = PayStatManager.getInstance().getTraceId();

        GameAccountRecord account = OpenPlatformAccountManager.getInstance()
                .getGameAccountByQbOpenId(data.getQbOpenId());
        if (account != null)
        {
            req.qbId = account.qbId;
            AccountInfo qbAccount = QBContext.getInstance()
                    .getService(IAccountService.class).getCurrentUserInfo();
            if (qbAccount != null && qbAccount.isLogined()
                    && StringUtils.isStringEqualsIgnoreCase(account.qbId, qbAccount.qbId))
            {
                req.accountId = qbAccount.getQQorWxId();
                req.tokenVerify = new QBGameCenterTokenVerify();
                // QQ accounts send their A2 ticket as type 4 with the QQ fast-login app id, and
                // WeChat accounts send their access token as type 2. For any other kind of
                // account, tokenVerify keeps its constructed values.
                if (qbAccount.isQQAccount())
                {
                    req.tokenVerify.tokenType = 4;
                    req.tokenVerify.token = qbAccount.A2;
                    req.tokenVerify.appId = String.valueOf((int) AccountConst.QQ_FAST_LOGIN_APPID);
                }
                else if (qbAccount.isWXAccount())
                {
                    req.tokenVerify.tokenType = 2;
                    req.tokenVerify.token = qbAccount.access_token;
                    req.tokenVerify.appId = AccountConst.WX_APPID;
                }
            }
            else
            {
                return null;
            }
        }

        wupRequest.put("req", req);
        // The type is how onWUPTaskSuccess tells a first request (0) from a retry (1).
        wupRequest.setType(isRetry ? (byte)1 : (byte)0);

        LogUtils.d(TAG, "GameWup - getRefreshTokenWupReqeust: "
                + String.format("Server:%s Func:%s", wupRequest.getServerName(), wupRequest.getFuncName()));

        return wupRequest;
    }

}
