/*
 * Serves the app-level JavaScript bridge calls of a web page. exec receives an action name, a
 * callback name and a JSON argument object, checks the action's registered full name against the
 * host's domain rules, then dispatches to a handler. Handlers either return a string directly or
 * answer later through the host's success and fail JavaScript callbacks, often after work posted
 * to the main thread or after a user prompt. Desktop shortcuts, WeChat requests, soft input,
 * overscroll, push settings and alert dialogs are reached this way. The app-extension and package
 * helpers are created lazily and kept in fields for reuse.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.Base64;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.dialog.CommonDialog;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.utils.permission2.PermissionUtils;
import com.tencent.mtt.browser.intent.facade.IShortcutInstallerService;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.WebAppJsExtensions;
import com.tencent.mtt.browser.jsextension.api.PackageJsApi;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.MultiProcessSettingManager;
import com.tencent.mtt.wxcallback.WxRespCallback;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.xiafan.R;
import com.tencent.xiafan.wxapi.WXEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppJsApi extends JsApiBase {
    JsHelper jsApiHost;
    /**
     * Prefix for most full names in jsApiNameMap; addCardToWechat also uses it to build the name
     * it checks.
     */
    String apiPrefix = "qb.app";
    WebAppJsExtensions appJsExtension;
    protected PackageJsApi packagesJsExtension;
    /**
     * Maps each action accepted by exec to the full name passed to checkCanJsApiVisit_QQDomain;
     * several entries use other prefixes, so getThrdCallPid is checked as x5mtt.getThrdCallPid and
     * openUrl as browser.app.openUrl.
     */
    private HashMap<String, String> jsApiNameMap = null;

    public AppJsApi(JsHelper host) {
        this.jsApiHost = host;
        jsApiNameMap = new HashMap<String, String>();
        jsApiNameMap.put("isLinkOnDesktop", apiPrefix + ".isLinkOnDesktop");
        jsApiNameMap.put("sendLinkToDesktop", apiPrefix + ".sendLinkToDesktop");
        jsApiNameMap.put("showsoftinput", apiPrefix + ".showsoftinput");
        jsApiNameMap.put("openUrlInWechat", apiPrefix + ".openUrlInWechat");
        jsApiNameMap.put("checkInstalledApp", apiPrefix + ".checkInstalledApp");
        jsApiNameMap.put("asyncInstall", apiPrefix + ".asyncInstall");
        jsApiNameMap.put("isApkInstalled", apiPrefix + ".isApkInstalled");
        jsApiNameMap.put("loadAppUrl", apiPrefix + ".loadAppUrl");
        jsApiNameMap.put("getThrdCallPid", "x5mtt.getThrdCallPid");
        jsApiNameMap.put("isOverScrollEnable", apiPrefix + ".isOverScrollEnable");
        jsApiNameMap.put("setOverScrollEnable", apiPrefix + ".setOverScrollEnable");
        jsApiNameMap.put("openUrl", "browser.app.openUrl");

        jsApiNameMap.put("addCardToWechat", "x5mtt.addCardToWechat");
        jsApiNameMap.put("sysPushOnOff", "browser.app.sysPushOnOff");
        jsApiNameMap.put("turnToSysPush", "browser.app.turnToSysPush");
        jsApiNameMap.put("switchOnQbPush", "browser.app.switchOnQbPush");
        jsApiNameMap.put("showAlertDialog", "app.showAlertDialog");
    }

    @Override
    @JavascriptInterface
    public String exec(String action, String callbackFuncButton, JSONObject argsJson) {
        String ret = null;
        // The call is recorded before any check, so rejected calls are counted too.
        JsHelper.statJsApiCall("AppJsApis", action);
        String domain = jsApiNameMap.get(action);
        // Only actions present in the map are domain-checked; an unknown action skips the check,
        // matches no branch below and returns null.
        if (!TextUtils.isEmpty(domain)) {
            if (!jsApiHost.checkCanJsApiVisit_QQDomain(domain)) {
                JsHelper.statJsApiCheckDomainFail("AppJsApis", action);
                // A rejected action returns null and sends no callback to the page.
                return ret;
            }
        }
        if ("isLinkOnDesktop".equals(action)) {
            ret = isLinkOnDesktop(argsJson, callbackFuncButton);
        } else if ("sendLinkToDesktop".equals(action)) {
            ret = sendLinkToDesktop(argsJson, callbackFuncButton);
        } else if ("showsoftinput".equals(action)) {
            ret = showSoftInput(argsJson);
        } else if ("openUrlInWechat".equals(action)) {
            ret = openUrlInWechat(argsJson, callbackFuncButton);
        } else if ("checkInstalledApp".equals(action)) {
            ret = appJsExtensions().checkInstallApps();
        } else if ("asyncInstall".equals(action)) {
            // A missing succCallback or failCallback stays null, and the whole argument JSON is
            // still passed on as a string.
            if (argsJson != null) {
                String succCallback = null;
                try {
                    succCallback = argsJson.getString("succCallback");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                String failCallback = null;
                try {
                    failCallback = argsJson.getString("failCallback");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                appJsExtensions().asyncInstall(succCallback, failCallback, argsJson.toString());
            }
        } else if ("isApkInstalled".equals(action)) {
            if (argsJson != null) {
                // A null argsJson leaves ret null, so the page gets no value.
                ret = String.valueOf(packages().isApkInstalled(argsJson.toString()));
            }
        } else if ("loadAppUrl".equals(action)) {
            if (argsJson != null) {
                appJsExtensions().loadAppUrl(argsJson.toString());
            }
        } else if ("getThrdCallPid".equals(action)) {
            ret = getThrdCallPid();
        } else if ("isOverScrollEnable".equals(action)) {
            ret = isOverScrollEnable();
        } else if ("setOverScrollEnable".equals(action)) {
            setOverScrollEnable(argsJson);
        } else if ("addCardToWechat".equals(action)) {
            addCardToWechat(argsJson, callbackFuncButton);
        } else if ("sysPushOnOff".equals(action)) {
            // Reports the system notification permission as the text on or off rather than a
            // boolean.
            ret = PermissionUtils.isNotificationEnabled(ContextHolder.getAppContext()) ? "on" : "off";
        } else if ("turnToSysPush".equals(action)) {
            // no action
        } else if ("switchOnQbPush".equals(action)) {
            // Sets the push_global flag through the multi-process settings store; nothing is
            // returned to the page.
            MultiProcessSettingManager.getInstance().setBoolean("push_global", true);
        } else if ("showAlertDialog".equals(action)) {
            showDialog(argsJson, callbackFuncButton);
        }
        return ret;
    }

    @JavascriptInterface
    public WebAppJsExtensions appJsExtensions() {
        // Created on first use with the shared host and reused by later calls.
        if (appJsExtension == null) {
            appJsExtension = new WebAppJsExtensions(jsApiHost);
        }
        return appJsExtension;
    }

    @JavascriptInterface
    public PackageJsApi packages() {
        if (packagesJsExtension == null) {
            // Created on first use with the host and the name string x5mtt.packages(), then
            // reused.
            packagesJsExtension = new PackageJsApi(jsApiHost, "x5mtt.packages()");
        }
        return packagesJsExtension;
    }

    /**
     * Wraps retVal under the key ret and sends it to the page's success callback, so "true"
     * becomes {"ret":"true"}; if the put throws, nothing is sent.
     */
    void callbackSuccess(String succCallback, String retVal) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("ret", retVal);
        } catch (Exception e) {
            return;
        }
        jsApiHost.sendSuccJsCallback(succCallback, jsonMessage);
    }

    /**
     * Sends {"ret":" fail"}, with the leading space, to the page's fail callback.
     */
    private void callbackFail(String failCallback) {
        JSONObject jsonMessage = new JSONObject();
        try {
            jsonMessage.put("ret", " fail");
        } catch (Exception e) {
            return;
        }
        jsApiHost.sendFailJsCallback(failCallback, jsonMessage);
    }

    /**
     * Returns null for a null or empty string; otherwise the decoded bytes go to
     * BitmapUtils.decodeBitmap, and a Base64 error leaves bytes null before that call.
     */
    private Bitmap decodeBase64Bitmap(String data) {
        Bitmap aBitmap = null;
        byte[] bytes = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                bytes = Base64.decode(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            aBitmap = BitmapUtils.decodeBitmap(bytes, null);
        }
        return aBitmap;
    }

    /**
     * Asks the shortcut installer about a one-element array holding url and reads the first flag;
     * an empty url, a null result or an empty array all give false.
     */
    private boolean isShortcutOnDesktop(String url) {
        boolean isOnDesktop = false;

        if (!TextUtils.isEmpty(url)) {
            IShortcutInstallerService service = QBContext.getInstance().getService(IShortcutInstallerService.class);
            boolean[] array = service.checkShortcutsExist(new String[]{url});
            if (array != null && array.length >= 1) {
                isOnDesktop = array[0];
            }
        }
        return isOnDesktop;
    }

    void createDesktopShortcut(final String title, final String url, final String iconStr, final String callback) {
        // The icon bitmap is null when iconStr is empty.
        final Bitmap iconBmp = decodeBase64Bitmap(iconStr);
        IShortcutInstallerService service = QBContext.getInstance().getService(IShortcutInstallerService.class);
        service.installShortcut(url, title, iconBmp, -1, false, false);
        // "true" is sent right after installShortcut is called; no result from the installer is
        // checked.
        callbackSuccess(callback, "true");
    }

    @JavascriptInterface
    public String showSoftInput(JSONObject paramJson) {
        // 解析参数
        String inputIds = null;
        try {
            // A missing ids key or a null paramJson throws and is counted under the domain-fail
            // stat, not the call-fail stat; the page gets no value or callback either way.
            inputIds = paramJson.getString("ids");
            if (TextUtils.isEmpty(inputIds)) {
                JsHelper.statJsApiCallFail("AppJsApis");
            } else {
                ((IX5WebView) jsApiHost.getWebView()).focusAndPopupIM(inputIds);
            }
        } catch (Exception e) {
            JsHelper.statJsApiCheckDomainFail("AppJsApis");
        }
        return null;
    }

    @JavascriptInterface
    public String openUrlInWechat(JSONObject paramJson, String callbackFuc) {
        // 解析参数
        JSONObject resultJsonMsg = new JSONObject();
        // result becomes true only when WeChat accepts the request; every other path, including a
        // swallowed exception, ends in the fail callback carrying whatever errMsg was set by then.
        boolean result = false;
        try {
            resultJsonMsg = new JSONObject();
            String url = paramJson.getString("url");

            if (TextUtils.isEmpty(url)) {
                resultJsonMsg.put("errMsg", "ERROR_URL_EMPTY");
            } else {
                String appid = "YOUR_WECHAT_APP_ID";
                IWXAPI api = WXAPIFactory.createWXAPI(ContextHolder.getAppContext(), appid, true);
                // Checks run in order, installed and then API supported, and each failure sets its
                // own errMsg code.
                if (api.isWXAppInstalled()) {
                    if (api.isWXAppSupportAPI()) {
                        OpenWebview.Req req = new OpenWebview.Req();
                        req.url = url;
                        result = api.sendReq(req);
                        if (result) {
                            resultJsonMsg.put("succ", "SUCCESS_OPEN");

                        } else {
                            resultJsonMsg.put("errMsg", "ERROR_OEPN_URLFAILED");
                        }
                        // hideqb is read only when the API is supported, and it sends the current
                        // activity to the back whether or not sendReq succeeded.
                        boolean toHideqb = paramJson.optBoolean("hideqb");
                        if (toHideqb) {
                            ActivityHandler.moveCurrentActivityToBack();
                        }
                    } else {
                        resultJsonMsg.put("errMsg", "ERROR_WECHAT_LOWVERSION");
                    }
                } else {
                    resultJsonMsg.put("errMsg", "ERROR_WECHAT_NOTINSTALL");
                }
            }
        } catch (Exception e) {
        }
        // Each outcome is logged with its own user-action code before the matching callback.
        if (result) {
            StatManager.getInstance().statUserAction("AWNAD002");
            jsApiHost.sendSuccJsCallback(callbackFuc, resultJsonMsg);
        } else {
            StatManager.getInstance().statUserAction("AWNAD003");
            jsApiHost.sendFailJsCallback(callbackFuc, resultJsonMsg);
        }

        return null;
    }

    @JavascriptInterface
    public String isLinkOnDesktop(JSONObject paramJson, String callbackFuckName) {
        // 解析参数
        try {
            // A missing url throws and triggers callbackFail; an empty url sends no callback at
            // all.
            String url = paramJson.getString("url");
            if (TextUtils.isEmpty(url) == false) {
                // Both answers use the success callback, with ret set to "true" or "false".
                if (isShortcutOnDesktop(url)) {
                    callbackSuccess(callbackFuckName, "true");
                } else {
                    callbackSuccess(callbackFuckName, "false");
                }
            }
        } catch (Exception e) {
            callbackFail(callbackFuckName);
        }
        return null;
    }

    @JavascriptInterface
    public String sendLinkToDesktop(JSONObject paramJson, final String callback) {
        // 解析参数
        try {
            // url is mandatory
            final String url = paramJson.getString("url");
            // An empty url is only counted as a failed call; the page gets no callback.
            if (TextUtils.isEmpty(url)) {
                JsHelper.statJsApiCallFail("AppJsApis");
            } else {
                if (isShortcutOnDesktop(url)) {
                    // An existing shortcut answers "exist" at once and no prompt is shown.
                    callbackSuccess(callback, "exist");
                } else {
                    // title is required here, so a missing key throws and ends in callbackFail;
                    // icon is optional and defaults to an empty string, which later gives a null
                    // bitmap.
                    final String title = paramJson.getString("title");

                    final String icon = paramJson.has("icon") ? paramJson.getString("icon") : "";
                    // The host shows getPromptMessage under the shortcut permission and passes the
                    // user's choice to onResult: yes installs the shortcut and reports "true", no
                    // reports "false", both through the success callback.
                    JsHelper.PermissionCallback alertCallback = new JsHelper.PermissionCallback() {
                        @Override
                        @JavascriptInterface
                        public String getPromptMessage() {
                            return ResourceUtils.getString(R.string.add_to_desktop_prompt, new Object[]{title});
                        }

                        @Override
                        @JavascriptInterface
                        public void onResult(boolean bStatus) {
                            if (bStatus)
                                createDesktopShortcut(title, url, icon, callback);
                            else
                                callbackSuccess(callback, "false");

                        }
                    };
                    this.jsApiHost.callWithPermission("shortcut", alertCallback);
                }
            }
        } catch (Exception e) {
            JsHelper.statJsApiCallFail("AppJsApis");
            callbackFail(callback);
        }
        return null;
    }

    @JavascriptInterface
    public String getThrdCallPid() {

        JsHelper.statJsApiCall("AppJsApis");
        // Returns the third-call pid held by the current page's business proxy.
        return BrowserWindowManager.getInstance().getCurrentPage().getBussinessProxy()
                .getThirdCallPid();

    }
    
    @JavascriptInterface
    public String isOverScrollEnable() {

        JsHelper.statJsApiCall("AppJsApis");
        // The web view is queried on the main thread while this thread waits on lock; the finally
        // block notifies even if the query throws a JSONException.
        final Object lock = new Object();
        final JSONObject state = new JSONObject();
        Handler wbHandler = new Handler(Looper.getMainLooper());
        wbHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    try {
                        // state starts as false, so a null web view reports {"state":false}.
                        state.put("state", false);
                        IX5WebView webview;
                        if ((webview = (IX5WebView) jsApiHost.getWebView()) != null) {
                            boolean ret = webview.isOverScrollEnable();
                            state.put("state", ret);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } finally {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }

        });
        try {
            synchronized (lock) {
                // Waits at most 1000 ms; if the posted task has not written by then, the JSON
                // returned may still be empty.
                long waitTime = 1000;
                lock.wait(waitTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state.toString();

    }

    @JavascriptInterface
    public void setOverScrollEnable(final JSONObject args) {

        JsHelper.statJsApiCall("AppJsApis");
        // Applied asynchronously on the main thread, so the method returns before the web view
        // changes.
        Handler wbHandler = new Handler(Looper.getMainLooper());
        wbHandler.post(new Runnable() {
            @Override
            public void run() {
                // A missing or non-boolean isOpen, or a null web view, leaves the setting
                // unchanged.
                if (args != null && args.has("isOpen")) {
                    boolean isOpen;
                    try {
                        isOpen = args.getBoolean("isOpen");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    IX5WebView webview;
                    if ((webview = (IX5WebView) jsApiHost.getWebView()) != null) {
                        webview.setOverScrollEnable(isOpen);
					}
                }
            }

        });

    }

    @JavascriptInterface
    public void addCardToWechat(final JSONObject paramJson, final String callback) {

        // Builds a name from a frame of the current stack trace and checks it against the domain
        // rules before any request is sent.
        String fullname = apiPrefix + "." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!this.jsApiHost.checkCanJsApiVisit_QQDomain(fullname)) {
            JsHelper.statJsApiCheckDomainFail("AppJsApis");
            return;
        }
        AddCardToWXCardPackage.Req req = new AddCardToWXCardPackage.Req();

        AddCardToWXCardPackage.WXCardItem wxcard = new AddCardToWXCardPackage.WXCardItem();
        // One card entry is built from id and ext; optString gives empty strings for missing keys.
        req.cardArrary = new ArrayList<>();
        wxcard.cardId = paramJson.optString("id");
        wxcard.cardExtMsg = paramJson.optString("ext");

        req.cardArrary.add(wxcard);
        // The current time in milliseconds is the transaction key, and the callback is stored
        // under it in WXEntryActivity.sTransaction before sendReq so the response can be matched
        // to this call.
        req.transaction = String.valueOf(System.currentTimeMillis());

        WXEntryActivity.sTransaction.put(req.transaction, new WxRespCallback() {

            @Override
            public void callback(BaseResp resp) {
                // ERR_OK sends the success callback with an empty JSON object; any other errCode
                // sends the fail callback with null data.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    Bundle storage = new Bundle();
                    resp.toBundle(storage);
                    JSONObject responseJson = new JSONObject();
                    // the response keys are walked but not copied into the result
                    Iterator<String> iterator = storage.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                    }
                    jsApiHost.sendSuccJsCallback(callback, responseJson);
                } else {
                    jsApiHost.sendFailJsCallback(callback, null);
                }
            }
        });

        IWXAPI api = WXAPIFactory.createWXAPI(ContextHolder.getAppContext(), "YOUR_WECHAT_APP_ID", true);
        api.sendReq(req);

    }

    /**
     * JavaScript reaches this through exec's showAlertDialog branch; each of title, content,
     * cancel and confirm is read in its own try, so one missing key does not stop the others being
     * read.
     */
    public void showDialog(final JSONObject paramJson, final String callback) {

        String tempTitle = null;
        String tempContent = null;
        String tempCancel = null;
        String tempConfirm = null;
        try {
            tempTitle = paramJson.getString("title");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            tempContent = paramJson.getString("content");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        try {
            tempCancel = paramJson.getString("cancel");
        } catch (JSONException e3) {
            e3.printStackTrace();
        }
        try {
            tempConfirm = paramJson.getString("confirm");
        } catch (JSONException e4) {
            e4.printStackTrace();
        }
        // content and confirm are required: without either, result -1 is sent at once through the
        // success callback and no dialog is shown.
        if (TextUtils.isEmpty(tempContent) || TextUtils.isEmpty(tempConfirm)) {
            JSONObject json = new JSONObject();
            try {
                json.put("result", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsApiHost.sendSuccJsCallback(callback, json);
            return;
        }
        final String title = tempTitle, confirm = tempConfirm, cancel = tempCancel, content = tempContent;
        Handler wbHandler = new Handler(Looper.getMainLooper());
        // The dialog is built and shown on the main thread; the title and cancel button are added
        // only when given.
        wbHandler.post(new Runnable() {
            @Override
            public void run() {
                DialogBuilder builder = new DialogBuilder();
                if(!TextUtils.isEmpty(title)) {
                    builder.setTitle(title);
                }
                builder.setPositiveButton(confirm, 1);
                if(!TextUtils.isEmpty(cancel)) {
                    builder.setNegativeButton(cancel, 3);
                }
                CommonDialog mDialog = builder.create();
                mDialog.setMessage(content);
                mDialog.setButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click on the view with id 100 reports result 1 and id 101 reports
                        // result 0, both through the success callback; clicks on other views send
                        // nothing.
                        if (view.getId() == 100) {

                            JSONObject json = new JSONObject();
                            try {
                                json.put("result", 1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsApiHost.sendSuccJsCallback(callback, json);
                        } else if (view.getId() == 101) {

                            JSONObject json = new JSONObject();
                            try {
                                json.put("result", 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            jsApiHost.sendSuccJsCallback(callback, json);
                        }
                    }
                });
                mDialog.show();
            }

        });

    }

}
