/*
 * Connects web pages to the browser: methods marked for JavaScript let a page load URLs, toggle
 * orientation, backlight, title and full-screen meta tags, share, download and request
 * permissions. Work that touches the UI is turned into messages for a Handler on the main looper,
 * which calls the abstract hooks a subclass supplies, such as doLoadUrl and doReloadMeta. Domain
 * gates combine a server-supplied block list, IConfigService lookups and fixed host lists to
 * decide whether the current page may use an API. Native-to-page traffic is sent as javascript:
 * URLs through loadUrl, and the callback and event helpers rely on the qb_bridge script that
 * initQbBridgeForJava2Script injects.
 */
package com.tencent.mtt.browser.jsextension;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.utils.bitmap.BitmapUtils;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.utils.CryptUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.utils.UrlDataLoader;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.xiafan.R;


/**
 * Base for a JavaScript bridge object. Subclasses supply the page URL, title, user agent and
 * scale, and perform the actual loads on the main thread. Page-facing methods may be called off
 * the main thread, so any UI work goes through the handler.
 */
public abstract class JsHelper {
    /**
     * Every posted Runnable and every message code 100 to 104 created in this class is delivered
     * here, so the code it triggers runs on the main thread.
     */
    protected Handler handler = new JsHandler();
    private class JsHandler extends Handler {
        public JsHandler() {
            // Binding to the main looper rather than the calling thread's looper is what lets
            // threads without a Looper, such as the bridge's calling threads, still hand work to
            // the UI.
            super(Looper.getMainLooper());
        }

        /**
         * Dispatches by message code: 100 loads a URL, 101 runs a meta-tag script, 102 enters full
         * screen, 103 measures the viewport for a waiting thread, and 104 shows a permission
         * dialog. Unknown codes fall through to the default handling.
         */
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is the javascript: or page URL string passed to loadUrl.
                case 100:
                    doLoadUrl((String) msg.obj);
                    break;
                // msg.obj is a script built by buildSetMetaScript or buildRemoveMetaScript.
                case 101:
                    doReloadMeta((String) msg.obj);
                    break;
                case 102:
                    doEnterFullScreen();
                    break;
                // Measures on the main thread, stores the result in viewportHeight, then wakes the
                // thread that is waiting on this same Message in
                // innerHeightAfterRequestPageFullScreen. The notify must be made while holding the
                // Message's monitor, or it throws IllegalMonitorStateException.
                case 103:
                    viewportHeight = getVisibleHeight();
                    synchronized (msg) {
                        msg.notify();
                    }
                    break;
                // msg.obj is the two-element array built in callWithPermission: the permission id
                // at index 0 and the callback at index 1.
                case 104:
                    Object[] obj = (Object[]) msg.obj;
                    showPermissionDialog((String) obj[0], (PermissionCallback) obj[1]);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Sub-class hook. Its value is not used by the code shown here.
     */
    public abstract String getUserAgent();

    /**
     * Current page URL. Every domain and permission check in this class reads it, so a null or
     * stale value changes which APIs a page may call.
     */
    public abstract String getUrl();

    public abstract String getTitle();

    /**
     * Divisor in getVisibleHeight, which converts physical pixels to page units.
     */
    public abstract float getWebViewScale();

    /**
     * Receives a javascript: script that adds or removes a meta tag. It is always called on the
     * main thread through message 101.
     */
    public abstract void doReloadMeta(String tag);

    /**
     * Called on the main thread with whatever string loadUrl, callJs or the bridge helpers
     * produced.
     */
    protected abstract void doLoadUrl(String url);

    /**
     * Last viewport height in page units. It is written on the main thread by message 103 and read
     * by the thread waiting in innerHeightAfterRequestPageFullScreen. It stays -1 until the first
     * measurement finishes.
     */
    int viewportHeight = -1;
    /**
     * When true, checkQQDomain returns true without looking at the URL, so the QQ-domain gates
     * open for any page.
     */
    private boolean inLightAppTemplate;
    private boolean naviCard = false;

    protected JsHelper() {

    }

    /**
     * Listener for web-view lifecycle events. Only onWebViewDestroy and onWebViewActive forward to
     * it, and nothing happens while it is null.
     */
    private WebViewCallback destroyCallback;
    /**
     * Lifecycle hooks a holder of this bridge can register through setDestroyCallback.
     */
    public interface WebViewCallback {
        public void onWebViewStart();
        @JavascriptInterface
        public void onWebViewStop();
        public void onWebViewDestroyed();
        @JavascriptInterface
        void onWebViewActive(boolean isInActiveTab);
    }

    /**
     * Opaque reference to the hosting view. It is only stored and returned here, never used.
     */
    private Object webView = null;

    @JavascriptInterface
    public void setWebView(Object webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public Object getWebView() {
        return this.webView;
    }
    
    @JavascriptInterface
    public void setInLightAppTemplate(boolean inLightAppTemplage) {
        statJsApiCall("JsHelper");
        this.inLightAppTemplate = inLightAppTemplage;
    }
    
    @JavascriptInterface
    public boolean isInLightAppTemplate() {
        statJsApiCall("JsHelper");
        return inLightAppTemplate;
    }

    @JavascriptInterface
    public void setIsNaviCard(boolean naviCard) {
        statJsApiCall("JsHelper");
        this.naviCard = naviCard;
    }
    /**
     * Asked for the dialog text before a prompt is shown. Then told once whether the permission
     * was granted.
     */
    public interface PermissionCallback {
       void onResult(boolean granted);

       String getPromptMessage();
    }
    
    /**
     * Ids accepted by hasPermission and callWithPermission. Any other id is treated as not
     * granted.
     */
    public static final String PERMISSION_DESKTOP_SHORTCUT = "shortcut";
    public static final String PERMISSION_LOGIN = "login";
    /**
     * Grants "shortcut" only when the current page's host is one of a fixed set of hosts, and
     * grants "login" only when IConfigService accepts the URL as a login domain. Any other id
     * returns false.
     */
    private boolean hasPermission(String permissionId) {
        if (PERMISSION_DESKTOP_SHORTCUT.equals(permissionId)) {
            // Exact host names. Subdomains of these hosts do not match, because the comparison
            // below is equality, not a suffix test.
            String[] desktopShortcutPermission = {"app.html5.qq.com", "lightstore.html5.qq.com",
                    "ag.qq.com", "zsnc.html5.qq.com", "yeyou.qq.com"};
            // The host is taken from getUrl() at call time, so the answer follows whatever page is
            // loaded when the check runs.
            String host = UrlUtils.getHost(getUrl());
            for (String validHost : desktopShortcutPermission) {
                if (validHost.equalsIgnoreCase(host)) {
                    return true;
                }
            }
            return false;
        } else if (PERMISSION_LOGIN.equals(permissionId)) {
            // The whole URL is passed, so IConfigService decides how to match it.
            return QBContext.getInstance().getService(IConfigService.class).isLoginJsValidDomain(getUrl());
        }
        return false;
    }

    /**
     * Returns true only when checkJsApiDomain gives JSAPI_CALL_CHECKDOMAIN_FAIL and the page also
     * holds the login permission. JSAPI_CALL_LOGIC_FAIL, and any other result such as
     * JSAPI_CALL_COUNT, return false.
     */
    public boolean checkLoginDomain(String jsApiName) {
        int rc = checkJsApiDomain(jsApiName);

        if (rc == JSAPI_CALL_LOGIC_FAIL)
            return false;

        if (rc == JSAPI_CALL_CHECKDOMAIN_FAIL) {
            if (hasPermission(PERMISSION_LOGIN))
                return true;
        }
        return false;
    }

    /**
     * Looks up the token type for the current URL in IConfigService, so the result depends on the
     * page loaded at call time.
     */
    public int getHostAccountTokenType() {
        return QBContext.getInstance().getService(IConfigService.class).getHostAccountTokenType(getUrl());
    }

    /**
     * Permission dialogs now on screen. Created lazily on the first show. While it is non-empty,
     * new permission prompts are dropped.
     */
    ArrayList<Dialog> dialogs;
    /**
     * With a null callback, nothing happens. A granted permission is answered asynchronously with
     * onResult(true) on the main thread. Otherwise the id and callback travel in message 104 to
     * showPermissionDialog, so the dialog is built on the UI thread.
     */
    @JavascriptInterface
    public void callWithPermission(final String permissionId, final PermissionCallback callback) {
        statJsApiCall("JsHelper");
        if (callback == null) {
            return;
        }
        if (hasPermission(permissionId)) {
            // Posting instead of calling directly means the callback always runs on the main
            // thread, whichever thread made this call.
            handler.post(new Runnable() {
                public void run() {
                    callback.onResult(true);
                }
            });
        } else {
            Object[] args = { permissionId, callback };
            handler.obtainMessage(104, args).sendToTarget();
        }
    }

    /**
     * Checks the URL's host against server-supplied domain list 105. An entry "*.example.com" has
     * its "*" cut, giving ".example.com", which matches a host such as "a.example.com" by suffix.
     * Any other entry must equal the host, ignoring case. Empty, malformed or hostless URLs return
     * false.
     */
    public boolean checkUrlCanDownloadDomain(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        URL urlTemp = null;
        try {
            // java.net.URL rejects unknown protocols and malformed text with
            // MalformedURLException, which is answered with false.
            urlTemp = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        }
        String host = urlTemp.getHost();
        if (TextUtils.isEmpty(host))
            return false;
        
        ArrayList<String> whiteList = DomainWhiteListManager.getInstance().getDomainList(105);
        for (String whiteDomain : whiteList) {
            LogUtils.d("JsHelper","jsapi download:"+host+",whiteDomain="+whiteDomain.toLowerCase());
            // substring(1) keeps the leading dot. That stops a host like "badexample.com" from
            // matching "*.example.com", while "a.example.com" still matches.
            if (whiteDomain.startsWith("*.")) {
                String domain = whiteDomain.substring(1);
                if (host != null && domain != null && host.endsWith(domain.toLowerCase())) {
                    return true;
                }
            } else if (host.toLowerCase().equalsIgnoreCase(whiteDomain.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Result 2 (JSAPI_CALL_LOGIC_FAIL) refuses and result 1 (JSAPI_CALL_CHECKDOMAIN_FAIL) grants
     * at once. Any other result falls back to checkQQDomain.
     */
    public boolean checkCanJsApiVisit_QQDomain(String jsApiName) {
        int rc = checkJsApiDomain(jsApiName);

        if (rc == JSAPI_CALL_LOGIC_FAIL)
            return false;

        if (rc == JSAPI_CALL_CHECKDOMAIN_FAIL)
            return true;

        return checkQQDomain();
    }

    /**
     * Same decision order as checkCanJsApiVisit_QQDomain. The final fallback also accepts pages
     * for which isSogouDomain is true.
     */
    public boolean checkCanJsApiVisit_QQAndSogoDomain(String jsApiName) {
        int rc = checkJsApiDomain(jsApiName);

        if (rc == JSAPI_CALL_LOGIC_FAIL)
            return false;

        if (rc == JSAPI_CALL_CHECKDOMAIN_FAIL)
            return true;

        return (checkQQDomain() || isSogouDomain());
    }
    /**
     * The light-app template flag takes priority over the URL lookup.
     */
    public boolean checkQQDomain() {
        if (inLightAppTemplate)
            return true;
        return QBContext.getInstance().getService(IConfigService.class).isQQDomain(getUrl(), false);
    }

    /**
     * The local block list wins: a blocked API yields JSAPI_CALL_LOGIC_FAIL before IConfigService
     * is asked. Otherwise the service's integer result for this URL and API name is returned
     * unchanged.
     */
    public int checkJsApiDomain(String jsApiName) {
        if (isJsApiBlocked(jsApiName, getUrl())) {
            return JsHelper.JSAPI_CALL_LOGIC_FAIL;
        }
        return QBContext.getInstance().getService(IConfigService.class).isJsApiDomain(getUrl(), jsApiName);
    }

    /**
     * Entries in server list 224 have the form "apiName|host". For example, "share|*.example.com"
     * blocks "share" on any URL whose text contains "example.com". Empty entries, and entries that
     * do not split into exactly two parts, are skipped. An empty URL, or an empty or missing list,
     * never blocks.
     */
    private static boolean isJsApiBlocked(String jsApiName, String url) {
        LogUtils.d("JsBlackList", " findJsBlackListHost jsapiName=" + jsApiName + " url :" + url);
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        ArrayList<String> list = DomainWhiteListManager.getInstance().getDomainList(224);
        LogUtils.d("JsBlackList", " findJsBlackListHost list" + list);
        if (list == null || list.size() <= 0) {
            return false;
        }

        String linkServer;
        for (int i = 0; i < list.size(); i++) {
            linkServer = list.get(i);
            if(TextUtils.isEmpty(linkServer)) {
                continue;
            }
            String[] linkServers;
            // split takes a regex, so the pipe must be escaped. Otherwise it would split between
            // every character.
            linkServers = linkServer.split("\\|");
            if (linkServers.length != 2) {
                LogUtils.d("JsBlackList", " findJsBlackListHost length" + linkServers.length);
                continue;
            }
            // API names are compared ignoring case, so "Share" and "share" hit the same entry.
            if (jsApiName.equalsIgnoreCase(linkServers[0])) {
                String tmpServer = null;
                for (int j = 1; j < linkServers.length; j++) {
                    tmpServer = linkServers[j];
                    // The "*." prefix is dropped. The remaining host is then searched for anywhere
                    // in the full URL text, not only in its host part.
                    if(tmpServer.startsWith("*.")) {
                        tmpServer = tmpServer.substring(2);
                    }
                    LogUtils.d("JsBlackList", " findJsBlackListHost url=" + url + ",tmpServer=" + tmpServer);
                    if(url.contains(tmpServer)) {
                        LogUtils.d("JsBlackList", " findJsBlackListHost url=" + url + ",contains tmpServer=" + tmpServer+",can't visiit the jsapi.");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Takes the host of the current URL and accepts the fixed domain itself, or any host ending in
     * a dot followed by that domain. A malformed URL, or a URL that fails to parse, returns false.
     */
    public boolean isSogouDomain() {
        String url = getUrl();
        if (TextUtils.isEmpty(url))
            return false;
        String host;
        try {
            URL u = new URL(url);
            host = u.getHost();
        } catch (Exception e) {
            LogUtils.d("JsHelper", "isSogouDomain url:" + url);
            e.printStackTrace();
            return false;
        }

        // Lower-casing first makes the suffix test case-insensitive, to match the equality test.
        String domain = host.toLowerCase();
        return (domain.equalsIgnoreCase("sogou.com") || domain.endsWith(".sogou.com"));
    }

    /**
     * A plain substring test on the whole URL string. A null or empty URL returns false.
     */
    public static boolean isBaiduyunDomain(String url) {
        return !TextUtils.isEmpty(url) && url.contains("pan.baidu.com");
    }

    /**
     * Delegates key loading to CryptUtils. This class keeps no crypto state of its own.
     */
    @JavascriptInterface
    public void loadKey() {
        statJsApiCall("JsHelper");
        CryptUtils.loadKey();
    }

    /**
     * Returns CryptUtils' encryption of the text given by the page.
     */
    @JavascriptInterface
    public String getCryptText(String text) {
        statJsApiCall("JsHelper");
        return CryptUtils.encrypt(text);
    }

    /**
     * Queues the URL as message 100, so the subclass's doLoadUrl runs on the main thread whatever
     * thread the page used. callJs, the callback helpers and the bridge installer all go through
     * here.
     */
    @JavascriptInterface
    public void loadUrl(String url) {
        statJsApiCall("JsHelper");
        handler.obtainMessage(100, url).sendToTarget();
    }

    /**
     * Orientation, backlight and title requests only write or remove x5-* meta tags in the page
     * through message 101. How those tags are acted on is left to the page engine.
     */
    @JavascriptInterface
    public void requestScreenLandscape() {
        statJsApiCall("JsHelper");
        setMetaContent("x5-orientation", "landscape");
    }

    @JavascriptInterface
    public void requestScreenPortrait() {
        statJsApiCall("JsHelper");
        setMetaContent("x5-orientation", "portrait");
    }

    @JavascriptInterface
    public void cancelScreenOrientation() {
        statJsApiCall("JsHelper");
        removeMetaTag("x5-orientation");
    }

    @JavascriptInterface
    public void requestScreenBacklight() {
        statJsApiCall("JsHelper");
        setMetaContent("x5-screen-on", "true");
    }

    @JavascriptInterface
    public void cancelScreenBacklight() {
        statJsApiCall("JsHelper");
        removeMetaTag("x5-screen-on");
    }

    /**
     * Uses message 102 so that doEnterFullScreen, which touches the FullScreenManager, runs on the
     * main thread.
     */
    @JavascriptInterface
    public void requestPageFullScreen() {
        statJsApiCall("JsHelper");
        handler.obtainMessage(102).sendToTarget();
    }

    @JavascriptInterface
    public void requestPageNoTitle() {
        statJsApiCall("JsHelper");
        setMetaContent("x5-page-mode", "no-title");
    }

    @JavascriptInterface
    public void cancelPageNoTitle() {
        statJsApiCall("JsHelper");
        setMetaContent("x5-page-mode", "has-title");
    }

    /**
     * Posts message 103 and blocks for up to 200 ms until the main thread measures and notifies.
     * If the wait times out, whatever viewportHeight already holds is returned, which is -1 before
     * any measurement. An interrupt returns -1.
     */
    @JavascriptInterface
    public int innerHeightAfterRequestPageFullScreen() {
        statJsApiCall("JsHelper");
        Message msg = Message.obtain(null, 103);
        // The lock is taken before sending, so the handler's notify cannot run before this thread
        // is waiting on the same Message.
        synchronized (msg) {
            handler.sendMessage(msg);
            try {
                msg.wait(200);
            } catch (InterruptedException e) {
                return -1;
            }
        }
        return viewportHeight;
    }

    @JavascriptInterface
    public void cancelPageFullScreen() {
        statJsApiCall("JsHelper");
        removeMetaTag("x5-fullscreen");
    }

    //=====================分享相关==============//

    /**
     * 构造分享用的 ShareMessage
     */
    private ShareMessage buildShareInfo(JSONObject obj) {
        statJsApiCall("JsHelper");
        ShareMessage info = null;
        // A non-zero share_type builds the message from that type. With zero, the active page's
        // share bundle is used. If that lookup fails or no page is active, type 0 is the fallback,
        // so the result is never null.
        int f = obj.optInt("share_type", 0);
        if (f != 0) {
            info = new ShareMessage(f);
        } else {
            try {
                WebPage wpb = BrowserWindowManager.getActiveWebView();
                if (wpb != null) {
                    info = new ShareMessage(wpb.getShareBundle());
                }
            } catch (Throwable t) {
            }

            if (info == null) {
                info = new ShareMessage(0);
            }
        }
        return info;
    }

    /**
     * Builds a ShareMessage from the page's JSON, resolves an image, then hands the message to the
     * framework delegate with message code 57. Missing string keys become empty strings through
     * optString.
     */
    @JavascriptInterface
    public void share(JSONObject obj) {
        statJsApiCall("JsHelper");
        ShareMessage info = buildShareInfo(obj);
        
        // These fields are always overwritten, so absent keys clear them to "".
        info.url = obj.optString("url");
        info.title = obj.optString("title");
        info.description = obj.optString("description");
        info.imgUrl = obj.optString("img_url");
        info.imgTitle = obj.optString("img_title");
        // A non-empty music_url switches the message type to 7.
        if (obj.has("music_url")) {
            String musicUrl = obj.optString("music_url");
            if (!TextUtils.isEmpty(musicUrl)) {
                info.musicUrl = musicUrl;
                info.messageType = 7;
            }
        }
        // file_type 1 marks a file share: the message type becomes 1 and the URL is cleared. This
        // runs after music_url, so a file share overrides a music message type.
        if (obj.has("file_type")) {
            info.fileType = obj.optInt("file_type");
            if (info.fileType == 1) {
                info.messageType = 1;
                info.isFileShare = true;
                info.url = null;
            }
        }
        if (obj.has("to_app")) {
            info.toApp = obj.optInt("to_app", -1);
        }
        if (obj.has("from_where")) {
            info.fromWhere = obj.optInt("from_where", 0);
        }
        String imgData = obj.optString("img_data");
        // img_url takes priority over img_data. Only when img_url is empty is the inline data
        // decoded.
        if (!StringUtils.isEmpty(info.imgUrl)) {
            InputStream is = BrowserFeatureHolder.getInstance().getImageStream(info.imgUrl);
            try {
                // An OutOfMemoryError while decoding is reported to the memory service, and the
                // bitmap is left unset. The stream is closed either way.
                info.bitmap = BitmapUtils.safeDecodeStreamTemp(is);
            } catch (OutOfMemoryError e) {
                QBContext.getInstance().getService(IMemoryUsageStatService.class).reportOutOfMemory(0);
            }
            if (is != null)
                FileUtils.closeQuietly(is);
        } else if (imgData != null) {
            // Any exception while decoding the inline data leaves the bitmap unset, and the share
            // still goes ahead without an image.
            try {
                byte[] decodedImg = UrlDataLoader.decode(imgData, 0);
                info.bitmap = BitmapFactory.decodeByteArray(decodedImg, 0, decodedImg.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unlike the other strings, cus_txt defaults to null when absent.
        info.customText = obj.optString("cus_txt", null);

        if (obj.has("shareApp")) {
            info.shareApp = obj.optInt("shareApp", -1);
        }

        if (obj.has("shareType")) {
            info.shareType = obj.optInt("shareType", -1);
        }
        if (obj.has("content_type")) {
            info.contentType = obj.optInt("content_type", 0);
        }
        // Share
        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, info, 0);
    }

    @JavascriptInterface
    public void pay(JSONObject obj, String dataStr) {
        statJsApiCall("JsHelper");
    }

    //============= QB WebView MetaTag =======================//
    private void setMetaContent(String name, String content) {
        // Both meta helpers build a script and queue it as message 101, so doReloadMeta runs it on
        // the main thread.
        String template = buildSetMetaScript(name, content);
        handler.obtainMessage(101, template).sendToTarget();
    }

    /**
     * Removes every meta element with this name through message 101.
     */
    private void removeMetaTag(String name) {
        String template = buildRemoveMetaScript(name);
        handler.obtainMessage(101, template).sendToTarget();
    }
    
  //=====================Java2Script 通信结构==========================//

    @JavascriptInterface
    public void runOnUiThread(Runnable r) {
        // Runs the Runnable later on the main thread, after messages already queued.
        handler.post(r);
    }
    /**
     * Builds "javascript:fn.call(this,...)". For callJs("f", "it's", 3) the URL is
     * javascript:f.call(this,'it\'s',3). Strings are single-quoted and escaped; other values are
     * appended through their string form. The call is then loaded through loadUrl.
     */
    @JavascriptInterface
    public void callJs(String fn, Object... contents) {
        StringBuilder call = new StringBuilder();
        call.append("javascript:").append(fn).append(".call(this"); // 使用js的call调用，增加this对象
        for(Object cont : contents) {
            call.append(",");
            if (cont instanceof String) {
                String temp = (String) cont;
                // Backslashes are doubled before quotes are escaped. Doing it the other way round
                // would double the backslashes that were just added for the quotes.
                call.append("'").append(temp.replace("\\", "\\\\").replace("'", "\\'")).append("'");
            } else {
                call.append(cont);
            }
        }
        call.append(")");

        String s = call.toString();
        loadUrl(s);
    }

    /**
     * Reports success and lets the page delete its stored callback, because keep is false.
     */
    public void sendSuccJsCallback(String callbackFunId, JSONObject ret) {
        sendJsCallback(callbackFunId, ret, true, false);
    }
    /**
     * Reports failure and, with keep false, also lets the page delete the callback.
     */
    public void sendFailJsCallback(String callbackFunId, JSONObject ret) {
        sendJsCallback(callbackFunId, ret, false, false);
    }
    /**
     * Wraps the result as {"succ", "msg", "keep"} and calls qb_bridge.callbackFromNative with it.
     * The page then calls the matching success or fail function. When keep is true, the page keeps
     * the callback so it can be answered again. A JSONException only prints a stack trace, and
     * nothing is sent.
     */
    public void sendJsCallback(String callbackId, JSONObject msg, boolean success, boolean keep) {
        try {
            JSONObject msgObj = new JSONObject();
            msgObj.put("succ", success);
            msgObj.put("msg", msg);
            msgObj.put("keep", keep);
            // 转义后放入js单引号字符串，保证页面端JSON.parse得到原始内容
            String msgJson = msgObj.toString().replace("\\", "\\\\").replace("'", "\\'");
            // callbackId is the id the page generated in qb_bridge.exec, for example service name
            // plus counter.
            String cmd = "javascript:qb_bridge.callbackFromNative('"+callbackId+"','"+msgJson+"');";
            loadUrl(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fireEvent(String eventName, String eventInfo) {
        // Fires an event on the page's qb_channel of this name. eventInfo must be JSON text,
        // because the page calls JSON.parse on it. Channels with no subscribers ignore the call.
        String cmd = "javascript:qb_bridge.fireEvent('"+eventName+"','"+eventInfo+"');";
        loadUrl(cmd);
    }
    
    /**
     * Injects the bridge script through loadUrl and returns true without waiting for the load.
     * Until it has run, the qb_bridge calls made by sendJsCallback and fireEvent have nothing to
     * call on the page.
     */
    public boolean initQbBridgeForJava2Script() {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:");
        // The script makes window.browser with define(), and qb_channel as a simple
        // publish/subscribe registry. It also makes qb_bridge. Its exec stores callbacks by
        // "service+counter" id and sends requests through prompt(argsJson,
        // "mtt:[service,action,callbackId]"). callbackFromNative and fireEvent receive native
        // replies. An existing window.qb_bridge is kept.
        String bridgeJs = " !function (window, ns, bridge) {" +
                "    \"use strict\";" +
                "    var exports = window[ns] = window[ns] || {};" +
                "    !function () {" +
                "        var QbChannel = function (type) {" +
                "            this.type = type;" +
                "            this.handlers = {};" +
                "            this.numHandlers = 0;" +
                "            this.onHasSubscribersChange = null;" +
                "};" +
                "        QbChannel.prototype.subscribe = function (f) {" +
                "            var func = f," +
                "                guid = f.observer_guid;" +
                "            if (!guid) { guid = '' + window.qb_channel.nextGuid++;}" +
                "            func.observer_guid = guid;" +
                "            f.observer_guid = guid;" +
                "            if (!this.handlers[guid]) {" +
                "                this.handlers[guid] = func;" +
                "                this.numHandlers++;" +
                "                if (this.numHandlers == 1) {" +
                "                    this.onHasSubscribersChange && this.onHasSubscribersChange();" +
                "                }" +
                "            }" +
                "        };" +
                "        QbChannel.prototype.unsubscribe = function (f) {" +
                "            var guid = f.observer_guid," +
                "                handler = this.handlers[guid];" +
                "            if (handler) {" +
                "                delete this.handlers[guid];" +
                "                this.numHandlers--;" +
                "                if (this.numHandlers === 0) {" +
                "                    this.onHasSubscribersChange && this.onHasSubscribersChange();" +
                "                }" +
                "            }" +
                "        };" +
                "        QbChannel.prototype.fire = function (e) {" +
                "            if (this.numHandlers) {" +
                "                var toCall = [];" +
                "                for (var item in this.handlers) {" +
                "                    toCall.push(this.handlers[item]);" +
                "                }" +
                "                for (var i = 0; i < toCall.length; ++i) {" +
                "                    toCall[i](e);" +
                "                }" +
                "            }" +
                "        };" +
                "        window.qb_channel = {" +
                "            create: function (type) {" +
                "                return window.qb_channel[type] = new QbChannel(type);" +
                "            }," +
                "            nextGuid: 0" +
                "        };" +
                "    }();" +

                "    if (typeof bridge === 'function') {" +
                "        bridge();" +
                "    }" +

                "    var createNamespace = function (name) {" +
                "        var arr = name.split('.')," +
                "            space = window;" +
                "        arr.forEach(function (a) {" +
                "            !space[a] && (space[a] = {});" +
                "            space = space[a];" +
                "        });" +
                "        return space;" +
                "    };" +
                "    exports.define = function (name, fn) {" +
                "        var index = name.lastIndexOf('.')," +
                "            ns = createNamespace(name.substring(0, index));" +
                "        ns[name.substring(index + 1)] = fn;" +
                "    };" +
                "}(window, 'browser', function () { " +
                "if (window.qb_bridge == undefined) { " +
                "    window.qb_bridge = {" +
                "        nativeExec: function (service, action, callbackId, argsJson) {" +
                "            return prompt(argsJson, 'mtt:[' + [service, action, callbackId] + ']');" +
                "        }" +
                "    };" +
                "} " +
                "var qb_bridge = window.qb_bridge;" +
                "    qb_bridge.callbackId = Math.floor(Math.random() * 2000000000);" +
                "    qb_bridge.callbacks = {};" +
                "    qb_bridge.exec = function (success, fail, service, action, args) {" +
                "        var callbackId = service + qb_bridge.callbackId++," +
                "            argsJson = args ? JSON.stringify(args) : \"\";" +
                "        if (success || fail) {" +
                "            qb_bridge.callbacks[callbackId] = { success: success, fail: fail };" +
                "        }" +
                "        var ret = qb_bridge.nativeExec(service, action, callbackId, argsJson);" +
                "        if (ret === 'true') {" +
                "            return true;" +
                "        } else if (ret === 'false') {" +
                "            return false;" +
                "        } else {" +
                "            return ret;" +
                "        }" +
                "    };" +
                "    qb_bridge.callbackFromNative = function (callbackId, args) {" +
                "        var callback = qb_bridge.callbacks[callbackId];" +
                "        var argsJson = JSON.parse(args);" +
                "        if (callback) {" +
                "            if (argsJson.succ) {" +
                "                callback.success && callback.success(argsJson.msg);" +
                "            } else {" +
                "                callback.fail && callback.fail(argsJson.msg);" +
                "            }" +
                "            if (!argsJson.keep) {" +
                "                delete qb_bridge.callbacks[callbackId];" +
                "            }" +
                "        }" +
                "    };" +
                "    qb_bridge.createEvent = function (type, data) {" +
                "        var event = document.createEvent('Events');" +
                "        event.initEvent(type, false, false);" +
                "        if (data) {" +
                "            for (var i in data) {" +
                "                if (data.hasOwnProperty(i)) {" +
                "                    event[i] = data[i];" +
                "                }" +
                "            }" +
                "        }" +
                "        return event;" +
                "    };" +
                "    qb_bridge.fireEvent = function (type, params) {" +
                "        var channel = window.qb_channel[type];" +
                "        if (channel) {" +
                "            var data = params && JSON.parse(params);" +
                "            var evt = qb_bridge.createEvent(type, data);" +
                "            channel.fire(evt);" +
                "        };" +
                "    }" +
                "});";
        builder.append(bridgeJs);
        String url = builder.toString();
        loadUrl(url);

        // The result does not depend on whether the script has run.
        return true;
    }

    /**
     * Forwards destruction to the registered callback, if there is one.
     */
    public void onWebViewDestroy() {
        if (destroyCallback != null) {
            destroyCallback.onWebViewDestroyed();
        }
    }

    /**
     * Forwards the page's tab-activity state to the registered callback. Nothing happens when no
     * callback is set.
     */
    @JavascriptInterface
    public void onWebViewActive(boolean isInActiveTab) {
        if (destroyCallback != null) {
            destroyCallback.onWebViewActive(isInActiveTab);
        }
    }
    
    
    /**
     * Replaces any earlier callback. Pass null to stop forwarding.
     */
    public void setDestroyCallback(WebViewCallback callback) {
        destroyCallback = callback;
    }
    
    /**
     * True when the light skin is not in use.
     */
    @JavascriptInterface
    public boolean isNightMode() {
        statJsApiCall("JsHelper");
        return !SkinManager.isLightOpened();
    }
    
    /**
     * 页面中调用下载
     * @param obj json对象 必选参数 url
     * 
     *            可选参数needdialog="false"(静默下载) "neednotification"(是否需要在通知栏显示)
     *            "hidedownload"(隐藏下载显示) "filename"(下载文件名) "filesize"(文件长度 字节)
     */
    @JavascriptInterface
    public void downloadFile(JSONObject obj) {
        // Only "url" is required. If it is missing, obj.get throws, bObjectValid stays false, and
        // no download starts. Options left out keep the defaults set here: show the dialog, show
        // the notification, do not hide the download.
        statJsApiCall("JsHelper");
        String url = null;
        String fileName = null;
        String hiddenDownload = "false";
        String needDialog = "true";
        String needNotification = "true";
        String fileSize = null;

        boolean bObjectValid = false;

        try {
            url = (String) obj.get("url");
            bObjectValid = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        try {
            needDialog = obj.optString("needdialog", needDialog);
            needNotification = obj.optString("neednotification", needNotification);
            hiddenDownload = obj.optString("hidedownload", hiddenDownload);
            fileName = obj.optString("filename", null);
            // filesize may be a number or a string in the JSON. Either way it is turned to text
            // here and parsed as a long below.
            fileSize = obj.has("filesize") ? obj.get("filesize") + "" : null;
            LogUtils.d("JsHelper","url:"+url+",fileName:"+fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bObjectValid) {
            final DownloadInfo info = new DownloadInfo();
            info.url = url;
            info.fileName = fileName;
            if (fileSize != null) {
                info.fileSize = Long.parseLong(fileSize);
            } else {
                info.fileSize = 0;
            }
            // Only "false", in any letter case, turns off the notification.
            if (needNotification != null
                    && needNotification.equalsIgnoreCase("false")) {
                info.needNotification = false;
            }
            // "true", in any letter case, sets bit 0x20 of the download flags.
            if (hiddenDownload != null
                    && hiddenDownload.equalsIgnoreCase("true")) {
                info.flag |= 0x20;
            }
            // Unlike the other options, needdialog is compared case-sensitively, so only the exact
            // text "false" turns off the chooser dialog.
            if (needDialog != null
                    && needDialog.equals("false")) {
                info.hasChooserDlg = false;
            }
            // Download
            QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(info);
        }
    }

    @JavascriptInterface
    public void setAutoPlayNextVideo(String url , boolean autoPlayNextVideoFlag) {
        statJsApiCall("JsHelper");
    }

    @JavascriptInterface
    public boolean getAutoPlayNextVideoFlag() {
        statJsApiCall("JsHelper");
        return false;
    }

    public abstract void setSniffVideoInfo(String url, int sniffMethod, String videoTitle, String netType);
    /**
     * Starts from the screen height and subtracts the status bar unless the recorded activity's
     * window is full screen. It then divides by the web-view scale. For example, a 1920 px screen
     * with a 60 px status bar at scale 3.0 gives (1920 - 60) / 3.0 = 620. The compound division
     * truncates the result back to int.
     */
    protected int getVisibleHeight() {
        statJsApiCall("JsHelper");
        int height = ScreenUtils.getScreenHeight();
        Activity act = ActivityHandler.getInstance().getRecordActivity();
        if (act != null) {
            Window wins = act.getWindow();
            // With no recorded activity or window, the status bar is not subtracted.
            if (wins != null && (wins.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0) {
                height -= BaseSettings.getInstance().getStatusBarHeight();
            }
        }
        height /= getWebViewScale();
        return height;
    }

    /**
     * Requests full screen from FullScreenManager, then writes the x5-fullscreen meta tag. It
     * calls doLoadUrl directly instead of going through the handler, so it expects to be on the
     * main thread already, as it is when reached through message 102.
     */
    @JavascriptInterface
    public void doEnterFullScreen() {
        statJsApiCall("JsHelper");
        FullScreenManager fsm = FullScreenManager.getInstance();
        fsm.requestFullScreen(null, 2);
        String metaScript = buildSetMetaScript("x5-fullscreen", "true");
        doLoadUrl(metaScript);
    }
    
    /**
     * Builds a script that removes each meta element with this name and then appends one new meta
     * element carrying the content. For example, ("x5-orientation", "landscape") leaves the page
     * with a single x5-orientation meta tag whose value is landscape. Name and content are
     * inserted into single-quoted JS strings as they are.
     */
    private String buildSetMetaScript(String name, String content) {
        StringBuilder template = new StringBuilder();
        template.append("javascript:");
        template.append("var metaNodes=document.getElementsByTagName('meta');");
        template.append("var metaNode;");
        template.append("for(var i=0;i<metaNodes.length;i++){");
        template.append(  "metaNode=metaNodes[i];");
        template.append(  "if(metaNode.name=='"+name+"'){");
        template.append(    "document.head.removeChild(metaNode);")
                .append(  "}");
        template.append("}");
        template.append("var metaNode = document.createElement('meta');");
        template.append("metaNode.name='"+name+"';");
        template.append("metaNode.content='"+content+"';");
        template.append("document.head.appendChild(metaNode);");
        return template.toString();
    }
    
    /**
     * Same removal loop as buildSetMetaScript, without adding a replacement.
     */
    private String buildRemoveMetaScript(String name) {
        StringBuilder template = new StringBuilder();
        template.append("javascript:");
        template.append("var metaNodes=document.getElementsByTagName('meta');");
        template.append("var metaNode;");
        template.append("for(var i=0;i<metaNodes.length;i++){");
        template.append(  "metaNode=metaNodes[i];");
        template.append(  "if(metaNode.name=='"+name+"'){");
        template.append(    "document.head.removeChild(metaNode);")
                .append(  "}");
        template.append("}");
        return template.toString();
    }

    @JavascriptInterface
    public void handlePluginTag(String pluginId, String callbackFunc) {
        statJsApiCall("JsHelper");
    }

    @JavascriptInterface
    public void setX5GamePlayerOrientation(String jsonStr) {
        statJsApiCall("JsHelper");
    }

    /**
     * Runs on the main thread through message 104. Nothing is shown when the callback is null,
     * when a permission dialog is already open, when the callback gives no prompt text, or when
     * there is no recorded activity. In those cases the callback is never told a result.
     */
    void showPermissionDialog(String permissionId, final PermissionCallback callback) {
        if (callback == null) {
            return;
        }
        // At most one permission dialog at a time. A request made while one is open is dropped
        // without an answer.
        if (dialogs != null && !dialogs.isEmpty()) {
            LogUtils.d("JsHelper", "Some dialog is still showing; ignore");
            return;
        }
        
        // The prompt text comes from the callback, so each caller decides what the user is asked.
        String message = callback.getPromptMessage();
        if (TextUtils.isEmpty(message)) {
            LogUtils.d("JsHelper", "No message defined for permission:" + permissionId);
            return;
        }
        
        QbActivityBase target = ActivityHandler.getInstance().getRecordActivity();
        if (target == null) {
            return;
        }

        // The dialog is attached to the recorded activity, with confirm and cancel buttons taken
        // from the app's string resources.
        final AlertDialog2 dialog = new DialogBuilder()
        .setMessage(message)
        .setPositiveButton(ResourceUtils.getString(R.string.dialog_confirm), 1)
        .setNegativeButton(ResourceUtils.getString(R.string.dialog_cancel), 3)
        .create(target);
        // Button ids 100 and 101 report true and false. Any click dismisses the dialog and removes
        // it from dialogs, so a new prompt can be shown later.
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                case 100:
                    if (callback != null) {
                        callback.onResult(true);
                    }
                    break;
                case 101:
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    break;
                }
                dialog.dismiss();
                if (dialogs != null) {
                    dialogs.remove(dialog);
                }
            }
        });
        // Cancelling, for example with the back key, counts as a refusal and also frees the dialog
        // slot.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface d) {
                callback.onResult(false);
                if (dialogs != null) {
                    dialogs.remove(dialog);
                }
            }
        });
        // The dialog is added to the list only after it is shown. The list is created on the first
        // use.
        dialog.show();
        if (dialogs == null) {
            dialogs = new ArrayList<>();
        }
        dialogs.add(dialog);
    }

    
    /**
     * Return codes compared by the domain gates. checkJsApiDomain produces 2 for a blocked API,
     * and otherwise returns IConfigService's value for the URL and API.
     */
    public static final int JSAPI_CALL_COUNT = 0;
    public static final int JSAPI_CALL_CHECKDOMAIN_FAIL = 1;//域名校验失败
    public static final int JSAPI_CALL_LOGIC_FAIL = 2;//校验成功，但是逻辑校验被拦截
    public static void statJsApiCallFail(String jsApiName) {
    }
    public static void statJsApiCheckDomainFail(String jsApiName) {
    }

    public static void statJsApiCheckDomainFail(String jsApiName, String fun) {
    }

    public static void statJsApiCall(String jsApiName) {
    }

    public static void statJsApiCall(String jsApiName, String fun) {
    }

    public static String getStatKey(String jsapiName, int type) {
        return null;
    }
}
