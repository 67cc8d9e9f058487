/*
 * Drives one recharge. It shows a loading dialog and starts a RechargeRequest with itself as the
 * OpenPlatformCallback. It then turns each callback into stat reports, toasts and a
 * RechargeResponse for the caller's ValueCallback. Failure paths build a response whose third
 * value is "-1"; onFinish builds a success response that carries the stored price. Dialog and
 * toast work is posted to the main looper, and results go through the main-thread task executor.
 * recharge sets the callback, appId and price that the later callbacks read, so it must run first.
 */
package com.tencent.mtt.browser.openplatform.recharge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.account.facade.RechargeParams;
import com.tencent.mtt.base.dialog.LoadingDialog;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.openplatform.OpenPlatformCallback;
import com.tencent.mtt.browser.openplatform.model.RechargeResponse;
import com.tencent.mtt.browser.openplatform.facade.RechargeResult;
import com.tencent.mtt.browser.openplatform.stat.PayStatReporter;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.log.access.Logs;

public class RechargeManager implements OpenPlatformCallback {
    public static String TAG = "OpenPlatRechargeManager";

    /**
     * Toasts and the loading dialog are posted to the main looper, whatever thread the request
     * callbacks arrive on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ValueCallback<RechargeResult> callback = null;
    /**
     * After recharge this holds rechargeParams.gradeId, which is handed to the caller as the
     * success value.
     */
    private String price = "0";
    private String appId = "";
    private Activity activity = null;
    private LoadingDialog loadingDialog = null;

    public RechargeManager(Activity activity) {
        this.activity = activity;
    }

    public void recharge(ValueCallback<RechargeResult> callback, RechargeParams rechargeParams, AccountInfo
            userInfo) {
        // The show is posted, so it runs after this method returns. A hide posted later by a
        // callback goes through the same handler and so runs after it.
        showLoading();
        this.callback = callback;
        appId = rechargeParams.appId;
        String offerId = rechargeParams.offerId;
        LogUtils.d(TAG, "request offerid:" + offerId + "  mAppid:" + appId);
        this.price = rechargeParams.gradeId;
        RechargeRequest request = new RechargeRequest(activity);
        // Overwrites any env the caller set. The value 1 means sandbox: it triggers a toast here,
        // and RechargeRequest later uses env to index paymentHosts and to choose the pay
        // environment.
        rechargeParams.env = OpenPlatUtils.getSandboxFlag();
        if (rechargeParams.env == 1) {
            showToast("沙箱环境充值");
        }
        request.start(this, rechargeParams, userInfo);
        // Two start events are reported with code 0 right after the request is started.
        PayStatReporter.reportRechargeEvent(-1, appId, 0, "");
        PayStatReporter.reportRechargeEvent(3, appId, 0, "");
    }

    @Override
    public void onResult(int type, int retCode, String errMsg) {
        Logs.d(TAG, "onRechargeFailed" + type + "_" + retCode + "_" + errMsg);
        hideLoading();
        showToast("充值失败(" + type + "_" + retCode + "_" + errMsg + ")");
        PayStatReporter.reportRechargeEvent(1, appId, type, retCode + "");
        notifyFail(type, retCode + "|" + errMsg);
    }

    @Override
    public void onFailure(int reason, String errMsg) {
        Logs.d(TAG, "onNeedLogin(" + reason + "_" + errMsg + ")");
        PayStatReporter.reportRechargeEvent(1, appId, reason, "");
        hideLoading();
        notifyFail(AccountErrorCode.RET_NEED_RELOGIN, "RET_NEED_RELOGIN");
    }

    @Override
    public void onSuccess() {
        Logs.d(TAG, "onRequestSuccess");
        PayStatReporter.reportRechargeEvent(3, appId, 46, "");
        hideLoading();
    }

    @Override
    public void onFinish() {
        Logs.d(TAG, "onMidasFinished");
        PayStatReporter.reportRechargeEvent(0, appId, 47, "");
        showToast("充值成功");
        notifySuccess(price);
    }

    @Override
    public void onCancel() {
        Logs.d(TAG, "onMidasCanceled");
        PayStatReporter.reportRechargeEvent(2, appId, 48, "");
        showToast("充值取消");
        notifyFail(AccountErrorCode.RET_CANCEL, "RET_CANCEL");
    }

    @Override
    public void onError(int reason) {
        PayStatReporter.reportRechargeEvent(3, appId, reason, "");
    }

    /**
     * The response is built inside the task so that it is delivered on the main-thread executor;
     * it is skipped when no callback is set.
     */
    private void notifyFail(final int resultCode, final String errorMsg) {
        LogUtils.d(TAG, "recharge notifyFail:" + resultCode + " message:" + errorMsg);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                RechargeResponse result = new RechargeResponse(resultCode, errorMsg, "-1");
                if (callback != null) {
                    LogUtils.d(TAG, "sendValue " + result.toString());
                    callback.onReceiveValue(result);
                }
            }
        };
        BrowserExecutorSupplier.forMainThreadTasks().execute(task);
    }

    /**
     * Same delivery path as notifyFail, with RET_SUCCESS and the gradeId-derived price as the
     * third value.
     */
    private void notifySuccess(final String price) {
        LogUtils.d(TAG, "recharge notifySuccess price:" + price);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                RechargeResponse result = new RechargeResponse(AccountErrorCode.RET_SUCCESS, "Success",
                        price);
                if (callback != null) {
                    LogUtils.d(TAG, "sendValue " + result.toString());
                    callback.onReceiveValue(result);
                }
            }
        };
        BrowserExecutorSupplier.forMainThreadTasks().execute(task);
    }

    private void showToast(final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MttToaster.show(message, 0);
            }
        });
    }

    private void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only one dialog exists per manager, so a repeated showLoading while one is open
                // does nothing.
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity) {
                        @Override
                        public boolean onKeyDown(int keyCode, KeyEvent event) {
                            return super.onKeyDown(keyCode, event);
                        }
                    };
                    loadingDialog.show();
                }
            }
        });
    }


    private void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The field is cleared after dismissal so a later showLoading builds a fresh
                // dialog. A hide that runs when no dialog is showing does nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }
}
