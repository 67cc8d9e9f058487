/*
 * Serializes payments so that at most one PayClient runs at a time. Further requests are held in a
 * first-in, first-out list, and a request is rejected once running plus pending exceeds five. Both
 * pay entry points go through doPay, which under the shared lock either creates and registers a
 * client (mode 1 OpenPlatPayController, mode 0 InsidePayManager), queues a PendingTask or rejects;
 * only a created client is returned, and the caller then starts it. onPayFinish removes the
 * finished client, promotes the oldest pending task to a new client and starts it after the lock
 * is released.
 */
package com.tencent.mtt.browser.openplatform.pay;

import android.app.Activity;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.insidepay.InsidePayManager;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Runs pay requests one at a time and queues the rest.
 **/
public class PayTaskManager implements PayClient.PayListener {
    private static PayTaskManager instance = null;

    private String TAG = "OpenPlatPayTask";

    /**
     * Guards both task lists; every read and change of pendingTasks and runningTasks in this class
     * happens inside synchronized(lock).
     */
    public Object lock = new Object();
    ArrayList<PendingTask> pendingTasks = new ArrayList<PendingTask>();
    /**
     * Holds at most one client: doPay creates one only when this list is empty, and onPayFinish
     * throws if any remain after removing the finished one.
     */
    ArrayList<PayClient> runningTasks = new ArrayList<PayClient>();
    /**
     * Lazily created on first call; method-level synchronization keeps concurrent first calls from
     * creating two instances.
     */
    public static synchronized PayTaskManager getInstance() {
        if (instance == null) {
            instance = new PayTaskManager();
        }
        return instance;
    }

    /**
     * Builds the order JSON for an inside payment (mode 0) from the arguments and the account's
     * login state, then routes it through doPay. The qbId is written under both qbid and signkey.
     * A WeChat account sends id and token types 2 and 2 with the WeChat app id; any other account
     * sends types 1 and 5 with its skey and the QQ app id.
     */
    public void pay(String appId, String appSig, AccountInfo accountInfo, String payItem, String payInfo, String paySig, long reqTime, String customMeta, String url, final String offerId, final ValueCallback<PayResult> callback, int payType) {
        QbActivityBase record = ActivityHandler.getInstance().getRecordActivity();
        if(record == null) {
            return;
        }
        //转换json格式
        org.json.JSONObject jsonObject = null;
        String jsonObjectStr = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("appid", appId);
            jsonObject.put("appsig", appSig);
            jsonObject.put("payInfo", payInfo);
            jsonObject.put("payItem", payItem);
            jsonObject.put("offerId", offerId);
            jsonObject.put("reqTime", reqTime);
            jsonObject.put("customMeta", customMeta);
            jsonObject.put("url", url);
            jsonObject.put("qbid", accountInfo.qbId);
            jsonObject.put("signkey", accountInfo.qbId);
            jsonObject.put("paySig", paySig);
            JSONObject stUserLoginStateJson = new JSONObject();
            stUserLoginStateJson.put("sId", accountInfo.getQQorWxId());
            if (accountInfo.isWXAccount()) {
                stUserLoginStateJson.put("chIdType", 2);
                stUserLoginStateJson.put("chTokenType", 2);
                stUserLoginStateJson.put("sToken", accountInfo.getQQorWxToken());
                stUserLoginStateJson.put("sQbAppid", String.valueOf(AccountConst.WX_APPID));
            } else {
                stUserLoginStateJson.put("chIdType", 1);
                stUserLoginStateJson.put("chTokenType", 5);
                stUserLoginStateJson.put("sToken", accountInfo.skey);
                stUserLoginStateJson.put("sQbAppid", String.valueOf(AccountConst.QQ_FAST_LOGIN_APPID));
            }
            jsonObject.put("stUserLoginState", stUserLoginStateJson);
            jsonObjectStr = jsonObject.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // A null return means the request was queued or rejected; only a newly created client is
        // started here, with the JSON parsed back from the string.
        PayClient payClient = doPay(record, callback, jsonObjectStr, payType, 0);
        if (payClient != null) {
            payClient.pay(JsonUtils.parse(jsonObjectStr), callback, payType);
        }

    }

    public void payByUrl(String appId, String appSig, String payItem, String payInfo, String paySig, String customMeta, int env, long reqTime, String url, final ValueCallback<PayResult> callBack, String orderJson, int payType) {
        QbActivityBase record = ActivityHandler.getInstance().getRecordActivity();
        if(record == null) {
            return;
        }

        // orderJson passes through unchanged in mode 1, whose client is an OpenPlatPayController.
        PayClient payClient = doPay(record, callBack, orderJson, payType, 1);
        if (payClient != null) {
            payClient.pay(JsonUtils.parse(orderJson), callBack, payType);
        }

    }

    /**
     * Snapshot of a queued request, replayed by onPayFinish; offerId holds the whole order JSON
     * string.
     */
    public class PendingTask {
        String offerId;
        ValueCallback<PayResult> callback;
        int payType;
        Activity activity;
        int mode; //0:inside 1:url
    }

    /**
     * Returns a new, already registered client only when nothing is running, and the caller must
     * then call pay on it. With 1 running and 4 pending the sum is 5, not over 5, so the request
     * is queued as the fifth pending task. With 5 pending the sum is 6, so null is returned and
     * the callback is left untouched. A mode other than 0 or 1 creates no client and returns null.
     */
    public PayClient doPay(Activity activity, ValueCallback<PayResult> callback, String orderJson, int payType, int mode) {
        PayClient payClient = null;
        synchronized (lock) {
            int taskParallet = runningTasks.size();
            int pendindSize = pendingTasks.size();
            LogUtils.d(TAG, "doPay runningSize:" + taskParallet + " pendingsize" + pendindSize);
            if(pendindSize + taskParallet > 5) {
                LogUtils.d(TAG, "doPay throw");
                return payClient;
            } else if(taskParallet < 1) {
                LogUtils.d(TAG, "doPay run instance");
                if(mode == 1) {
                    payClient = new OpenPlatPayController(activity);
                } else if(mode == 0) {
                    payClient = new InsidePayManager(activity);
                }
                if(payClient != null) {
                    // Registering this manager as listener is what lets onPayFinish start the next
                    // queued task.
                    payClient.addListener(this);
                    runningTasks.add(payClient);
                }
            } else {
                LogUtils.d(TAG, "doPay run pendding");
                PendingTask pendingTask = new PendingTask();
                // The order JSON string is stored here and parsed again when the task is promoted.
                pendingTask.offerId = orderJson;
                pendingTask.callback = callback;
                pendingTask.payType = payType;
                pendingTask.activity = activity;
                pendingTask.mode = mode;
                pendingTasks.add(pendingTask);
            }
            return payClient;
        }
    }

    /**
     * Nothing happens on start; queue state changes only in doPay and onPayFinish.
     */
    @Override
    public void onPayStart(PayClient payClient) {
    }

    @Override
    public void onPayFinish(PayClient payClient) {
        PayClient nextClient = null;
        PendingTask pendingTask = null;
        synchronized (lock) {
            //移除已执行的pay动作
            runningTasks.remove(payClient);
            int runningSize = runningTasks.size();

            if(runningSize >= 1) {
                throw new RuntimeException("payTaskParallet error");
            }

            int pendingSize = pendingTasks.size();
            LogUtils.d(TAG, "onPayFinish runningSize:" + runningSize + " pendingsize" + pendingSize);
            if(pendingSize > 0) { //触发下一个支付
                //取pendingTask第一个跑
                pendingTask = pendingTasks.get(0);
                if(pendingTask != null) {
                    if(pendingTask.mode == 1) {
                        nextClient = new OpenPlatPayController(pendingTask.activity);
                    } else if(pendingTask.mode == 0) {
                        nextClient = new InsidePayManager(pendingTask.activity);
                    }
                    if(nextClient != null) {
                        nextClient.addListener(this);
                        runningTasks.add(nextClient);
                    }

                }
                pendingTasks.remove(pendingTask);

            }
        }
        // The next client's pay is called after the synchronized block, so the lock is not held
        // for the duration of that call.
        if(nextClient != null && pendingTask != null) {
            nextClient.pay(JsonUtils.parse(pendingTask.offerId), pendingTask.callback, pendingTask.payType);
        }
    }
}
