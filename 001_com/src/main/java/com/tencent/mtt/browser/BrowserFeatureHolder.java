package com.tencent.mtt.browser;

import com.tencent.common.callback.BaseCallback;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;

import com.tencent.common.chooser.file.FileChooserListener;
import com.tencent.common.utils.FileUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.file.facade.IFileService;
import com.tencent.mtt.browser.tbs.TbsEnvLoader;
import com.tencent.mtt.browser.tbs.TbsGuidSetter;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.weixinhelp.db.HistoryRecordManager;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The web core of the browser and what it offers: loading the core, telling listeners once it is
 * prepared, cookies, caches, logs and a few feature switches. The running holder is the X5 one
 * (TbsGuidSetter); the engine calls here are its defaults.
 */
public abstract class BrowserFeatureHolder implements BaseCallback {

    /** Told once the web core is prepared. */
    public interface WebCoreListener {
        void onWebCorePrepared();
    }

    public interface WebCorePreparedListener extends WebCoreListener {
    }

    public interface FeatureListener extends WebCoreListener {
    }

    public interface Callback extends WebCoreListener {
    }

    /** The web core's log switch and upload, as the log command uses them. */
    public static class LogManager {
        private final BrowserFeatureHolder holder;

        LogManager(BrowserFeatureHolder holder) {
            this.holder = holder;
        }

        public boolean isBusy() {
            return holder.isUploadingWebCoreLog2Server();
        }

        public boolean isLogEnabled() {
            return holder.isWritingWebCoreLogToFile();
        }

        public void setLogEnable(boolean enable) {
            holder.setWebCoreLogWrite2FileFlag(enable);
        }

        public void flushLog() {
            holder.uploadWebCoreLog2Server();
        }

        public void dumpDisplayTreeWithLog(String msg) {
            holder.liveLog(msg);
        }
    }

    /** Reacts to apps being installed or removed. */
    public static class AppMonitor {
        private final BrowserFeatureHolder holder;

        AppMonitor(BrowserFeatureHolder holder) {
            this.holder = holder;
        }

        public void checkInstalledApps() {
            holder.refreshPlugins();
        }
    }

    private static BrowserFeatureHolder instance;

    protected final Context context;
    protected boolean corePrepared = false;
    protected boolean notifyPending = false;
    protected int loadErrorCode = -1;
    /** Set by an engine that runs on the system WebView rather than its own core. */
    protected boolean isSystemCore = false;
    private boolean videoSwitch = true;
    private boolean released = false;
    private final ArrayList<WebCoreListener> listeners = new ArrayList<WebCoreListener>();
    /** The core's own request cookies (QCookie), by URL. */
    private final HashMap<String, String> qCookies = new HashMap<String, String>();

    /** Message 1: the core is prepared, tell the listeners. */
    protected final Handler callback = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                notifyPending = false;
                notifyWebCorePrepared(null);
            }
        }
    };

    protected BrowserFeatureHolder(Context context) {
        this.context = context;
    }

    public static synchronized BrowserFeatureHolder getInstance() {
        if (instance == null) {
            instance = new TbsGuidSetter(ContextHolder.getAppContext());
        }
        return instance;
    }

    public static synchronized BrowserFeatureHolder peekInstance() {
        return instance;
    }

    public static BrowserFeatureHolder getCurrent() {
        return getInstance();
    }

    public static BrowserFeatureHolder getCookieManager() {
        return getInstance();
    }

    public static LogManager getLogManager() {
        return new LogManager(getInstance());
    }

    public static AppMonitor getAppMonitor() {
        return new AppMonitor(getInstance());
    }

    /** Video needs the web core's player, so it is on where the X5 core can run. */
    public static boolean isVideoEnabled(Context context) {
        return TbsEnvLoader.isX5Supported();
    }

    /** True when the activity's window is not hardware accelerated. */
    public static boolean isGpuDisabled(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return true;
        }
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0
                && (activity.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_HARDWARE_ACCELERATED) == 0;
    }

    // ---- loading and the prepared state

    public abstract void load();

    public abstract boolean isX5();

    public void prepare() {
        load();
    }

    public void prepareWebCore() {
        load();
    }

    /** A prepared-notice held back during boot is sent now. */
    public void onPendingTask() {
        if (notifyPending) {
            callback.sendEmptyMessage(1);
        }
    }

    protected void onCoreInitFailed() {
        corePrepared = false;
    }

    public boolean isWebCoreReady() {
        return corePrepared;
    }

    public boolean isWebCorePrepared() {
        return corePrepared;
    }

    public boolean isCoreReady() {
        return corePrepared;
    }

    public boolean isReady() {
        return corePrepared;
    }

    public boolean isLoaded() {
        return corePrepared;
    }

    public boolean isTbsReady() {
        return isX5() && corePrepared;
    }

    public boolean isActive() {
        return corePrepared && !released;
    }

    public boolean isX5Enabled() {
        return isX5() && TbsEnvLoader.isX5Supported();
    }

    public boolean isX5CoreEnabled() {
        return isX5Enabled();
    }

    public boolean isWebCoreEnabled() {
        return isX5Enabled();
    }

    public boolean isEnabled() {
        return isX5Enabled();
    }

    public boolean isTbsCore() {
        return false;
    }

    public int getLoadErrorCode() {
        return loadErrorCode;
    }

    public String getCoreVersion() {
        return "";
    }

    public void addWebCoreListener(WebCoreListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeWebCoreListener(WebCoreListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void addWebCorePreparedListener(WebCoreListener listener) {
        addWebCoreListener(listener);
    }

    public void removeWebCorePreparedListener(WebCoreListener listener) {
        removeWebCoreListener(listener);
    }

    public void addListener(WebCoreListener listener) {
        addWebCoreListener(listener);
    }

    public void addCallback(WebCoreListener listener) {
        addWebCoreListener(listener);
    }

    /** Tells every listener but the source that the core is prepared. */
    public void notifyWebCorePrepared(Object source) {
        WebCoreListener[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new WebCoreListener[listeners.size()]);
        }
        for (WebCoreListener listener : copy) {
            if (listener != source) {
                listener.onWebCorePrepared();
            }
        }
    }

    // ---- pages and windows

    public void onPageAdded(PageFrame frame) {
    }

    public void onPageRemoved(PageFrame frame) {
    }

    public void onThemeChanged(int themeId) {
    }

    /** Opens the URL in the current window. */
    public void loadInValidWindow(String url) {
        new WindowRequest(url).setOpenType(1).setFromWhere((byte) 0).load();
    }

    public boolean isSingleWebPage(Context context) {
        return false;
    }

    public boolean isNewWindowStyle() {
        return true;
    }

    public boolean isHomePageCustomizable() {
        return true;
    }

    public boolean isDownloadEntryEnabled() {
        return true;
    }

    public boolean isGeolocationSupported() {
        return true;
    }

    /** The X5 core passes numbers to JS callbacks as numbers, the system core as strings. */
    public boolean isNumericCallbackArg() {
        return isX5();
    }

    public boolean isX5ProxySupported() {
        return isTbsReady();
    }

    public boolean isFeatureEnabled() {
        return isTbsReady();
    }

    /**
     * The browser's own player plays wherever video is enabled, from the start on: it does not
     * wait for the web core to load, and the file chooser's video switch is not about it.
     */
    public boolean isVideoPlayerReady() {
        return isVideoEnabled(context);
    }

    public void setVideoSwitch(boolean on) {
        videoSwitch = on;
    }

    /** The file service hands the listener what the picker started for the page returns. */
    public void openFileChooser(FileChooserListener listener, boolean multiple, String acceptType) {
        IFileService files = QBContext.getInstance().getService(IFileService.class);
        if (files != null) {
            files.openFileChooser(listener, multiple, acceptType);
        }
    }

    public String getFeatureInfo() {
        return "x5=" + (isX5Enabled() ? 1 : 0) + "&core=" + getCoreVersion() + "&ready=" + (corePrepared ? 1 : 0);
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public void release() {
        released = true;
        onExit();
    }

    public void onExit() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public void startNetPacketCapture() {
    }

    public void refreshPlugins() {
    }

    public void refreshApnState() {
    }

    public void preConnect(String url) {
    }

    public void notifyUrl(String url) {
    }

    public void resetSpdySession() {
    }

    // ---- cookies

    public String getCookie(String url) {
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

    public String getCookie(String url, boolean includeHttpOnly) {
        return getCookie(url);
    }

    public void setCookie(URL url, Map<String, List<String>> headers) {
        List<String> cookies = headers == null ? null : headers.get("set-cookie");
        if (url == null || cookies == null) {
            return;
        }
        for (String cookie : cookies) {
            android.webkit.CookieManager.getInstance().setCookie(url.toString(), cookie);
        }
    }

    public void setCookies(String url, Map<String, List<String>> headers) {
        try {
            setCookie(new URL(url), headers);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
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

    public void clearCookie() {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        synchronized (qCookies) {
            qCookies.clear();
        }
    }

    public void clearCookies() {
        clearCookie();
    }

    // ---- caches and stored data

    public InputStream getInputStream(String url) {
        return null;
    }

    public InputStream getCacheStream(String url) {
        return getInputStream(url);
    }

    public InputStream getImageStream(String url) {
        return getInputStream(url);
    }

    public boolean isCacheAvailable() {
        return corePrepared;
    }

    public void clearCache() {
        WebStorage.getInstance().deleteAllData();
        FileUtils.deleteQuietly(new File(context.getCacheDir(), "WebView"));
    }

    public void clearWebViewCache() {
        clearCache();
    }

    public void clearNetworkCache() {
    }

    public void clearDns() {
    }

    public void clearHistory() {
        HistoryRecordManager.getInstance().clearHistory();
    }

    public void clearFormData() {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public void clearPasswords() {
        WebViewDatabase.getInstance(context).clearHttpAuthUsernamePassword();
    }

    public void clearPermanentPermission() {
        GeolocationPermissions.getInstance().clearAll();
    }

    public void clearGeolocationPermissions() {
        GeolocationPermissions.getInstance().clearAll();
    }

    // ---- default browser

    /** The package that opens web links by default, or null when the user has not chosen one. */
    public String getDefaultBrowserPackage() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        ActivityInfo activity = info.activityInfo;
        return "android".equals(activity.packageName) ? null : activity.packageName;
    }

    public boolean isDefaultBrowserSet() {
        return getDefaultBrowserPackage() != null;
    }

    public boolean isDefaultBrowser() {
        return context.getPackageName().equals(getDefaultBrowserPackage());
    }

    public boolean canSetDefaultBrowser() {
        return !isDefaultBrowser();
    }

    public boolean usePrimaryDefaultBrowserUrl() {
        return true;
    }

    // ---- web core logs

    public void liveLog(String msg) {
    }

    public void appendLog(String msg) {
        liveLog(msg);
    }

    public String getCrashExtraMessage() {
        return "";
    }

    public boolean isWritingWebCoreLogToFile() {
        return false;
    }

    public boolean isUploadingWebCoreLog2Server() {
        return false;
    }

    public String[] getLivelogZipPath() {
        return new String[0];
    }

    public String[] getLogFilePaths() {
        return getLivelogZipPath();
    }

    public void uploadWebCoreLog2Server() {
    }

    public void setWebCoreLogWrite2FileFlag(boolean write) {
    }
}
