/*
 * Runs an in-app payment as a chain of HTTPS calls: create an order, then either confirm it
 * (deducting the amount) or cancel it, and report one result to the caller. pay stores the server
 * index and the loading preference, then hands off to createOrder, which saves account and app
 * parameters in fields that every later request body reuses. Each request goes out as an HttpsTask
 * whose type byte (7 create, 8 cancel, 9 confirm) comes back through onResponse or onRequestError.
 * There handleResponse or handleHttpsPostException turns the reply into a common JSON shape and
 * dispatches it to the matching on...Callback. A TOKEN_INVALID result refreshes the account token
 * and resends the stored request body, while other outcomes dismiss the loading dialog and hand a
 * JSON result to the stored callback.
 */
package com.tencent.mtt.browser.openplatform.insidepay;

import android.app.Activity;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.account.AccountConst;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AccountErrorCode;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.LoadingDialog;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.openplatform.facade.PayResult;
import com.tencent.mtt.browser.openplatform.stat.PayStatManager;
import com.tencent.mtt.browser.openplatform.stat.PayStatReporter;
import com.tencent.mtt.browser.openplatform.utils.JsonUtils;
import com.tencent.mtt.browser.openplatform.utils.OpenPlatUtils;
import com.tencent.mtt.browser.openplatform.pay.PayClient;
import com.tencent.mtt.browser.openplatform.request.HttpsAlertHelper;
import com.tencent.mtt.browser.openplatform.request.HttpsTask;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskListener;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskManager;
import com.tencent.mtt.browser.openplatform.request.HttpsTaskResponse;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;

/**
 * Serves as the PayClient handed to callers and as the HttpsTaskListener for its own requests, so
 * its fields hold the state of one payment from pay through to the final callback.
 */
public class InsidePayManager implements PayClient, HttpsTaskListener {
    /**
     * Receives the final JSON result. createOrder sets it, and it is set to null after the confirm
     * reply or a balance shortfall, so later replies for the same payment find no callback to
     * deliver to.
     */
    private android.webkit.ValueCallback<JSONObject> callback = null;

    /**
     * Passed as the secret of every HttpsTask this class sends; taken from the signkey parameter
     * and empty until createOrder runs.
     */
    private String signKey = "";

    /**
     * Login state from the pay parameters, embedded in every request body as stUserLoginState;
     * fillToken writes a refreshed sToken into it and buildAccountInfo reads its id fields.
     */
    private JSONObject loginState = null;

    /**
     * qbid from the pay parameters; sent as sQBID in every body and copied into the AccountInfo
     * used for token refresh.
     */
    private String qbId = "";

    private String payItem = null;
    String payInfo = null;

    private String gameName = null;
    /**
     * These four are set in sendCreateOrderRequest from the create parameters and reused by the
     * cancel and confirm bodies, which otherwise hold only the order number.
     */
    private String appSig = null;
    private String appId = null;
    private String url = null;
    private String appSigData = null;


    /**
     * Host for the loading dialog, the confirm dialog and the SSL alert; a null activity makes
     * onCreateOrderCallback return without handling the reply.
     */
    Activity activity = null;

    private JSONObject payParams = null;
    /**
     * Created lazily by showLoading; each path that ends or hands off the payment dismisses it and
     * sets it to null.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Set from the loading dialog's back-key handler and read when the create reply arrives in
     * onCreateOrderCallback; volatile keeps the write visible if the reply is handled on another
     * thread.
     */
    private volatile boolean cancelled = false;

    /**
     * Copied from each completed task in onResponse and set on every following task, so the flag a
     * reply came back with is kept for the rest of the payment.
     */
    private boolean useAltFlag = false;

    /**
     * Index into OpenPlatUtils.paymentHosts chosen in pay; every request uses that entry both as
     * the task's server name and as the body's obj field.
     */
    private int serverIndex = 0;


    public InsidePayManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Gets onPayStart when pay begins and onPayFinish when a result is delivered; only one
     * listener is held, and a later addListener replaces it.
     */
    private PayListener listener = null;

    @Override
    public void addListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * Sends a cancel request for the order in the create reply and records a cancel-while-loading
     * stat; the cancel reply later reaches onCancelOrderCallback, which reports CANCELED if a
     * callback is still set.
     */
    public void onLoadingCanceled(String createOrderRsp) {
        sendCancelOrderRequest(createOrderRsp);
        PayStatManager.getInstance().report(7,1,0,0, "Canceled when loading");
    }

    /**
     * Saves the callback and payment fields, then sends the create-order request built from a copy
     * of params with appSigData blanked. payItem, payInfo and stUserLoginState are required: a
     * missing one throws JSONException, which ends the payment with ERROR before any request goes
     * out, while gameName, signkey and qbid fall back to defaults.
     */
    public void createOrder(JSONObject params, android.webkit.ValueCallback<JSONObject> cb) {
        Log.d("OpenPlatInsidePay", "createOrder Timestamp: "+System.currentTimeMillis());
        // Runs first so the dialog, when enabled, covers the whole request; it reads the
        // showLoading flag that pay sets just before calling here.
        showLoading();

        callback = cb;
        try {
            PayStatManager.getInstance().report(4,2,-1,0,"");
            payItem = params.getString("payItem");
            payInfo = params.getString("payInfo");
            gameName = params.optString("gameName","");
            signKey = params.optString("signkey");
            qbId = params.optString("qbid");
            loginState = params.getJSONObject("stUserLoginState");

            // Round-tripping through toString gives a separate object, so adding appSigData does
            // not change the caller's params.
            JSONObject param = new JSONObject(params.toString());
            param.put("appSigData", "");
            Log.d("OpenPlatInsidePay","QBPay.createOrder");
            sendCreateOrderRequest(param.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR,"Json parse error",0,"-1");
            PayStatManager.getInstance().report(4,1,500,0, "json parse error "+ e.getMessage());
            PayStatReporter.reportPayEvent(1, appId, 9, "7");
        }
    }

    /**
     * Handles the normalized create reply from handleResponse or handleHttpsPostException. On
     * SUCCESS it checks the order fields, then cancels, fails for low balance, or confirms
     * directly or after a dialog; TOKEN_INVALID refreshes the token and resends the stored
     * request, and any other result is passed straight to the callback.
     */
    public void onCreateOrderCallback(Object bindObject, String createOrderRsponse) {

        Log.d("OpenPlatInsidePay","QBPay.createOrderCallback:" + createOrderRsponse
        + " Timestamp: "+System.currentTimeMillis());

        // Returning here skips every branch, including dismissing the loading dialog and calling
        // back.
        if(activity == null) {
            LogUtils.d("OpenPlatInsidePay","createOrderCallback mActivity is null");
            return;
        }

        try {
            JSONObject rspObj = new JSONObject(createOrderRsponse);
            // getInt throws when result is missing, sending control to the catch that ends the
            // payment with ERROR.
            int result = rspObj.getInt("result");
            if(result == AccountErrorCode.SUCCESS) {
                // These reads only check that the fields exist: a missing orderNo, rmbPayAmount,
                // coins or centCoin throws JSONException and the payment ends with ERROR instead
                // of going on.
                rspObj.getString("orderNo");
                long payAmount = rspObj.getLong("payAmount");
                long rechargeAmount = rspObj.getLong("rechargeAmount");
                rspObj.getInt("rmbPayAmount");
                rspObj.getLong("coins");
                rspObj.optInt("lRmbExchange", 10);
                rspObj.optString("coinsUnit");

                long payCentAmount = rspObj.getLong("payCentAmount");
                long rechargeCentAmount = rspObj.getLong("rechargeCentAmount");
                rspObj.getLong("centCoin");

                // A back press during loading wins over every other outcome, so the order just
                // created is cancelled rather than confirmed, and the caller later gets CANCELED
                // from the cancel reply.
                if (cancelled) {
                    onLoadingCanceled(createOrderRsponse);
                    PayStatManager.getInstance().report(7, 2, -1 ,0, "");
                    PayStatReporter.reportPayEvent(2, appId, 0, "");
                } else if (rechargeAmount > 0 || rechargeCentAmount > 0) {
                    onLoadingCanceled(createOrderRsponse);
                    finishWithResult(AccountErrorCode.BALANCE_NOT_ENOUGH, "Balance is not enough", -1, "-1");
                    PayStatManager.getInstance().report(7,1,602,0,"Balance is not enough rechargeAmount:" + rechargeAmount
                    + " rechargeCentAmount:" + rechargeCentAmount);
                    PayStatReporter.reportPayEvent(1, appId, 6, "");
                    // Cleared after finishWithResult so the reply to the cancel sent above finds
                    // no callback, and the caller sees only the balance result.
                    callback = null;
                } else {
                    // amounts below the configured threshold are confirmed without asking the user
                    if(payAmount < PublicSettingManager2.getInstance().getPreferenceDownLong("key_openplatform_pay_confirm_num", 1000L)){
                        confirmOrder(createOrderRsponse);
                    } else {
                        // Posted to the main-thread executor because the dialog is built and shown
                        // there; the order stays pending until the user picks a button.
                        BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                            @Override
                            public void run() {
                                showConfirmDialog(createOrderRsponse, payAmount, payCentAmount);
                            }
                        });
                    }
                }
            } else if(result == AccountErrorCode.LOGIN_REQUIRED) {
                // The reply is parsed again and result is written back before the object goes to
                // the callback.
                rspObj = new JSONObject(createOrderRsponse);
                rspObj.put("result", result);

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // The listener is told only when a callback is set, unlike finishWithResult, which
                // notifies it either way.
                if (callback != null) {
                    callback.onReceiveValue(rspObj);
                    payState = 2;
                    if (listener != null)
                        listener.onPayFinish(this);

                }
                //回调打点
                int sResult = rspObj.optInt("sResult",0);
                String msg = rspObj.optString("msg", "");
                PayStatManager.getInstance().report(4,1,502,sResult, msg);
                PayStatReporter.reportPayEvent(1, appId, 9, "11");
            } else if(result == AccountErrorCode.TOKEN_INVALID) {
                // The account comes from the stored login state, and the bind object carries the
                // original create body so it can be patched and resent.
                AccountInfo info = buildAccountInfo();
                refreshTokenAndRetry(info, (RequestBinding) bindObject, (byte) 7);
            } else {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (callback != null) {
                    callback.onReceiveValue(rspObj);
                    payState = 2;
                    if (listener != null)
                        listener.onPayFinish(this);
                }

                int sResult = rspObj.optInt("sResult",0);
                String msg = rspObj.optString("msg", "");
                PayStatManager.getInstance().report(4,1,500,sResult,msg);
                PayStatReporter.reportPayEvent(1, appId, 9, "2");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            PayStatManager.getInstance().report(4,1,500,0,"json parse error " + e.getMessage());
            finishWithResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
            PayStatReporter.reportPayEvent(1, appId, 9, "2");
        }



        // Runs after every branch, including the confirm-dialog and token-refresh paths, so the
        // loading dialog is gone once the create reply is handled.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;

        }
        LogUtils.d("OpenPlatInsidePay", "createOrderCallback - end");


    }

    /**
     * Any result other than TOKEN_INVALID, including a failed cancel, reaches the callback as
     * CANCELED with the reply's sResult and msg kept.
     */
    public void onCancelOrderCallback(Object bindObject, String rspString) {
        Log.d("OpenPlatInsidePay","cancelOrderCallback:" + rspString);
        try {
            JSONObject rspObj = new JSONObject(rspString);
            int result = rspObj.optInt("result");
            if(result == AccountErrorCode.TOKEN_INVALID) {
                AccountInfo  accountInfo = buildAccountInfo();
                refreshTokenAndRetry(accountInfo, (RequestBinding) bindObject, (byte) 8);

            } else {
                // Overwrites result so callers see CANCELED whether or not the server reported
                // success.
                rspObj.put("result",AccountErrorCode.CANCELED);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (callback != null) {
                    callback.onReceiveValue(rspObj);
                    payState = 2;
                    if (listener != null)
                        listener.onPayFinish(this);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
        }

    }

    /**
     * Handles the confirm reply: adds the realSaveNum stored with the request, retries on
     * TOKEN_INVALID, and otherwise delivers the reply and records a success or failure stat.
     */
    public void onConfirmOrderCallback(Object bindObject, String confirmRsp) {
        Log.d("OpenPlatInsidePay","QBPay.confirmOrderCallback:" + confirmRsp);

        try {
            // Only the confirm request sets realSaveNum; this cast expects the RequestBinding
            // built in sendConfirmOrderRequest, or the same one reused by a retry.
            String realSaveNum = (String) ((RequestBinding) bindObject).realSaveNum;

            JSONObject confirmRspObj = new JSONObject(confirmRsp);
            if (!TextUtils.isEmpty(realSaveNum)) {
                confirmRspObj.put("realSaveNum", realSaveNum);
            }

            int result = confirmRspObj.optInt("result");
            if(result == AccountErrorCode.TOKEN_INVALID) {
                AccountInfo accountInfo = buildAccountInfo();
                refreshTokenAndRetry(accountInfo, (RequestBinding) bindObject, (byte) 9);
                // Returning here keeps callback set so the retried confirm can still deliver its
                // result.
                return;
            }

            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

            if (callback != null) {
                callback.onReceiveValue(confirmRspObj);
                payState = 2;
                if (listener != null)
                    listener.onPayFinish(this);
            }

            // The stat depends on the result; a non-success reply reports its payResult field,
            // defaulting to 2 when absent.
            if(confirmRspObj.optInt("result") == AccountErrorCode.SUCCESS) {
                PayStatManager.getInstance().report(6,0,-1,confirmRspObj.optInt("sResult",0), confirmRspObj.optString("msg",""));
                PayStatReporter.reportPayEvent(0, appId, 0, "");
            } else {
                PayStatManager.getInstance().report(6,1,700,confirmRspObj.optInt("sResult",0), confirmRspObj.optString("msg",""));
                PayStatReporter.reportPayEvent(1, appId, 10, "" + confirmRspObj.optInt("payResult",2));

            }

        } catch (JSONException e) {
            e.printStackTrace();
            PayStatManager.getInstance().report(6,1,700,0, "json parse error "+ e.getMessage());
            PayStatReporter.reportPayEvent(1, appId, 10, "");
            finishWithResult(AccountErrorCode.ERROR, "json parse failed", 0, "-1");
        }

        // Runs after success, failure and parse errors alike, so nothing after the confirm step
        // can reach the caller.
        callback = null;
    }

    /**
     * The stat is recorded only when the request was handed to HttpsTaskManager; on a parse
     * failure the payment has already ended inside sendConfirmOrderRequest.
     */
    void confirmOrder(String createOrderRsponse) {
        if(sendConfirmOrderRequest(createOrderRsponse)){
            PayStatManager.getInstance().report(6,2,-1,0,"");
        }
    }

    /**
     * Builds the create-order body: request details go into stUserInfo, the app and account
     * identity into a nested stUserInfo object, and the whole is wrapped with obj and func naming
     * the host and function. The appid, appsig, appSigData and url read here are kept for the
     * cancel and confirm bodies that follow.
     */
    private void sendCreateOrderRequest(String createOrderJSONStr) {

        Log.d("OpenPlatInsidePay","sendCreateOrderJSONStr Timestamp: "+System.currentTimeMillis());

        try {
            JSONObject params = new JSONObject(createOrderJSONStr);

            String sAppId = params.getString("appid");
            String sAppSig = params.getString("appsig");
            String sPayInfo = params.getString("payInfo");
            String sPayItem = params.getString("payItem");
            String offerId = params.optString("offerId");
            // reqTime arrives as a string; a NumberFormatException from a non-numeric value is not
            // a JSONException, so it propagates out of this method.
            long lReqTime = Long.parseLong(params.getString("reqTime"));
            String sCustomMeta = params.getString("customMeta");

            appSig = sAppSig;
            appId = sAppId;
            appSigData = params.getString("appSigData");
            url = params.getString("url");

            JSONObject stUserInfo = new JSONObject();



            stUserInfo.put("lReqTime", lReqTime);
            stUserInfo.put("sCustomMeta", sCustomMeta);
            stUserInfo.put("sPayInfo", sPayInfo);
            stUserInfo.put("sPayItem", sPayItem);
            // An empty or absent offerId falls back to OpenPlatUtils.getOfferId().
            if(TextUtils.isEmpty(offerId)){
                offerId = OpenPlatUtils.getOfferId();
            }

            stUserInfo.put("sMdsAppid",offerId);
            stUserInfo.put("sWxAppId", AccountConst.WX_APPID);

            JSONObject strUserInfo = new JSONObject();
            strUserInfo.put("sAppSig", params.getString("appsig"));
            strUserInfo.put("sUrl", params.getString("url"));
            strUserInfo.put("sAppid", params.getString("appid"));
            strUserInfo.put("sQBID", qbId);
            strUserInfo.put("sPlatform", "ADR");

            strUserInfo.put("stUserLoginState", loginState);

            stUserInfo.put("stUserInfo", strUserInfo);

            JSONObject data = new JSONObject();
            data.put("obj", OpenPlatUtils.paymentHosts[serverIndex]);
            data.put("func", "createOrderRequireV");
            data.put("data", stUserInfo);

            // The body is kept in a RequestBinding attached to the task, so a token refresh can
            // patch and resend the same body.
            RequestBinding request = new RequestBinding();
            request.request = data;

            HttpsTask task = new HttpsTask();


            task.setServerName(OpenPlatUtils.paymentHosts[serverIndex]);
            task.setFuncName("createOrderRequireV");
            task.setListener(this);
            task.setSecret(this.signKey);
            task.setBody(data);
            // Type 7 routes the reply back through handleResponse to onCreateOrderCallback.
            task.setType((byte) 7);
            task.setUseAltFlag(useAltFlag);
            task.setBindObject(request);


            LogUtils.d("OpenPlatInsidePay",
                    "GameWup - sendCreateOrderJSONStr: " +
                            String.format("Server:%s Func:%s", task.getServerName(),
                                    task.getFuncName()));

            LogUtils.d("OpenPlatInsidePay", "offerid: " + offerId);

            HttpsTaskManager.send(task);
            Log.d("OpenPlatInsidePay", "createOrder Https Request send Timestamp: "+System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR, "Json parse error", 0, "-1");
            PayStatManager.getInstance().report(4,1,500,0, "json parse error " + e.getMessage());
            PayStatReporter.reportPayEvent(1, appId, 9, "7");
        }
    }

    /**
     * Cancels by order number only; the app identity comes from fields saved while creating, so
     * this must run after sendCreateOrderRequest. An orderNo missing from the create reply ends
     * the payment with ERROR.
     */
    private void sendCancelOrderRequest(String createOrderJSONStr) {
        Log.d("OpenPlatInsidePay","sendCancelOrderJSONStr Timestamp: "+System.currentTimeMillis());


        try {
            JSONObject json = new JSONObject(createOrderJSONStr);

            String orderNo = json.getString("orderNo");

            JSONObject stUserInfo = new JSONObject();
            stUserInfo.put("sOrderNo", orderNo);

            JSONObject strUserInfo = new JSONObject();

            strUserInfo.put("sAppSig", appSig);
            strUserInfo.put("sUrl", url);
            strUserInfo.put("sAppid",appId);
            strUserInfo.put("sQBID", qbId);
            strUserInfo.put("sPlatform", "ADR");

            strUserInfo.put("stUserLoginState", loginState);

            stUserInfo.put("stUserInfo", strUserInfo);

            JSONObject data = new JSONObject();
            data.put("obj", OpenPlatUtils.paymentHosts[serverIndex]);
            data.put("func", "userCancelOrderRequireV");
            data.put("data", stUserInfo);

            RequestBinding request = new RequestBinding();
            request.request = data;

            HttpsTask task = new HttpsTask();
            task.setServerName(OpenPlatUtils.paymentHosts[serverIndex]);
            task.setFuncName("userCancelOrderRequireV");
            task.setListener(this);
            task.setSecret(this.signKey);
            task.setBody(data);
            // Type 8 routes the reply to onCancelOrderCallback.
            task.setType((byte) 8);
            task.setUseAltFlag(useAltFlag);
            task.setBindObject(request);


            LogUtils.d("OpenPlatInsidePay",
                    "GameWup - sendCancelOrderJSONStr: " +
                            String.format("Server:%s Func:%s", task.getServerName(),
                                    task.getFuncName()));

            HttpsTaskManager.send(task);
            Log.d("OpenPlatInsidePay", "cancel order https request send Timestamp: "+System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
        }
    }

    /**
     * Builds and sends the confirm body, returning true only once the task has been handed to
     * HttpsTaskManager. The amount OpenPlatUtils.joinVersion forms from payAmount and
     * payCentAmount is not sent; it rides in the RequestBinding and is added to the reply as
     * realSaveNum.
     */
    private boolean sendConfirmOrderRequest(String createOrderRspString) {
        Log.d("OpenPlatInsidePay","sendConfirmOrderJSONStr Timestamp: "+System.currentTimeMillis());
        boolean sendConfirmOrderSuccess = false;

        try {
            PayStatManager.getInstance().report(5,2,-1,0,"");

            JSONObject rspJO = new JSONObject(createOrderRspString);
            String sOrderNo = rspJO.getString("orderNo");
            String saveAmount = OpenPlatUtils.joinVersion(rspJO.getString("payAmount"),
                    rspJO.getString("payCentAmount"));


            JSONObject stUserInfo = new JSONObject();
            stUserInfo.put("sOrderNo", sOrderNo);
            // Stamps the current time rather than reusing the reqTime sent with the create
            // request.
            stUserInfo.put("lReqTime",System.currentTimeMillis());
            JSONObject strUserInfo = new JSONObject();

            strUserInfo.put("sAppSig", appSig);
            strUserInfo.put("sUrl", url);
            strUserInfo.put("sAppid", appId);
            strUserInfo.put("sQBID", qbId);
            strUserInfo.put("sPlatform", "ADR");
            strUserInfo.put("stUserLoginState", loginState);

            stUserInfo.put("stUserInfo", strUserInfo);

            JSONObject data = new JSONObject();
            data.put("obj", OpenPlatUtils.paymentHosts[serverIndex]);
            data.put("func", "receiveDeductConfirmRequireV");
            data.put("data", stUserInfo);

            RequestBinding request = new RequestBinding();
            request.request = data;
            request.realSaveNum = saveAmount;

            HttpsTask task = new HttpsTask();
            task.setServerName(OpenPlatUtils.paymentHosts[serverIndex]);
            task.setFuncName("receiveDeductConfirmRequireV");
            task.setListener(this);
            task.setSecret(this.signKey);
            task.setBody(data);
            // Type 9 routes the reply to onConfirmOrderCallback.
            task.setType((byte) 9);
            task.setBindObject(request);
            task.setUseAltFlag(useAltFlag);

            LogUtils.d("OpenPlatInsidePay",
                    "GameWup - sendConfirmOrderJSONStr: " +
                            String.format("Server:%s Func:%s", task.getServerName(),
                                    task.getFuncName()));

            HttpsTaskManager.send(task);
            Log.d("OpenPlatInsidePay","confirm order https request send TimeStamp: "+System.currentTimeMillis());
            PayStatManager.getInstance().report(5,0,-1,0,"");
            sendConfirmOrderSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
            PayStatManager.getInstance().report(5,1,600,0,"json parse error " + e.getMessage());
        }

        return sendConfirmOrderSuccess;
    }

    /**
     * Turns a transport failure into the JSON shape handleResponse builds, with result ERROR and
     * the task's error code as sResult, then passes it to the callback for the request type; an
     * unknown type is dropped. A failed confirm still carries its RequestBinding, so realSaveNum
     * reaches the caller with the error.
     */
    void handleHttpsPostException(Object bindObject, int errorCode, String msg, byte requestType) {
        Log.d("OpenPlatInsidePay","GamePay.handleHttpsPostException");
        try {
            JSONObject json = new JSONObject();
            json.put("result", AccountErrorCode.ERROR);
            json.put("msg", msg);
            json.put("sResult", errorCode);

            switch (requestType) {
                case 7:
                    onCreateOrderCallback(bindObject, json.toString());
                    break;
                case 8:
                    onCancelOrderCallback(bindObject, json.toString());
                    break;
                case 9:
                    onConfirmOrderCallback(bindObject, json.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR, "json parse error", 0, "-1");
        }

    }

    /**
     * Maps the server's iResult onto AccountErrorCode and renames fields into the shape the
     * on...Callback methods read. For create, iResult 0 or 9 is SUCCESS, 3 LOGIN_REQUIRED, 24
     * TOKEN_INVALID and anything else ERROR with a toast; cancel and confirm treat only 0 as
     * SUCCESS. A parse failure ends the payment with ERROR instead.
     */
    void handleResponse(Object bindObject, String rspString, byte requestType) {
        Log.d("OpenPlatInsidePay","GamePay.handleResponse rsp=" + rspString + " Timestamp: "+System.currentTimeMillis());

        try {
            JSONObject rspObj = new JSONObject(rspString);
            JSONObject json = new JSONObject();
            switch (requestType) {
                case 7:

                    int iResult = rspObj.getInt("iResult");
                    if (iResult == 0 || iResult == 9) {
                        json.put("result", AccountErrorCode.SUCCESS);
                    } else if (iResult == 3) {
                        json.put("result", AccountErrorCode.LOGIN_REQUIRED);
                    } else if (iResult == 24) {
                        json.put("result", AccountErrorCode.TOKEN_INVALID);
                    } else {
                        OpenPlatUtils.showErrorToast(iResult);
                        json.put("result", AccountErrorCode.ERROR);
                    }

                    json.put("sResult", iResult);
                    json.put("msg", rspObj.optString("sErrMsg"));
                    json.put("orderNo", rspObj.optString("sOrderNo"));
                    // optLong yields 0 for an absent field, so a reply without lRechargeAmount
                    // never takes the low-balance branch.
                    json.put("payAmount", rspObj.optLong("lPayAmount"));
                    json.put("rechargeAmount", rspObj.optLong("lRechargeAmount"));
                    json.put("coins", rspObj.optLong("lCoin"));
                    json.put("customMeta", rspObj.optString("sCustomMeta"));
                    json.put("rmbPayAmount", rspObj.optLong("lRmbPayAmount"));
                    json.put("vPCouponInfo", rspObj.optJSONArray("vCouponInfo"));

                    if (rspObj.optJSONObject("stMdsInfo") != null) {
                        json.put("sMdsAppId", rspObj.optJSONObject("stMdsInfo").optString("sMdsAppId"));
                    }

                    JSONObject iosOrderInfo = rspObj.optJSONObject("stIosOrderInfo");
                    if (iosOrderInfo != null) {
                        json.put("coinsUnit", iosOrderInfo.optString("sGoodsDesc"));
                    }

                    // Always written, even when absent from the reply, so the getLong reads in
                    // onCreateOrderCallback find them; absence means 0.
                    json.put("payCentAmount", rspObj.optLong("lPayCentAmount",0));
                    json.put("rechargeCentAmount", rspObj.optLong("lRechargeCentAmount",0));
                    json.put("centCoin", rspObj.optLong("lCentCoin",0));

                    onCreateOrderCallback(bindObject, json.toString());

                    break;
                case 8:
                    iResult = rspObj.getInt("iResult");
                    if (iResult == 0) {
                        json.put("result", AccountErrorCode.SUCCESS);
                    } else if (iResult == 24) {
                        json.put("result", AccountErrorCode.TOKEN_INVALID);
                    }  else if (iResult == 3) {
                        json.put("result", AccountErrorCode.LOGIN_REQUIRED);
                    } else {
                        OpenPlatUtils.showErrorToast(iResult);
                        json.put("result", AccountErrorCode.ERROR);
                    }

                    json.put("sResult", iResult);
                    // Unlike the create branch, sErrMsg is required here; a reply without it goes
                    // to the catch below.
                    json.put("msg", rspObj.getString("sErrMsg"));

                    onCancelOrderCallback(bindObject, json.toString());
                    break;
                case 9:
                    iResult = rspObj.getInt("iResult");
                    if (iResult == 0) {
                        json.put("result", AccountErrorCode.SUCCESS);
                        // lCentCoin defaults to -1 when absent and is turned into the balance
                        // string by OpenPlatUtils.formatVersionCode.
                        int fee = rspObj.optInt("lCentCoin", -1);
                        String balanceStr = OpenPlatUtils.formatVersionCode(fee);
                        LogUtils.d("OpenPlatInsidePay","balance:" + fee + "str "+ balanceStr);
                        json.put("balance", balanceStr);
                    } else if (iResult == 3) {
                        json.put("result", AccountErrorCode.LOGIN_REQUIRED);
                        // Failure results carry a balance of "-1"; the TOKEN_INVALID case sets
                        // none because it is retried rather than delivered.
                        json.put("balance", "-1");
                    } else if (iResult == 24) {
                        json.put("result", AccountErrorCode.TOKEN_INVALID);
                    } else {
                        OpenPlatUtils.showErrorToast(iResult);
                        json.put("result", AccountErrorCode.ERROR);
                        json.put("balance", "-1");
                    }

                    json.put("sResult", iResult);
                    json.put("msg", rspObj.getString("sErrMsg"));

                    onConfirmOrderCallback(bindObject, json.toString());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            finishWithResult(AccountErrorCode.ERROR, "data parse error", 0, "-1");
            // A cancel parse failure records no stat; only create and confirm do.
            switch (requestType) {
                case 7:
                    PayStatManager.getInstance().report(4,1,500,0, "json parse error " + e.getMessage());
                    break;
                case 9:
                    PayStatManager.getInstance().report(6,1,700,0, "json parse error " + e.getMessage());
                    break;
            }
        }
    }


    @Override
    public void pay(final JSONObject params, final android.webkit.ValueCallback<PayResult> cb, int serverIndex) {
        Log.d("OpenPlatInsidePay","pay Timestamp: " + System.currentTimeMillis());
        // Must be set before createOrder, since every request, including the first, reads
        // paymentHosts[serverIndex].
        this.serverIndex = serverIndex;

        payState = 1;
        if (listener != null)
            listener.onPayStart(this);

        payParams = params;

        // Only a case-insensitive "true" turns loading on; any other value leaves the flag as it
        // was.
        String str = params.optString("showLoading");
        if(!TextUtils.isEmpty(str)) {
            if(str.equalsIgnoreCase("true")) {
                showLoading = true;
            }
        }

        createOrder(params, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject jsonObject) {
                onPayCallback(cb, jsonObject);
            }
        });

    }

    /**
     * Copies result, msg, realSaveNum and balance into a PayResult, reading each key through
     * JsonUtils.
     */
    void onPayCallback(final ValueCallback<PayResult> cb, final JSONObject obj)
    {
        cb.onReceiveValue(new com.tencent.mtt.browser.openplatform.model.PayResult(JsonUtils.getInt(obj, "result"),
                JsonUtils.getString(obj, "msg"), JsonUtils.getString(obj, "realSaveNum"),
                JsonUtils.getString(obj, "balance")));

    }

    /**
     * Common ending for errors: dismisses loading, delivers result, msg, realSaveNum and balance
     * to the callback if one is set, then marks the pay finished and notifies the listener even
     * when there is no callback.
     */
    private void finishWithResult(int result, String msg, int realSaveNum, String balance) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        JSONObject json = new JSONObject();
        JsonUtils.putValue(json, "result", result);
        JsonUtils.putValue(json, "msg", msg);
        JsonUtils.putValue(json, "realSaveNum", realSaveNum);
        JsonUtils.putValue(json, "balance", balance);

        if (callback != null)
            callback.onReceiveValue(json);

        payState = 2;
        if(listener != null)
            listener.onPayFinish(this);
    }

    private boolean showLoading = false;
    /**
     * 0 before any pay, 1 once pay starts, 2 once a result is delivered.
     */
    private int payState = 0;

    /**
     * Does nothing unless pay saw showLoading "true". The dialog is created once and reused; its
     * back key only sets cancelled, which is checked when the create reply arrives. Failures to
     * build or show the dialog are logged and the payment goes on without it.
     */
    private void showLoading() {
        if (showLoading) {

            try {
                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog(activity) {
                        @Override
                        public boolean onKeyUp(int keyCode, KeyEvent event) {
                            boolean result = super.onKeyUp(keyCode, event);
                            if(keyCode == KeyEvent.KEYCODE_BACK) {
                                cancelled = true;
                            }
                            return result;
                        }
                    };
                }
                try {
                    loadingDialog.show();
                } catch (Throwable te) {
                    te.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }




    @Override
    public void onResponse(HttpsTask task, HttpsTaskResponse response) {
        // Saved before handling so any follow-up or retried request sent during handling uses the
        // same flag.
        useAltFlag = task.isUseAltFlag();
        Object val = response.getResponseData("rsp");
        if (val != null) {
            handleResponse(task.getBindObject(), val.toString(), task.getType());
        } else {
            handleHttpsPostException(task.getBindObject(), task.getErrorCode(),
                    String.valueOf(task.getFailedReason()), task.getType());
            PayStatReporter.reportPayEvent(1, appId, 5, "");
        }

    }

    @Override
    public void onRequestError(HttpsTask task) {
        handleHttpsPostException(task.getBindObject(), task.getErrorCode(),
                String.valueOf(task.getFailedReason()), task.getType());
        PayStatReporter.reportPayEvent(1, appId, 1, "");

    }

    @Override
    public void onSslError(HttpsTask task) {
        HttpsAlertHelper.showDialog(activity, task, HttpsAlertHelper.createListener());
    }

    /**
     * Asks the user to approve payAmount with payCentAmount before confirming. The dialog cannot
     * be dismissed without a button: view id 100 confirms, 101 cancels the order, and other ids do
     * nothing. If the dialog cannot be created, the order is cancelled as if the user declined.
     */
    public void showConfirmDialog(final String response, long payAmount, long payCentAmount) {

        String rightStr = ResourceUtils.getString(R.string.payConfirmButton);
        String leftStr = ResourceUtils.getString(R.string.payCancelButton);
        String tmpstr = ResourceUtils.formatString(R.string.payConfirmMessage, OpenPlatUtils.toVersionString(payAmount,payCentAmount));
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setMessage(tmpstr);
        dialogBuilder.setTitle((String) null);
        dialogBuilder.setRightButton(rightStr, 1);

        dialogBuilder.setCancelable(false);

        dialogBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == 100) {
                    confirmOrder(response);
                } else if (v.getId() == 101) {
                    onLoadingCanceled(response);
                    PayStatReporter.reportPayEvent(2, appId, 0, "");
                }
            }
        });

        // The cancel button is added only when its text resource is non-empty.
        if(!StringUtils.isEmpty(leftStr))
            dialogBuilder.setLeftButton(leftStr, 3);
        AlertDialog2 dialog = dialogBuilder.create(activity);
        if(dialog != null) {
            dialog.show();
        } else {
            onLoadingCanceled(response);
            PayStatReporter.reportPayEvent(2, appId, 2, "");
        }
    }

    /**
     * Refreshes the account token, patches sToken into the stored body and resends it with the
     * same type and bind object. A failed refresh ends the payment with NETWORK_ERROR for result
     * -10001 and TOKEN_REFRESH_ERROR otherwise; missing inputs or exhausted retries end it with
     * TOKEN_REFRESH_ERROR at once.
     */
    public void refreshTokenAndRetry(final AccountInfo accountInfo, final RequestBinding bindObject, final byte requestType) {
        // each request is retried at most twice after a token refresh
        if(accountInfo != null && bindObject != null && bindObject.request != null && bindObject.retryCount <= 1) {
            // Trace: retryCount 0 passes and becomes 1 after the resend; a second TOKEN_INVALID
            // passes at 1 and makes it 2; a third fails the check and also reports the
            // retry-exhausted event.
            LogUtils.d("OpenPlatInsidePay", "refreshToken:" + accountInfo.getQQorWxId() + " requestType:" + requestType);
            final IAccountService accountManager = QBContext.getInstance().getService(IAccountService.class);
            accountManager.refreshToken(accountInfo, new IAccountTokenRefreshListener() {
                @Override
                public void onRefreshToken(AccountInfo info, int result) throws RemoteException {
                    if (result == 0) {
                        String funcName = "";
                        if (requestType == 7) {
                            try {
                                JSONObject stUserInfo = bindObject.request.getJSONObject("data").getJSONObject("stUserInfo").getJSONObject("stUserLoginState");
                                fillToken(stUserInfo, info);
                                funcName = "createOrderRequireV";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if(requestType == 9) {
                            try {
                                JSONObject stUserInfo = bindObject.request.getJSONObject("data").getJSONObject("stUserInfo").getJSONObject("stUserLoginState");
                                fillToken(stUserInfo, info);
                                funcName = "receiveDeductConfirmRequireV";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if(requestType == 8) {
                            try {
                                JSONObject stUserInfo = bindObject.request.getJSONObject("data").getJSONObject("stUserInfo").getJSONObject("stUserLoginState");
                                fillToken(stUserInfo, info);
                                funcName = "userCancelOrderRequireV";
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        sendRequest(bindObject.request, funcName, requestType, bindObject);
                        // Incremented on the same RequestBinding that travels with the resent
                        // task, so the count carries into the next reply.
                        bindObject.retryCount++;
                    } else if(result == -10001) {
                        finishWithResult(AccountErrorCode.NETWORK_ERROR, "refresh token netError", 0, "-1");
                    } else {
                        finishWithResult(AccountErrorCode.TOKEN_REFRESH_ERROR, "refresh token Error", 0, "-1");
                    }
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });

        } else {
            finishWithResult(AccountErrorCode.TOKEN_REFRESH_ERROR, "refresh token Error", 0, "-1");

            if(bindObject != null && bindObject.retryCount > 1) {
                PayStatReporter.reportPayEvent(1, appId, 4, "");
            }
        }
    }

    /**
     * Writes the refreshed token into the request's login state and into the shared loginState,
     * only when the request's sId matches the refreshed account's id. An account for which
     * isWXAccount is true supplies getQQorWxToken, others supply skey; the return value tells
     * whether a write happened.
     */
    public boolean fillToken(JSONObject stUserInfo, AccountInfo accountInfo) {
        boolean result = false;
        if(stUserInfo == null || accountInfo == null) {
            return result;
        }
        try {
            String id = stUserInfo.getString("sId");
            if(StringUtils.isStringEqual(id, accountInfo.getQQorWxId())) {
                if(accountInfo.isWXAccount()) {
                    stUserInfo.put("sToken", accountInfo.getQQorWxToken());
                    // Updating loginState as well means cancel and confirm bodies built later
                    // carry the new token.
                    loginState.put("sToken", accountInfo.getQQorWxToken());
                } else {
                    stUserInfo.put("sToken", accountInfo.skey);
                    loginState.put("sToken", accountInfo.skey);
                }
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Resends a stored body under the given function name and type, using the same host, secret
     * and flag as the first send.
     */
    public void sendRequest(JSONObject request, String funcName, byte requestType, Object bindObject) {
        HttpsTask task = new HttpsTask();
        task.setServerName(OpenPlatUtils.paymentHosts[serverIndex]);
        task.setFuncName(funcName);
        task.setListener(this);
        task.setSecret(this.signKey);
        task.setBody(request);
        task.setType(requestType);
        task.setBindObject(bindObject);
        task.setUseAltFlag(useAltFlag);

        LogUtils.d("OpenPlatInsidePay",
                "GameWup - sendConfirmOrderJSONStr: " +
                        String.format("Server:%s Func:%s", task.getServerName(),
                                task.getFuncName()));

        HttpsTaskManager.send(task);
    }


    /**
     * Builds the AccountInfo for a token refresh from loginState: chIdType 1 puts sId into qq, 2
     * into openid, and any other type sets neither. With no loginState an empty AccountInfo is
     * returned; a missing chIdType or sId is logged and leaves qbId unset as well.
     */
    public AccountInfo buildAccountInfo() {
        AccountInfo accountInfo = null;
        if(loginState == null) {
            accountInfo = new AccountInfo();
        } else {
            accountInfo = new AccountInfo();

            try {
                int type = loginState.getInt("chIdType");
                String id = loginState.getString("sId");
                if (type == 1) {
                    accountInfo.qq = id;
                } else if (type == 2) {
                    accountInfo.openid = id;
                }
                accountInfo.qbId = qbId;
            } catch (JSONException e) {
                e.printStackTrace();
            }



        }
        return accountInfo;
    }



    /**
     * Travels with each HttpsTask as its bind object and comes back with the reply: request holds
     * the sent body for resending, realSaveNum is set only for confirm, and retryCount limits
     * token-refresh retries.
     */
    protected class RequestBinding {
        JSONObject request;
        Object realSaveNum;
        int retryCount = 0;
    }
}
