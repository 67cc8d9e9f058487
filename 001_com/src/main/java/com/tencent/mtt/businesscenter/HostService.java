package com.tencent.mtt.businesscenter;

import MTT.UserBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.UrlMatcher;
import com.tencent.common.utils.UrlRuleMatcher;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.BrowserService;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.nativeframework.ListenerHub;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.webview.DownloadHandler.DownloadInfo2;
import com.tencent.mtt.base.webview.LongClickListener;
import com.tencent.mtt.base.webview.WebViewClientBase;
import com.tencent.mtt.base.webview.WebViewClientHost;
import com.tencent.mtt.base.webview.WebViewHost;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.webview.WebViewSettings;
import com.tencent.mtt.base.wup.facade.WupFactory;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.jsextension.JsApiBridge;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.webui.SelectionController;
import com.tencent.mtt.browser.webui.SelectionHost;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.BrowserWindowListener;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayer;
import com.tencent.mtt.browser.window.templayer.TempLayerPage;
import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;
import com.tencent.mtt.businesscenter.config.ChannelConfig;
import com.tencent.mtt.businesscenter.config.ChannelIdManager;
import com.tencent.mtt.businesscenter.config.LcConfig;
import com.tencent.mtt.businesscenter.config.QuaUtils;
import com.tencent.mtt.businesscenter.config.UserBaseBuilder;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IInjectServer;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;
import com.tencent.mtt.businesscenter.facade.IUrlDispatherExtension;
import com.tencent.mtt.businesscenter.files.BrowserFileUtils;
import com.tencent.mtt.businesscenter.files.BusinessUrlUtils;
import com.tencent.mtt.businesscenter.intent.IntentManager;
import com.tencent.mtt.businesscenter.intent.IntentProcessor;
import com.tencent.mtt.businesscenter.intent.WifiNetworkDetector;
import com.tencent.mtt.businesscenter.page.BusinessProxy;
import com.tencent.mtt.businesscenter.page.BusinessTempLayer;
import com.tencent.mtt.businesscenter.page.ExtensionClient;
import com.tencent.mtt.businesscenter.page.FrameworkDelegate;
import com.tencent.mtt.businesscenter.page.WebLongClickHandler;
import com.tencent.mtt.businesscenter.qburl.QbUrlProcessor;
import com.tencent.mtt.lightwindow.LightWebWindow;
import com.tencent.mtt.lightwindow.LightWindowController;
import com.tencent.mtt.lightwindow.MTT.AdReportActionInfo;
import com.tencent.mtt.lightwindow.framwork.LightWindowContent;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.SettingsManager;
import com.tencent.mtt.webviewextension.JsBridgeInvoker;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.mtt.webviewextension.WebViewEventListener;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.sdk.QbTbsWizard;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host of the business center: one object behind the eight facades the registry binds to it.
 * The frame (IFrameworkDelegate) is the inherited FrameworkDelegate; intents go to IntentProcessor,
 * hand-offs to IntentManager, qb:// commands to QbUrlProcessor, files to BrowserFileUtils and the
 * build's identity to the config classes.
 */
public class HostService extends FrameworkDelegate implements IHostService, IInternalDispatchServer,
        IExternalDispatchServer, IHostFileServer, IConfigService, IInjectServer, WebExtension {

    private static HostService instance;

    private IntentProcessor intentProcessor;
    private final IntentManager intentManager = new IntentManager();
    private UrlMatcher switchUaMatcher;
    private ArrayList<String> switchUaRules;
    private boolean statCallAction = false;
    private long nativePageStart;

    public static synchronized HostService getInstance() {
        if (instance == null) {
            instance = new HostService();
        }
        return instance;
    }

    private synchronized IntentProcessor getIntentProcessor() {
        if (intentProcessor == null) {
            intentProcessor = new IntentProcessor();
        }
        return intentProcessor;
    }

    // ---- IHostService

    @Override
    public void processIntent(Activity activity, Intent intent, int callType) {
        getIntentProcessor().dispatchIntent(activity, intent, callType);
    }

    /** Remembers whether this start came with an outside URL or search, for the page's statistics. */
    @Override
    public void initCallStatus(Intent intent, boolean fromNewIntent) {
        statCallAction = intent != null
                && (!TextUtils.isEmpty(getUrlFrom(intent)) || !TextUtils.isEmpty(getSearchKeyFrom(intent)));
    }

    @Override
    public boolean isBetaVersion() {
        return "Beta".equals(LcConfig.getBuildType());
    }

    @Override
    public boolean isStatCallAction() {
        return statCallAction;
    }

    @Override
    public void setStatCallAction(boolean stat) {
        statCallAction = stat;
    }

    /** Leaving the temporary full-screen mode shows the toolbar again. */
    @Override
    public void refreshTempState() {
        setToolbarVisibility(1);
    }

    @Override
    public String getUAString() {
        return WebSettings.getDefaultUserAgent(ContextHolder.getAppContext());
    }

    @Override
    public String getQIMEI() {
        return SettingsManager.getInstance().getStringValue("key_beacon_qimei", "");
    }

    @Override
    public void clearShowWifiLoginHistory() {
        WifiNetworkDetector.getInstance().clearInfo();
    }

    // ---- IInjectServer

    @Override
    public void injectUIEngine() {
        initUIEngine();
    }

    /** Each browser window gets a business temp layer, each page frame a business proxy. */
    @Override
    public BrowserWindowListener createWindowInitListener() {
        return new BrowserWindowListener() {
            @Override
            public void onBrowserWindowCreated(BrowserWindow browserWindow) {
                browserWindow.addCallback(new BusinessTempLayer(browserWindow));
            }

            @Override
            public void onPageFrameCreated(PageFrame pageFrame, int index) {
                pageFrame.inject(new BusinessProxy(pageFrame, index));
            }

            @Override
            public TempLayer createTempLayer(BrowserWindow browserWindow) {
                return new BusinessTempLayer(browserWindow);
            }
        };
    }

    // ---- IInternalDispatchServer

    @Override
    public void dispathIntent(Activity activity, Intent intent) {
        IntentProcessor.handleIntentByType(activity, intent);
    }

    @Override
    public String getUrlFrom(Intent intent) {
        return IntentProcessor.getUrl(intent);
    }

    @Override
    public String getSearchKeyFrom(Intent intent) {
        return IntentProcessor.getSearchUrl(intent);
    }

    @Override
    public int getIntentFromWhere(Intent intent) {
        return IntentProcessor.getFromWhere(intent);
    }

    @Override
    public String getCallerChannelID(Intent intent) {
        return IntentProcessor.getChannelId(intent);
    }

    @Override
    public String getCallerPosID(Intent intent) {
        return IntentProcessor.getPosId(intent);
    }

    @Override
    public int getCallFunctionType(Intent intent) {
        return IntentProcessor.getCallType(intent);
    }

    @Override
    public boolean needOpenInLightWindow(Intent intent) {
        return intent != null && IntentProcessor.isCooperativeCall(intent);
    }

    @Override
    public boolean isFunctionActivity(String url) {
        return IntentProcessor.isLocalPageUrl(url);
    }

    @Override
    public Intent buildBrowserServiceIntent() {
        return new Intent(ContextHolder.getAppContext(), BrowserService.class);
    }

    @Override
    public boolean doHandleQBUrl(String url) {
        return QbUrlProcessor.handleQbUrl(url);
    }

    @Override
    public boolean doHandleQBUrl(String url, Intent intent) {
        return QbUrlProcessor.handleQbUrl(url, intent);
    }

    @Override
    public void startAppByUrl(String url) {
        QbUrlProcessor.openAppLink(url);
    }

    /** True when the URL was taken by a dispatcher extension or run as a qb:// command. */
    @Override
    public boolean lunchCustomUrl(String url, boolean fromPage) {
        return !TextUtils.isEmpty(url) && TextUtils.isEmpty(processUrl(url, fromPage, null));
    }

    /** Typed text made loadable: trimmed, and a bare host ("a.com/x") gets "http://". */
    @Override
    public String preProcessUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.length() == 0) {
            return null;
        }
        if (Uri.parse(u).getScheme() == null && u.indexOf(' ') < 0 && u.indexOf('.') > 0) {
            u = "http://" + u;
        }
        return u;
    }

    @Override
    public String processUrl(String url) {
        return processUrl(url, true, null);
    }

    /**
     * Returns the URL to load, or null when it was handled here: a dispatcher extension matching
     * the URL took it, or it is a qb:// command (not a native page) that QbUrlProcessor ran.
     */
    @Override
    public String processUrl(String url, boolean pageOpen, Bundle extra) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        for (IUrlDispatherExtension ext : AppManifest.getInstance().queryExtensions(IUrlDispatherExtension.class, url)) {
            if (ext.handleUrl(url, pageOpen, extra)) {
                return null;
            }
        }
        if (url.regionMatches(true, 0, "qb://", 0, 5)
                && AppManifest.getInstance().queryExtensions(IQBUrlPageExtension.class, url.toLowerCase()).length == 0) {
            Intent intent = null;
            if (extra != null) {
                intent = new Intent();
                intent.putExtras(extra);
            }
            if (QbUrlProcessor.handleQbUrl(url, intent)) {
                return null;
            }
        }
        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return getIntentProcessor().dispatchKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return getIntentProcessor().dispatchKeyEvent(event);
    }

    // ---- IExternalDispatchServer

    @Override
    public void doDial(String url) {
        intentManager.doDial(url);
    }

    @Override
    public void doCall(String number) {
        intentManager.doCall(number);
    }

    @Override
    public void doSendSms(String number) {
        intentManager.doSendSms(number);
    }

    @Override
    public void doMailTo(String address) {
        intentManager.doMailTo(address);
    }

    @Override
    public void doSaveContact(String phone) {
        intentManager.doSaveContact(phone);
    }

    @Override
    public void doSaveContactEmail(String email) {
        intentManager.doSaveContactEmail(email);
    }

    @Override
    public void doHandleIntentUrl(String url) {
        intentManager.doHandleIntentUrl(url);
    }

    @Override
    public void doUnknownScheme(String url) {
        intentManager.doUnknownScheme(url);
    }

    @Override
    public void doUnknownSchemeNoDlg(String pageUrl, String url, int clickType) {
        intentManager.doUnknownSchemeNoDlg(pageUrl, url, clickType);
    }

    @Override
    public void doUnknownScheme(String pageUrl, String url, int clickType) {
        intentManager.doUnknownScheme(pageUrl, url, clickType);
    }

    @Override
    public boolean doPtLogin(String url) {
        return intentManager.doPtLogin(url);
    }

    @Override
    public void doBarcodeScan(Bundle bundle) {
        intentManager.doBarcodeScan(bundle);
    }

    @Override
    public void doSamsungApps(String url) {
        intentManager.doSamsungApps(url);
    }

    @Override
    public Intent attatchDispatchActivityInfo(Intent intent) {
        return intentManager.attatchDispatchActivityInfo(intent);
    }

    @Override
    public boolean isDisPatchActivity(Activity activity) {
        return intentManager.isDisPatchActivity(activity);
    }

    // ---- IHostFileServer

    /** A file: URL may not reach into the app's own data folder (outside links get no such access). */
    @Override
    public boolean needBlockFileUrl(String url) {
        if (url == null || !url.regionMatches(true, 0, "file:", 0, 5)) {
            return false;
        }
        String path = Uri.parse(url).getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String target = new File(path).getCanonicalPath();
            String dataDir = new File(ContextHolder.getAppContext().getApplicationInfo().dataDir).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public File getMediaDir(int type) {
        return BrowserFileUtils.getDirByType(type);
    }

    @Override
    public File getDirFromRelativeName(String name, int storageType) {
        return BrowserFileUtils.getStorageDir(name, storageType);
    }

    @Override
    public File getZipTemp() {
        return BrowserFileUtils.getZipTempDir();
    }

    @Override
    public String getMovieDirPath() {
        return BrowserFileUtils.getVideoDirPath();
    }

    @Override
    public String getDownloadFilePath(String fileName) {
        return BrowserFileUtils.getCategoryDirPath(fileName);
    }

    @Override
    public long getDownloadSdcardFreeSpace(String path, Context context) {
        return BrowserFileUtils.getFreeSpaceForPath(path, context);
    }

    @Override
    public String getFileTypeName(String fileName) {
        return BrowserFileUtils.getCategoryName(fileName);
    }

    @Override
    public boolean isValidExtensionFileName(String fileName) {
        return BrowserFileUtils.isKnownFileType(fileName);
    }

    @Override
    public void saveFile(String sourcePath, String targetPath, String message) {
        BrowserFileUtils.copyFileAndNotify(sourcePath, targetPath, message);
    }

    @Override
    public boolean saveImage(File file, Bitmap bitmap, boolean showToast) {
        BrowserFileUtils.saveBitmapFileAsync(file, bitmap, showToast);
        return true;
    }

    /** Saves the image from the page cache; false when it is not cached. */
    @Override
    public boolean saveImage(String url, boolean showToast, boolean showLocation) {
        return BrowserFileUtils.cacheUrlContent(url, showToast, showLocation);
    }

    @Override
    public File generateImageFile(String url, boolean convertWebP) {
        return BrowserFileUtils.generateUniqueFile(url, convertWebP);
    }

    @Override
    public void scanAndShowNotify(File file, boolean showToast, boolean showLocation) {
        BrowserFileUtils.notifyMediaScanner(file, showToast, showLocation);
    }

    // ---- IConfigService

    @Override
    public String getQUA() {
        return QuaUtils.getQua();
    }

    @Override
    public String getQUA2_V3() {
        return QuaUtils.getQua();
    }

    @Override
    public String getLC() {
        return LcConfig.getLC();
    }

    @Override
    public String getLCID() {
        return LcConfig.getLCID();
    }

    @Override
    public String getCurrentChannelID() {
        return ChannelIdManager.getCurrentChannelId();
    }

    /** The channel of the first run, kept on storage. */
    @Override
    public String getActiveChannel() {
        return ChannelIdManager.getInstance().getLocalChannelId();
    }

    @Override
    public UserBase buildUserBase(int dataMarker) {
        return UserBaseBuilder.build(dataMarker);
    }

    /** Account, config and network parts. */
    @Override
    public UserBase getCommonUserBase() {
        return UserBaseBuilder.build(7);
    }

    @Override
    public WupFactory getUserInfo() {
        return LcConfig.getWupBusiness();
    }

    /**
     * The UA rules (config list 58) are URL patterns for pages that get the desktop UA. typeId[0]
     * holds the type in use (0 default, 1 desktop) and is updated; the UA is returned only when the
     * type changes, else null.
     */
    @Override
    public String getSwitchUA(String url, int[] typeId, ArrayList<String> uas) {
        if (switchUaMatcher == null || switchUaRules != uas) {
            switchUaMatcher = new UrlMatcher();
            switchUaMatcher.setPatterns(uas);
            switchUaRules = uas;
        }
        int type = switchUaMatcher.matches(url) ? 1 : 0;
        if (typeId[0] == type) {
            return null;
        }
        typeId[0] = type;
        String ua = getUAString();
        if (type == 1) {
            ua = ua.replaceAll("\\(Linux;[^)]*\\)", "(X11; Linux x86_64)").replace(" Mobile", "");
        }
        return ua;
    }

    @Override
    public boolean isQQDomain(String host) {
        return BusinessUrlUtils.isTrustedUrl(host, true);
    }

    @Override
    public boolean isQQDomain(String url, boolean isUrlHost) {
        return BusinessUrlUtils.isTrustedUrl(url, isUrlHost);
    }

    @Override
    public int isJsApiDomain(String url, String jsApiName) {
        return BusinessUrlUtils.getJsApiPermission(url, jsApiName);
    }

    @Override
    public boolean isLoginJsValidDomain(String url) {
        return BusinessUrlUtils.isAccountDomain(url);
    }

    @Override
    public int getHostAccountTokenType(String url) {
        return BusinessUrlUtils.getAccountTokenType(url);
    }

    @Override
    public boolean isNeedTipCreateShortCut() {
        return ChannelConfig.isShortcutTipChannel();
    }

    @Override
    public boolean notificationDefClose() {
        return ChannelConfig.isNotiDefaultCloseChannel();
    }

    // WebExtension: the web view hooks.

    @Override
    public Object createJsApiBrigde(WebViewProxy proxy, TempLayerStateListener pageInfo) {
        IJsapiManager jsapi = QBContext.getInstance().getService(IJsapiManager.class);
        return jsapi.createBridge(jsapi.createEnvironment(proxy, null), -1L);
    }

    /** A page's web view gets the engine's client extension, whose long press shows the page menu. */
    @Override
    public void onWebChromeClientExtensionInit(WebViewProxy proxy, PageMode curMode, LongClickListener longClickListener) {
        ListenerHub hub = new ListenerHub();
        hub.addListener(longClickListener);
        enableLongClick(true, clientExtensionOf(proxy), proxy, hub);
    }

    /** An embedded web view gets the default long-click handler (picture menus only). */
    @Override
    public void onWebChromeClientExtensionInit(WebViewProxy proxy, int ini_capacity, LongClickListener longClickListener,
                                               WebViewEventListener mWebViewEventListener) {
        IX5WebViewClientExtension extension = clientExtensionOf(proxy);
        if (extension instanceof ExtensionClient) {
            ((ExtensionClient) extension).setLongClickHandler(
                    (WebLongClickHandler) createDefaultLongClickHandler(proxy, ini_capacity, longClickListener, null));
        }
    }

    private IX5WebViewClientExtension clientExtensionOf(WebViewProxy proxy) {
        if (proxy.getWebViewClientExtension() == null) {
            proxy.setWebViewClientExtension(createWebViewClientExtension(proxy, (WebViewClientHost) null, null));
        }
        return proxy.getWebViewClientExtension();
    }

    @Override
    public void unsupportJavascript() {
    }

    @Override
    public WebViewClientBase createWebViewClient(WebViewProxy proxy, BrowserWindow2 browserWindow, TempLayerPage page) {
        return null;
    }

    @Override
    public IX5WebViewClientExtension createWebViewClientExtension(WebViewProxy proxy, WebViewClientBase webviewClient,
                                                                  JsBridgeInvoker jsInvoker) {
        return null;
    }

    @Override
    public void onLiteWebEngineInit(Handler handler) {
    }

    @Override
    public IX5WebViewClientExtension createDefaultWebViewClientExtension(WebViewProxy proxy, TempLayerPage webPage,
                                                                         WebViewClientBase launcher, BrowserWindow2 browserWindow) {
        return null;
    }

    @Override
    public void onQbWebViewInitSetting(WebViewSettings mWebviewSettings) {
    }

    @Override
    public void onQBWebViewInitInFramework() {
    }

    @Override
    public void onLightWindowStart() {
    }

    @Override
    public void onLightwindowStartShare(LightWindowController lightWindowController, AdReportActionInfo adReportActionInfo) {
    }

    @Override
    public void onLightWindowStop(AdReportActionInfo adReportActionInfo) {
    }

    /** Shares the light window's page (its url and title, and the picture when one is given). */
    @Override
    public void onLigthWindowSharePage(LightWindowContent lightWindowFrame, Activity activity, Bundle sharInfoBundle,
                                       boolean downloadImageSupported, final Object bitmapForShare) {
        ShareMessage message = new ShareMessage(0);
        if (lightWindowFrame instanceof LightWebWindow) {
            LightWebWindow page = (LightWebWindow) lightWindowFrame;
            message.url = page.getUrl();
            message.title = page.webView != null ? page.webView.getTitle() : null;
        }
        message.activity = activity;
        if (bitmapForShare instanceof Bitmap) {
            message.bitmap = (Bitmap) bitmapForShare;
        }
        QBContext.getInstance().getService(IShare.class).doShare(message);
    }

    @Override
    public boolean onLightWindowShouldOverrideUrlLoading(WebViewProxy webViewProxy, String url) {
        return false;
    }

    @Override
    public void onLightPageInjectJsApi(WebViewProxy webViewProxy) {
    }

    @Override
    public void onShowPagePopupMenu(WebViewHost proxy, WebView.HitTestResult extras, Point clickPoint) {
    }

    @Override
    public boolean onX5BrowserClientShouldOverrideUrlLoading(IX5WebViewBase webView, String url, boolean isTopFrame) {
        return false;
    }

    @Override
    public void onRefreshSettingWhenUrlChanged(IX5WebView x5webview, String url, UrlRuleMatcher urlmatcher) {
    }

    /** The web view is going: its JS bridge and its long-click handler are released. */
    @Override
    public void onQBWebviewDestroy(WebViewProxy webview) {
        if (webview.getJsApiBridge() instanceof JsApiBridge) {
            ((JsApiBridge) webview.getJsApiBridge()).release();
        }
        enableLongClick(false, webview.getWebViewClientExtension(), webview, null);
    }

    @Override
    public void onInitTintSystembar(Object obj) {
    }

    /** The page's JS objects over one environment: x5mtt, mtt and qb_bridge (the web view's bridge). */
    @Override
    public void onAddDefaultJavaScriptInterface(WebViewProxy proxy, WebViewHost host, IX5WebView x5webview) {
        IJsapiManager jsapi = QBContext.getInstance().getService(IJsapiManager.class);
        JsEnvironment environment = jsapi.createEnvironment(proxy, null);
        proxy.addJavascriptInterface(jsapi.createX5MttObject(environment), "x5mtt");
        proxy.addJavascriptInterface(jsapi.createMttObject(environment), "mtt");
        proxy.addJavascriptInterface(jsapi.createBridge(environment, -1L), "qb_bridge");
    }

    @Override
    public void onActivityDestoryed(Object mainActivity) {
    }

    /** A web view's download goes to the download service, as a page's download does. */
    @Override
    public void onQBWebviewDownloadStart(DownloadInfo2 info, String url, String userAgent, String contentDisposition,
                                         String mimeType, long contentLength) {
        DownloadInfo download = new DownloadInfo();
        download.url = url;
        download.fileName = FileUtils.fixIllegalPath(UrlUtils.guessFileName(url, contentDisposition, mimeType));
        download.fileSize = contentLength;
        download.mimeType = mimeType;
        if (info.postData != null && info.postData.length > 0) {
            download.flag |= 0x20000;
            download.postData = info.postData;
        }
        QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(download);
    }

    @Override
    public void onWebCorePrepared(boolean isAutoInit) {
    }

    @Override
    public boolean needNotifyWebcorePrepared() {
        return true;
    }

    @Override
    public SelectionController createX5Selection(Context context, SelectionHost host, int mPretechSelectionIndex) {
        return null;
    }

    @Override
    public void onUploadWebCoreLog2Server() {
    }

    @Override
    public void onOpenUrlInCurWindow(WindowRequest mwindow) {
    }

    /** Records how long a native page was shown, from its start to its stop. */
    @Override
    public void statNativePageTime(WebPage webPage, boolean f) {
        long now = System.currentTimeMillis();
        if (f) {
            nativePageStart = now;
        } else if (nativePageStart > 0) {
            StatManager.getInstance().recordMetrics(webPage.getUrl(), nativePageStart, now, 0, null, true, 0, null, true, 0);
            nativePageStart = 0;
        }
    }

    @Override
    public void onTbsLoadHostInfo() {
    }

    @Override
    public void onShowX5WebEngineLog(String log) {
    }

    @Override
    public void onOOMErr(OutOfMemoryError oom) {
    }

    @Override
    public void onX5CoreInitSucess() {
    }

    @Override
    public void onX5COreInitFail() {
    }

    @Override
    public boolean isDeviceSupportX5(int maxSize) {
        return true;
    }

    @Override
    public void onClearCallState(PageFrame curFrame, boolean newWindow, int privType, boolean showDialog) {
    }

    @Override
    public void onX5CoreInit(QbTbsWizard qbTbsWizard) {
    }

    @Override
    public String onBuidLiteCoreVersion() {
        return "";
    }

    @Override
    public boolean checkDefaultBrowser() {
        return false;
    }

    @Override
    public void onWebEngineUpload() {
    }

    @Override
    public void onWebEngineShutdown() {
    }

    @Override
    public void onPreConnect(QbTbsWizard qbTbsWizard, String url) {
    }

    @Override
    public HashMap<String, String> buildDefaultCustomHeaders(String url) {
        return new HashMap<String, String>();
    }

    @Override
    public boolean needShowToastWhenOpenWindow(byte isNormalGestureUrl) {
        return true;
    }

    @Override
    public String OpenJsapiBridgenativeExec(Object proxy, String classAndMethod, String argStr, String s,
                                            String callbackId_service) {
        return QBContext.getInstance().getService(IJsapiManager.class).nativeExec(proxy, classAndMethod, argStr, s,
                callbackId_service);
    }
}
