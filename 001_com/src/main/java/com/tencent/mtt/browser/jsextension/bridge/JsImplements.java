/*
 * Exposes JavaScript-callable bridge methods for sharing, paying, a confirm dialog, a
 * default-browser guide and passing page data to client services. Calls that touch the UI become
 * messages for a handler on the main looper, which builds the dialog, opens the settings window or
 * dispatches to JsListenerRegistry. Results return to the page as javascript: URLs loaded through
 * the JsHelper host. The two methods here that build such URLs insert only callback names that
 * match a dotted-identifier pattern.
 */
package com.tencent.mtt.browser.jsextension.bridge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareStateListener;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

public class JsImplements {

    protected JsHelper host;
    private final int msgSetDefaultBrowser = 5;
    private final int msgShowDialog = 7;
    private final int msgNotifyClient = 8;

    /**
     * Accepts one or more JavaScript identifiers joined by dots, such as "cb" or "app.onDone". It
     * rejects text with parentheses, spaces or quotes, such as "f()", so the name can be placed
     * straight before ".call(" in a javascript: URL.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");

    private static boolean isCallbackName(String callback) {
        return callback != null && CALLBACK_NAME_PATTERN.matcher(callback).matches();
    }

    public JsImplements(JsHelper host) {
        this.host = host;
    }

    /**
     * Bound to the main looper so that dialog creation and window loading run on the UI thread,
     * even though JavascriptInterface methods are called on a WebView background thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgSetDefaultBrowser: {
                        // Opens the default browser guide of the settings window.
                        Bundle bundle = new Bundle();
                        bundle.putInt("ViewID", 1);
                        bundle.putInt("showSecondView", 13);
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest("function/setting").setExtras(bundle).setNeedAnimation(true));
                    }
                    break;
                case msgShowDialog:
                    try {
                        String params = (String) msg.obj;
                        if (StringUtils.isEmpty(params)) {
                            return;
                        }

                        JSONObject p = new JSONObject(params);

                        // getString throws JSONException when a key is missing, so all four keys
                        // are required; the catch below logs the exception and no dialog is shown.
                        final String callback = p.getString("callback");
                        String content = p.getString("content");
                        String leftButton = p.getString("leftbutton");
                        String rightButton = p.getString("rightbutton");

                        DialogBuilder localBuilder = new DialogBuilder();

                        localBuilder.setTitle(null);

                        localBuilder.setMessage(content);

                        // With both buttons given, left becomes the negative button and right the
                        // positive one; with only left, it alone is positive. Example: left "No",
                        // right "Yes" gives negative "No" and positive "Yes"; left "OK", right ""
                        // gives a single positive "OK".
                        if (!StringUtils.isEmpty(rightButton)) {
                            if (!StringUtils.isEmpty(leftButton)) {
                                localBuilder.setNegativeButton(leftButton, 3);
                            }

                            leftButton = rightButton;
                        }

                        localBuilder.setPositiveButton(leftButton, 1);

                        final AlertDialog2 dialog = localBuilder.create();

                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                dialog.dismiss();
                                // A cancel reports 2 to the page.
                                invokeCallback(2, callback);
                            }

                        });

                        dialog.setOnButtonClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Button view id 100 reports 1 and id 101 reports 0; any other id
                                // is ignored and leaves the dialog open.
                                switch (v.getId()) {
                                    case 100:
                                        dialog.dismiss();
                                        invokeCallback(1, callback);
                                        break;
                                    case 101:
                                        dialog.dismiss();
                                        invokeCallback(0, callback);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;

                case msgNotifyClient: {
                        Bundle params = msg.getData();
                        if (params != null) {
                            String service = params.getString("service");
                            String data_string = params.getString("params");
                            JsListenerRegistry.getInstance().dispatchEvent(service, data_string);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @JavascriptInterface
    public void jsCallShare(String json, String callback) {
        JsHelper.statJsApiCall("JsImplements");

        // The listener is added before the share starts. On finish it reports the result through
        // jsCallShareSuc and then removes itself, so a later share does not call this callback
        // again. Without an IShare service no listener is added, but the share is still attempted.
        if (QBContext.getInstance().getService(IShare.class) != null) {
            QBContext.getInstance().getService(IShare.class).addShareStateListener(new ShareStateListener() {

                @Override
                public void onShareInfoUpdated() {
                }

                @Override
                public void onShareFinished(int result, int shareResult) {
                    jsCallShareSuc(callback, result, shareResult);

                    if (QBContext.getInstance().getService(IShare.class) != null) {
                        QBContext.getInstance().getService(IShare.class).removeShareStateListener(this);
                    }
                }

            });
        }

        jsCallShare(json);
    }

    @JavascriptInterface
    public void jsCallShare(String json) {
        JsHelper.statJsApiCall("JsImplements");

        try {
            // Malformed JSON is logged and the share is skipped; jsCallPay handles bad input the
            // same way.
            JSONObject jsonObject = new JSONObject(json);

            host.share(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jsCallPay(String json, String callback) {
        JsHelper.statJsApiCall("JsImplements");

        try {
            JSONObject jsonObj = new JSONObject(json);
            host.pay(jsonObj, callback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jsCallShareSuc(String callback, int shareType, int code) {
        JsHelper.statJsApiCall("JsImplements");
        LogUtils.d("JsImplements", "ShareSuc");

        if (!isCallbackName(callback)) {
            return;
        }

        try {
            // The share type goes under "result" and the code under "app". For callback "cb",
            // shareType 1 and code 0 the page loads
            // javascript:(cb.call(this,{"result":1,"app":0})).
            JSONObject response = new JSONObject();
            response.put("result", shareType);
            response.put("app", code);

            String callbackUrl = "javascript:(" + callback + ".call(this," + response.toString() + "))";

            host.loadUrl(callbackUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void jsCallSetDefaultBrowser() {
        JsHelper.statJsApiCall("JsImplements");
        LogUtils.d("JsImplements", "defaultbrowser");
        handler.sendEmptyMessage(msgSetDefaultBrowser);
    }

    @JavascriptInterface
    // json_params = {'callback':'jscallback', 'content':'content', 'leftbutton':'lefttext', 'rightbutton':'righttext'};
    public void showDialog(String json_params) {
        JsHelper.statJsApiCall("JsImplements");

        if (StringUtils.isEmpty(json_params)) {
            return;
        }

        // The raw JSON travels in msg.obj and is parsed only on the main thread; empty input is
        // dropped here and checked again in the handler.
        Message msg = handler.obtainMessage(msgShowDialog);
        msg.obj = json_params;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the main thread from the dialog listeners. For result 1 and callback "cb" it loads
     * javascript:(cb.call(this,1)) when the numeric-argument flag is set, otherwise
     * javascript:(cb.call(this,"1")), so the page gets a number or a string.
     */
    void invokeCallback(int result, final String callback) {
        if (StringUtils.isEmpty(callback) || !isCallbackName(callback)) {
            return;
        }

        String callbackUrl;

        if (BrowserFeatureHolder.getInstance().isNumericCallbackArg()) {
            callbackUrl = "javascript:(" + callback + ".call(this," + Integer.toString(result) + "))";
        } else {
            callbackUrl = "javascript:(" + callback + ".call(this,\"" + Integer.toString(result) + "\"))";
        }

        host.loadUrl(callbackUrl);
    }

    // 把页面数据转交给客户端的对应服务
    @JavascriptInterface
    public void jsNotifyClientData(String service, String data_string) {
        JsHelper.statJsApiCall("JsImplements");

        // Both values must be non-empty. They are copied into a Bundle and handed to the main
        // thread, where the handler passes them to JsListenerRegistry.dispatchEvent.
        if (TextUtils.isEmpty(service) || TextUtils.isEmpty(data_string)) {
            return;
        }

        Bundle data = new Bundle();
        data.putString("service", service);
        data.putString("params", data_string);

        Message msg = handler.obtainMessage(msgNotifyClient);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
