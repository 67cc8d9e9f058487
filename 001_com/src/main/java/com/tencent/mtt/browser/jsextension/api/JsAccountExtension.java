/*
 * Exposes the signed-in user's account and authorization data to web pages through WebView
 * JavaScript bridge methods. Each entry point first asks mHelper whether the current page's domain
 * may call it, then reads from IAccountService. Getters that can answer at once return a JSON
 * string directly. The asynchronous calls put their arguments into Messages for mHandler on the
 * main looper, which dispatches them by message code to doAuthorize, jsCallCpAuthorize,
 * doRefreshToken or jsCallGetAuthInfoForGameCenter. Results go back to the page as a
 * "javascript:(callback).call(this, ...)" URL posted as MSG_LOAD_URL, and bit flags from
 * mHelper.getHostAccountTokenType() decide which token fields the JSON carries.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.AuthListener;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.browser.account.service.IAccountTokenRefreshListener;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONException;
import org.json.JSONObject;

public class JsAccountExtension extends JsApiBase
{
    /**
     * JSON keys used when serializing an account; the A2, skey and stweb keys are written only
     * when the matching token-type bit is set in the mask passed to the serializer.
     */
    public static final String KEY_ACCOUNT_TYPE     = "type";
    public static final String KEY_ACCOUNT_QBID     = "qbid";
    public static final String KEY_ACCOUNT_UIN      = "uin";
    public static final String KEY_ACCOUNT_NICKNAME = "nickname";
    public static final String KEY_ACCOUNT_TOKEN    = "token";
    public static final String KEY_ACCOUNT_HEAD     = "head";
    public static final String KEY_ACCOUNT_A2       = "A2";
    public static final String KEY_ACCOUNT_SKEY     = "skey";
    public static final String KEY_ACCOUNT_STWEB    = "stweb";

    /**
     * Bit flags tested against the host token-type mask; each is a distinct power of two so they
     * combine with OR, e.g. a mask of 6 (2|4) selects skey and stweb but not A2.
     */
    public static final int ACCOUNT_TOKEN_TYPE_A2    = 1;
    public static final int ACCOUNT_TOKEN_TYPE_SKEY  = 2;
    public static final int ACCOUNT_TOKEN_TYPE_STWEB = 4;
    public static final int ACCOUNT_TOKEN_TYPE_PSKEY = 8;

    /**
     * Prefix of the module-qualified method name handed to the domain checks, e.g. module "m" and
     * method getQBID give "m.getQBID".
     */
    private       String        mModuleName;
    private final int           MSG_RESERVED = 2;
    /**
     * Source of the current page URL, the domain checks and the token-type mask, and the object
     * that finally loads every callback URL.
     */
    public        JsHelper      mHelper;
    /**
     * Message codes dispatched by mHandler, each with its own payload shape: MSG_REFRESH_TOKEN a
     * String[2] {uin, callback}, MSG_LOAD_URL a URL String, MSG_AUTHORIZE a String[6],
     * MSG_GAME_CENTER_AUTH the callback String, MSG_CP_AUTHORIZE a String[7].
     */
    private final int           MSG_REFRESH_TOKEN    = 4;
    private final int           MSG_LOAD_URL         = 5;
    private final int           MSG_AUTHORIZE        = 6;
    private final int           MSG_GAME_CENTER_AUTH = 7;
    private final int           MSG_CP_AUTHORIZE = 8;

    public JsAccountExtension(final JsHelper helper, String moduleName) {
        super(helper);
        mHelper = helper;
        mModuleName = moduleName;
    }

    /**
     * JavascriptInterface methods are invoked on a WebView background thread, so this handler,
     * bound to the main looper, is where auth flows start and where every callback URL is loaded.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what)
            {
                case MSG_REFRESH_TOKEN:
                    // The casts rely on each sender posting exactly the payload type listed for
                    // its code; a mismatched payload would throw ClassCastException on the main
                    // thread.
                    final String[] para = (String[]) msg.obj;
                    doRefreshToken(para);
                    break;
                case MSG_LOAD_URL:
                    final String url = (String) msg.obj;
                    mHelper.loadUrl(url);
                    break;
                case MSG_AUTHORIZE:
                    final String[] authPara = (String[]) msg.obj;
                    doAuthorize(authPara);
                    break;
                case MSG_GAME_CENTER_AUTH:
                    final String callback = (String) msg.obj;
                    jsCallGetAuthInfoForGameCenter(callback);
                    break;
                case MSG_CP_AUTHORIZE:
                    final String[] cpParams = (String[]) msg.obj;
                    jsCallCpAuthorize(cpParams);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Parses reqid as an int and compares it with the appid the auth manager holds for the current
     * page's host, e.g. "1001" on a host registered as 1001 yields true. Null, empty or
     * non-numeric input throws inside the try and ends as false.
     */
    protected boolean isAuthorizedAppId(String reqid) {
        try{
            int appid = Integer.valueOf(reqid);

            String host = UrlUtils.getHost(mHelper.getUrl());
            if(QBContext.getInstance().getService(IAccountService.class).getAuthManager().getAuthAppid(host) == appid)
            {
                return true;
            }
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as isAuthorizedAppId but against the CP appid registered for the host, used only
     * by cpAuthorize.
     */
    protected boolean isCpAppId(String reqid) {
        try{
            int appid = Integer.valueOf(reqid);

            String host = UrlUtils.getHost(mHelper.getUrl());
            if(QBContext.getInstance().getService(IAccountService.class).getCpAuthAppid(host) == appid)
            {
                return true;
            }
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the loginInfoToJson form of the current user, or null when the domain check fails,
     * no user is present or the user has no uin.
     */
    @JavascriptInterface
    public String getLoginInfo()
    {
        JsHelper.statJsApiCall("JsAccount");
        // The module-qualified name built here is what checkLoginDomain receives to decide whether
        // this page may use the API.
        StringBuilder methondName = new StringBuilder(mModuleName).append(".").append(Thread
                .currentThread().getStackTrace()[2].getMethodName());
        LogUtils.d("JsAccount", "getLoginInfo :" + mHelper.getUrl() + "-" + methondName);
        String ret = null;
        if (mHelper.checkLoginDomain(methondName.toString())) {
             ret = loginInfoToJson(QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo(),
                     mHelper.getHostAccountTokenType());
            LogUtils.d("JsAccount", "getLoginInfo value:" + (ret != null));
        }
        else {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            LogUtils.d("JsAccount", "getLoginInfo value failed");
        }
        return ret;
    }

    /**
     * Returns the richer accountInfoToJson form (qbid, type, token) rather than the login form,
     * under the same domain check and null results as getLoginInfo.
     */
    @JavascriptInterface
    public String getAccountInfo(String  jsonStr)
    {
        JsHelper.statJsApiCall("JsAccount");
        StringBuilder methondName = new StringBuilder(mModuleName).append(".").append(Thread
                .currentThread().getStackTrace()[2].getMethodName());
        LogUtils.d("JsAccount", "getAccountInfo :" + mHelper.getUrl() + "-" + methondName);
        String ret = null;
        if (mHelper.checkLoginDomain(methondName.toString())) {
            ret = accountInfoToJson(QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo(),
                      mHelper.getHostAccountTokenType());
            LogUtils.d("JsAccount", "getAccountInfo value:" + (ret != null));
        }
        else {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            LogUtils.d("JsAccount", "getAccountInfo value failed");
        }
        return ret;
    }

    /**
     * Asks the account service for a login ticket and hands it to the page's callback. Options
     * that are empty or not valid JSON are passed to the service as null.
     */
    @JavascriptInterface
    public void getCpOpenid(String options, final String callback)
    {
        JsHelper.statJsApiCall("JsAccount");

        LogUtils.d("JsAccount", String.format("getCpOpenid options:%s callback:%s", options, callback));

        JSONObject optionsObj = null;
        if (!TextUtils.isEmpty(options)) {
            try {
                optionsObj = new JSONObject(options);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        QBContext.getInstance().getService(IAccountService.class).getLoginUserTicket(
            optionsObj, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value)
                {
                    LogUtils.d("JsAccount", String.format("getCpOpenid - getLoginUserTicket.onReceiveValue: %s", value != null));
                    // Starting from an empty object means a null or unparseable ticket still
                    // reaches the callback, as "{}".
                    JSONObject json = new JSONObject();
                    if (value != null) {
                        try {
                            json = new JSONObject(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The JSON is wrapped in single quotes, so the page receives it as a string
                    // argument, unlike the other callbacks here, which receive a JSON object
                    // literal.
                    String url = "javascript:(" + callback + ").call(this,'" + json.toString() + "')";
                    // The log keeps only the text before ".call(", so the ticket payload stays out
                    // of the log.
                    LogUtils.d("JsAccount", "getCpOpenid callback url: " + url.substring(0, url.indexOf(".call(")));
                    Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                    mHandler.sendMessage(msg);
                }
            });
    }

    /**
     * Only defers to the main thread; with an empty callback nothing is posted and the page gets
     * no answer.
     */
    @JavascriptInterface
    public void getAuthInfoForGameCenter(final String callback) {
        JsHelper.statJsApiCall("JsAccount");
        LogUtils.d("JsAccount", "getAuthInfoForGameCenter :" + mHelper.getUrl());
        if (!TextUtils.isEmpty(callback)) {
            Message msg = mHandler.obtainMessage(MSG_GAME_CENTER_AUTH, callback);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main looper via MSG_GAME_CENTER_AUTH. Requires both the login-domain check and a
     * game-center host, then tries two authorized-account lookups in turn and always answers the
     * callback, with the string "null" when nothing was found.
     */
    protected void jsCallGetAuthInfoForGameCenter(final String callback) {
        LogUtils.d("JsAccount", "jsCallGetAuthInfoForGameCenter");

        String authInfo = "";
        String url = mHelper.getUrl();
        String host = UrlUtils.getHost(url);

        StringBuilder methondName = new StringBuilder(mModuleName).append(".").append(Thread.currentThread().getStackTrace()[2].getMethodName());
        IAccountService accountManager  = QBContext.getInstance().getService(IAccountService.class);
        if (mHelper.checkLoginDomain(methondName.toString()) && accountManager.getAuthManager().isGameCenterDomain(host))
        {
            // ACCOUNT_TOKEN_TYPE_STWEB doubles here as the id passed to getAuthUserInfo for the
            // first lookup.
            final AccountInfo acc = accountManager.getAuthManager().getAuthUserInfo(ACCOUNT_TOKEN_TYPE_STWEB);
            if (acc != null)
            {
                authInfo = accountInfoToJson(acc, mHelper.getHostAccountTokenType());
            }
            // The fallback lookup runs when the first account is missing or serializes to nothing,
            // which happens when its uin is empty.
            if (TextUtils.isEmpty(authInfo))
            {
                final AccountInfo a2Acc = accountManager.getAuthManager().getAuthUserInfo(3);
                if (a2Acc != null)
                {
                    authInfo = accountInfoToJson(a2Acc, mHelper.getHostAccountTokenType());
                }
            }
        }
        if (TextUtils.isEmpty(authInfo))
        {
            // Because authInfo is then quoted, the page receives the string "null" rather than a
            // JavaScript null.
            authInfo = "null";
        }
        // JSONObject.quote escapes the JSON into one string literal, e.g. {"uin":"1"} becomes
        // "{\"uin\":\"1\"}", so the callback gets a string it must parse itself.
        String callbackUrl = "javascript:(" + callback + ").call(this," + JSONObject.quote(authInfo) + ")";
        LogUtils.d("JsAccount", "jsCallGetAuthInfoForGameCenter url:" + callbackUrl.substring(0, callbackUrl.indexOf(".call(")));
        Message msg = mHandler.obtainMessage(MSG_LOAD_URL, callbackUrl);
        mHandler.sendMessage(msg);
    }

    /**
     * Same result and checks as getLoginInfo, exposed under another bridge name.
     */
    @JavascriptInterface
    public String getLoginInfoSp()
    {
        JsHelper.statJsApiCall("JsAccount");
        LogUtils.d("JsAccount", "getLoginInfo :" + mHelper.getUrl());
        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
                .append(Thread.currentThread().getStackTrace()[2].getMethodName());
        String ret = null;
        if (mHelper.checkLoginDomain(methondName.toString()))
        {
            ret = loginInfoToJson(QBContext.getInstance().getService(IAccountService.class).getCurrentUserInfo(),
                    mHelper.getHostAccountTokenType());
            LogUtils.d("JsAccount", "getLoginInfo value:" + (ret != null));
        }
        else {
            LogUtils.d("JsAccount", "getLoginInfo value failed");
            JsHelper.statJsApiCheckDomainFail("JsAccount");
        }
        return ret;
    }

    /**
     * Starts an interactive authorization for the app id in info. On failure of the domain check,
     * an empty info or all three of reqid, callback and failcallback not being present, it returns
     * without any callback; an unregistered app id answers failcallback.
     */
    @JavascriptInterface
    public void authorize(String callback, String failcallback, String info)
    {
        JsHelper.statJsApiCall("JsAccount");

        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
                .append(Thread.currentThread().getStackTrace()[2].getMethodName());

        if (!mHelper.checkCanJsApiVisit_QQDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return;
        }
        LogUtils.d("JsAccount", "authorize: " + info + "-" + methondName);
        if (TextUtils.isEmpty(info) || !(info.length() > 0)) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return;
        }
        org.json.JSONObject reqinfo = null;
        String reqid = "";
        String reqType = "";
        // getString throws on a missing key; authorizeAppID is read first, so a missing
        // authorizeType leaves reqid set and reqType "". If info is not valid JSON, both stay ""
        // and reqinfo stays null.
        try {
            reqinfo = new org.json.JSONObject(info);
            reqid = reqinfo.getString("authorizeAppID");
            reqType = reqinfo.getString("authorizeType");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        String icon = "";
        String appName = "";
        // A separate try keeps a missing icon or name from discarding reqid; with reqinfo null the
        // exception is caught here and both stay "".
        try {
            icon = reqinfo.getString("authorizeAppIconURL");
            appName = reqinfo.getString("authorizeAppName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!isAuthorizedAppId(reqid))
        {
            // The failcallback receives the object {"code":-1,"message":"APPID_INVALIDATE"}.
            try {
                JSONObject errobj = new JSONObject();
                errobj.put("code", -1);
                errobj.put("message", "APPID_INVALIDATE");
                String url = "javascript:(" + failcallback + ")" + ".call(this,"
                        + errobj.toString() + ")";
                LogUtils.d("JsAccount", "url:" + url);
                Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                mHandler.sendMessage(msg);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
            return;
        }

        if (!TextUtils.isEmpty(reqid) && !TextUtils.isEmpty(callback)
                && !TextUtils.isEmpty(failcallback)) {
            // doAuthorize reads these slots by index, so the order reqid, type, name, icon,
            // callback, failcallback must be kept in step with it.
            String[] param = new String[6];
            param[0] = reqid;
            param[1] = reqType;
            param[2] = appName;
            param[3] = icon;
            param[4] = callback;
            param[5] = failcallback;
            Message msg = mHandler.obtainMessage(MSG_AUTHORIZE, param);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Starts a CP authorization. Every outcome, including bad options and a rejected appid, is
     * reported through sendCpAuthorizeCallback, except a failed domain check or an empty callback,
     * which produce no answer.
     */
    @JavascriptInterface
    public void cpAuthorize(String options, String callback)
    {
        LogUtils.d("JsAccount", String.format("cpAuthorize options:%s callback:%s", options, callback));

        JsHelper.statJsApiCall("JsAccount");
        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
                .append(Thread.currentThread().getStackTrace()[2].getMethodName());

        if (!mHelper.checkCanJsApiVisit_QQDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return;
        }

        if (TextUtils.isEmpty(options) || !(options.length() > 0)) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            sendCpAuthorizeCallback(-1, "Invalid Options", "", callback);
            return;
        }

        org.json.JSONObject reqinfo = null;

        String reqid = "";
        String appkey = "";
        String reqType = "";
        String appName = "";
        String wxType = "1";
        String icon = "";
        // All reads share one try, so the first missing key stops the rest: a missing
        // authorizeAppKey leaves appkey "" and triggers "Invalid Options" below, and wxType stays
        // "1" whenever any earlier key is missing.
        try {
            reqinfo = new org.json.JSONObject(options);
            reqid = reqinfo.getString("authorizeAppID");
            appkey = reqinfo.getString("authorizeAppKey");
            reqType = reqinfo.getString("authorizeType");
            appName = reqinfo.getString("authorizeAppName");
            icon = reqinfo.getString("authorizeAppIconURL");
            wxType = reqinfo.optString("wxType", "1");
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        LogUtils.d("JsAccount", String.format("cpAuthorize options parsed: appid:%s appkey:%s type:%s name:%s icon:%s",
            reqid, appkey, reqType, appName, icon));
        if (TextUtils.isEmpty(reqid) || TextUtils.isEmpty(appkey)) {
            LogUtils.d("JsAccount", "cpAuthorize checkCpAppid Failed");
            sendCpAuthorizeCallback(-1, "Invalid Options", "", callback);
            return;
        }

        // Rejects an appid that does not match the CP appid registered for the page's host.
        if (!isCpAppId(reqid))
        {
            LogUtils.d("JsAccount", "cpAuthorize checkCpAppid Failed");
            sendCpAuthorizeCallback(-1, "Invalid Appid", "", callback);
            return;
        } else {
            LogUtils.d("JsAccount", "cpAuthorize checkCpAppid OK");
        }

        if (!TextUtils.isEmpty(reqid) && !TextUtils.isEmpty(callback)) {
            // jsCallCpAuthorize reads these seven slots by index; appkey and wxType come after the
            // callback.
            String[] param = new String[7];
            param[0] = reqid;
            param[1] = reqType;
            param[2] = appName;
            param[3] = icon;
            param[4] = callback;
            param[5] = appkey;
            param[6] = wxType;

            Message msg = mHandler.obtainMessage(MSG_CP_AUTHORIZE, param);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns the current user's QBID, or "" when the domain check fails or no user is logged in.
     */
    @JavascriptInterface
    public String getQBID()
    {
        JsHelper.statJsApiCall("JsAccount");
        String value = "";

        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
                .append(Thread.currentThread().getStackTrace()[2].getMethodName());
        if (!mHelper.checkLoginDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return value;
        }

        IAccountService accountManager = QBContext.getInstance().getService(IAccountService.class);
        if (accountManager.isUserLogined()) {
            value = accountManager.getCurrentUserQBID();
        }
        return value;
    }

    /**
     * Returns the authorized account for the requested app id as accountInfoToJson output, "" when
     * the domain or app id check fails, and null when no account is found or its uin is empty.
     */
    @JavascriptInterface
    public String getAuthorizeInfo(String info)
    {
        JsHelper.statJsApiCall("JsAccount");

        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
            .append(Thread.currentThread().getStackTrace()[2].getMethodName());
        if (!mHelper.checkCanJsApiVisit_QQDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return "";
        }

        String reqid = "";
        try {
            org.json.JSONObject reqinfo = new org.json.JSONObject(info);
            reqid = reqinfo.getString("authorizeAppID");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if(!isAuthorizedAppId(reqid))
        {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return "";
        }
        // isAuthorizedAppId has already parsed reqid successfully, so this parse yields the same
        // number and the -1 default only guards the empty case.
        int reqidInt = -1;
        try
        {
            reqidInt = TextUtils.isEmpty(reqid) ? -1 : Integer.valueOf(reqid);
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
        // A token mask of 0 means no A2, skey or stweb fields are included in the returned JSON.
        return accountInfoToJson(QBContext.getInstance().getService(IAccountService.class).getAuthManager().getAuthUserInfo(reqidInt), 0);
    }

    /**
     * Logs out the authorization for the given app id; it never answers the page, and empty info
     * or an app id not registered for the host does nothing.
     */
    @JavascriptInterface
    public void logoutAuthorizeInfo(String info)
    {
        JsHelper.statJsApiCall("JsAccount");

        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
            .append(Thread.currentThread().getStackTrace()[2].getMethodName());

        if (!mHelper.checkCanJsApiVisit_QQDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return;
        }

        LogUtils.d("JsAccount", "authorize: " + info);
        if (!TextUtils.isEmpty(info) && (info.length() > 0)) {
            String reqid = "";
            try {
                org.json.JSONObject reqinfo = new org.json.JSONObject(info);
                reqid = reqinfo.getString("authorizeAppID");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if(!isAuthorizedAppId(reqid))
            {
                return;
            }
            int reqidInt = -1;
            try
            {
                reqidInt = TextUtils.isEmpty(reqid) ? -1 : Integer.valueOf(reqid);
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            QBContext.getInstance().getService(IAccountService.class).getAuthManager().logout(reqidInt);
        }
    }

    /**
     * Not a bridge method: it is called from Java with an already parsed JSONObject and answers
     * through mHelper's success or fail callback helpers.
     */
    public void enableAccountCookie(String callback, org.json.JSONObject reqInfo)
    {
        JsHelper.statJsApiCall("JsAccount");

        StringBuilder methondName = new StringBuilder(mModuleName).append(".")
                .append(Thread.currentThread().getStackTrace()[2].getMethodName());

        if (!mHelper.checkCanJsApiVisit_QQDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return;
        }

        LogUtils.d("JsAccount", "authorize: " + reqInfo);

        if (reqInfo != null) {
            String value_str = "";
            long newvalue = 0l;

            try
            {
                value_str = reqInfo.getString("expire");
                newvalue = Long.valueOf(value_str, 10);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            boolean isSpecial = false;
            IAccountService accountManager = QBContext.getInstance().getService(IAccountService.class);
            // A null account service leaves isSpecial false, so the fail callback fires; the
            // duration passed below is 604,800,000 ms, which fits in an int.
            if (accountManager != null)
            {
                // the cookie is always enabled for one week
                isSpecial = accountManager.enableAccountCookie(mHelper.getUrl(), 60 * 60 * 1000 * 24 * 7, 1);
            }
            org.json.JSONObject retJson = new org.json.JSONObject();
            try
            {
                // "ret" is sent as the string "0" or "-1", not as a number.
                if (isSpecial)
                {
                    retJson.put("ret", "0");
                    mHelper.sendSuccJsCallback(callback, retJson);
                }
                else
                {
                    retJson.put("ret", "-1");
                    mHelper.sendFailJsCallback(callback, retJson);
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Serializes the login form: uin, escaped nickname, sid and head, plus skey when bit 2 is set
     * and loginkey when bit 4 is set; the A2 bit is not consulted. E.g. mask 5 (1|4) yields uin,
     * nickname, sid, head and loginkey. Returns null for a null account, an empty uin or a failure
     * while building.
     */
    private String loginInfoToJson(AccountInfo acc, int tokenType)
    {
        String json = null;
        if (acc == null) {
            return null;
        }

        String uin = acc.qq;
        String nickname = acc.nickName;
        String token = acc.getSid();
        String head = acc.iconUrl;
        String sKey = acc.skey;
        String stweb = acc.stWxWeb;

        LogUtils.d("JsAccount", " user uin: " + uin + ",iconUrl:" + acc.iconUrl);
        if (!TextUtils.isEmpty(uin)) {
            try {
                LogUtils.d("JsAccount", "iconUrl:" + head);
                JSONObject obj = new JSONObject();
                obj.put(KEY_ACCOUNT_UIN, uin);
                // The nickname is escaped with UrlUtils.escape here but written unchanged by
                // accountInfoToJson, so pages reading both forms must treat them differently.
                obj.put(KEY_ACCOUNT_NICKNAME, UrlUtils.escape(nickname));
                // The literal keys "sid" and "loginkey" differ from the KEY_ACCOUNT_TOKEN and
                // KEY_ACCOUNT_STWEB names used by the other serializers.
                obj.put("sid", token);
                obj.put(KEY_ACCOUNT_HEAD, head);
                if ((tokenType & ACCOUNT_TOKEN_TYPE_SKEY) == ACCOUNT_TOKEN_TYPE_SKEY) {
                    LogUtils.d("JsAccount", "getLoginInfoByUser get Account Info by user auth skey");
                    obj.put("skey", sKey);
                }
                if ((tokenType & ACCOUNT_TOKEN_TYPE_STWEB) == ACCOUNT_TOKEN_TYPE_STWEB) {
                    LogUtils.d("JsAccount", "getLoginInfoByUser get Account Info by user auth stweb");
                    obj.put("loginkey", stweb);
                }

                LogUtils.d("JsAccount", "user_info: " + obj.length() + " fields");
                json = obj.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return json;
    }



    /**
     * Serializes the account form shared by getAccountInfo, getAuthorizeInfo and the game-center
     * path. When isWXAccount() is true, uin and token come from openid and access_token with type
     * 2, and the A2, skey and stweb values stay "". Otherwise they come from qq and getSid() with
     * type 1. Returns null for a null account or an empty uin.
     */
    private static String accountInfoToJson(AccountInfo account, int tokenType) {
        String json = null;
        if (account == null) {
            return null;
        }

        String qbid = account.qbId;
        String nickname = account.nickName;
        String icon = account.iconUrl;
        String token = "";
        String a2 = "";
        String uin = "";
        String skey = "";
        String stwx = "";
        int type = 0;
        if (account.isWXAccount())
        {
            uin = account.openid;
            token = account.access_token;
            type = 2;
        } else
        {
            uin = account.qq;
            token = account.getSid();
            type = 1;
            a2 = account.A2;
            skey = account.skey;
            stwx = account.stWxWeb;

        }


        LogUtils.d("JsAccount", " user qbid: " + qbid + " user uin: " + uin + ",nickname:" + nickname + ",head:" + icon + ",type:" + type);
        if (!TextUtils.isEmpty(uin)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put(KEY_ACCOUNT_QBID, qbid);
                obj.put(KEY_ACCOUNT_UIN, uin);
                obj.put(KEY_ACCOUNT_TOKEN, token);
                obj.put(KEY_ACCOUNT_NICKNAME, nickname);
                obj.put(KEY_ACCOUNT_HEAD, icon);
                obj.put(KEY_ACCOUNT_TYPE, type);
                // E.g. a mask of 3 (1|2) adds A2 and skey but not stweb; for an account where
                // isWXAccount() is true, flagged keys still appear with empty values.
                if ((tokenType & ACCOUNT_TOKEN_TYPE_A2) == ACCOUNT_TOKEN_TYPE_A2) {
                    LogUtils.d("JsAccount", "getAccountInfoByUser get Account Info by user auth A2");
                    obj.put(KEY_ACCOUNT_A2, a2);
                }
                if ((tokenType & ACCOUNT_TOKEN_TYPE_SKEY) == ACCOUNT_TOKEN_TYPE_SKEY) {
                    LogUtils.d("JsAccount", "getAccountInfoByUser get Account Info by user auth skey");
                    obj.put(KEY_ACCOUNT_SKEY, skey);
                }
                if ((tokenType & ACCOUNT_TOKEN_TYPE_STWEB) == ACCOUNT_TOKEN_TYPE_STWEB) {
                    LogUtils.d("JsAccount", "getAccountInfoByUser get Account Info by user auth stweb");
                    obj.put(KEY_ACCOUNT_STWEB, stwx);
                }

                LogUtils.d("JsAccount", "user_info: " + obj.length() + " fields");
                json = obj.toString();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Refreshes the token of the account given by info.uin. Without authorizeAppID the uin must
     * equal the current user name; with it, the app id must be registered for the host. Failures
     * go to the same callback as {"ret":-1,"message":...}, using "ret" where authorize uses
     * "code".
     */
    @JavascriptInterface
    public void refershToken(String info, final String callback) {
        JsHelper.statJsApiCall("JsAccount");

        StringBuilder methondName = new StringBuilder(mModuleName).append(".").append(Thread.currentThread().getStackTrace()[2].getMethodName());
        if (!mHelper.checkLoginDomain(methondName.toString())) {
            JsHelper.statJsApiCheckDomainFail("JsAccount");
            return;
        }

        if (TextUtils.isEmpty(info) || !(info.length() > 0)) {
            return;
        }

        JSONObject obj = null;
        String reqid = "";
        String uin = "";
        // If info is not valid JSON, obj stays null, the next read fails and is caught, reqid
        // stays "", and the empty uin then produces CURRENT_USER_IS_NOT_SAME.
        try {
            obj = new JSONObject(info);
            uin = obj.getString("uin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Read in its own try so a missing authorizeAppID does not lose the uin already read.
        try {
            reqid = obj.getString("authorizeAppID");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if(TextUtils.isEmpty(reqid))
        {
            String curUin = QBContext.getInstance().getService(IAccountService.class).getCurrentUserName();
            if(TextUtils.isEmpty(uin) || !uin.equals(curUin)){
                //json { ret()-1:fail message:errinfo}
                try {
                    JSONObject errobj = new JSONObject();
                    errobj.put("ret", -1);
                    errobj.put("message", "CURRENT_USER_IS_NOT_SAME");

                    String url = "javascript:(" + callback + ")" + ".call(this," + errobj.toString() + ")";
                    LogUtils.d("JsAccount", "url:" + url);
                    Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                    mHandler.sendMessage(msg);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }
        else
        {
            if(!isAuthorizedAppId(reqid))
            {
                //json { ret()-1:fail message:errinfo}
                try {
                    JSONObject errobj = new JSONObject();
                    errobj.put("ret", -1);
                    errobj.put("message", "APPID_INVALIDATE");

                    String url = "javascript:(" + callback + ")" + ".call(this," + errobj.toString() + ")";
                    LogUtils.d("JsAccount", "url:" + url);
                    Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                    mHandler.sendMessage(msg);
                }
                catch (Throwable ex) {
                    ex.printStackTrace();
                }
                return;
            }
        }

        // An empty callback at this point drops the request silently.
        if (!TextUtils.isEmpty(uin) && !TextUtils.isEmpty(callback)) {
            String[] param = new String[2];
            param[0] = uin;
            param[1] = callback;
            Message msg = mHandler.obtainMessage(MSG_REFRESH_TOKEN, param);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main looper via MSG_REFRESH_TOKEN. It looks up the authorized account for the
     * uin; a missing account answers REFRESH_TOKEN_USER_IS_NOT_AUTHORIZE, otherwise it starts the
     * refresh, whose listener answers the callback.
     */
    protected void doRefreshToken(String para[]) {
        final String uin = para[0];
        final String callback = para[1];
        final IAccountService accountManager = QBContext.getInstance().getService(IAccountService.class);
        final AccountInfo account = accountManager.getAuthManager().getAuthUserInfoByUin(uin,1);

        if(account == null)
        {
            //json { ret()-1:fail message:errinfo}
            try {
                JSONObject errobj = new JSONObject();
                errobj.put("ret", -1);
                errobj.put("message", "REFRESH_TOKEN_USER_IS_NOT_AUTHORIZE");

                String url = "javascript:(" + callback + ")" + ".call(this," + errobj.toString() + ")";
                LogUtils.d("JsAccount", "url:" + url);
                Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                mHandler.sendMessage(msg);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
            return;
        }

        LogUtils.d("JsAccount", "user is " + account.getQQorWxId());
        LogUtils.d("JsAccount", "token is set: " + !TextUtils.isEmpty(account.getQQorWxToken()));
        // The mask is read once here, so the listener serializes with the value from when the
        // refresh started.
        final int tokenType = mHelper.getHostAccountTokenType();
        // A false return means the refresh did not start and the listener will not run, so the
        // error is answered right away.
        if(!accountManager.refreshToken(account, new IAccountTokenRefreshListener()
        {

            @Override
            @JavascriptInterface
            public void onRefreshToken(AccountInfo account, int ret)
            {
                JSONObject obj;
                String url = "";
                if(ret == 0 && account != null)
                {
                    String qbid = account.qbId;
                    String nickname = account.nickName;
                    String icon = account.iconUrl;
                    String token = "";
                    String a2 = "";
                    String uin = "";
                    String skey = "";
                    String stwx = "";
                    int type = 0;
                    if (account.isWXAccount())
                    {
                        uin = account.openid;
                        token = account.access_token;
                        type = 2;
                    } else
                    {
                        uin = account.qq;
                        token = account.getSid();
                        type = 1;
                        a2 = account.A2;
                        skey = account.skey;
                        stwx = account.stWxWeb;

                    }

                    LogUtils.d("JsAccount", " user qbid: " + qbid + " user uin: " + uin + ",nickname:" + nickname + ",head:" + icon + ",type:" + type);

                    obj = new JSONObject();
                    try
                    {
                        obj.put(KEY_ACCOUNT_QBID, qbid);
                        obj.put(KEY_ACCOUNT_UIN, uin);
                        obj.put(KEY_ACCOUNT_TOKEN, token);
                        obj.put(KEY_ACCOUNT_NICKNAME, nickname);
                        obj.put(KEY_ACCOUNT_HEAD, icon);
                        obj.put(KEY_ACCOUNT_TYPE, type);
                        if ((tokenType & ACCOUNT_TOKEN_TYPE_A2) == ACCOUNT_TOKEN_TYPE_A2)
                        {
                            LogUtils.d("JsAccount", "refresh token get Account Info by user auth A2");
                            obj.put(KEY_ACCOUNT_A2, a2);
                        }
                        if ((tokenType & ACCOUNT_TOKEN_TYPE_SKEY) == ACCOUNT_TOKEN_TYPE_SKEY)
                        {
                            LogUtils.d("JsAccount", "refresh token get Account Info by user auth skey");
                            obj.put(KEY_ACCOUNT_SKEY, skey);
                        }
                        if ((tokenType & ACCOUNT_TOKEN_TYPE_STWEB) == ACCOUNT_TOKEN_TYPE_STWEB)
                        {
                            LogUtils.d("JsAccount", "refresh token get Account Info by user auth stweb");
                            obj.put(KEY_ACCOUNT_STWEB, stwx);
                        }
                        obj.put("ret", ret);

                        url = "javascript:(" + callback + ")" + ".call(this," + obj.toString() + ")";
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // A JSON failure falls back to the same empty-string argument used for a
                        // failed refresh.
                        url = "javascript:(" + callback + ")" + ".call(this,'')";
                    }
                }
                else
                {
                    url = "javascript:(" + callback + ")" + ".call(this,'')";
                }
                LogUtils.d("JsAccount", "url:" + url.substring(0, url.indexOf(".call(")));
                Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                mHandler.sendMessage(msg);
            }

            // Overrides asBinder declared for the listener type; this local listener returns no
            // Binder.
            @Override
            @JavascriptInterface
            public IBinder asBinder()
            {
                return null;
            }

        })){
            try {
                JSONObject errobj = new JSONObject();
                errobj.put("ret", -1);
                errobj.put("message", "dex load fail");

                String url = "javascript:(" + callback + ")" + ".call(this," + errobj.toString() + ")";
                LogUtils.d("JsAccount", "url:" + url);
                Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                mHandler.sendMessage(msg);
            }
            catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Runs on the main looper via MSG_AUTHORIZE. reqid defaults to -1 and reqType to 7 when their
     * strings do not parse, then startAuth is called with reqid, icon and reqType. Success with an
     * account sends an account object to callback; a null account, a JSON failure or onAuthFail
     * sends '' to failcallback.
     */
    protected void doAuthorize(String para[]) {
        int reqid = -1;
        try{
            reqid = Integer.valueOf(para[0]);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        int reqType = 7;
        try{
            reqType = Integer.valueOf(para[1]);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        String appName = para[2];
        String icon = para[3];
        final String callback = para[4];
        final String failcallback = para[5];

        IAccountService accountManager = QBContext.getInstance().getService(IAccountService.class);

        accountManager.getAuthManager().startAuth(reqid, icon, new AuthListener()
        {
            @Override
            public void onAuthSucc(AccountInfo account)
            {
                JSONObject obj;
                String url = "";
                if(account != null)
                {
                    String qbid = account.qbId;
                    String nickname = account.nickName;
                    String icon = account.iconUrl;
                    String token = "";
                    String a2 = "";
                    String uin = "";
                    String skey = "";
                    String stwx = "";
                    int type = 0;
                    if (account.isWXAccount())
                    {
                        uin = account.openid;
                        token = account.access_token;
                        type = 2;
                    } else
                    {
                        uin = account.qq;
                        token = account.getSid();
                        type = 1;
                        a2 = account.A2;
                        skey = account.skey;
                        stwx = account.stWxWeb;

                    }

                    LogUtils.d("JsAccount", " user qbid: " + qbid + " user uin: " + uin + ",nickname:" + nickname + ",head:" + icon + ",type:" + type);

                    obj = new JSONObject();
                    try
                    {
                        obj.put(KEY_ACCOUNT_QBID, qbid);
                        obj.put(KEY_ACCOUNT_UIN, uin);
                        obj.put(KEY_ACCOUNT_TOKEN, token);
                        obj.put(KEY_ACCOUNT_NICKNAME, nickname);
                        obj.put(KEY_ACCOUNT_HEAD, icon);
                        obj.put(KEY_ACCOUNT_TYPE, type);
                        // skey is always included here, with no token-type mask check, unlike the
                        // other serializers.
                        obj.put(KEY_ACCOUNT_SKEY, skey);
                        url = "javascript:(" + callback + ")" + ".call(this," + obj.toString() + ")";
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        url = "javascript:(" + failcallback + ")" + ".call(this,'')";
                    }
                }
                else
                {
                    url = "javascript:(" + failcallback + ")" + ".call(this,'')";
                }
                LogUtils.d("JsAccount", "url:" + url.substring(0, url.indexOf(".call(")));
                Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onAuthFail(int resultCode)
            {
                // resultCode is not forwarded; the page only learns that authorization failed.
                String url = "javascript:(" + failcallback + ")" + ".call(this,'" + "')";
                LogUtils.d("JsAccount", "url:" + url);
                Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
                mHandler.sendMessage(msg);
            }
        }
                , reqType);
    }

    /**
     * Runs on the main looper via MSG_CP_AUTHORIZE. reqType defaults to 4 when it does not parse,
     * so an empty or non-numeric authorizeType passes the check below; any other numeric type is
     * answered "LoginType not Supported".
     */
    protected void jsCallCpAuthorize(String para[]) {
        LogUtils.d("JsAccount", "jsCallCpAuthorize");

        int reqid = -1;
        try{
            reqid = Integer.valueOf(para[0]);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        int reqType = 4;
        try{
            reqType = Integer.valueOf(para[1]);
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
        String appName = para[2];
        String icon = para[3];
        final String callback = para[4];
        final String appKey = para[5];
        final String wxType = para[6];

        if (reqType != 4) {
            sendCpAuthorizeCallback(-1, "LoginType not Supported", "", callback);
            return;
        }

        JSONObject options = new JSONObject();
        // appkey is put first, so a non-numeric wxType, whose Integer.valueOf throws and is
        // caught, only leaves wx_type out of the options.
        try {
            options.put("appkey", appKey);
            if (!TextUtils.isEmpty(wxType)) {
                options.put("wx_type", Integer.valueOf(wxType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        IAccountService accountManager = QBContext.getInstance().getService(IAccountService.class);
        accountManager.getCpAuthorizeUserTicket(reqid, appName, icon, options, new ValueCallback<JSONObject>() {
            @Override
            public void onReceiveValue(JSONObject result) {
                // Missing keys in the service result default to code -3, message "Failed" and
                // ticket "".
                LogUtils.d("JsAccount", "cpAuthorize getCpAuthorizeUserTicket.callback code:" + result.optInt("code", -3));
                sendCpAuthorizeCallback(
                    result.optInt("code", -3), result.optString("message", "Failed"),
                    result.optString("ticket", ""), callback
                );
            }
        });
    }

    /**
     * Builds {"code","message","ticket"} and posts it as a callback URL, e.g. (-1, "Invalid
     * Appid", "", cb) gives javascript:(cb).call(this,{"code":-1,"message":"Invalid
     * Appid","ticket":""}). Any failure while building is caught, and then no callback is sent.
     */
    private void sendCpAuthorizeCallback(int code, String message, String ticket, String callback)
    {
        try {
            // callback(object)
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("message", message);
            result.put("ticket", ticket);

            String url = "javascript:(" + callback + ").call(this," + result.toString() + ")";
            LogUtils.d("JsAccount", "cpAuthorize callback: " + url.substring(0, url.indexOf(".call(")) + " code:" + code);
            Message msg = mHandler.obtainMessage(MSG_LOAD_URL, url);
            mHandler.sendMessage(msg);
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
