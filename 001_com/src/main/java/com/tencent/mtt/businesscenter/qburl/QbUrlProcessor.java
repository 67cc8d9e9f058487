/*
 * Routes qb URLs to the browser feature they name. handleQbUrl extracts the qb URL and splits it
 * into host, action and para, then offers it to every IQBUrlProcessExtension registered for the
 * host. Only when none of those returns TRUE does it fall back to built-in branches: plugin
 * launches, system settings screens, the home window, sharing, or a hashed dispatch on the action
 * or on the host/action path. Plugin launches bind the plugin service on a background executor and
 * finish on the main looper through a Handler. Every member is static, so callers need no instance
 * and no setup order.
 */
package com.tencent.mtt.businesscenter.qburl;

import MTT.AppBasicInfo;
import MTT.AppDetail;
import MTT.AppDetailRsp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginProxy;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.browser.plugin.facade.IPluginService;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.share.facade.ShareMessage;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IExtQBUrlProcessExtension;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IQBUrlProcessExtension;
import com.tencent.mtt.businesscenter.page.ToolBoxDialog;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.Map;
import com.tencent.xiafan.R;

/**
 * QB url 分发中心
 */
public class QbUrlProcessor {

    /**
     * Response handler for a WUP request. It acts only after every guard passes: both objects are
     * non-null, the return code is 0, the response carries an AppDetailRsp under "rsp", and the
     * request's bound object is a Bundle. Only then can it load a window request of type 33 with
     * from-where 11 through the framework delegate.
     */
    private static IWUPRequestCallBack wupCallback = new IWUPRequestCallBack() {

        // Failures are dropped with no retry and no user feedback.
        @Override
        public void onWUPTaskFail(WUPRequestBase request) {
        }

        @Override
        public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
            if ((request == null) || (response == null)) {
                return;
            }

            Integer resultCode = response.getReturnCode();
            // getReturnCode yields a boxed Integer, so the null test must come first; otherwise
            // unboxing for the != 0 comparison would throw a NullPointerException.
            if (resultCode == null || resultCode != 0) {
                return;
            }

            AppDetailRsp rsp = (AppDetailRsp) response.get("rsp");
            if (rsp == null) {
                return;
            }

            // The bound object is whatever the request's creator attached. Only a Bundle is
            // handled, and any other type ends the callback silently.
            Object obj = request.getBindObject();

            if (obj instanceof Bundle) {

                Bundle bundle = (Bundle) obj;
                String appSigData = null;

                AppDetail appDetail = rsp.appDetail;
                if (appDetail != null) {
                    int payState = appDetail.payState;
                }

                if (!TextUtils.isEmpty(appSigData)) {
                    IFrameworkDelegate main = QBContext.getInstance().getService(IFrameworkDelegate.class);

                    WindowRequest request2 = new WindowRequest(null);
                    request2.setWindowType(33).setFromWhere((byte) 11).setExtras((Bundle) null);
                    main.doLoad(request2);
                }
            }
        }
    };

    /**
     * Overload with no intent, so the extensions and the share branch receive a null intent.
     */
    public static boolean handleQbUrl(String url) {
        return handleQbUrl(url, null);
    }

    /**
     * 响应 QBUrl 跳转逻辑
     */
    public static boolean handleQbUrl(String url, Intent intent) {

        // The result is true when some route claimed the URL. It is false for empty input, an
        // empty extracted qb URL, an empty host, or a route that cannot use the parts it was
        // given.
        if (TextUtils.isEmpty(url)) return false;

        Bundle data = intent != null ? intent.getExtras() : null;

        String qburl = QBUrlUtils.getQbUrl(url);
        LogUtils.d("QbUrlProcessor", "QB url : " + qburl);

        if (TextUtils.isEmpty(qburl)) return false;

        // 从QB URL获取host、action和para
        String host = UrlUtils.getHost(qburl);
        String action = UrlUtils.getAction(qburl);
        String para = UrlUtils.getPara(qburl);
        LogUtils.d("QbUrlProcessor", "doHandleQBUrl() host: " + host + ", action: " + action + ", para: " + para);
        // A skincustom action is moved to host "filesystem" before the extension lookup.
        // Extensions and branches for that host therefore see it, whatever host the URL named.
        if (action.equalsIgnoreCase("skincustom")) {
            host = "filesystem";
        }

        if (TextUtils.isEmpty(host)) return false;

        // Every extension registered for the host runs, even after one succeeds. A null result
        // counts as a failure because Boolean.TRUE.equals(null) is false. Example: two extensions
        // returning TRUE and null give success 1 and failure 1, so the method returns false
        // without trying the built-in branches. Only zero successes falls through to them.
        IQBUrlProcessExtension[] urlExts = AppManifest.getInstance().queryExtensions(IQBUrlProcessExtension.class, host);
        if (urlExts != null && urlExts.length > 0) {
            int success = 0;
            int failure = 0;
            for (IQBUrlProcessExtension ext : urlExts) {
                Boolean result = ext.processUrl(qburl, intent);
                if (Boolean.TRUE.equals(result)) {
                    ++success;
                } else {
                    ++failure;
                }
            }
            if (success > 0) return failure == 0;
        }

        // An action other than "id" launches a plugin. An "id" action with a para opens app
        // details, where a non-numeric para parses to -1 and is then ignored. An "id" action with
        // an empty para reaches the final return false.
        if (host.equalsIgnoreCase("app")) {
            if (TextUtils.isEmpty(action)) return false;
            if (!action.equalsIgnoreCase("id")) {
                openPluginUrl(qburl);
                return true;
            } else if (!TextUtils.isEmpty(para)) {
                openAppDetail(StringUtils.parseInt(para, -1));
                return true;
            }
        } else if (host.equalsIgnoreCase("addon") || host.equalsIgnoreCase("player")) {
            if (!TextUtils.isEmpty(action)) {
                openPluginUrl(qburl);
                return true;
            }
        } else if (host.equalsIgnoreCase("ext")) {
            // Host "ext" hands over to extensions keyed by the action, passing -1 as the numeric
            // value.
            return dispatchExtUrl(qburl, para, -1);
        } else if (host.equalsIgnoreCase("plugin")) {
            return dispatchPluginAction(action, para);
        } else if (qburl.startsWith("qb://sys-network-setting")) {
            Intent mIntent = new Intent();
            mIntent.setAction("android.settings.WIRELESS_SETTINGS");
            // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from the
            // application context rather than from an Activity.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ContextHolder.getAppContext().startActivity(mIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        } else if (qburl.startsWith("qb://sys-wifi-setting")) {
            Intent mIntent = new Intent();
            mIntent.setAction("android.settings.WIFI_SETTINGS");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ContextHolder.getAppContext().startActivity(mIntent);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        } else if (host.equalsIgnoreCase("navicard")) {
            IFrameworkDelegate main = QBContext.getInstance().getService(IFrameworkDelegate.class);
            WindowRequest request = new WindowRequest("xf://home");
            request.setWindowType(1);
            main.doLoad(request);
            return true;
        } else if (host.equals("share")) {
            IShare shareService = QBContext.getInstance().getService(IShare.class);
            if (shareService != null) {
                shareService.doShare(intent);
            }
        } else {
            // Other hosts become a path "host/action", or just "host" when the action is empty.
            // Example: host "a" with action "b" dispatches "a/b", which hashKey lowercases before
            // matching.
            return dispatchLocalAction(host + (TextUtils.isEmpty(action) ? "" : "/" + action));
        }

        return false;
    }

    /**
     * Negative ids, including the -1 from a failed parse, are ignored. With app info present and
     * non-empty signature data, the info's payItem is opened as a plugin URL.
     */
    private static void openAppDetail(int appId) {
        if (appId >= 0) {
            AppBasicInfo appInfo = getAppInfo(appId);
            if (appInfo != null) {
                String appSigData = appInfo.appSigData;

                int payState = appInfo.payState;

                int qbOpenKey = appInfo.qbOpenKey;
                final String payItem = appInfo.payItem;

                if (!TextUtils.isEmpty(appSigData)) {
                    openPluginUrl(payItem);
                }
            }
        }
    }

    private static void openPluginUrl(String url) {

        // The URL's action doubles as the plugin MIME type given to launchPlugin. An empty URL or
        // an empty action aborts silently.
        String action = UrlUtils.getAction(url);

        if (TextUtils.isEmpty(url)) return;

        if (TextUtils.isEmpty(action)) return;

        launchPlugin(url, action);
    }

    /**
     * Works in two stages. A background task binds the plugin service; the success callback posts
     * the proxy to a main-looper Handler, which then loads the plugin. A failed bind is ignored,
     * so nothing loads.
     */
    private static void launchPlugin(final String url, final String mimeType) {
        // The Handler is bound to the main looper, so handleMessage runs on the main thread
        // whichever thread called launchPlugin.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.obj instanceof QBPluginProxy) {
                    QBPluginProxy proxy = (QBPluginProxy) msg.obj;
                    // When the MIME type is supported and the URL is non-null, the plugin is
                    // loaded and the method returns. An exception also returns, skipping the
                    // fallback below. Otherwise "x-shockwave-flash" is still loaded even though
                    // the service did not report it as supported.
                    if (QBContext.getInstance().getService(IPluginService.class).isPluginSupported(mimeType)) {
                        try {
                            if (url != null) {
                                QBContext.getInstance().getService(IPluginService.class).loadPlugin(url, mimeType);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    try {
                        if (mimeType.equalsIgnoreCase("x-shockwave-flash") && url != null) {
                            QBContext.getInstance().getService(IPluginService.class).loadPlugin(url, mimeType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        // doRun runs off the calling thread on the timeout-task executor, so the bind call does
        // not block the caller.
        BrowserExecutorSupplier.postForTimeoutTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            public void doRun() {
                QBPluginFactory.IBindPluginCallback callback = new QBPluginFactory.IBindPluginCallback() {
                    @Override
                    public void onBindPluignFailed() {
                    }

                    @Override
                    public void onBindPluginSuccess(QBPluginProxy proxy) {
                        // obtainMessage ties the message to the main-looper handler, and
                        // sendToTarget queues it there.
                        Message msg = handler.obtainMessage();
                        msg.obj = proxy;
                        msg.sendToTarget();
                    }
                };

                QBPluginFactory.getInstance(ContextHolder.getAppContext()).bindPluginService(callback, 0);
            }
        });
    }

    /**
     * Hashes the key case-insensitively. For each char c it computes h = c + (h << 6) + (h << 16)
     * - h in int arithmetic, which wraps on overflow. Null and empty both give 0. Example: "ab"
     * gives 97 after 'a', then 98 + 6208 + 6356992 - 97 = 6363201. "AB" gives the same value.
     * Distinct strings can collide, and a case label matches any string with that hash.
     */
    private static int hashKey(String key) {
        int hashCode = 0;
        if (key != null) {
            key = key.toLowerCase();
            for (int i = 0; i < key.length(); i++) {
                hashCode = key.charAt(i) + (hashCode << 6) + (hashCode << 16) - hashCode;
            }
        }
        return hashCode;
    }

    /**
     * Looks up extensions registered under the qb URL's action and forwards value to each one. The
     * success and failure counting is the same as in handleQbUrl. The result is false for an empty
     * URL, when no extension exists, or when every extension fails.
     */
    private static boolean dispatchExtUrl(String qbUrl, String para, int value) {
        if (!TextUtils.isEmpty(qbUrl)) {
            String action = UrlUtils.getAction(qbUrl);

            IExtQBUrlProcessExtension[] urlExts = AppManifest.getInstance().queryExtensions(IExtQBUrlProcessExtension.class, action);
            Log.d("ZAYCP", "dispatch doHandleExtQbUrl 1:" + qbUrl);
            if (urlExts != null && urlExts.length > 0) {
                Log.d("ZAYCP", "dispatch doHandleExtQbUrl 2:" + qbUrl);
                int success = 0;
                int failure = 0;
                for (IExtQBUrlProcessExtension ext : urlExts) {
                    if (ext.processUrl(qbUrl, para, value)) {
                        ++success;
                    } else {
                        ++failure;
                    }
                }
                // With zero successes, control falls through to the log line and returns false.
                if (success > 0) return failure == 0;
            }

            LogUtils.d("QbUrlProcessor", "NOT implement action:" + action);
        }

        return false;
    }

    /**
     * Returns true for every recognized hash, even when the action does nothing because a page or
     * service is missing. An empty or unrecognized action returns false.
     */
    private static boolean dispatchPluginAction(String pluginAction, String value) {
        boolean consumed = false;

        if (!TextUtils.isEmpty(pluginAction)) {
            // 按小写 action 名的散列值分发
            int actionHash = hashKey(pluginAction);
            switch (actionHash) {
                case 1623261014:
                    PageFrame winBase = BrowserWindowManager.getInstance().getCurrentPage();
                    if (winBase != null) {
                        winBase.doTranslateAction(0);
                    }
                    consumed = true;
                    break;
                case 807926003:
                    // Toggles the ad filter. The new mode is derived from the current setting,
                    // posted to the window manager before it is saved, and followed by a
                    // proxy-change post. Enabling shows a one-button dialog; disabling shows a
                    // toast.
                    boolean bNewMode = !UserSettingManager.getInstance().isAdFilterEnabled();
                    BrowserWindowManager.getInstance().postAdBlockChanged(bNewMode);
                    UserSettingManager.getInstance().setAdFilterEnabled(bNewMode);

                    BrowserWindowManager.getInstance().postX5ProxyChanged(true);

                    if (bNewMode) {//开启广告拦截

                        DialogBuilder dialogBuilder = new DialogBuilder();
                        dialogBuilder.setTitle(ResourceUtils.getString(R.string.adblock_enabled_title));
                        final AlertDialog2 dialog = dialogBuilder.create();
                        dialog.setButtonText(ResourceUtils.getString(R.string.adblock_dialog_ok));
                        dialog.setOnButtonClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Only a click on view id 100 dismisses the dialog; other ids are
                                // ignored.
                                switch (v.getId()) {
                                    case 100:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        });
                        dialog.show();

                    } else {
                        MttToaster.show(R.string.adblock_disabled, Toast.LENGTH_SHORT);
                    }
                    consumed = true;
                    break;

                case 1049973168:
                    // getCurrentPage() and the web view are null-checked here, as in the
                    // other cases.
                    PageFrame toolFrame = BrowserWindowManager.getInstance().getCurrentPage();
                    WebPage web = toolFrame != null ? toolFrame.getCurrentWebView() : null;
                    // The toolbox dialog opens only when the web view passes can(8) and a recorded
                    // activity exists to host the dialog. The action is consumed either way.
                    if (web != null && web.can(8)) {
                        QbActivityBase activity = ActivityHandler.getInstance().getRecordActivity();
                        if (activity != null) {
                            ToolBoxDialog toolBoxDialog = new ToolBoxDialog(activity);
                            toolBoxDialog.show();
                        }
                    }
                    consumed = true;
                    break;
                case 768427697:
                    // Toggles the bottom bar through full-screen flag 16. A visible bar makes a
                    // request and a hidden bar cancels it.
                    boolean bottomBarHidden = BaseSettings.getInstance().isBottomHidden();
                    if (!bottomBarHidden) {
                        FullScreenManager.getInstance().request(null, 16);
                    } else {
                        FullScreenManager.getInstance().cancel(null, 16);
                    }

                    consumed = true;
                    break;
                // These two hashes are consumed without doing anything.
                case -1735453989:
                case -177369348:
                    consumed = true;
                    break;
                case -1842494725:
                // These two hashes call resetSkin(true) only when the skin is not the default. The
                // next case does the reverse, calling resetSkin(false) only when the skin is the
                // default.
                case 2013054904:
                    if (!SkinManager.getInstance().isDefaultSkin())
                        SkinManager.getInstance().resetSkin(true);

                    consumed = true;
                    break;
                case 832513724:
                    if (SkinManager.getInstance().isDefaultSkin())
                        SkinManager.getInstance().resetSkin(false);

                    consumed = true;
                    break;
                case 2134210586:
                    // Inverts the image-load-disabled setting and notifies the image service. A
                    // toast appears only when images are re-enabled, that is, when bStateNew is
                    // false.
                    boolean bStateNew = !PublicSettingManager2.getInstance().isImageLoadDisabled();
                    PublicSettingManager2.getInstance().setImageLoadDisabled(bStateNew);
                    IImgLoadService imgService = QBContext.getInstance().getService(IImgLoadService.class);
                    if (imgService != null) {
                        imgService.notifyImageModeChanged(false);
                    }
                    if (!bStateNew) {
                        MttToaster.show(R.string.image_load_enabled, Toast.LENGTH_SHORT);
                    }
                    consumed = true;
                    break;
                case -149695668:
                    PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
                    if (pageFrame != null) {
                        pageFrame.saveOffLineWebPage();
                    }
                    consumed = true;
                    break;

                case -1686198795:
                    LogUtils.d("QbUrlProcessor", "current action is favplus");
                    PageFrame favFrame = BrowserWindowManager.getInstance().getCurrentPage();
                    WebPage webPage = favFrame != null ? favFrame.getCurrentWebView() : null;
                    if (webPage != null) {
                        String title = webPage.getPageTitle();
                        String url = webPage.getUrl();
                        // Passes the page title and URL to the share service's collect call.
                        IShare shareService = QBContext.getInstance().getService(IShare.class);
                        if (shareService != null) {
                            shareService.collectToWeChat(title, url);
                        }
                    }
                    consumed = true;
                    break;
                case 357174303:
                case -985154587:
                    // Both hashes share this guard. With no active web view or no share bundle, a
                    // toast is shown and the action counts as consumed. The hash then picks
                    // collect or favorite.
                    WebPage web2 = BrowserWindowManager.getActiveWebView();
                    if (web2 == null || web2.getShareBundle() == null) {
                        MttToaster.show(R.string.page_share_unavailable, Toast.LENGTH_SHORT);
                        consumed = true;
                        break;
                    }

                    if (actionHash == -985154587) {
                        IShare shareService1 = QBContext.getInstance().getService(IShare.class);
                        if (shareService1 != null) {
                            shareService1.collectToWeChat(web2.getPageTitle(), web2.getUrl());
                        }
                    } else if (actionHash == 357174303) {
                        IFavService favService = QBContext.getInstance().getService(IFavService.class);
                        if (favService != null) {
                            // The favorite kind defaults to 201. It becomes 301 only for a native
                            // page whose share bundle has source type 30, and any exception during
                            // that check restores 201.
                            int favKind = 201;
                            try {
                                if (web2.isPage(WebPage.PageKind.NATIVE)
                                        && web2.getShareBundle().getSourceType() == 30) {
                                    favKind = 301;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                favKind = 201;
                            }

                            favService.addFavorite(web2.getUrl(), web2.getPageTitle(), favKind);
                        }
                    }
                    consumed = true;
                    break;

                case 893095637:
                    PageFrame frameSelect = BrowserWindowManager.getInstance().getCurrentPage();
                    if (frameSelect != null) {
                        frameSelect.enterSelectionMode();
                    }
                    consumed = true;
                    break;
                case -863474231:
                case 848749622:
                    PageFrame _pageFrame = BrowserWindowManager.getInstance().getCurrentPage();

                    // For these two hashes, a home page shown natively in core mode 1 gets a toast
                    // and no toggle. Every other state toggles night mode through the toolbox
                    // service.
                    if (_pageFrame != null && _pageFrame.coreMode() == 1 && _pageFrame.isNativePageShowing()) {
                        if (_pageFrame.isHomePage()) {
                            String msg = ResourceUtils.getString(R.string.add_theme_relative_option_unsupport_in_homepage);
                            MttToaster.show(msg, Toast.LENGTH_SHORT);

                            consumed = true;
                            break;
                        }
                    }

                    IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
                    if (pageToolBoxService != null) {
                        pageToolBoxService.toggleNightMode();
                    }

                    consumed = true;
                    break;

                case -1564300766:
                    IPageToolBoxService service = QBContext.getInstance().getService(IPageToolBoxService.class);
                    if (service != null) {
                        service.showToolBox();
                    }

                    consumed = true;
                    break;

                case -1708558497:

                    WebPage active = BrowserWindowManager.getInstance().getCurrentPage().getCurrentWebView();
                    // Requires the can(9) capability and a share bundle. The bundle is then
                    // wrapped in a ShareMessage and sent as framework message 57.
                    if (active != null && active.can(9) && active.getShareBundle() != null) {
                        ShareMessage shareMessage = new ShareMessage(active.getShareBundle());
                        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(57, 0, 0, shareMessage, 0L);
                    }
                    consumed = true;
                    break;

                case -1500291986:
                    // Flips the boolean setting, which defaults to false, and refreshes the pages.
                    // isTrans holds the old value, so a true old value shows the disabled toast
                    // and a false one shows the enabled toast.
                    boolean isTrans = UserSettingManager.getInstance().getBoolean("setting_key_enable_www_transform", false);
                    UserSettingManager.getInstance().setBoolean("setting_key_enable_www_transform", !isTrans);

                    BrowserWindowManager.getInstance().refreshPages(true, false);

                    if (isTrans) {
                        MttToaster.show(R.string.www_transform_disabled, Toast.LENGTH_SHORT);
                    } else {
                        MttToaster.show(R.string.www_transform_enabled, Toast.LENGTH_SHORT);
                    }

                    consumed = true;
                    break;
                default:
                    LogUtils.d("QbUrlProcessor", "NOT implement pluginAction:" + pluginAction);
            }
        }
        return consumed;
    }

    /**
     * Matches the lowercase "host" or "host/action" path by hash. Recognized hashes return true
     * even when nothing opens; an empty or unknown path returns false.
     */
    private static boolean dispatchLocalAction(String path) {
        boolean consume = false;
        if (!TextUtils.isEmpty(path)) {
            // 按小写路径的散列值分发
            switch (hashKey(path)) {
                case -1186732725:
                    WindowRequest request = null;
                    // These function windows all load as window type 2 with animation and null
                    // extras.
                    request = new WindowRequest("function/file").setWindowType(2).setExtras((Bundle) null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                    consume = true;
                    break;

                case -385556300:
                    request = new WindowRequest("function/history").setWindowType(2).setExtras((Bundle) null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                    consume = true;
                    break;

                case -442318584:
                    request = new WindowRequest("function/download").setWindowType(2).setExtras((Bundle) null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                    consume = true;
                    break;

                case 880035944:
                    // This hash opens the bookmark window with an empty Bundle, but only when a
                    // current page with a web view exists; it is consumed either way. Hash
                    // 1242182262 opens the same window with null extras and no precondition.
                    if (BrowserWindowManager.getInstance().getCurrentPage() != null && BrowserWindowManager.getInstance().getCurrentPage().getCurrentWebView() != null) {
                        Bundle bundle = new Bundle();
                        request = new WindowRequest("function/bookmark").setWindowType(2).setExtras(bundle).setAnimated(true);
                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                    }
                    consume = true;
                    break;
                case 1242182262:
                    request = new WindowRequest("function/bookmark").setWindowType(2).setExtras((Bundle) null).setAnimated(true);
                    QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(request);
                    consume = true;
                    break;

                case -773706716:
                case -1285666136:
                    PageFrame pageFrame1 = BrowserWindowManager.getInstance().getCurrentPage();
                    // Both the page and the web view are null-checked here. The action only
                    // warns on the home page and does nothing else.
                    WebPage active1 = pageFrame1 != null ? pageFrame1.getCurrentWebView() : null;
                    if (active1 != null && active1.isHomePage()) {
                        MttToaster.show(R.string.option_unsupport_in_homepage, Toast.LENGTH_SHORT);
                    }
                    consume = true;
                    break;
                default:
                    LogUtils.d("QbUrlProcessor", "NOT implement Local url:" + path);
            }
        }
        return consume;
    }

    private static AppBasicInfo getAppInfo(int appId) {
        return null;
    }

    public static void openAppLink(final String qburl) {
        // Reads the "appid", "mode" and "url" query parameters.
        Map<String, String> map = QBUrlUtils.parseUrlParams(qburl);

        int nAppId = StringUtils.parseInt(map.get("appid"), -1);
        int nOpenMode = StringUtils.parseInt(map.get("mode"), 0);

        // A missing or non-numeric mode parses to 0. Example: mode=1 decodes the "url" parameter
        // and starts it. mode=0 requests app info by appid, which is -1 when absent.
        if (nOpenMode > 0) {
            String mtturl = map.get("url");
            mtturl = UrlUtils.decode(mtturl);
            startSpecialApp(mtturl);
        } else {
            requestAppInfo(nAppId);
        }
    }

    public static void requestAppInfo(int nAppId) {
    }

    /**
     * The string is parsed as the intent's data URI, whatever the parameter name says, and sent
     * with a custom VIEW action in a new task. A start failure is swallowed, but the stat user
     * action is still recorded.
     */
    public static void startSpecialApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse(packageName));
            intent.setAction("com.tencent.QQBrowser.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ContextHolder.getAppContext().startActivity(intent);
            } catch (Exception e) {
            }
            StatManager.getInstance().addUserAction("ATNX5_startSpacialApp");
        }
    }
}
