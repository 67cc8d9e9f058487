/*
 * Exposes static entry points for URL payment, balance queries, recharge, order dialogs and
 * monthly subscriptions, each handing off to a dedicated helper. Most of them fetch the recorded
 * activity from ActivityHandler and return silently, without invoking their callback, when there
 * is none. queryOrder does not use the activity, and startMonthRecharge passes it on without a
 * check. Work on the recharge dialog is posted to the main-thread executor rather than run on the
 * caller's thread.
 */
package com.tencent.mtt.browser.openplatform.pay;

import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.openplatform.facade.BalanceResult;
import com.tencent.mtt.browser.openplatform.facade.MonthPayResult;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeDialogResult;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.monthpay.MonthRecharge;
import com.tencent.mtt.browser.openplatform.recharge.RechargeController;
import com.tencent.mtt.browser.openplatform.recharge.RechargeDialogHelper;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;

import org.json.JSONObject;

public class PayEntry {
    public static void payByUrl(final String appId, final String appSig, final String payItem, final String payInfo, final String paySig, final String customMeta, final int env, final long reqTime, final String url, final ValueCallback<PayResult> callback, final String orderJson, final int payType) {
        QbActivityBase record = ActivityHandler.getInstance().getRecordActivity();
        if(record == null) {
            return;
        }
        // Delegates to the PayTaskManager singleton, which queues the request if a payment is
        // already running; the activity is checked here and again inside payByUrl.
        PayTaskManager.getInstance().payByUrl(appId, appSig, payItem, payInfo, paySig, customMeta, env, reqTime, url, callback, orderJson, payType);
    }

    public static void queryBalance(final String appIdSig, final String payToken, final String productId, final ValueCallback<BalanceResult> callback, final String balanceInfo, final int env) {
        QbActivityBase record = ActivityHandler.getInstance().getRecordActivity();
        if(record == null) {
            return;
        }
        // A new BalanceQuery bound to the recorded activity is made per call. The parsed balance
        // JSON supplies the parameters, and env then overrides serverIndex.
        BalanceQuery authorityStateManager = new BalanceQuery(record);
        BalanceQuery.BalanceParams param = new BalanceQuery.BalanceParams(JsonUtils.parse(balanceInfo));
        param.serverIndex = env;
        authorityStateManager.queryBalance(param, callback);
    }

    public static void startRecharge(final String appId, final String appSig, final String payItem, final AccountInfo accountInfo, final String payInfo, final String paySig, final String customMeta, final ValueCallback<RechargeResult> callback, final String orderJson, final int payType) {
        QbActivityBase record = ActivityHandler.getInstance().getRecordActivity();
        if(record == null) {
            return;
        }
        // Recharge starts synchronously on the caller's thread. Dismissal of the recharge dialog
        // is posted to the main thread only after the controller's startRecharge has returned.
        RechargeController rechargeController = new RechargeController();
        rechargeController.startRecharge(record, appId, appSig, payItem, accountInfo, payInfo, paySig, customMeta, callback, orderJson, payType);
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                RechargeDialogHelper.getInstance().dismiss();
            }
        };
        BrowserExecutorSupplier.forMainThreadTasks().execute(showTask);
    }

    /**
     * Shows the recharge dialog on the main thread with the order, the callback and env.
     */
    public static void queryOrder(final JSONObject orderInfo, final ValueCallback<RechargeDialogResult> pullPayDialogCallBack, final int env) {
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                RechargeDialogHelper.getInstance().show(orderInfo, pullPayDialogCallBack, env);
            }
        };
        BrowserExecutorSupplier.forMainThreadTasks().execute(showTask);
    }

    public static void startMonthRecharge(JSONObject orderInfo, final ValueCallback<MonthPayResult> callback) {
        QbActivityBase record = ActivityHandler.getInstance().getRecordActivity();
        // A new MonthRecharge is made per call; it runs the whole subscription flow and reports
        // through callback.
        new MonthRecharge(record).startRecharge(orderInfo, callback);
    }
}
