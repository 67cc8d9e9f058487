/*
 * Exposes native browser features to page JavaScript through methods marked with
 * @JavascriptInterface, called on the bridge object the host hands to the page. Feature groups
 * such as skin, screen, account, packages and network are built lazily by accessor methods on
 * first use and cached in fields, and most flat methods record a call statistic and then delegate
 * to one of those groups. Methods that need domain rights build an API name from the call stack,
 * ask the host whether the current page may use that name, and then either forward to JsImplements
 * or record a domain-check failure. Image-viewer methods gather their inputs on the calling thread
 * and post the viewer opening to the main looper.
 */
package com.tencent.mtt.browser.jsextension.bridge;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.common.data.FSFileInfo;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.api.DeeplinkApi;
import com.tencent.mtt.browser.jsextension.api.DeviceJsApi;
import com.tencent.mtt.browser.jsextension.api.FileJsApi;
import com.tencent.mtt.browser.jsextension.api.JsAccountExtension;
import com.tencent.mtt.browser.jsextension.api.NavigationJsApi;
import com.tencent.mtt.browser.jsextension.api.NetworkJsApi;
import com.tencent.mtt.browser.jsextension.api.PackageJsApi;
import com.tencent.mtt.browser.jsextension.api.ScreenJsApi;
import com.tencent.mtt.browser.jsextension.api.SettingsJsApi;
import com.tencent.mtt.browser.jsextension.api.SignatureJsApi;
import com.tencent.mtt.browser.jsextension.api.SkinJsApi;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.external.reader.image.facade.IImageReaderOpen;
import com.tencent.mtt.external.reader.image.facade.ImageOpenParams;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class JsExtensionBridge
{
    /**
     * Serves both as the log tag and as the key handed to the call and domain-failure statistics.
     */
    private final String tag = "JsExtensions";
    protected JsHelper host;
    /**
     * Built from the same host in the constructor. Domain-checked actions go here: share, pay,
     * setting the default browser and client data notifications.
     */
    protected JsImplements jsCaller;

    /**
     * Each feature object stays null until its accessor first runs, and that accessor then reuses
     * it for the bridge's lifetime.
     */
    protected SkinJsApi skinApi;
    protected DeeplinkApi deeplinkApi;
    protected NavigationJsApi frameworkApi;
    protected DeviceJsApi deviceApi;
    protected FileJsApi fileApi;
    protected ScreenJsApi screenApi;
    protected JsAccountExtension accountApi;
    protected PackageJsApi packagesApi;
    protected NetworkJsApi networkApi;
    protected SignatureJsApi signatureApi;
    protected SettingsJsApi settingsApi;

    public JsExtensionBridge(JsHelper host)
    {
        // The host supplies the page URL, the web view and the domain checks, so it must be set
        // before any bridge method is called.
        this.host = host;
        jsCaller = new JsImplements(host);
    }

    protected String getPageUrl()
    {
        return host.getUrl();
    }

    /**
     * Creates the skin group on first request, passing it the host and a string naming this
     * accessor. Later calls get the same instance, so skin state held inside it persists across
     * calls.
     */
    @JavascriptInterface
    public SkinJsApi skin()
    {
        if(skinApi == null)
            skinApi = new SkinJsApi(host, "x5mtt.skin()");
        return skinApi;
    }
    @JavascriptInterface
    public NavigationJsApi framework()
    {
        if(frameworkApi == null)
            frameworkApi = new NavigationJsApi(host, "x5mtt.framework()");
        return frameworkApi;
    }
    @JavascriptInterface
    public DeviceJsApi device()
    {
        if(deviceApi == null)
            deviceApi = new DeviceJsApi(host, "x5mtt.device()");
        return deviceApi;
    }
    @JavascriptInterface
    public FileJsApi file()
    {
        if(fileApi == null)
            fileApi = new FileJsApi(host, "x5mtt.file()");
        return fileApi;
    }
    @JavascriptInterface
    public ScreenJsApi screen()
    {
        if(screenApi == null)
            screenApi = new ScreenJsApi(host, "x5mtt.screen()");
        return screenApi;
    }

    @JavascriptInterface
    public JsAccountExtension account()
    {
        // The name string passed here is used as written.
        if(accountApi == null)
            accountApi = new JsAccountExtension(host, "x5mtt.acount()");
        return accountApi;
    }
    @JavascriptInterface
    public PackageJsApi packages()
    {
        if(packagesApi == null)
            packagesApi = new PackageJsApi(host, "x5mtt.packages()");
        return packagesApi;
    }
    @JavascriptInterface
    public NetworkJsApi network()
    {
        if(networkApi == null)
            networkApi = new NetworkJsApi(host, "x5mtt.network()");
        return networkApi;
    }
    @JavascriptInterface
    public SignatureJsApi signature()
    {
        if(signatureApi == null)
            signatureApi = new SignatureJsApi(host, "x5mtt.signature()");
        return signatureApi;
    }
    @JavascriptInterface
    public SettingsJsApi settings()
    {
        if(settingsApi == null)
            settingsApi = new SettingsJsApi(host, "x5mtt.settings()");
        return settingsApi;
    }
    @JavascriptInterface
    public DeeplinkApi deeplink()
    {
        if(deeplinkApi == null)
            deeplinkApi = new DeeplinkApi(host, "x5mtt.deeplink()");
        return deeplinkApi;
    }

    /**
     * Goes through account() rather than the field, so the account group is created if no earlier
     * call made it. The returned string comes from JsAccountExtension for the given callback name.
     */
    @JavascriptInterface
    public String getAccountInfo(String callbackName){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "getLoginInfo :" + getPageUrl());
        return account().getAccountInfo(callbackName);
    }



    /**
     * Delegates to the cached skin group. Like the other skin methods below, it logs its argument
     * before forwarding.
     */
    @JavascriptInterface
    public void downloadSkin(String data){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "downloadSkin: " + data);
        skin().downloadSkin(data);
    }

    @JavascriptInterface
    public void useSkin(String name){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "useSkin: " + name);
        skin().useSkin(name);
    }

    @JavascriptInterface
    public String getSkinDownloadProgress(String id){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "getSkinDownloadProgress: " + id);
        return skin().getSkinDownloadProgress(id);
    }

    @JavascriptInterface
    public String getDownloadedSkinList(){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "getDownloadedSkinList");
        return skin().getDownloadedSkinList();
    }

    @JavascriptInterface
    public String getDownloadingSkinList(){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "getDownloadingSkinList");
        return skin().getDownloadingSkinList();
    }

    @JavascriptInterface
    public String getUseingSkinName(){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "getUseingSkinName");
        return skin().getUseingSkinName();
    }

    /**
     * Returns nothing itself; the callback name is passed on to the package group unchanged.
     */
    @JavascriptInterface
    public void getAllInstalledApps(final String callbackName){
        JsHelper.statJsApiCall(tag);
        packages().getAllInstalledApps(callbackName);
    }

    @JavascriptInterface
    public String getApn(){
        JsHelper.statJsApiCall(tag);
        return network().getApn();
    }

    /**
     * The boolean is the package-independent network group's own answer for the given callback
     * name.
     */
    @JavascriptInterface
    public boolean getGeolocation(String jsCallbackName){
        JsHelper.statJsApiCall(tag);
        return network().getGeolocation(jsCallbackName);
    }

    /**
     * The screen methods count the call and delegate without a domain check at this level.
     */
    @JavascriptInterface
    public void requestPageFullScreen()
    {
        JsHelper.statJsApiCall(tag);
        screen().requestPageFullScreen();
    }

    @JavascriptInterface
    public void cancelPageFullScreen()
    {
        JsHelper.statJsApiCall(tag);
        screen().cancelPageFullScreen();
    }

    @JavascriptInterface
    public void cancelScreenOrientation()
    {
        JsHelper.statJsApiCall(tag);
        screen().cancelScreenOrientation();
    }

    @JavascriptInterface
    public void setDefaultBrowser() {
        // The statistic is recorded before the domain check, so denied calls are still counted as
        // calls.
        JsHelper.statJsApiCall(tag);
        // Stack index 2 is this bridge method, giving the API name checked against the domain rules
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if(host.checkCanJsApiVisit_QQDomain(methodName))
            jsCaller.jsCallSetDefaultBrowser();
        else
            JsHelper.statJsApiCheckDomainFail(tag);
    }

    /**
     * Both share overloads resolve to the stack name share, so one domain rule covers the
     * two-argument and JSON forms alike.
     */
    @JavascriptInterface
    public void share(String sTitle, String sUrl){
        JsHelper.statJsApiCall(tag);
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if(host.checkCanJsApiVisit_QQDomain(methodName))
            jsCaller.jsCallShare(sTitle, sUrl);
        else
            JsHelper.statJsApiCheckDomainFail(tag);
    }

    @JavascriptInterface
    public void share(String json){
        JsHelper.statJsApiCall(tag);
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if(host.checkCanJsApiVisit_QQDomain(methodName))
            jsCaller.jsCallShare(json);
        else
            JsHelper.statJsApiCheckDomainFail(tag);
    }

    /**
     * JSON and callback name are forwarded untouched only when the page passes the check for the
     * pay name.
     */
    @JavascriptInterface
    public void pay(String json, String jsCallback) {
        JsHelper.statJsApiCall(tag);
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if(host.checkCanJsApiVisit_QQDomain(methodName))
            jsCaller.jsCallPay(json, jsCallback);
        else
            JsHelper.statJsApiCheckDomainFail(tag);
    }

    @JavascriptInterface
    public int canShareTo(final String channel) {
        JsHelper.statJsApiCall(tag);
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Starts at -1 and stays there when the domain check fails or no share service is
        // registered. Otherwise canShareToJs gives 1 for true and 0 for false, so a page can tell
        // denied (-1) from unsupported (0).
        int result = -1;
        if(host.checkCanJsApiVisit_QQDomain(methodName)) {
            // The service is looked up once for the null test and again for the call.
            if(QBContext.getInstance().getService(IShare.class) != null) {
                result = QBContext.getInstance().getService(IShare.class).canShareToJs(channel) ? 1 : 0;
            }
        }else{
            JsHelper.statJsApiCheckDomainFail(tag);
        }
        return result;
    }

    /**
     * The int result is produced by the package group for the given app name.
     */
    @JavascriptInterface
    public int isApkInstalled(String appName){
        JsHelper.statJsApiCall(tag);
        return packages().isApkInstalled(appName);
    }

    @JavascriptInterface
    public String getSingleApp(String appName){
        JsHelper.statJsApiCall(tag);
        return packages().getSingleApp(appName);
    }

    @JavascriptInterface
    public void runApk(String callbackName) {
        JsHelper.statJsApiCall(tag);
        packages().runApk(callbackName);
    }

    /**
     * Same path as getAccountInfo but without a callback, and it logs the host URL directly.
     */
    @JavascriptInterface
    public String getLoginInfo(){
        JsHelper.statJsApiCall(tag);
        LogUtils.d(tag, "getLoginInfo :" + host.getUrl());
        return account().getLoginInfo();
    }

    @JavascriptInterface
    public void notifyClientData(String type, String data) {
        JsHelper.statJsApiCall(tag);
        // Uses the plain domain check, which takes no API name, unlike the stack-name checks
        // elsewhere in this class.
        if(!host.checkQQDomain()) {
            JsHelper.statJsApiCheckDomainFail(tag);
            return;
        }
        jsCaller.jsNotifyClientData(type, data);
    }

    @JavascriptInterface
    public void openImageReader(String[] iamgeUrls, final String layoutParam, int currentPosition){
        JsHelper.statJsApiCall(tag);
        // Null or empty arrays return before anything is counted as a user action or posted.
        if(iamgeUrls == null || iamgeUrls.length <= 0)
            return;
        // Insertion order keeps the viewer order equal to the array order. Empty strings are
        // skipped, and a repeated URL keeps its first position, so ["a", "", "b", "a"] yields keys
        // a then b.
        final LinkedHashMap selected = new LinkedHashMap();
        final int index = currentPosition;
        for(int i = 0; i < iamgeUrls.length; i++){
            if(!TextUtils.isEmpty(iamgeUrls[i])){
                selected.put(iamgeUrls[i], null);
            }
        }
        final ImageOpenParams params = new ImageOpenParams();
        // Opens in plain viewing mode, with no delete mode and no delete listener.
        params.withDeleteMode = false;
        params.extra = null;
        StatManager.getInstance().statUserAction("AHNG720_JSAPI");
        // The viewer is opened on the main thread because bridge calls can arrive on another
        // thread. The service is looked up when the task runs, and nothing opens if it is absent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IImageReaderOpen iImageReaderOpen = QBContext.getInstance().getService(IImageReaderOpen.class);
                if(iImageReaderOpen != null){
                    iImageReaderOpen.openBitmapMap(selected, index, params,layoutParam );
                }
            }
        });
    }
    @JavascriptInterface
    public void openLocalImageReader(String[] iamgePath, int currentPosition,final String callbackName, int deleteable){
        JsHelper.statJsApiCall(tag);
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Runs the domain check before validating the array, so even an empty call from a
        // disallowed page is recorded as a domain failure.
        if(!host.checkCanJsApiVisit_QQDomain(methodName)) {
            JsHelper.statJsApiCheckDomainFail(tag);
            return;
        }
        if(iamgePath == null || iamgePath.length <= 0)
            return;
        final ArrayList<FSFileInfo> fileInfoList = new ArrayList<FSFileInfo>();
        final int index = currentPosition;
        for(int i = 0; i < iamgePath.length; i++){
            if(!TextUtils.isEmpty(iamgePath[i])){
                // Only the path and the name are filled in for each entry; for example
                // "/sdcard/pics/b.jpg" gives the name "b.jpg".
                File file = new File(iamgePath[i]);
                FSFileInfo fileInfo = new FSFileInfo();
                fileInfo.filePath = file.getPath();
                fileInfo.fileName = file.getName();
                fileInfoList.add(fileInfo);
            }
        }
        final ImageOpenParams params = new ImageOpenParams();
        params.withDeleteMode = false;
        params.extra = null;
        // Any positive value enables deletion, while withDeleteMode stays false for this
        // local-file viewer.
        if(deleteable > 0){
            params.deleteEnabled = true;
        }
        // The listener is attached even when deletion is off. On a delete it loads a javascript:
        // URL calling the page callback with the path; callback onDel and path /x.jpg give
        // javascript:(onDel.call(this,'/x.jpg')). Nothing is loaded if either string is empty.
        params.deleteListener = new ImageOpenParams.DeleteListener() {
            @Override
            public void deleteAction(String path, int position) {
                if (!StringUtils.isEmpty(callbackName) && !StringUtils.isEmpty(path)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript:");
                    sb.append(String.format("(%s.call(this,'%s'))", callbackName, path));
                    host.loadUrl(sb.toString());
                }
            }
        };
        StatManager.getInstance().statUserAction("AHNG720_JSAPI");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IImageReaderOpen iImageReaderOpen = QBContext.getInstance().getService(IImageReaderOpen.class);
                if(iImageReaderOpen != null){
                    iImageReaderOpen.openFileInfoList(fileInfoList, index, false ,false ,params );
                }
            }
        });
    }

    /**
     * Unlike openImageReader, the position comes before layoutParam here, and delete mode and
     * deletion are both switched on.
     */
    @JavascriptInterface
    public void openImageReaderWithDelete(String[] iamgeUrls, int currentPosition, final String layoutParam, final String callbackName){
        JsHelper.statJsApiCall(tag);
        if(iamgeUrls == null || iamgeUrls.length <= 0)
            return;
        final LinkedHashMap selected = new LinkedHashMap();
        final int index = currentPosition;
        for(int i = 0; i < iamgeUrls.length; i++){
            if(!TextUtils.isEmpty(iamgeUrls[i])){
                selected.put(iamgeUrls[i], null);
            }
        }
        final ImageOpenParams params = new ImageOpenParams();
        params.withDeleteMode = true;
        params.extra = null;
        params.deleteEnabled = true;
        // Reports each deleted URL to the page callback in the same
        // javascript:(callback.call(this,'url')) form used by openLocalImageReader, skipping empty
        // values.
        params.deleteListener = new ImageOpenParams.DeleteListener() {
            @Override
            public void deleteAction(String path, int position) {
                if(!StringUtils.isEmpty(callbackName) && !StringUtils.isEmpty(path)){
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript:");
                    sb.append(String.format("(%s.call(this,'%s'))", callbackName, path));
                    host.loadUrl(sb.toString());
                }
            }
        };
        StatManager.getInstance().statUserAction("AHNG720_JSAPI");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IImageReaderOpen iImageReaderOpen = QBContext.getInstance().getService(IImageReaderOpen.class);
                if(iImageReaderOpen != null){
                    // Uses the same URL-map viewer entry as openImageReader, differing only in the
                    // delete settings carried by params.
                    iImageReaderOpen.openBitmapMap(selected, index, params,layoutParam );
                }
            }
        });

    }

    @JavascriptInterface
    public void wifiRecongizePageBack(int success) {
    }

    @JavascriptInterface
    public boolean isOverScrollEnable() {
        JsHelper.statJsApiCall(tag);
        // Defaults to true, which is what the page receives when the domain check fails or the
        // host has no web view.
        boolean result = true;
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        if(host.checkCanJsApiVisit_QQDomain(methodName)) {
            // The host's web view is cast to IX5WebView, so this relies on the host being backed
            // by that web view type.
            IX5WebView webView = (IX5WebView) host.getWebView();
            if(webView != null) {
                result = webView.isOverScrollEnable();
            }
        }else{
            JsHelper.statJsApiCheckDomainFail(tag);
        }
        return result;
    }

    @JavascriptInterface
    public void setOverScrollEnable(boolean enable) {
        JsHelper.statJsApiCall(tag);
        String methodName = "x5mtt." + Thread.currentThread().getStackTrace()[2].getMethodName();
        // Nothing changes if the check fails or the web view is null, and the page gets no result
        // either way.
        if(host.checkCanJsApiVisit_QQDomain(methodName)) {
            IX5WebView webView = (IX5WebView) host.getWebView();
            if(webView != null) {
                webView.setOverScrollEnable(enable);
            }
        }else{
            JsHelper.statJsApiCheckDomainFail(tag);
        }
    }

    @JavascriptInterface
    public String getFeedbackBitmapStringData() {
        // Read-and-clear: the stored value is returned once and the setting is reset to an empty
        // string, so a second call gets the empty value until something writes the key again.
        String str = PublicSettingManager2.getInstance().getString("user_feedback_bitmap_path_key", "");
        PublicSettingManager2.getInstance().setString("user_feedback_bitmap_path_key", "");
        return str;
    }

    @JavascriptInterface
    public String uploadFeedbackLogFile() {
        return "";
    }
}
