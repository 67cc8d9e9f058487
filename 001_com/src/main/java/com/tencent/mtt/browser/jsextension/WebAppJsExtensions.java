/*
 * Exposes a set of JavaScript-callable methods that let pages ask for app installs and uninstalls,
 * desktop shortcuts, app URL loads, login and quick links. Each entry point records a call
 * statistic and runs a domain or login check through mHelper. It then parses the JSON options into
 * a positional String array and posts that array to a Handler on the main looper. The handler
 * either turns a page-supplied callback into a "javascript:" URL loaded through mHelper, or
 * forwards the work to installApp, uninstallApp or the lazily created X5WebAppBridge. The
 * callLogin overloads share the activeCalls set under lock, so repeat login calls are ignored
 * until a delayed cleanup message clears the entry.
 */
package com.tencent.mtt.browser.jsextension;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.browser.jsextension.bridge.X5WebAppBridge;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppJsExtensions {
    final private int codeZero = 0;
    final private int codeOne = 1;
    final private int codeTwo = 2;
    final private int codeThree = 3;
    final private int codeFour = 4;
    final private int codeFive = 5;
    final private int codeSix = 6;
    final private int codeSeven = 7;
    final private int codeEight = 8;
    final private int codeNine = 9;
    final private int codeTen = 10;
    final private int flagZero = 0;
    final private int flagOne = 1;
    final private int modeAppList = 1;
    final private int modeAppInfo = 2;
    public static final int CALLJS_INSTALL_SUCCESS = 1;
    public static final int CALLJS_INSTALL_ERROR = 2;
    public static final int CALLJS_LOADAPPURL = 3;
    public static final int CALLJS_INSTALLAPP = 4;
    public static final int CALLJS_LOGIN = 5;
    public static final int CALLJS_UNINSTALLAPP = 7;
    public static final int DELETE_QUICKCLICK = 8;

    /**
     * Creates the bridge on first use and caches it in mWebApp. It is reached both from
     * JavaScript-thread calls such as callLogin and from the main-thread handler, and it is not
     * synchronized.
     */
    X5WebAppBridge getWebApp() {
        if (mWebApp == null) {
            mWebApp = new X5WebAppBridge(mHelper);
        }
        return mWebApp;
    }

    public JsHelper mHelper;

    public WebAppJsExtensions(JsHelper jsHelper) {
        super();
        this.mHelper = jsHelper;
    }

    public X5WebAppBridge mWebApp = null;

    @JavascriptInterface
    public void asyncInstall(String onSuccess, String onError, String options) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // The API name is "mtt." plus the method name read from frame 2 of the current thread's
        // stack trace. If the check denies it, the failure is counted and the call ends without
        // invoking either callback.
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }
        LogUtils.d("WebAppJsExtensions", "asyncInstall onSuccess:" + onSuccess + ",onError:" + onError
                   + ",options:" + options);
        // Slots are positional and are read back by index in the CALLJS_INSTALLAPP case: 0 key, 1
        // url, 2 iconData, 3 text, 4 toastType, 5 onSuccess, 7 position, 9 tags, 10 groupName. Any
        // reordering here must be matched there.
        String[] params = new String[] {
            "", "", "", "", "", onSuccess, "", "", "", "", ""
        };
        boolean bRet = false;

        // Null or empty options end the call silently, with neither callback invoked.
        if (options != null && options.length() > 0) {
            try {
                JSONObject json = new JSONObject(options);
                // JSONObject.getString throws when a key is missing. A missing "key" therefore
                // skips to the catch with bRet still false, which leads to the error callback.
                params[0] = json.getString("key");

                String packageName = checkInstallApps();

                // appkeyExist
                if (packageName != null) {
                    StringBuilder extAppkey = new StringBuilder("|");
                    extAppkey.append(params[0]);
                    extAppkey.append("|");
                    // The key is matched with a pipe on each side so that one key cannot match
                    // inside another. For example, key "ab" looks for "|ab|", which is not found
                    // in "|abc|".
                    if (packageName.contains(extAppkey)) {
                        bRet = true;
                        notifyJsInstallSuccess(onSuccess);
                        return;
                    }
                }

                params[1] = json.getString("url");
                params[2] = json.getString("iconData");
                params[3] = json.getString("text");
                // once url, icon and text are read, a later parse failure still installs
                bRet = true;
                params[10] = json.getString("groupName");
                params[4] = json.getString("toastType");
                params[7] = json.getString("position");
                params[9] = json.getString("tags");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // bRet becomes true only after url, iconData and text have all been read. Failing
            // earlier, including on invalid JSON, sends the onError callback instead of an install
            // message.
            if (bRet) {
                Message msg = handler.obtainMessage(CALLJS_INSTALLAPP, params);
                handler.sendMessage(msg);

            } else {
                notifyJsInstallError(onError);
            }
        }
    }

    @JavascriptInterface
    public void asyncUninstall(String onSuccess, String onError, String options) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }
        LogUtils.d("WebAppJsExtensions", "asyncUninstall onSuccess:" + onSuccess + ",onError:" + onError
                   + ",options:" + options);
        if (options != null && options.length() > 0) {
            boolean bRet = false;

            // Slots are 0 appid, 1 onSuccess, 2 onError and 3 toastType, which is the order
            // uninstallApp receives them in the CALLJS_UNINSTALLAPP case.
            String[] params = new String[] {
                "", "", "", ""
            };
            params[1] = onSuccess;
            params[2] = onError;

            try {
                JSONObject json = new JSONObject(options);
                @SuppressWarnings("unused")
                int appID = Integer.parseInt(params[0] = json.getString("appid"));
                bRet = true;
                // toastType is optional. When it is missing, bRet is already true and params[3]
                // stays "", which the handler reads as showing a toast.
                params[3] = json.getString("toastType");

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (bRet) {
                Message msg = handler.obtainMessage(CALLJS_UNINSTALLAPP, params);
                handler.sendMessage(msg);

            } else {
                notifyJsInstallError(onError);
            }
        }
    }

    @JavascriptInterface
    public void sendAppToDesktop(String onSuccess, String onError, String options) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }
        // Empty options are counted as a domain-check failure and return without a callback.
        if (TextUtils.isEmpty(options)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }

        LogUtils.d("WebAppJsExtensions", "sendAppToDesktop onSuccess:" + onSuccess + ",options:" + options);
        try {
            JSONObject json = new JSONObject(options);
            // A missing or non-integer "appid" or a missing "icon" throws and ends in the catch
            // below, which sends onError.
            int appId = json.getInt("appid");
            final String icon = json.getString("icon");
            if (isAppOnDesktop(appId)) {
                notifyJsInstallSuccess(onSuccess);
            } else if (icon == null) {
                notifyJsInstallError(onError);
            } else {
                // When the "shortcut" permission is denied, onError is sent. When it is granted,
                // this callback issues nothing further itself.
                JsHelper.PermissionCallback permissionCallback = new JsHelper.PermissionCallback() {

                    @Override
                    public void onResult(boolean allow) {
                        if (allow) {
                            if (icon == null) {
                                notifyJsInstallError(onError);
                            }
                        } else {
                            notifyJsInstallError(onError);
                        }
                    }

                    @Override
                    public String getPromptMessage() {
                        return null;
                    }
                };

                // mHelper decides how and when onResult is called; this method returns without
                // waiting for it.
                mHelper.callWithPermission("shortcut", permissionCallback);
            }

        } catch (Exception e) {
            LogUtils.d("WebAppJsExtensions", e.getMessage());
            notifyJsInstallError(onError);
        }
    }

    @JavascriptInterface
    public boolean isAppOnDesktop(int appId) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
        }

        return false;
    }

    @JavascriptInterface
    public String checkInstallApps() {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return null;
        }

        return "";
    }

    /**
     * The argument is a JavaScript function source, not a URL. It is posted rather than loaded
     * here so that mHelper.loadUrl runs on the main looper.
     */
    private void notifyJsInstallSuccess(String url) {
        LogUtils.d("WebAppJsExtensions", "notifyJSInstallSucc:" + url);
        String[] params = new String[] {
            url
        };
        Message msg = handler.obtainMessage(CALLJS_INSTALL_SUCCESS, params);
        handler.sendMessage(msg);
    }

    /**
     * Same flow as notifyJsInstallSuccess, posted under CALLJS_INSTALL_ERROR. It is also used for
     * parse failures and permission denial.
     */
    void notifyJsInstallError(String url) {
        String[] params = new String[] {
            url
        };
        Message msg = handler.obtainMessage(CALLJS_INSTALL_ERROR, params);
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void loadAppUrl(String appId, String url) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }

        JSONObject jd = new JSONObject();
        try {
            jd.put("appid", appId);
            jd.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = jd.toString();
        loadAppUrl(str);
    }

    @JavascriptInterface
    public void loadAppUrl(String options) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String url = mHelper.getUrl();
        if (!QBContext.getInstance().getService(IConfigService.class).isQQDomain(url, false)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }

        if (TextUtils.isEmpty(options) || options.length() <= 0) {
            return;
        }

        // Slots are 0 appid, 1 url, 7 position and 8 the current page URL, read by index in the
        // CALLJS_LOADAPPURL case.
        String[] params = new String[] {
            "", "", "", "", "", "", "", "", "", ""
        };
        boolean bRet = false;
        try {
            JSONObject json = new JSONObject(options);
            params[0] = json.getString("appid");
            params[1] = json.getString("url");
            // Only appid and url are required. A missing "position" still posts the message, with
            // params[7] left as "".
            bRet = true;
            params[8] = url;
            params[7] = json.getString("position");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!bRet) {
            return;
        }
        Message msg = handler.obtainMessage(CALLJS_LOADAPPURL, params);
        handler.sendMessage(msg);
    }

    /**
     * Monitor guarding activeCalls in both callLogin overloads.
     */
    Object lock = new Object();

    /**
     * Holds message codes, currently only CALLJS_LOGIN, that are in their debounce window. Each
     * entry is removed by a DELETE_QUICKCLICK message handled on the main thread.
     */
    Set<Integer> activeCalls = new HashSet<Integer>();

    @JavascriptInterface
    public void callLogin(String js) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        synchronized (lock) {
            // Debounce: a second call within about 500 ms of an accepted one is only logged. A
            // call rejected by checkLoginDomain adds nothing, so it does not block the next
            // attempt.
            if (!activeCalls.contains(CALLJS_LOGIN)) {
                String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
                if (!mHelper.checkLoginDomain(jsApiName)) {
                    return;
                }
                activeCalls.add(CALLJS_LOGIN);
                // The code to clear travels in arg1, which the DELETE_QUICKCLICK case reads, and
                // it is also set as the message obj. The cleanup is scheduled before the WebView
                // check, so the window closes even if no login message is posted.
                Message msgclean = handler.obtainMessage(DELETE_QUICKCLICK, CALLJS_LOGIN);
                msgclean.arg1 = CALLJS_LOGIN;
                handler.sendMessageDelayed(msgclean, 500);
                if (mHelper != null) {
                    Object webView = mHelper.getWebView();
                    if (webView != null) {
                        if (webView instanceof View) {
                            // The bridge gets the WebView's Context only when the WebView is an
                            // Android View. Otherwise it keeps whatever Context it had.
                            getWebApp().setContext(((View) webView).getContext());
                        }

                        String[] params = new String[] {
                            js
                        };
                        Message msg = handler.obtainMessage(CALLJS_LOGIN, params);
                        handler.sendMessage(msg);

                        LogUtils.d("WebAppJsExtensions", "callLogin callBackFunction:" + js);
                    }
                }
            } else {
                LogUtils.d("WebAppJsExtensions", "callLogin callBackFunction too quickly!:");
            }
        }
    }

    @JavascriptInterface
    public void callLogin(String js, String options) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        synchronized (lock) {
            if (!activeCalls.contains(CALLJS_LOGIN)) {
                String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
                if (!mHelper.checkLoginDomain(jsApiName)) {
                    return;
                }
                activeCalls.add(CALLJS_LOGIN);
                Message msgclean = handler.obtainMessage(DELETE_QUICKCLICK, CALLJS_LOGIN);
                msgclean.arg1 = CALLJS_LOGIN;
                handler.sendMessageDelayed(msgclean, 500);

                String appId = "";
                String supportType = "";
                String title = "";
                String subtitle = "";
                JSONObject jd = null;
                try {
                    // Each field is read in its own try, so one missing field leaves only that
                    // value as "". If options is not valid JSON, jd stays null and all four values
                    // stay "".
                    jd = new JSONObject(options);
                    appId = jd.getString("appID");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    supportType = jd != null ? jd.getString("supportType") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    title = jd != null ? jd.getString("title") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    subtitle = jd != null ? jd.getString("subtitle") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (mHelper != null) {
                    Object webView = mHelper.getWebView();
                    if (webView != null) {
                        if (webView instanceof View) {
                            getWebApp().setContext(((View) webView).getContext());
                        }

                        // jsCallLogin receives the array in the order callback, appId,
                        // supportType, title, subtitle.
                        String[] params = new String[] {
                            js, appId, supportType, title, subtitle
                        };
                        Message msg = handler.obtainMessage(CALLJS_LOGIN, params);
                        handler.sendMessage(msg);

                        LogUtils.d("WebAppJsExtensions", "callLogin callBackFunction:" + js);
                    }
                }
            } else {
                LogUtils.d("WebAppJsExtensions", "callLogin callBackFunction too quickly!:");
            }
        }
    }

    @JavascriptInterface
    public void callQuickLink() {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return;
        }

        LogUtils.d("WebAppJsExtensions", "callQuickLink");
        // Unlike the install paths, this calls the bridge directly on the calling JavaScript
        // thread instead of posting to the handler.
        getWebApp().jsCallQuickLink();
    }

    @JavascriptInterface
    public int addQuickLink(String link) {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            // -1 signals that the domain check denied the call; otherwise the bridge's result is
            // returned unchanged.
            return -1;
        }

        return getWebApp().jsCallAddQuickLink(link);
    }

    @JavascriptInterface
    public void addQuickLinkFromBookmark() {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
    }

    @JavascriptInterface
    public void addQuickLinkFromHistory() {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
    }

    @JavascriptInterface
    public void addQuickLinkFromInput() {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
    }

    void installApp(String packageName, String iamgeUrl, String title, String key, String position,
                    String onSuccessCallback, String onErrorCallback, boolean needToast,
                    String appType, String groupName) {
        if (!TextUtils.isEmpty(key)) {
            mHelper.getUrl();
        } else {
            notifyJsInstallError(onErrorCallback);
        }
    }

    void uninstallApp(String appId, String onSuccessCallback, String onErrorCallback,
                      boolean bshowToast) {

        int appid = -1;
        if (!TextUtils.isEmpty(appId)) {
            try {
                appid = Integer.parseInt(appId);
            } catch (Exception e) {
            }
        }

        notifyJsInstallError(onErrorCallback);
    }

    /**
     * Bound to the main looper, so WebView loads and bridge calls made from here run on the UI
     * thread, whichever thread posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String formatJS = null;
            switch (msg.what) {
            case CALLJS_INSTALL_SUCCESS:
                String[] params = (String[]) msg.obj;
                // The callback source is wrapped as an immediately invoked call. For example,
                // "function(){done()}" becomes "javascript:(function(){done()}).call(this);".
                formatJS = "javascript:(" + params[0] + ").call(this);";
                break;
            case CALLJS_INSTALL_ERROR:
                String[] params1 = (String[]) msg.obj;
                formatJS = "javascript:(" + params1[0] + ").call(this);";
                break;
            case CALLJS_LOADAPPURL: {
                String[] params2 = (String[]) msg.obj;
                String url = params2[1];
                int appId = -1;
                try {
                    appId = Integer.parseInt(params2[0]);
                } catch (Exception e) {
                }
                String mode = params2[7];
                String parentUrl = params2[8];
                break;
            }
            case CALLJS_INSTALLAPP: {
                String[] params4 = (String[]) msg.obj;
                // needToast is the negation of a case-insensitive match on "0". So toastType "0"
                // gives false, while "", "1" or any other value gives true.
                installApp(params4[1], // url

                           params4[2], // icon value

                           params4[3], // title

                           params4[0],// appkey

                           params4[7], // position
                           params4[5],// onSuccess

                           params4[6],// onError

                           !//show hint
                           "0".equalsIgnoreCase(params4[4]), // toast type

                           params4[9], // tags

                           params4[10]//groupName
                           );
                break;
            }
            case CALLJS_LOGIN:
                String[] params0 = (String[]) msg.obj;
                getWebApp().jsCallLogin(params0);
                break;

            case CALLJS_UNINSTALLAPP: {
                String[] params4 = (String[]) msg.obj;
                uninstallApp(params4[0], // id
                             params4[1],// onSuccess

                             params4[2],// onError

                             !//show hint
                             "0".equalsIgnoreCase(params4[3]) // toast type
                             );
                break;
            }
            // Clears the debounce entry named in arg1 about 500 ms after callLogin accepted a
            // call, which lets the next login call through.
            case DELETE_QUICKCLICK:
                int type = msg.arg1;
                activeCalls.remove(type);
                break;
            default:
                break;
            }
            // Only the two install-result cases set formatJS, so only they load JavaScript into
            // the page.
            if (formatJS != null)
                mHelper.loadUrl(formatJS);
        }

    };

    @JavascriptInterface
    public String getBrowserParam() {
        JsHelper.statJsApiCall("WebAppJsExtensions");
        // 检查该接口JSAPI白名单
        String jsApiName = "mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if (!mHelper.checkCanJsApiVisit_QQDomain(jsApiName)) {
            JsHelper.statJsApiCheckDomainFail("WebAppJsExtensions");
            return null;
        }
        String param = null;
        try {
            JSONObject json = new JSONObject();
            json.put("qua", QBContext.getInstance().getService(IConfigService.class).getQUA());
            String guid = GuidManager.getInstance().getGuidHex();
            json.put("guid", guid);
            param = json.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return param;
    }

}
