package com.tencent.mtt.businesscenter;

import MTT.UserBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.UrlMatcher;
import com.tencent.mtt.BrowserService;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.wup.facade.WupFactory;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.BrowserWindowListener;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.templayer.TempLayer;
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
import com.tencent.mtt.businesscenter.page.FrameworkDelegate;
import com.tencent.mtt.businesscenter.qburl.QbUrlProcessor;
import com.tencent.mtt.settings.SettingsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The host of the business center: one object behind the eight facades the registry binds to it.
 * The frame (IFrameworkDelegate) is the inherited FrameworkDelegate; intents go to IntentProcessor,
 * hand-offs to IntentManager, qb:// commands to QbUrlProcessor, files to BrowserFileUtils and the
 * build's identity to the config classes.
 */
public class HostService extends FrameworkDelegate implements IHostService, IInternalDispatchServer,
        IExternalDispatchServer, IHostFileServer, IConfigService, IInjectServer {

    private static HostService instance;

    private IntentProcessor intentProcessor;
    private final IntentManager intentManager = new IntentManager();
    private UrlMatcher switchUaMatcher;
    private ArrayList<String> switchUaRules;
    private boolean statCallAction = false;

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
}
