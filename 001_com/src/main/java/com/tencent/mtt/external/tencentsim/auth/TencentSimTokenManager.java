/*
 * Caches one access token with its absolute expiry, persisted in settings, and fetches a new one
 * from the token service on demand or on a timer. All requests go through handleTask on a
 * background executor, which starts a fetch only when none is marked running and queues callbacks.
 * Every outcome of requestToken ends in an update-finished task that clears the running flag and
 * delivers the token to the queued callbacks.
 */
package com.tencent.mtt.external.tencentsim.auth;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.RawWupRequest;
import com.tencent.mtt.businesscenter.config.QuaUtils;
import com.tencent.mtt.external.tencentsim.auth.MTT.TokenInfoReq;
import com.tencent.mtt.external.tencentsim.auth.MTT.TokenInfoRsp;
import com.tencent.mtt.settings.PublicSettingManager2;

import java.util.LinkedList;

public class TencentSimTokenManager implements Handler.Callback {

    /**
     * Lazily created with double-checked locking; volatile makes the fully constructed instance
     * visible to other threads.
     */
    private static volatile TencentSimTokenManager instance;

    public static TencentSimTokenManager getInstance(){
        if (instance == null) {
            synchronized (TencentSimTokenManager.class) {
                if (instance == null) {
                    instance = new TencentSimTokenManager();
                }
            }
        }
        return instance;
    }


    private static final int MSG_START_UPDATE = 1;
    private static final int MSG_UPDATE_FINISHED = 2;

    private LinkedList<ValueCallback<String>> callbacks = new LinkedList<ValueCallback<String>>();
    /**
     * Set before requestToken and cleared by the update-finished task, so overlapping start
     * requests share one network call.
     */
    private volatile boolean isTaskRunning;

    private volatile String token;
    private volatile long tokenExpireTime;

    private Object callbackLock = new Object();
    private PublicSettingManager2 prefs = PublicSettingManager2.getInstance();
    private Handler handler = new Handler(BrowserExecutorSupplier.getLooperForRunShortTime(), this);

    /**
     * Restores the persisted token and expiry, so a token still in date survives a restart.
     */
    private TencentSimTokenManager() {
        token = prefs.getPreferenceValue("tencent_sim_token", "");
        tokenExpireTime = prefs.getPreferenceLong("tencent_sim_token_expire_timestamp", 0);
    }

    public void startUpdateToken() {
        LogUtils.d("TencentSimTokenManager", "startUpdateToken");
        handleTask(MSG_START_UPDATE, null);
    }

    /**
     * Returns the cached token only while it is non-empty and unexpired; otherwise it starts a
     * fetch and returns null at once, without waiting for it.
     */
    public String getToken() {
        LogUtils.d("TencentSimTokenManager", "getToken");
        if (!TextUtils.isEmpty(token)&& tokenExpireTime > System.currentTimeMillis()) {
            LogUtils.d("TencentSimTokenManager", "getToken ValidToken");
            return token;
        }
        LogUtils.d("TencentSimTokenManager", "getToken No ValidToken");
        startUpdateToken();
        return null;
    }

    /**
     * Starts or joins a fetch even when the cached token is valid, calling back once that fetch
     * ends.
     */
    public void refreshToken(ValueCallback<String> callback) {
        LogUtils.d("TencentSimTokenManager", "refreshToken");
        handleTask(MSG_START_UPDATE, callback);
    }

    /**
     * Only the scheduled refresh message arrives here; it starts a fetch without a callback.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START_UPDATE:
                handleTask(1, null);
                break;
            default:
                break;
        }
        return true;
    }


    private void handleTask(final int taskType, final Object payload) {
        LogUtils.d("TencentSimTokenManager", "handleTask: " + taskType + " " + payload);

        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                switch (taskType) {
                    case MSG_START_UPDATE:
                        // add callback to queue
                        if (payload instanceof ValueCallback) {
                            //noinspection unchecked
                            synchronized (callbackLock) {
                                callbacks.offer((ValueCallback<String>) payload);
                            }
                        }
                        // If a fetch is in flight, the queued callback waits for its finish.
                        if (!isTaskRunning) {
                            isTaskRunning = true;
                            requestToken();
                        }
                        break;
                    case MSG_UPDATE_FINISHED:
                        isTaskRunning = false;
                        fireCallbacks();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Polls under the lock but invokes each callback outside it, so callbacks queued during
     * delivery are drained in the same pass; after a failed fetch they receive the earlier token.
     */
    private void fireCallbacks() {
        LogUtils.d("TencentSimTokenManager", "fireCallbacks size:" + callbacks.size());
        ValueCallback<String> callback;
        synchronized (callbackLock) {
            callback = callbacks.poll();
        }
        while (callback != null) {
            LogUtils.d("TencentSimTokenManager", String.format("fire Callback: %s", callback));
            callback.onReceiveValue(token);
            synchronized (callbackLock) {
                callback = callbacks.poll();
            }
        }
    }

    /**
     * Stores and persists the token with its expiry set to now plus the lifetime, then reschedules
     * the refresh.
     */
    private void onTokenGot(String token, int expireTimeInMillis) {
        LogUtils.d("TencentSimTokenManager", String.format("onTokenGot expireTimeInMillis:%s", expireTimeInMillis));
        // get token
        this.token = token;
        // compute when the token will expire
        this.tokenExpireTime = System.currentTimeMillis() + expireTimeInMillis;

        prefs.setPreferenceValue("tencent_sim_token", this.token);
        prefs.setPreferenceLong("tencent_sim_token_expire_timestamp", this.tokenExpireTime);

        // Keeps at most one refresh timer pending.
        handler.removeMessages(MSG_START_UPDATE);

        // The refresh fires at 99% of the lifetime: 3600 s gives 3,600,000 ms, minus 36,000, so
        // the refresh comes after 3,564,000 ms. A lifetime of zero or less schedules nothing and
        // leaves the token already expired for getToken.
        if (expireTimeInMillis > 0) {
            handler.sendEmptyMessageDelayed(MSG_START_UPDATE, expireTimeInMillis - expireTimeInMillis / 100);
        }

        handleTask(MSG_UPDATE_FINISHED, null);
    }

    private void requestToken() {
        LogUtils.d("TencentSimTokenManager", "requestToken");
        // The stored phone check is sent only when key_sim_last_check_by is 0; any other value,
        // including the default -1, sends an empty string.
        String phoneCheck = PublicSettingManager2.getInstance().getPreferenceInt("key_sim_last_check_by", -1) == 0 ? prefs.getPreferenceValue("key_sim_phone_check", "") : "";
        TokenInfoReq req = new TokenInfoReq();
        req.guid = GuidManager.getInstance().getGuidHex();
        req.qua = QuaUtils.getQua();
        req.phoneCheck = phoneCheck;

        RawWupRequest request = new RawWupRequest();
        request.setClassLoader(getClass().getClassLoader());
        request.setServerName("httpWupToken");
        request.setFuncName("getTokenInfo");

        request.put("req", req);

        request.setRequestCallBack(new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase wupRequestBase, WUPResponseBase wupResponseBase) {
                LogUtils.d("TencentSimTokenManager", "requestToken.onWUPTaskSuccess");
                if (wupRequestBase != null && wupResponseBase != null) {
                    Object object = wupResponseBase.getResponseData("rsp");

                    if (object != null && object instanceof TokenInfoRsp) {
                        TokenInfoRsp rsp = (TokenInfoRsp) object;
                        // Only result code 0 counts as success; the lifetime arrives in seconds
                        // and becomes milliseconds here.
                        if (rsp.resultCode == 0) {
                            onTokenGot(rsp.token, rsp.expireSeconds * 1000);
                            return;
                        }
                    }

                }
                // Any other response still finishes the update, so the running flag clears and
                // waiting callbacks are not stranded.
                handleTask(MSG_UPDATE_FINISHED, null);
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase wupRequestBase) {
                LogUtils.d("TencentSimTokenManager", "requestToken.onWUPTaskFail");
                // A failed transport also finishes the update and keeps the previous token.
                handleTask(MSG_UPDATE_FINISHED, null);
            }
        });

        WUPTaskProxy.send(request);
    }


}
