/*
 * Reads a monthly-subscription order from JSON, fills a Midas subscribe request with the current
 * account's id and session key, and launches the Midas payment panel. startRecharge reads the
 * order fields with their defaults. If it is called off the main thread it posts doRecharge to the
 * main-thread executor; otherwise it calls doRecharge directly. doRecharge sets the Midas class
 * loader, builds the request, picks the test or release environment from the sandbox flag and
 * launches payment. The Midas listener reports a stat event in each branch and maps the result
 * code to a MonthPayResponse, delivered through the callback that startRecharge stored in the
 * field.
 */
package com.tencent.mtt.browser.openplatform.monthpay;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.widget.Toast;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.midas.api.IAPMidasPayCallBack;
import com.tencent.midas.api.request.APMidasSubscribeRequest;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.QBAccountService;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.openplatform.facade.MonthPayResult;
import com.tencent.mtt.browser.openplatform.model.MonthPayResponse;
import com.tencent.mtt.browser.openplatform.stat.PayStatReporter;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;

/**
 * Starts a Midas monthly subscription payment.
 **/
public class MonthRecharge {

    /**
     * Host activity used as the context for the sandbox toast and passed to Midas init and
     * launchPay.
     */
    private Activity activity = null;
    /**
     * Set by startRecharge and read by the Midas listener created in doRecharge, which has no
     * callback parameter of its own; when null, outcomes are only logged and reported as stat
     * events.
     */
    private ValueCallback<MonthPayResult> callback = null;

    public MonthRecharge(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns without invoking the callback when the order JSON is null. Missing keys fall back to
     * defaults: autopay false, saveValue "1", isCanChange true, and an empty string for channel
     * and for every other optString field.
     */
    public void startRecharge(JSONObject jsonObject, final ValueCallback<MonthPayResult> callback) {
        if(jsonObject == null) {
            LogUtils.d("OpenPlatMonthRecharge", "month pay but jsonObject is null!");
            return;
        }
        // Must be stored before doRecharge runs, because the payment listener reads this field
        // rather than a parameter.
        this.callback = callback;
        final AccountInfo accountInfo = QBAccountService.getInstance().getCurrentUserInfo();
        // Only a sandbox flag of exactly 1 counts as sandbox; the same flag later selects the
        // "test" Midas environment in doRecharge.
        boolean isSandboxMode = (OpenPlatUtils.getSandboxFlag() == 1) ? true : false;
        if(isSandboxMode) {
            Toast.makeText(activity, "沙箱环境showRechargePanel", Toast.LENGTH_SHORT).show();
        }
        final boolean isSandbox = isSandboxMode;
        final String offerId = jsonObject.optString("offerid");
        //openkey: account type 1 is QQ (skey), otherwise WeChat (access token)
        String openkey = null;
        if(accountInfo.mType == 1) {
            openkey = accountInfo.skey;
        } else {
            openkey = accountInfo.access_token;
        }
        // Copied into a final local so the main-thread Runnable below can capture it.
        final String openKey = openkey;
        //产品Id
        final String productId = jsonObject.optString("productId");
        //计费点id
        final String serviceCode = jsonObject.optString("serviceCode");
        //服务别名
        final String serviceName = jsonObject.optString("serviceName");
        //备注
        final String remark = jsonObject.optString("remark");
        //是否开通连续包月自动续费，不传默认为false
        final boolean autoPay = jsonObject.optBoolean("autopay", false);
        //连续包月开通档位，默认一个月
        final String saveValue = jsonObject.optString("saveValue", "1");
        //是否允许用户在支付界面中自己选择，不传默认为true
        final boolean isCanChange = jsonObject.optBoolean("isCanChange", true);
        //渠道号
        final String channel = jsonObject.optString("channel", "");

        // Off the main thread the call is posted to the main-thread executor with the captured
        // values; on the main thread doRecharge runs at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            final boolean tmp_isSandbox = isSandbox;
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    doRecharge(tmp_isSandbox, offerId, accountInfo.mType, accountInfo.getQQorWxId(), openKey, productId, serviceCode, serviceName, remark, autoPay, saveValue, isCanChange, channel);
                }
            });
        } else {
            doRecharge(isSandbox, offerId, accountInfo.mType, accountInfo.getQQorWxId(), openKey, productId, serviceCode, serviceName, remark, autoPay, saveValue, isCanChange, channel);
        }
    }

    /**
     * An empty or missing offer id only logs and returns, so in that case neither Midas nor the
     * callback is ever invoked.
     */
    private void doRecharge(final boolean isSandbox, final String offerId, final int accountType, final String openId, final String openKey,
                            final String productId, final String serviceCode, final String serviceName, final String remark, final boolean autoPay,
                            final String saveValue, final boolean isCanChange, final String channel) {
        if(TextUtils.isEmpty(offerId)) {
            LogUtils.d("OpenPlatMonthRecharge", "month pay but offerid is null!");
        } else {
            // Points Midas at the account service's class loader before the request object is
            // created and the SDK is initialised.
            APMidasPayAPI.setParentClassloader(QBContext.getInstance().getService(IAccountService.class).getAccountClassLoader());
            APMidasSubscribeRequest sr = new APMidasSubscribeRequest();
            sr.openId = openId;
            sr.openKey = openKey;
            // Account type 1 gets the QQ session fields; any other type gets the WeChat ones. The
            // pf string appends the channel, or "0000" when it is empty, so a QQ account with no
            // channel yields "qqbrowser_m_qq-2001-android-2011-0000".
            if(accountType == 1) {
                sr.sessionId = "uin";
                sr.sessionType = "skey";
                sr.pf = "qqbrowser_m_qq-2001-android-2011-" + (TextUtils.isEmpty(channel) ? "0000" : channel);
            } else {
                sr.sessionId = "hy_gameid";
                sr.sessionType = "wc_actoken";
                sr.pf = "qqbrowser_m_wx-2001-android-2011-" + (TextUtils.isEmpty(channel) ? "0000" : channel);
            }
            //上报pf字段
            PayStatReporter.reportMonthEvent(-1, offerId, 0, channel);
            sr.pfKey = "pfKey";
            sr.zoneId = "1";
            sr.offerId = offerId;
            sr.serviceCode = serviceCode;
            sr.serviceName = serviceName;
            sr.productId = productId;
            sr.remark = remark;
            //是否开启连续包月自动续费
            sr.autoPay = autoPay;
            //设置连续包月开通档位，默认1表示一个月
            sr.saveValue = saveValue;
            //设置是否支持在支付面板中由用户自己选择，默认为true
            sr.isCanChange = isCanChange;
            sr.extendInfo.isShowNum = true;

            LogUtils.d("OpenPlatMonthRecharge", "offerid:" + offerId + " openId:" + sr.openId + " pf:" + sr.pf
                    + " serviceCode:" + sr.serviceCode + " serviceName:" + sr.serviceName + " productId:" + sr.productId + " autoPay:" + sr.autoPay
                    + " saveValue:" + sr.saveValue + " isCanChange:" + sr.isCanChange);

            //初始化SDK
            APMidasPayAPI.init(activity, sr);
            String env = "release";
            if (isSandbox) {
                env = "test";
            }
            //沙箱模式使用测试环境
            APMidasPayAPI.setEnv(env);
            //设置是否打印日志
            APMidasPayAPI.setLogEnable(true);
            // Only MidasPayCallBack delivers a result: code 0 for success, 2 for cancel and 1 for
            // a null response or any other result code.
            APMidasPayAPI.launchPay(activity, sr, new IAPMidasPayCallBack() {

                @Override
                public void MidasPayNeedLogin() {
                    // Only a stat event is reported here; the callback is not invoked, so the
                    // caller receives no MonthPayResponse for this case.
                    LogUtils.d("OpenPlatMonthRecharge", "startMonthPay MidasPayNeedLogin:");
                    PayStatReporter.reportMonthEvent(1, offerId, 45, channel);
                }

                @Override
                public void MidasPayCallBack(APMidasResponse apMidasResponse) {
                    LogUtils.d("OpenPlatMonthRecharge", "startMonthPay apMidasResponse:" + apMidasResponse);

                    // A null response is treated as a failure with code 1.
                    if(apMidasResponse == null) {
                        PayStatReporter.reportMonthEvent(1, offerId, 47, channel);
                        if(callback != null) {
                            callback.onReceiveValue(new MonthPayResponse(1, "midas response null"));
                        }
                    } else {
                        int code = apMidasResponse.resultCode;
                        LogUtils.d("OpenPlatMonthRecharge", "midas success callback resultCode:" + code + " PayChannel:" + apMidasResponse.getPayChannel() + " PayState:" + apMidasResponse.getPayState()
                                + "  ResultMsg:" + apMidasResponse.getResultMsg() + "  ExtendInfo:" + apMidasResponse.getExtendInfo() + "  ResultInerCode:" + apMidasResponse.getResultInerCode());
                        if(code == 0) {
                            PayStatReporter.reportMonthEvent(0, offerId, 47, channel);
                            //success
                            if(callback != null) {
                                callback.onReceiveValue(new MonthPayResponse(0, "success"));
                            }
                        } else if(code == 2) {
                            PayStatReporter.reportMonthEvent(2, offerId, 48, channel);
                            //user cancel
                            if(callback != null) {
                                callback.onReceiveValue(new MonthPayResponse(2, "cancel"));
                            }
                        } else {
                            //failed
                            PayStatReporter.reportMonthEvent(1, offerId, 48, channel);
                            if(callback != null) {
                                // Any result code other than 0 or 2 is passed through in the
                                // message, e.g. resultCode 3 yields "failed:3".
                                callback.onReceiveValue(new MonthPayResponse(1, "failed:" + code));
                            }
                        }
                    }

                }
            });
        }

    }
}
