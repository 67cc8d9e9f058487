/*
 * Runs one in-app payment as a chain of HTTPS requests to a payment host: pay starts it,
 * createOrder sends a createOrder request, and handleResponse turns each server reply into a
 * uniform JSON before createOrderCallback decides whether to confirm, ask the user, or cancel.
 * Confirming sends receiveDeductConfirm and cancelling sends userCancelOrder; their replies reach
 * confirmOrderCallback and cancelOrderCallback, which hand the JSON to the stored callback and
 * tell the PayListener the payment finished. The HttpsTask type byte records which step a reply
 * belongs to (7/52 create, 8/53 cancel, 9/54 confirm, the 5x values when h5Call is true), and
 * failed requests are rebuilt into error JSON and sent through the same callbacks. The cancel and
 * confirm requests reuse identity fields cached by sendCreateOrder (app id, signature, url, open
 * id and key), so they must follow a create request. Each step also reports progress codes to
 * PayStatManager and PayStatReporter.
 */
package com.tencent.mtt.browser.openplatform.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.LoadingDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.openplatform.model.PayResult;
import com.tencent.mtt.browser.openplatform.request.HttpsAlertHelper;
import com.tencent.mtt.browser.openplatform.request.HttpsTask;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskListener;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskManager;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskResponse;
import com.tencent.mtt.browser.openplatform.stat.PayStatManager;
import com.tencent.mtt.browser.openplatform.stat.PayStatReporter;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

public class OpenPlatPayController implements PayClient, HttpsTaskListener {
    private static OpenPlatPayController instance = null;
    private String pendingRequest = null;
    /**
     * Receives the single result JSON of the current order. createOrder replaces it, and
     * confirmOrderCallback and the insufficient-balance path set it to null, so replies handled
     * after that deliver nothing more.
     */
    private ValueCallback<JSONObject> callback = null;
    private PayConstants dialogHandler = null;
    private String payItem = null;
    String payInfo = null;
    private String gameName = null;
    /**
     * appSig, appId, url, appSigData, qbOpenId and qbOpenKey are captured by sendCreateOrder from
     * the create request. sendCancelOrder and sendConfirmOrder copy them into stUserInfo, so they
     * always hold what the latest create request carried.
     */
    private String appSig = null;
    private String appId = null;
    private String url = null;
    private String appSigData = null;
    private String qbOpenId = null;
    private String qbOpenKey = null;
    /**
     * Context for the loading, recharge and SSL dialogs; createOrderCallback stops early when it
     * is null.
     */
    Activity activity = null;
    private JSONObject orderJson = null;
    /**
     * Created lazily by showLoading and dismissed and set to null on each callback path, so the
     * next order builds a new one.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set from the loading dialog's key handler and read on the HTTPS reply path, so it is
     * volatile. It is cleared when a new order is created, so a back press only cancels the order
     * being created at that time.
     */
    private volatile boolean canceledByUser = false;
    /**
     * Copied from the last answered task in onResponse and passed to each new HttpsTask, so a flag
     * the request layer sets on one reply carries into the next request.
     */
    private boolean requestFlag = false;
    /**
     * Index into OpenPlatUtils.paymentHosts chosen by pay; the same host names both the HttpsTask
     * server and the body's obj field.
     */
    private int serverIndex = 0;
    /**
     * Set true by pay when an order asks for it and never reset here, so after one order asks for
     * a loading dialog, later orders on this instance show one too.
     */
    private boolean showLoading = false;
    /**
     * 0 before any payment, 1 once pay starts, 2 after a result has been delivered.
     */
    private int payState = 0;
    /**
     * Holds one listener only; addListener replaces any earlier one.
     */
    private PayClient.PayListener listener = null;

    @Override // com.tencent.mtt.browser.openplatform.pay.PayClient
    public void addListener(PayClient.PayListener payListener) {
        this.listener = payListener;
    }

    public OpenPlatPayController(Activity activity2) {
        this.activity = activity2;
    }

    /**
     * Sends userCancelOrder for the order described by str, which must carry orderNo and h5Call as
     * produced by handleResponse; the reply arrives in cancelOrderCallback. The stat is reported
     * even if the request could not be built.
     */
    public void cancelOrder(String str) {
        sendCancelOrder(str);
        PayStatManager.getInstance().report(7, 1, 0, 0, "Canceled when loading");
    }

    /**
     * Starts the create step. It resets the back-press flag so a cancel from an earlier order does
     * not carry over, and it shows the loading dialog if enabled. It stores the callback before
     * parsing so the catch block's notifyResult can reach it. payItem and payInfo are required; if
     * either is missing, the caller gets an error result and no request is sent.
     */
    public void createOrder(JSONObject jSONObject, ValueCallback<JSONObject> valueCallback) {
        Log.d("OpenPlatfPayController", "createOrder Timestamp: " + System.currentTimeMillis());
        this.canceledByUser = false;
        showLoading();
        this.callback = valueCallback;
        try {
            PayStatManager.getInstance().report(4, 2, -1, 0, "");
            this.payItem = jSONObject.getString("payItem");
            this.payInfo = jSONObject.getString("payInfo");
            this.gameName = jSONObject.optString("gameName", "");
            // The request is built from a copy with h5Call forced to false and appSigData blanked,
            // so the caller's object is unchanged and sendCreateOrder always picks type 7 on this
            // path.
            JSONObject jSONObject2 = new JSONObject(jSONObject.toString());
            jSONObject2.put("h5Call", false);
            jSONObject2.put("appSigData", "");
            Log.d("OpenPlatfPayController", "QBPay.createOrder");
            sendCreateOrder(jSONObject2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(AccountErrorCode.ERROR, "Json parse error", 0, "-1");
            PayStatManager.getInstance().report(4, 1, 500, 0, "json parse error " + e.getMessage());
            PayStatReporter.reportPayEvent(1, this.appId, 9, "7");
        }
    }

    /**
     * Decides what follows the create step, using the normalized JSON built by handleResponse or
     * handleHttpsPostException. On SUCCESS every listed field must be present: the getter calls
     * whose values are discarded only check that, and a missing field throws into the catch, which
     * reports a parse error. The loading dialog is dismissed at the end on every path past the
     * activity check.
     */
    public void createOrderCallback(final String str) {
        Log.d("OpenPlatfPayController", "QBPay.createOrderCallback:" + str + " Timestamp: " + System.currentTimeMillis());
        // Without an activity the reply is dropped before any handling, so neither the callback
        // nor the listener hears of it.
        if (this.activity == null) {
            LogUtils.d("OpenPlatfPayController", "createOrderCallback mActivity is null");
            return;
        }
        try {
            final JSONObject jSONObject = new JSONObject(str);
            final int i = jSONObject.getInt("result");
            if (i == AccountErrorCode.SUCCESS) {
                jSONObject.getString("orderNo");
                final long j = jSONObject.getLong("payAmount");
                final long j2 = jSONObject.getLong("rechargeAmount");
                jSONObject.getInt("rmbPayAmount");
                jSONObject.getLong("coins");
                jSONObject.getBoolean("h5Call");
                jSONObject.optInt("lRmbExchange", 10);
                jSONObject.optString("coinsUnit");
                final long j3 = jSONObject.getLong("payCentAmount");
                final long j4 = jSONObject.getLong("rechargeCentAmount");
                jSONObject.getLong("centCoin");
                // A back press during loading overrides a successful create. The order the server
                // made is cancelled, and the caller's result comes from cancelOrderCallback as
                // CANCELED.
                if (this.canceledByUser) {
                    cancelOrder(str);
                    PayStatManager.getInstance().report(7, 2, -1, 0, "");
                    PayStatReporter.reportPayEvent(2, this.appId, 0, "");
                } else if (j2 <= 0 && j4 <= 0) {
                    if (j < PublicSettingManager2.getInstance().getPreferenceDownLong("key_openplatform_pay_confirm_num", 1000)) {
                        confirmOrder(str);
                    } else {
                        // showRechargeDialog is posted to the main-thread executor because it
                        // builds and shows a dialog.
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            public void run() {
                                OpenPlatPayController.this.showRechargeDialog(str, j, j3);
                            }
                        });
                    }
                } else {
                    // The balance is short: the created order is cancelled on the server and the
                    // caller gets BALANCE_NOT_ENOUGH right away. Because callback is cleared
                    // afterwards, a cancel reply handled later reaches no callback, and the caller
                    // sees one result.
                    cancelOrder(str);
                    notifyResult(AccountErrorCode.BALANCE_NOT_ENOUGH, "Balance is not enough", -1, "-1");
                    PayStatManager.getInstance().report(7, 1, 602, 0, "Balance is not enough rechargeAmount:" + j2 + " rechargeCentAmount:" + j4);
                    PayStatReporter.reportPayEvent(1, this.appId, 6, "");
                    this.callback = null;
                }
            } else if (i == AccountErrorCode.RECHARGE_REQUIRED) {
                // The reply goes to the caller as a fresh copy with result rewritten to
                // RECHARGE_REQUIRED; no cancel request is sent on this path.
                JSONObject jSONObject2 = new JSONObject(str);
                jSONObject2.put("result", AccountErrorCode.RECHARGE_REQUIRED);
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                    this.loadingDialog = null;
                }
                if (this.callback != null) {
                    this.callback.onReceiveValue(jSONObject2);
                    this.payState = 2;
                    if (this.listener != null) {
                        this.listener.onPayFinish(this);
                    }
                }
                PayStatManager.getInstance().report(4, 1, 502, jSONObject.optInt("sResult", 0), jSONObject.optString("msg", ""));
                PayStatReporter.reportPayEvent(1, this.appId, 9, "11");
            } else {
                if (this.loadingDialog != null) {
                    this.loadingDialog.dismiss();
                    this.loadingDialog = null;
                }
                if (this.callback != null) {
                    this.callback.onReceiveValue(jSONObject);
                    this.payState = 2;
                    if (this.listener != null) {
                        this.listener.onPayFinish(this);
                    }
                }
                PayStatManager.getInstance().report(4, 1, 500, jSONObject.optInt("sResult", 0), jSONObject.optString("msg", ""));
                PayStatReporter.reportPayEvent(1, this.appId, 9, "2");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PayStatManager.getInstance().report(4, 1, 500, 0, "json parse error " + e.getMessage());
            notifyResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
            PayStatReporter.reportPayEvent(1, this.appId, 9, "2");
        }
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        LogUtils.d("OpenPlatfPayController", "createOrderCallback - end");
    }

    /**
     * Ends a cancelled order. Whatever the server answered, the caller sees result CANCELED
     * together with the reply's sResult and msg. For example, a cancel reply with iResult 5 is
     * mapped to ERROR with a toast by handleResponse, and then overwritten to CANCELED here.
     * callback is not cleared by this method.
     */
    public void cancelOrderCallback(String str) {
        Log.d("OpenPlatfPayController", "cancelOrderCallback:" + str);
        try {
            JSONObject jSONObject = new JSONObject(str);
            jSONObject.put("result", AccountErrorCode.CANCELED);
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
            if (this.callback != null) {
                this.callback.onReceiveValue(jSONObject);
                this.payState = 2;
                if (this.listener != null) {
                    this.listener.onPayFinish(this);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
        }
    }

    /**
     * str is the amount text bound to the confirm task, or "0" after a failed request, and is
     * added as realSaveNum when non-empty; str2 is the normalized reply. After the result is
     * delivered and reported, callback is cleared, so later replies deliver nothing more for this
     * order.
     */
    public void confirmOrderCallback(String str, String str2) {
        Log.d("OpenPlatfPayController", "QBPay.confirmOrderCallback:" + str2);
        try {
            JSONObject jSONObject = new JSONObject(str2);
            if (!TextUtils.isEmpty(str)) {
                jSONObject.put("realSaveNum", str);
            }
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
            if (this.callback != null) {
                this.callback.onReceiveValue(jSONObject);
                this.payState = 2;
                if (this.listener != null) {
                    this.listener.onPayFinish(this);
                }
            }
            if (jSONObject.optInt("result") == AccountErrorCode.SUCCESS) {
                PayStatManager.getInstance().report(6, 0, -1, jSONObject.optInt("sResult", 0), jSONObject.optString("msg", ""));
                PayStatReporter.reportPayEvent(0, this.appId, 0, "");
            } else {
                PayStatManager.getInstance().report(6, 1, 700, jSONObject.optInt("sResult", 0), jSONObject.optString("msg", ""));
                PayStatReporter.reportPayEvent(1, this.appId, 10, "" + jSONObject.optInt("payResult", 2));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            PayStatManager.getInstance().report(6, 1, 700, 0, "json parse error " + e.getMessage());
            PayStatReporter.reportPayEvent(1, this.appId, 10, "");
            notifyResult(AccountErrorCode.ERROR, "json parse failed", 0, "-1");
        }
        this.pendingRequest = null;
        this.callback = null;
    }

    /**
     * The "confirm sent" stat is reported only when sendConfirmOrder built and sent the request;
     * on a parse failure that method has already delivered an error.
     */
    void confirmOrder(String str) {
        if (sendConfirmOrder(str)) {
            PayStatManager.getInstance().report(6, 2, -1, 0, "");
        }
    }

    /**
     * Builds the createOrder body: the order fields and sMdsAppid go in data, the user's identity
     * in data.stUserInfo, and all of it is wrapped in obj/func/data for the chosen payment host.
     * appid, appsig, qbopenid, qbopenkey, payInfo, payItem, reqTime, customMeta, url and h5Call
     * are all required; if one is missing, the caller gets an error result and no request is sent.
     */
    private void sendCreateOrder(String str) {
        Log.d("OpenPlatfPayController", "sendCreateOrderJSONStr Timestamp: " + System.currentTimeMillis());
        try {
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("appid");
            String string2 = jSONObject.getString("appsig");
            this.qbOpenId = jSONObject.getString("qbopenid");
            this.qbOpenKey = jSONObject.getString("qbopenkey");
            String string3 = jSONObject.getString("payInfo");
            String string4 = jSONObject.getString("payItem");
            String optString = jSONObject.optString("offerId");
            // reqTime arrives as a string. A non-numeric value throws NumberFormatException, which
            // the catch below handles like a JSON error.
            long parseLong = Long.parseLong(jSONObject.getString("reqTime"));
            String string5 = jSONObject.getString("customMeta");
            // These values are kept for the cancel and confirm requests, which send the same
            // stUserInfo.
            this.appSig = string2;
            this.appId = string;
            this.appSigData = jSONObject.optString("appSigData");
            this.url = jSONObject.getString("url");
            boolean z = jSONObject.getBoolean("h5Call");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("lReqTime", parseLong);
            jSONObject2.put("sCustomMeta", string5);
            jSONObject2.put("sPayInfo", string3);
            jSONObject2.put("sPayItem", string4);
            if (TextUtils.isEmpty(optString)) {
                optString = OpenPlatUtils.getOfferId();
            }
            jSONObject2.put("sMdsAppid", optString);
            jSONObject2.put("sWxAppId", AccountConst.WX_APPID);
            JSONObject jSONObject3 = new JSONObject();
            jSONObject3.put("sAppSig", string2);
            jSONObject3.put("sUrl", jSONObject.getString("url"));
            jSONObject3.put("sAppid", string);
            jSONObject3.put("sQBOpenKey", jSONObject.getString("qbopenkey"));
            jSONObject3.put("sQBOpenid", jSONObject.getString("qbopenid"));
            jSONObject2.put("stUserInfo", jSONObject3);
            JSONObject jSONObject4 = new JSONObject();
            jSONObject4.put("obj", OpenPlatUtils.paymentHosts[this.serverIndex]);
            jSONObject4.put("func", "createOrder");
            jSONObject4.put("data", jSONObject2);
            // The type byte tells handleResponse and handleHttpsPostException which step a reply
            // is for: 52 for H5 calls, 7 otherwise.
            byte b2 = z ? (byte) 52 : 7;
            HttpsTask httpsTask = new HttpsTask();
            httpsTask.setServerName(OpenPlatUtils.paymentHosts[this.serverIndex]);
            httpsTask.setFuncName("createOrder");
            // Replies come back to onResponse, onRequestError or onSslError on this object.
            httpsTask.setListener(this);
            httpsTask.setQbOpenId(this.qbOpenId);
            httpsTask.setBody(jSONObject4);
            httpsTask.setType(b2);
            httpsTask.setRequestFlag(this.requestFlag);
            LogUtils.d("OpenPlatfPayController", "GameWup - sendCreateOrderJSONStr: " + String.format("Server:%s Func:%s", httpsTask.getServerName(), httpsTask.getFuncName()));
            LogUtils.d("OpenPlatfPayController", "offerid: " + optString);
            HttpsTaskManager.send(httpsTask);
            Log.d("OpenPlatfPayController", "createOrder Https Request send Timestamp: " + System.currentTimeMillis());
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            notifyResult(AccountErrorCode.ERROR, "Json parse error", 0, "-1");
            PayStatManager.getInstance().report(4, 1, 500, 0, "json parse error " + e.getMessage());
            PayStatReporter.reportPayEvent(1, this.appId, 9, "7");
        }
    }

    /**
     * Builds userCancelOrder with only the order number in data plus the cached identity, using
     * type 53 when h5Call is true and 8 otherwise. If orderNo or h5Call is missing, the caller
     * gets an error result instead of a request being sent.
     */
    private void sendCancelOrder(String str) {
        Log.d("OpenPlatfPayController", "sendCancelOrderJSONStr Timestamp: " + System.currentTimeMillis());
        try {
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("orderNo");
            boolean z = jSONObject.getBoolean("h5Call");
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("sOrderNo", string);
            JSONObject jSONObject3 = new JSONObject();
            jSONObject3.put("sAppSig", this.appSig);
            jSONObject3.put("sUrl", this.url);
            jSONObject3.put("sAppid", this.appId);
            jSONObject3.put("sQBOpenKey", this.qbOpenKey);
            jSONObject3.put("sQBOpenid", this.qbOpenId);
            jSONObject2.put("stUserInfo", jSONObject3);
            JSONObject jSONObject4 = new JSONObject();
            jSONObject4.put("obj", OpenPlatUtils.paymentHosts[this.serverIndex]);
            jSONObject4.put("func", "userCancelOrder");
            jSONObject4.put("data", jSONObject2);
            byte b2 = z ? (byte) 53 : 8;
            HttpsTask httpsTask = new HttpsTask();
            httpsTask.setServerName(OpenPlatUtils.paymentHosts[this.serverIndex]);
            httpsTask.setFuncName("userCancelOrder");
            httpsTask.setListener(this);
            httpsTask.setQbOpenId(this.qbOpenId);
            httpsTask.setBody(jSONObject4);
            httpsTask.setType(b2);
            httpsTask.setRequestFlag(this.requestFlag);
            LogUtils.d("OpenPlatfPayController", "GameWup - sendCancelOrderJSONStr: " + String.format("Server:%s Func:%s", httpsTask.getServerName(), httpsTask.getFuncName()));
            HttpsTaskManager.send(httpsTask);
            Log.d("OpenPlatfPayController", "cancel order https request send Timestamp: " + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
        }
    }

    /**
     * Builds receiveDeductConfirm for the order in str, with lReqTime set to the current time in
     * milliseconds. The text from OpenPlatUtils.joinVersion(payAmount, payCentAmount) is bound to
     * the task and comes back through handleResponse as confirmOrderCallback's realSaveNum.
     * Returns false only when parsing failed, after an error result has been delivered.
     */
    private boolean sendConfirmOrder(String str) {
        Log.d("OpenPlatfPayController", "sendConfirmOrderJSONStr Timestamp: " + System.currentTimeMillis());
        boolean z = true;
        try {
            PayStatManager.getInstance().report(5, 2, -1, 0, "");
            JSONObject jSONObject = new JSONObject(str);
            String string = jSONObject.getString("orderNo");
            boolean z2 = jSONObject.getBoolean("h5Call");
            String joinVersion = OpenPlatUtils.joinVersion(jSONObject.getString("payAmount"), jSONObject.getString("payCentAmount"));
            JSONObject jSONObject2 = new JSONObject();
            jSONObject2.put("sOrderNo", string);
            jSONObject2.put("lReqTime", System.currentTimeMillis());
            JSONObject jSONObject3 = new JSONObject();
            jSONObject3.put("sAppSig", this.appSig);
            jSONObject3.put("sUrl", this.url);
            jSONObject3.put("sAppid", this.appId);
            jSONObject3.put("sQBOpenKey", this.qbOpenKey);
            jSONObject3.put("sQBOpenid", this.qbOpenId);
            jSONObject2.put("stUserInfo", jSONObject3);
            JSONObject jSONObject4 = new JSONObject();
            jSONObject4.put("obj", OpenPlatUtils.paymentHosts[this.serverIndex]);
            jSONObject4.put("func", "receiveDeductConfirm");
            jSONObject4.put("data", jSONObject2);
            // 54 marks an H5 confirm and 9 any other.
            byte b2 = z2 ? (byte) 54 : 9;
            HttpsTask httpsTask = new HttpsTask();
            httpsTask.setServerName(OpenPlatUtils.paymentHosts[this.serverIndex]);
            httpsTask.setFuncName("receiveDeductConfirm");
            httpsTask.setListener(this);
            httpsTask.setQbOpenId(this.qbOpenId);
            httpsTask.setBody(jSONObject4);
            httpsTask.setType(b2);
            httpsTask.setBindObject(joinVersion);
            httpsTask.setRequestFlag(this.requestFlag);
            LogUtils.d("OpenPlatfPayController", "GameWup - sendConfirmOrderJSONStr: " + String.format("Server:%s Func:%s", httpsTask.getServerName(), httpsTask.getFuncName()));
            HttpsTaskManager.send(httpsTask);
            Log.d("OpenPlatfPayController", "confirm order https request send TimeStamp: " + System.currentTimeMillis());
            PayStatManager.getInstance().report(5, 0, -1, 0, "");
        } catch (JSONException e) {
            e.printStackTrace();
            z = false;
            notifyResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
            PayStatManager.getInstance().report(5, 1, 600, 0, "json parse error " + e.getMessage());
            PayStatReporter.reportPayEvent(1, this.appId, 10, "7");
        }
        return z;
    }

    /**
     * Turns a failed request into the JSON shape a server error would have, with result ERROR, the
     * reason as msg and the error code as sResult. It routes that JSON to the callback for the
     * step named by the task type. h5Call is true only for the 5x types, and a failed confirm
     * passes "0" as realSaveNum. Unknown types are ignored and deliver no result.
     */
    void handleHttpsPostException(int i, String str, byte b2) {
        boolean z = true;
        Log.d("OpenPlatfPayController", "GamePay.handleHttpsPostException");
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("result", AccountErrorCode.ERROR);
            jSONObject.put("msg", str);
            jSONObject.put("sResult", i);
            switch (b2) {
                case 7:
                case 52:
                    if (b2 != 52) {
                        z = false;
                    }
                    jSONObject.put("h5Call", z);
                    createOrderCallback(jSONObject.toString());
                    return;
                case 8:
                case 53:
                    if (b2 != 53) {
                        z = false;
                    }
                    jSONObject.put("h5Call", z);
                    cancelOrderCallback(jSONObject.toString());
                    return;
                case 9:
                case 54:
                    if (b2 != 54) {
                        z = false;
                    }
                    jSONObject.put("h5Call", z);
                    confirmOrderCallback("0", jSONObject.toString());
                    return;
                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
        }
    }

    /**
     * Translates the server reply text into the field names the callbacks read, keyed by the task
     * type. iResult 0 maps to SUCCESS and 3 to RECHARGE_REQUIRED, and the create step also treats
     * 9 as SUCCESS. Any other code shows an error toast and maps to ERROR. obj is the task's bound
     * object and is used only for confirm.
     */
    void handleResponse(Object obj, String str, byte b2) {
        Log.d("OpenPlatfPayController", "GamePay.handleResponse rsp=" + str + " Timestamp: " + System.currentTimeMillis());
        try {
            JSONObject jSONObject = new JSONObject(str);
            JSONObject jSONObject2 = new JSONObject();
            int i = 0;
            switch (b2) {
                case 7:
                case 52:
                    jSONObject2.put("h5Call", b2 == 52);
                    int i2 = jSONObject.getInt("iResult");
                    if (i2 == 0 || i2 == 9) {
                        jSONObject2.put("result", AccountErrorCode.SUCCESS);
                    } else if (i2 == 3) {
                        jSONObject2.put("result", AccountErrorCode.RECHARGE_REQUIRED);
                    } else {
                        OpenPlatUtils.showErrorToast(i2);
                        jSONObject2.put("result", AccountErrorCode.ERROR);
                    }
                    jSONObject2.put("sResult", i2);
                    jSONObject2.put("msg", jSONObject.getString("sErrMsg"));
                    jSONObject2.put("orderNo", jSONObject.getString("sOrderNo"));
                    jSONObject2.put("payAmount", jSONObject.getLong("lPayAmount"));
                    jSONObject2.put("rechargeAmount", jSONObject.getLong("lRechargeAmount"));
                    jSONObject2.put("coins", jSONObject.getLong("lCoin"));
                    jSONObject2.put("customMeta", jSONObject.getString("sCustomMeta"));
                    jSONObject2.put("rmbPayAmount", jSONObject.getLong("lRmbPayAmount"));
                    jSONObject2.put("vPCouponInfo", jSONObject.optJSONArray("vCouponInfo"));
                    if (jSONObject.optJSONObject("stMdsInfo") != null) {
                        jSONObject2.put("sMdsAppId", jSONObject.optJSONObject("stMdsInfo").optString("sMdsAppId"));
                    }
                    JSONObject optJSONObject = jSONObject.optJSONObject("stIosOrderInfo");
                    if (optJSONObject != null) {
                        jSONObject2.put("coinsUnit", optJSONObject.optString("sGoodsDesc"));
                    }
                    // The cent fields default to 0 when absent, so createOrderCallback's getLong
                    // on them still finds a value; the other amount fields are required here and
                    // throw if missing.
                    jSONObject2.put("payCentAmount", jSONObject.optLong("lPayCentAmount", 0));
                    jSONObject2.put("rechargeCentAmount", jSONObject.optLong("lRechargeCentAmount", 0));
                    jSONObject2.put("centCoin", jSONObject.optLong("lCentCoin", 0));
                    createOrderCallback(jSONObject2.toString());
                    return;
                case 8:
                case 53:
                    jSONObject2.put("h5Call", b2 == 53);
                    int i3 = jSONObject.getInt("iResult");
                    if (i3 == 0) {
                        jSONObject2.put("result", AccountErrorCode.SUCCESS);
                    } else if (i3 == 3) {
                        jSONObject2.put("result", AccountErrorCode.RECHARGE_REQUIRED);
                    } else {
                        OpenPlatUtils.showErrorToast(i3);
                        jSONObject2.put("result", AccountErrorCode.ERROR);
                    }
                    jSONObject2.put("sResult", i3);
                    jSONObject2.put("msg", jSONObject.getString("sErrMsg"));
                    cancelOrderCallback(jSONObject2.toString());
                    return;
                case 9:
                case 54:
                    jSONObject2.put("h5Call", b2 == 54);
                    int i4 = jSONObject.getInt("iResult");
                    if (i4 == 0) {
                        jSONObject2.put("result", AccountErrorCode.SUCCESS);
                        // lCentCoin is formatted by OpenPlatUtils.formatVersionCode into the
                        // balance text; when it is absent, -1 is formatted.
                        int optInt = jSONObject.optInt("lCentCoin", -1);
                        String formatVersionCode = OpenPlatUtils.formatVersionCode(optInt);
                        LogUtils.d("OpenPlatfPayController", "balance:" + optInt + "str " + formatVersionCode);
                        jSONObject2.put("balance", formatVersionCode);
                    } else if (i4 == 3) {
                        jSONObject2.put("result", AccountErrorCode.RECHARGE_REQUIRED);
                        jSONObject2.put("balance", "-1");
                        i = 11;
                    } else {
                        OpenPlatUtils.showErrorToast(i4);
                        jSONObject2.put("result", AccountErrorCode.ERROR);
                        jSONObject2.put("balance", "-1");
                        i = 2;
                    }
                    jSONObject2.put("sResult", i4);
                    jSONObject2.put("msg", jSONObject.getString("sErrMsg"));
                    jSONObject2.put("payResult", i);
                    confirmOrderCallback((String) obj, jSONObject2.toString());
                    return;
                default:
                    return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyResult(AccountErrorCode.ERROR, "data parse error", 0, "-1");
            switch (b2) {
                case 7:
                case 52:
                    PayStatManager.getInstance().report(4, 1, 500, 0, "json parse error " + e.getMessage());
                    return;
                case 8:
                case 53:
                default:
                    return;
                case 9:
                case 54:
                    PayStatManager.getInstance().report(6, 1, 700, 0, "json parse error " + e.getMessage());
                    return;
            }
        }
    }

    @Override // com.tencent.mtt.browser.openplatform.pay.PayClient
    public void pay(JSONObject jSONObject, final ValueCallback<com.tencent.mtt.browser.openplatform.facade.PayResult> valueCallback, int i) {
        Log.d("OpenPlatfPayController", "pay Timestamp: " + System.currentTimeMillis());
        this.serverIndex = i;
        this.payState = 1;
        if (this.listener != null) {
            this.listener.onPayStart(this);
        }
        this.orderJson = jSONObject;
        String optString2 = jSONObject.optString("showLoading");
        // Only the text "true", in any letter case, enables the dialog; any other value leaves the
        // earlier setting as it was.
        if (!TextUtils.isEmpty(optString2) && optString2.equalsIgnoreCase("true")) {
            this.showLoading = true;
        }
        createOrder(jSONObject, new ValueCallback() {
            @Override // android.webkit.ValueCallback
            public void onReceiveValue(Object obj) {
                handleResult((JSONObject) obj);
            }

            public void handleResult(JSONObject jSONObject) {
                valueCallback.onReceiveValue(new PayResult(JsonUtils.getInt(jSONObject, "result"), JsonUtils.getString(jSONObject, "msg"), JsonUtils.getString(jSONObject, "realSaveNum"), JsonUtils.getString(jSONObject, "balance")));
            }
        });
    }

    /**
     * Delivers a locally built result (for parse failures and a short balance) with realSaveNum
     * and balance as given, then marks the payment finished. The listener gets onPayFinish even
     * when no callback is set, and callback itself stays set.
     */
    private void notifyResult(int i, String str, int i2, String str2) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        JSONObject jSONObject = new JSONObject();
        JsonUtils.putValue(jSONObject, "result", Integer.valueOf(i));
        JsonUtils.putValue(jSONObject, "msg", str);
        JsonUtils.putValue(jSONObject, "realSaveNum", Integer.valueOf(i2));
        JsonUtils.putValue(jSONObject, "balance", str2);
        if (this.callback != null) {
            this.callback.onReceiveValue(jSONObject);
        }
        this.payState = 2;
        if (this.listener != null) {
            this.listener.onPayFinish(this);
        }
    }

    /**
     * Shows the loading dialog when enabled, reusing one that is still held. Key code 4 is the
     * Android back key: releasing it marks the order as cancelled by the user, and
     * createOrderCallback acts on that when the create reply arrives. Exceptions from building or
     * showing the dialog are only printed, so the order continues without a dialog.
     */
    private void showLoading() {
        if (this.showLoading) {
            try {
                if (this.loadingDialog == null) {
                    this.loadingDialog = new LoadingDialog(this.activity) {
                        public boolean onKeyUp(int i, KeyEvent keyEvent) {
                            boolean onKeyUp = super.onKeyUp(i, keyEvent);
                            if (i == 4) {
                                OpenPlatPayController.this.canceledByUser = true;
                            }
                            return onKeyUp;
                        }
                    };
                }
                try {
                    this.loadingDialog.show();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override // com.tencent.mtt.browser.openplatform.request.HttpsTaskListener
    public void onResponse(HttpsTask httpsTask, HttpsTaskResponse httpsTaskResponse) {
        this.requestFlag = httpsTask.getRequestFlag();
        Object responseData = httpsTaskResponse.getResponseData("rsp");
        if (responseData != null) {
            handleResponse(httpsTask.getBindObject(), responseData.toString(), httpsTask.getType());
        } else {
            handleHttpsPostException(httpsTask.getErrorCode(), String.valueOf(httpsTask.getFailedReason()), httpsTask.getType());
            PayStatReporter.reportPayEvent(1, this.appId, 5, "");
        }
    }

    @Override // com.tencent.mtt.browser.openplatform.request.HttpsTaskListener
    public void onRequestError(HttpsTask httpsTask) {
        handleHttpsPostException(httpsTask.getErrorCode(), String.valueOf(httpsTask.getFailedReason()), httpsTask.getType());
        PayStatReporter.reportPayEvent(1, this.appId, 5, "");
    }

    @Override // com.tencent.mtt.browser.openplatform.request.HttpsTaskListener
    public void onSslError(HttpsTask httpsTask) {
        HttpsAlertHelper.showDialog(this.activity, httpsTask, HttpsAlertHelper.createListener());
    }

    /**
     * Asks the user to approve a payment at or above the threshold, with a message showing the
     * amount from OpenPlatUtils.toVersionString(payAmount, payCentAmount). A click on the view
     * with id 100 confirms the order, and id 101 cancels it. The dialog is set not cancelable, and
     * the negative button is added only when its label is non-empty.
     */
    public void showRechargeDialog(final String str, long j, long j2) {
        String string = ResourceUtils.getString(R.string.payConfirmOk);
        String string2 = ResourceUtils.getString(R.string.payConfirmCancel);
        String string3 = ResourceUtils.formatString(R.string.payConfirmMessage, new Object[]{OpenPlatUtils.toVersionString(j, j2)});
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setMessage(string3);
        dialogBuilder.setTitle((String) null);
        dialogBuilder.addPositiveButton(string, 1);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setButtonListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (view.getId() == 100) {
                    OpenPlatPayController.this.confirmOrder(str);
                } else if (view.getId() == 101) {
                    OpenPlatPayController.this.cancelOrder(str);
                    PayStatReporter.reportPayEvent(2, OpenPlatPayController.this.appId, 0, "");
                }
            }
        });
        if (!StringUtils.isEmpty(string2)) {
            dialogBuilder.addNegativeButton(string2, 3);
        }
        AlertDialog2 create = dialogBuilder.create(this.activity);
        if (create != null) {
            create.show();
            return;
        }
        // If no dialog could be created, the order is cancelled instead of being left waiting.
        cancelOrder(str);
        PayStatReporter.reportPayEvent(2, this.appId, 2, "");
    }
}
