package com.tencent.smtt.sdk;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the engine's global services ("wizard"), on top of the framework's web core:
 * cookies go to android.webkit.CookieManager, stored form data and web storage to the framework
 * stores. The core's own extras (QCookie store, log switch) are kept here in memory.
 */
public class QbTbsWizard {
    private final HashMap<String, String> qCookies = new HashMap<String, String>();
    private boolean writeLogToFile = false;

    public String getCookie(String url) {
        return CookieManager.getInstance().getCookie(url);
    }

    public String getCookie(String url, boolean includeHttpOnly) {
        return getCookie(url);
    }

    /** Stores each "set-cookie" header value of the response for the URL. */
    public void setCookie(URL url, Map<String, List<String>> headers) {
        if (url == null || headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase("set-cookie") && e.getValue() != null) {
                for (String cookie : e.getValue()) {
                    CookieManager.getInstance().setCookie(url.toString(), cookie);
                }
            }
        }
        CookieManager.getInstance().flush();
    }

    public String getQCookie(String url) {
        synchronized (qCookies) {
            return qCookies.get(url);
        }
    }

    public void setQCookie(String url, String cookie) {
        synchronized (qCookies) {
            qCookies.put(url, cookie);
        }
    }

    public void clearCookie(Context context) {
        CookieManager.getInstance().removeAllCookies(null);
        synchronized (qCookies) {
            qCookies.clear();
        }
    }

    public void clearPasswords(Context context) {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    public void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public void clearCache() {
        WebStorage.getInstance().deleteAllData();
    }

    public void clearNetworkCache() {
    }

    public void clearDns() {
    }

    public void SmttPermanentPermissions_clearAllPermanentPermission() {
        android.webkit.GeolocationPermissions.getInstance().clearAll();
    }

    /** The framework core exposes no cache reader. */
    public Object getInputStream(String url) {
        return null;
    }

    public void refreshPlugins(Context context, boolean reload) {
    }

    public void liveLog(String msg) {
    }

    public Object getCrashExtraMessage() {
        return "";
    }

    public void HTML5NotificationPresenter_exitCleanUp() {
    }

    public void pvUploadNotifybyUI() {
    }

    public void syncImmediately() {
        CookieManager.getInstance().flush();
    }

    public void ScaleManager_destroy() {
    }

    public void resetSpdySession() {
    }

    public boolean isWritingWebCoreLogToFile() {
        return writeLogToFile;
    }

    public void setWebCoreLogWrite2FileFlag(boolean write) {
        writeLogToFile = write;
    }

    public boolean isUploadingWebCoreLog2Server() {
        return false;
    }

    public String[] getLivelogZipPath() {
        return new String[0];
    }

    public void uploadWebCoreLog2Server() {
    }

    public void refreshJavaCoreApnState() {
    }

    public void setGuidToTbs(byte[] guid, byte[] validation, long time) {
    }

    public String getExtendJSRule(Context context, String host) {
        return null;
    }

    public void openIconDB(String path) {
    }

    public void closeIconDB() {
    }
}
