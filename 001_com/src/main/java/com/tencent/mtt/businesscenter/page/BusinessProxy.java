package com.tencent.mtt.businesscenter.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.common.http.Apn;
import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskExecutor;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.SdcardListener;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlMatcher;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.dialog.MttDialog;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.nativeframework.GroupList;
import com.tencent.mtt.base.nativeframework.PageStack;
import com.tencent.mtt.base.notification.facade.BubbleListener;
import com.tencent.mtt.base.notification.facade.BubbleMessage;
import com.tencent.mtt.base.notification.facade.IMessageBubbleService;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.notification.facade.PermissionRequest;
import com.tencent.mtt.base.res.MttResources;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.stat.facade.IStatisticsModuleService;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.DeviceUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.UrlKeyUtils;
import com.tencent.mtt.base.webview.QBWebSettings;
import com.tencent.mtt.base.webview.QBWebView;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.base.webview.WebViewLoader;
import com.tencent.mtt.base.wup.WupConfigManager;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.BrowserFragment;
import com.tencent.mtt.browser.DeviceCapability;
import com.tencent.mtt.browser.webui.FileChooserHelper;
import com.tencent.mtt.browser.core.stat.report.NetworkStatReporter;
import com.tencent.mtt.browser.download.engine.DownloadInfo;
import com.tencent.mtt.browser.download.facade.IBussinessDownloadService;
import com.tencent.mtt.browser.engine.recover.facade.AbnormalPageData;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.browser.file.facade.IFileOpenManager;
import com.tencent.mtt.browser.file.facade.ISdcardService;
import com.tencent.mtt.browser.history.History;
import com.tencent.mtt.browser.homepage.facade.IHomePage;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.jsextension.facade.IJsapiManager;
import com.tencent.mtt.browser.jsextension.facade.JsEnvironment;
import com.tencent.mtt.browser.memstat.facade.IMemoryUsageStatService;
import com.tencent.mtt.browser.prerender.core.page.PrerenderPage;
import com.tencent.mtt.browser.qbbar.facade.IQBBarService;
import com.tencent.mtt.browser.security.facade.ISecurityListener;
import com.tencent.mtt.browser.security.facade.ISecurityManager;
import com.tencent.mtt.browser.security.facade.SecurityInfo;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.HomePageOpener;
import com.tencent.mtt.browser.window.HomeStateManager;
import com.tencent.mtt.browser.window.IWebViewController;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.PageLoadTracker;
import com.tencent.mtt.browser.window.PageTitles;
import com.tencent.mtt.browser.window.WindowConfig;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.IBusinessProxy;
import com.tencent.mtt.browser.window.templayer.IJsEnvironment;
import com.tencent.mtt.browser.window.templayer.NewPageFrame;
import com.tencent.mtt.external.favnew.facade.IFavService;
import com.tencent.mtt.browser.window.templayer.TempLayerWebPage;
import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.browser.window.templayer.QBWebViewWindow;
import com.tencent.mtt.browser.window.templayer.TempLayerPageInfo;
import com.tencent.mtt.browser.window.templayer.TempLayerPlaceHolder;
import com.tencent.mtt.businesscenter.config.ConfigKeys;
import com.tencent.mtt.businesscenter.facade.IConfigService;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.OpenUrlEvent;
import com.tencent.mtt.businesscenter.facade.PageVideoExtension;
import com.tencent.mtt.businesscenter.files.BusinessUrlUtils;
import com.tencent.mtt.external.pagetoolbox.facade.IPageToolBoxService;
import com.tencent.mtt.external.setting.facade.IFontSizeListener;
import com.tencent.mtt.external.setting.facade.IFontSizeService;
import com.tencent.mtt.external.setting.facade.IImgLoadService;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.inhost.AdBlockToast;
import com.tencent.mtt.external.wxread.ReadAloudPanel;
import com.tencent.mtt.external.wxread.tts.NVTTSControllerBase;
import com.tencent.mtt.external.wxread.tts.ReadAloudController;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.qbwebview.WebDialogHelper;
import com.tencent.mtt.setting.SettingStore;
import com.tencent.mtt.uifw2.base.ui.animation.util.ViewAttachUtils;
import com.tencent.mtt.uifw2.base.ui.widget.NoticeToast;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkStatusReporter;
import com.tencent.smtt.export.internal.interfaces.IX5DeeplinkUIClient;
import com.tencent.smtt.export.internal.interfaces.IX5WebView;
import com.tencent.smtt.export.internal.interfaces.SecurityLevelBase;
import com.tencent.xiafan.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.tencent.mtt.base.res.ResourceUtils;

/**
 * Implements three roles: the security listener that receives security levels through
 * onSecurityLevelGot, the font-size listener whose changes go straight to the frame, and the page
 * host that the frame, its pages and the window manager drive. The listener roles only take effect
 * between onAttach and onDestroy, which add and remove this object from the two services.
 */
public class BusinessProxy implements ISecurityListener, IBusinessProxy,
    IFontSizeListener {
    /**
     * The frame this proxy serves. onDestroy sets it to null, so nearly every method checks it
     * first and quietly does nothing once the window is gone.
     */
    private PageFrame pageFrame;
    /**
     * Registered on the application context in the constructor and unregistered in onDestroy; both
     * calls are wrapped in try/catch, so a failed registration is only logged and never stops
     * construction.
     */
    private BroadcastReceiver iconReceiver = null;
    /**
     * Id used for window lookups, closing and as the read-aloud tag. It is fixed in the
     * constructor: a requested id below 1000 is replaced by the next value of the shared counter.
     */
    int qbWindowId = -1;
    /**
     * Id of the window that opened this one, or -1 when there is none. While it is set, back
     * closes this window and switches to the parent, and canGoBack reports true.
     */
    int parentWindowId = -1;
    /**
     * Counter shared by all instances. It starts at 1000, so generated ids never fall in the range
     * below 1000 that the constructor treats as "no id given".
     */
    private static int nextWindowId = 1000;
    private String appId = null;
    private String packageName = null;
    private byte homeOption = 0;
    private int visibleTitleHeight = 0;
    private String pageUrlSource = "";
    /**
     * Source of the first request into this window. setOpenWhere writes it only while it is still
     * -1, so later requests never change it; back, onFromWhereChanged and resolveUrl test it
     * against the values 6, 55, 56 and 57.
     */
    private byte firstFromWhere = -1;
    /**
     * Source used for statistics of the page now shown; -1 means unset. resetFromWhere clears it
     * and copies it into lastFromWhere first.
     */
    private byte currentFromWhere = -1;
    /**
     * Previous source, kept so a deactivation statistic still has a value after currentFromWhere
     * has been reset.
     */
    private byte lastFromWhere = -1;
    /**
     * Processed URL kept only when the first source is 6, 55, 56 or 57; back, load errors and
     * onFromWhereChanged clear it.
     */
    private String pendingInputUrl;
    /**
     * URL waiting to be turned into a frequent-visit entry. addFrequent and updateFrequentTitle
     * consume it, and resetFrequentState clears it together with the two flags below.
     */
    private String pendingHistoryUrl = null;
    private boolean hasPendingHistory = false;
    private boolean forceHistoryMatch = false;
    /**
     * Copied into the History entry built by updateFrequentTitle; addFrequent takes a parameter of
     * the same name, which shadows this field inside it.
     */
    private boolean futureFrequent = false;

    /**
     * The frequent-visit task addFrequent queued, kept so updateFrequentTitle or cancelFrequent
     * can take it back out of pendingTasks before it runs.
     */
    Runnable addFrequentTask = null;
    /**
     * URL of the typed-in navigation that resolveUrl recorded for history (source 4 only).
     * updateHistory reads it once a title arrives and then clears it through resetInputHistory.
     */
    private String historyUrl;
    /**
     * Set when the history form of the URL could not be derived; updateHistory then queues no
     * title update for it.
     */
    private boolean historyUrlMissing;
    /**
     * The history task queued by resolveUrl; updateHistory removes it before queuing the task that
     * carries the page title, so only one of the two runs.
     */
    private Runnable addHistoryTask = null;
    /**
     * Tasks collected during a load. They run only after flushPendingTasks posts its delayed
     * runnable, each handed to TaskExecutor, and the list is then cleared. Every access shown
     * happens on the main thread.
     */
    ArrayList<Runnable> pendingTasks = new ArrayList<Runnable>();
    /**
     * The launcher-side object that opened this window. initHomePageOpener sets it once;
     * notifyOpenerClose calls its onClose and clears it, so the opener is told at most once.
     */
    private HomePageOpener homePageOpener = null;

    /**
     * Handler on the main looper; the delayed flush, the security check, window closing and the
     * read-aloud bubble all run through it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Latest scheduled security check. A new security level removes the previous one from the
     * handler before posting, so only the newest result acts on the page.
     */
    private Runnable securityCheckTask = null;
    /**
     * Security info still waiting to be matched against the current page. checkSecurity clears it
     * once the page's site matches, and each title or finish event checks it again until then.
     */
    SecurityInfo pendingSecurityInfo = null;

    /**
     * URL set from outside, for example from the query parameter "p" when overrideUrl hands a
     * login URL to the dispatcher.
     */
    private String currentUrlOverride = null;

    /**
     * Loaded once when the class is loaded, so the resource array must be readable at that time.
     * isIgnoredTitle compares page titles against these prefixes.
     */
    private static String[] ignoredTitlePrefixes = MttResources.getStringArray(R.array.ignored_title_prefixes);
    /**
     * Script loaded into the frame to step the page's own history back when a security check flags
     * the page.
     */
    String backScript = "javascript:window.history.back();";
    private QBFrameLayout containerLayout = null;
    /**
     * True while the host has suspended this window (setSuspended); onStart clears it. While
     * false, a back or forward change posts the wifi notify event.
     */
    boolean isInBackground = false;
    /**
     * Shared by all windows. It is set when this window is deactivated or its opener closes while
     * the current fragment is not the browser fragment, then reported once by onStart and cleared.
     */
    static boolean resumeFromBackground = false;
    /**
     * Intent sent along with the next wifi notify event and cleared by the background task right
     * after emitting it.
     */
    Intent pendingWifiIntent = null;
    List<String> pendingSchemes = null;

    /**
     * Direction of the last page switch, recorded by onWebViewChanged and read by
     * onBackForwardAnimationFinished; it starts true.
     */
    boolean isBackNavigation = true;
    boolean cancelFlag = false;
    /**
     * Deferred work tied to the current page; back, a new open request and onDestroy each cancel
     * it and drop the reference.
     */
    PendingTask pendingTask;
    /**
     * The last request passed to resolveUrl, handed to the page toolbox when the page finishes.
     */
    private WindowRequest lastOpenRequest;

    /**
     * UA rule index from the last switch, passed into getSwitchUA and updated through a
     * one-element array so the config service can report the rule it picked.
     */
    private int lastUaFlag = -1;
    private boolean isSpecialApp;
    /**
     * True while the not-responding dialog is on screen, so repeated reports while it is open do
     * not stack more dialogs.
     */
    boolean isPermissionDialogShown = false;

    /**
     * Time of the last loading-text refresh; onLoadingProgress refreshes the text at most once per
     * 100 ms.
     */
    private long loadStartTime = 0;
    /**
     * True while an estimated-size load is tracked; from onLoadSizeKnown until finishLoading or
     * resetLoading.
     */
    protected boolean isLoading;
    /**
     * Label put in front of the formatted size, read from resources when the proxy is built.
     */
    private String loadingPrefix = MttResources.getString(R.string.loading_size_prefix);
    private String loadSizeText;
    /**
     * Progress value at the moment the size became known. onLoadingProgress maps the loaded bytes
     * onto the range from this value to 100.
     */
    private int loadStartProgress;
    /**
     * Most recent progress value. It is reset to 0 when progress reaches 100, and resetLoading
     * sets it back to loadStartProgress.
     */
    private int lastLoadProgress = 0;

    /**
     * Download metadata delivered by onYybDownloadInfo and kept for the next download;
     * onDownloadStart copies safeUrl and hasNewVersionApk into the DownloadInfo, and onVideoEvent
     * passes hasNewVersionApk on.
     */
    String safeUrl = null;
    String yybUrl = null;
    String yybSize = null;
    String yybName = null;
    String downloadPkgName = null;
    String orgVersion = null;
    String newVersion = null;
    int yybVersionCode = -1;
    int downloadSource = 0;
    int yybStatus = 0;
    long fileSize = 0L;
    int hasNewVersionApk = 0;
    String yybPackageInfo = null;
    String yybExtraInfo = null;
    /**
     * Request details set by setDownloadRequestInfo. onDownloadStart adds the body only when the
     * method is "post" (any case) and the body is not empty.
     */
    String postMethod = null;
    byte[] postData = null;
    String referer = null;
    String originalUrl = null;


    /**
     * Dialog shared by the unsupported-plugin and missing-plugin prompts; a new one is built only
     * when this one is absent or no longer showing, so the two never stack.
     */
    private MttDialog promptDialog;
    /**
     * Dialog asking to uninstall the conflicting plugin package; it is only rebuilt when it is
     * absent or no longer showing.
     */
    private MttDialog flashPluginDialog;


    /**
     * The view a page put into full screen. Non-null means one is already shown, and a second
     * request is refused through its callback.
     */
    private View customView;
    /**
     * Callback of the shown custom view; onHideCustomView calls it once and then drops it.
     */
    private IX5WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Black container that holds the custom view on the activity's decor view.
     */
    protected FrameLayout customViewContainer;
    /**
     * Activity orientation saved before showing a custom view and restored by onHideCustomView.
     */
    private int savedOrientation;
    /**
     * Width and height of -1 are MATCH_PARENT, so the custom view and its container fill the decor
     * view.
     */
    protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams
        (-1,-1);
    protected static final FrameLayout.LayoutParams centerParams = new FrameLayout.LayoutParams
        (-1,
        -1, Gravity.CENTER);
    /**
     * One read-aloud session shared by all windows. Its tag holds the id of the window that
     * started it, which lets onLeavePage stop the session only when that window is left.
     */
    static ReadAloudController ttsController;
    /**
     * Floating panel bound to the shared controller; it is added to the float view manager once
     * per session and removed by stopVoiceRead.
     */
    static ReadAloudPanel settingPanel;
    /**
     * Last state reported by the read-aloud controller; -1 makes the session stop itself, and in
     * state 3 a touch on the page toggles the panel instead of reaching the page.
     */
    static int ttsState = -1;

    /**
     * Container for full-screen custom views: a black background that returns true from
     * onTouchEvent, so touches that the custom view does not take are consumed here and do not
     * reach the views behind it.
     */
    static class ProxyFrameLayout extends FrameLayout {
        public ProxyFrameLayout(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return true;
        }
    }

    /**
     * Id of the voice-read bubble now shown, shared by all windows; 0 means none. onLeavePage
     * dismisses it and resets it to 0.
     */
    static long bubbleNotificationId = 0;

    @Override
    public int getWindowId() {
        return qbWindowId;
    }

    @Override
    public int getParentWindowId() {
        return parentWindowId;
    }

    @Override
    public void setParentWindowId(int parentId) {
        parentWindowId = parentId;
    }

    /**
     * Ids below 1000 mean the caller has none to give: with windowId 0 and the counter at 1000 the
     * proxy gets 1000 and the counter moves to 1001, while windowId 1500 is kept as is. The
     * container layout is created with height 0, so getTitleBarHeight reports 0 until it is laid
     * out otherwise.
     */
    public BusinessProxy(PageFrame pageFrame,int windowId) {
        super();
        this.pageFrame = pageFrame;
        if (windowId < 1000) {
            qbWindowId = nextWindowId++;
        } else {
            qbWindowId = windowId;
        }
        LogUtils.d("QBBussinessProxy", "QBBussinessProxy create mQBWindowId:" + qbWindowId + "  windowId:" + windowId);
        containerLayout = new QBFrameLayout(pageFrame.getContext());
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT,
            0));
        // Returns at once after onDestroy has nulled pageFrame, so a late broadcast cannot reach a
        // destroyed window.
        iconReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context,Intent intent) {
                if (BusinessProxy.this.pageFrame == null) {
                    return;
                }
                LogUtils.d("page-icon","onReceive[" + intent + "]");

                LogUtils.d("page-icon","mPageFrame.isInBackground()[" + BusinessProxy.this
                    .pageFrame.isActive() + "]");
                if (BusinessProxy.this.pageFrame.isActive()) {
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        try {
            ContextHolder.getAppContext().registerReceiver(iconReceiver,filter);
            LogUtils.d("page-icon","checkWebView when start");
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Passing 0 makes the other constructor draw a fresh id from the shared counter.
     */
    public BusinessProxy(PageFrame pageFrame) {
        this(pageFrame,0);
    }

    /**
     * Starts reading only for an active web window that has a QBWebView. Any running session is
     * stopped first; when one existed, that nulls both shared fields, so a fresh panel and
     * controller are built and bound for this page. The bundle becomes the controller's tag;
     * callers pass the window id as an Integer, and onLeavePage casts it back.
     */
    private static void startVoiceRead(Context context,WebPage view,Object bundle) {
        if (view instanceof QBWebViewWindow && view.isActive()) {
            QBWebView webViewExtension =
                ((QBWebViewWindow) view).getQBWebView();
            if (webViewExtension != null) {
                stopVoiceRead();
                if (settingPanel == null) {
                    settingPanel = new ReadAloudPanel(context);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout
                        .LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.BOTTOM;
                    FloatViewManager.getInstance().addView(settingPanel,layoutParams);
                    // While the state is 3, each touch down shows or hides the panel, and
                    // returning true keeps every touch from the page so the reading position is
                    // not disturbed.
                    webViewExtension.setTouchEventInterceptor(new QBWebView.TouchEventInterceptor() {
                        @Override
                        public boolean onInterceptTouchEvent(MotionEvent event) {
                            if (ttsState == 3) {
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    if (settingPanel != null) {
                                        if (settingPanel.isShown()) {
                                            settingPanel.hide();
                                        } else {
                                            settingPanel.show();
                                        }
                                    }
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    // The panel starts hidden and appears only on a touch during playback.
                    settingPanel.hide();
                }
                if (ttsController == null) {
                    // The callback pauses playback on an interruption only when the page is active
                    // and the player is in state 1, and the controller learns whether the page is
                    // active through isActive.
                    ttsController = new ReadAloudController(view.getIX5WebView(),new NVTTSControllerBase.HostCallback() {
                        @Override
                        public void onInterrupt() {
                            if (isActive() && ttsController != null && ttsController.getTtsController() !=
                                null) {
                                if (ttsController.getTtsController().getState() == 1) {
                                    ttsController.getTtsController().pause();
                                }
                            }
                        }

                        @Override
                        public boolean isActive() {
                            return view.isActive();
                        }
                    },new ReadAloudController.StateListener() {
                        @Override
                        public void onStateChanged(int state) {
                            ttsState = state;
                            // A state of -1 ends the session; the stop is posted to the main
                            // thread because the panel is a view and stopVoiceRead removes it from
                            // the window.
                            if (ttsState == -1 && ttsController != null) {
                                BrowserExecutorSupplier.getInstance().getMainThreadExecutor().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (settingPanel != null && settingPanel.isShown()) {
                                            settingPanel.hide();
                                        }
                                        stopVoiceRead();
                                    }
                                });

                            } else if (ttsState == 3) {
                                StatManager.getInstance().userBehaviorStatistics("CH0133");
                            }
                        }
                    });
                    ttsController.setTag(bundle);
                }
                // Reuses the controller when it survived, then binds the panel to its player, so
                // the panel controls whichever session is running.
                ttsController.start(context);
                settingPanel.bindController(ttsController.getTtsController());
                StatManager.getInstance().userBehaviorStatistics("CH0130");
            }
        }

    }

    /**
     * Both shared fields are cleared before release, so any state callback fired during release
     * finds ttsController null and does not post a second stop. The panel is removed from the
     * float view manager only when one exists.
     */
    private static void stopVoiceRead() {
        if (ttsController != null) {
            StatManager.getInstance().userBehaviorStatistics("CH0132");
            ReadAloudController controllerTemp = ttsController;
            ReadAloudPanel panelTemp = settingPanel;
            ttsController = null;
            settingPanel = null;
            controllerTemp.release();
            if (panelTemp != null) {
                FloatViewManager
                    .getInstance().removeView(panelTemp);
            }
        }
    }

    @Override
    public void onPageFrameVisible() {
    }

    /**
     * Runs after the frame moves back or forward. When both pages are web windows and the new one
     * shows a URL other than the one it first loaded, the frame is told its metadata is complete.
     * The window state is saved for recovery, the toolbox closed, full screen recomputed, and
     * finally the sniffer event is emitted and the old page is left (stopping its read-aloud and
     * bubble).
     */
    @Override
    public void onBackOrForwardChanged(WebPage oldView,WebPage newView) {
        LogUtils.d("page-icon","onBackOrForwardChanged");
        if (oldView instanceof QBWebViewWindow && newView
            instanceof QBWebViewWindow) {
            QBWebViewWindow nPageWindow =
                (QBWebViewWindow) newView;
            if (pageFrame != null && !TextUtils.equals(newView.getUrl(),
                nPageWindow.getOriginalUrl())) {
                pageFrame.onAllMetaDataFinished(pageFrame.getCurrentWebView(),null);
            }
        }
        String url = (newView == null ? "" : newView.getUrl());
        // Only a frame that is attached to a host is saved, since recovery stores the window
        // through that host.
        if (pageFrame != null && pageFrame.getHost() != null) {
            QBContext.getInstance().getService(IRecover.class)
                .saveWindowState(pageFrame);
        }
        IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
        if (pageToolBoxService != null) {
            pageToolBoxService.dismiss();
            pageToolBoxService.resetMenu();
        }
        LogUtils.d("webnav","onBackOrForwardChanged url:" + url);
        WebPage currentWebView = BrowserWindowManager.getActiveWebView();
        updateFullScreenState(currentWebView);
        if (!isInBackground) {
            LogUtils.d("page-icon","onBackOrForwardChanged");
            isInBackground = false;
            // The wifi notify event is emitted off the main thread with the pending intent, the
            // active page and whether an opener exists; the intent is cleared afterwards so it is
            // sent once.
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    LogUtils.d("QBBussinessProxy","EVENT_BUSSINESS_PROXY_TRIGGER_WIFI_NOTIFY");
                    EventEmiter.getDefault().emit(new EventMessage
                        ("event_bussiness_proxy_trigger_wifi_notify",
                        ContextHolder
                            .getAppContext(),pendingWifiIntent,currentWebView,Boolean.valueOf(getHomePageOpener() !=
                            null)));
                    pendingWifiIntent = null;
                }
            });
        }
        EventEmiter.getDefault().emit(new EventMessage("browser.business.sniffer.on_back_or_forward_changed",
            new Object[]{oldView,newView}));
        onLeavePage(oldView);
    }

    /**
     * The page counts as full screen when the status bar of the frame's activity window is hidden;
     * the frame's context must be an Activity for the cast. Full screen with flag 2 is requested
     * only for pages that neither cover the toolbar nor are the home page, and cancelled
     * otherwise.
     */
    private void updateFullScreenState(WebPage currentWebView) {
        boolean hasFullScreenByPage = false;
        if (pageFrame != null) {
            hasFullScreenByPage = !FullScreenManager
                .isStatusBarVisible(((Activity) pageFrame.getContext()).getWindow());
        }
        boolean coversToolbar = currentWebView instanceof NativePage
            && ((NativePage) currentWebView).coverToolbar();

        if (!coversToolbar && !(currentWebView instanceof IHomePage) && hasFullScreenByPage) {
            FullScreenManager.getInstance().request(null,2);
        } else {
            FullScreenManager.getInstance().cancel(null,2);
        }
    }

    /**
     * Any estimated-size load of the previous page is ended first, so its progress cannot bleed
     * into the new page. Notifications and the toolbox are dismissed, the frame is put in state 1,
     * the URL is sent to the security manager only in core mode 0, then the security state is
     * cleared and a pending frequent-visit entry is queued.
     */
    @Override
    public void onPageStarted(WebPage webView,String url,boolean isSameDocument) {
        finishLoading(webView,false);

        if (webView instanceof QBWebViewWindow) {
            QBContext.getInstance().getService(INotify.class).hideByEvent(6291456);
        }
        QBContext.getInstance().getService(INotify.class).hideByEvent(8);
        IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
        if (pageToolBoxService != null) {
            pageToolBoxService.dismiss();
            pageToolBoxService.resetMenu();
        }

        Logs.onAction(url);

        if (webView != null && webView.isHomePage()) {
        } else if (!(webView == null || TextUtils.isEmpty(webView.getPageTitle()))) {
            String title = webView.getPageTitle();
        }

        if (pageFrame != null) {
            pageFrame.setPageState((byte) 1);
            if (pageFrame.coreMode() == 0) {
                QBContext.getInstance().getService(ISecurityManager.class).checkUrl(url,null,null);
            }
        }

        QBContext.getInstance().getService(ISecurityManager.class).clearState();
        // Queues the frequent-visit task only if a URL is still pending; the empty title is just
        // logged, and updateFrequentTitle later swaps the task for one that holds the real title.
        addFrequent("",futureFrequent);

        IStatisticsModuleService fcStatModuleService = QBContext.getInstance().getService(IStatisticsModuleService.class);
        if (fcStatModuleService != null) {
            fcStatModuleService.onPageStart(url);
        }
    }


    /**
     * Handles the end of a load: a safety page's message is shown as a dialog, the frame returns
     * to state 0, the pending security info is checked against the final URL and the tasks queued
     * during the load are flushed. The toolbox gets the last open request, statistics are
     * recorded, and web windows emit the sniffer event with their web view and URL.
     */
    @Override
    public void onPageFinished(WebPage webView,String url,boolean isSameDocument) {
        if (isSameDocument && !SettingStore.getInstance()
            .isPrivateBrowsing()) {
            String title = webView.getPageTitle();
        }

        handleSafetyMessage(url);
        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(233,0,0,null,0L);
        QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(251,0,0,null,
            10000L);
        if (pageFrame != null) {
            pageFrame.setPageState((byte) 0);
        }
        if (pageFrame != null) {
            pageFrame.setPageState((byte) 0);
        }

        checkSecurity(pendingSecurityInfo);

        // Tasks queued by resolveUrl, addFrequent, updateHistory and updateFrequentTitle run 800
        // ms after this call, which leaves time for a late title to replace a queued task.
        flushPendingTasks();

        if (!(QBUrlUtils.isSafetyUrl(url))) {

        }

        onPageLoaded(webView);

        IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
        if (pageToolBoxService != null) {
            pageToolBoxService.onPageFinished(lastOpenRequest);
        }

        IStatisticsModuleService fcStatModuleService = QBContext.getInstance().getService(IStatisticsModuleService.class);
        if (fcStatModuleService != null) {
            fcStatModuleService.onPageFinished(webView,url);
        }

        if (webView instanceof QBWebViewWindow) {
            LogUtils.d("QBBussinessProxy","prepare to send pagefinished event");
            EventEmiter.getDefault().emit(new EventMessage
                ("browser.business.sniffer.on_page_finished",
                    new Object[]{((QBWebViewWindow) webView).getQBWebView(),webView.getUrl()}));
        }

    }

    /**
     * Uses the web view's toString as a key for clipboard records; null when the page has no web
     * view. onCopy stores under this key and onPageDestroyed and onDestroyHost release by it, so
     * all three must derive it the same way.
     */
    private String getWebViewKey(WebPage webView) {
        String viewHash = null;
        if (webView != null && webView.getIX5WebView() != null) {
            viewHash = webView.getIX5WebView().toString();
        }
        return viewHash;
    }


    /**
     * Releases the clipboard records of the destroyed page and posts a home-state reset to the
     * main thread.
     */
    @Override
    public void onPageDestroyed(WebPage webView) {

        String webViewHashCode = getWebViewKey(webView);
        IClipboardManager clipBoard =
            QBContext.getInstance().getService(IClipboardManager.class);
        if (clipBoard != null) {
            clipBoard.release(webViewHashCode);
        }
        mainHandler.post(resetWindowTask);
    }

    /**
     * Shared reset task: hides the home state and lets the manager refresh.
     */
    final Runnable resetWindowTask = new Runnable() {

        @Override
        public void run() {
            HomeStateManager
                homePageManager = HomeStateManager.getInstance();

            homePageManager.setHomeVisible(false);
            homePageManager.update();
        }
    };

    /**
     * Marks the new page as HTML when going back from a bookmark or forward through a hash change;
     * in every other case only devices with a single home page mark it. A home page is told it was
     * entered, the frame goes back to state 0, and the direction is stored for the end of the
     * animation.
     */
    public void onWebViewChanged(WebPage oldWebView,
                  WebPage newWebView,
                  String url,boolean isBack,boolean isHashChanged,boolean fromBookmark) {
        this.isBackNavigation = isBack;
        if ((isBack && fromBookmark) || (!isBack && isHashChanged)) {
            if (newWebView != null) {
                newWebView.isPage(WebPage.PageKind.HTML);
            }
        } else {
            boolean singHomepage =
                DeviceUtils.isSingleHomePage();
            if (singHomepage && newWebView != null) {
                newWebView.isPage(WebPage.PageKind.HTML);
            }
        }
        if (newWebView instanceof IHomePage) {
            ((IHomePage) newWebView).onEnter();
        }

        if (pageFrame != null) {
            pageFrame.setPageState((byte) 0);
        }

        if (WindowConfig.isEnabled() && !(oldWebView instanceof IHomePage)
            && newWebView instanceof IHomePage) {
        }
    }

    @Override
    public void onBackForwardAnimationFinished(WebPage oldWebView,WebPage newWebView) {
        if (pageFrame != null) {
            if (containerLayout.getParent() instanceof ViewGroup) {
                ((ViewGroup) containerLayout.getParent()).removeView(containerLayout);
            }
            if (!isBackNavigation) {
                if (newWebView != null && newWebView.isHomePage()) {
                    int appId = -1;
                    Bundle appExtra;
                    if (oldWebView instanceof NativePage) {
                        appExtra = ((NativePage) oldWebView)
                            .getExtra();
                    } else if (oldWebView instanceof QBWebViewWindow) {
                        appExtra = ((QBWebViewWindow) oldWebView)
                            .getExtra();
                    } else {
                        appExtra = null;
                    }

                    if (appExtra != null) {
                        // Bundle.getInt returns 0 for a missing key, so the appId > 0 test below
                        // skips the load when no id was stored.
                        appId = appExtra.getInt("appId");
                        appExtra.remove("appId");
                    }
                    if (appId > 0) {
                        newWebView.loadUrl("qb://homepage/quickguide?openapp=0&appid=" +
                            appId);
                    }
                }

            }
        }
    }

    /**
     * Hides the read-aloud panel when the frame is no longer visible.
     */
    @Override
    public void onPageFrameInvisible() {
        if (settingPanel != null) {
            settingPanel.dismiss();
        }
    }

    /**
     * The argument is not read; the decision uses the first source recorded for this window.
     */
    public void onFromWhereChanged(byte fromWhere) {
        final byte fromJsapi = getFirstFromWhere();
        if (fromJsapi == 6 || fromJsapi == 55 || fromJsapi == 56 || fromJsapi == 57) {
            pendingInputUrl = null;
        }
    }

    /**
     * Clears the typed-in URL waiting for a history title, so a later title event does not update
     * history.
     */
    public void resetInputHistory() {
        LogUtils.d("history","resetInputHistory");
        historyUrl = null;
    }

    private void addPendingTask(Runnable runnable) {
        pendingTasks.add(runnable);
    }

    /**
     * Drops any pending frequent-visit URL and both flags, so later title or start events queue
     * nothing for it.
     */
    public void resetFrequentState() {
        pendingHistoryUrl = null;
        hasPendingHistory = false;
        forceHistoryMatch = false;
    }


    /**
     * Acts only when a frequent entry is pending: an empty URL just resets state, otherwise a task
     * is queued and the pending flag dropped, so a second call for the same load queues nothing.
     * The queued task clears addFrequentTask when it runs so cancelFrequent will not try to remove
     * it.
     */
    public void addFrequent(String title,boolean futureFrequent) {
        if (hasPendingHistory) {
            if (StringUtils.isEmpty(pendingHistoryUrl)) {
                resetFrequentState();
            } else {
                final String url = pendingHistoryUrl;
                addFrequentTask = new Runnable() {

                    @Override
                    public void run() {
                        LogUtils.d("PageFrame","[db] addFrequent title:" + title);

                        addFrequentTask = null;
                    }

                };
                addPendingTask(addFrequentTask);
                hasPendingHistory = false;
            }
        }
    }

    public void updateFrequentTitle(WebPage webView) {

        String url = pendingHistoryUrl;

        if (StringUtils.isEmpty(url) || webView == null) {
            resetFrequentState();
            return;
        }

        if (!webView.isHomePage() && (forceHistoryMatch || url.equals(UrlUtils.deleteHttpPrefix(webView.getUrl())))) {
            String title = webView.getPageTitle();
            // Empty titles and titles starting with an ignored prefix are skipped, leaving the
            // earlier task queued.
            if (!StringUtils.isEmpty(title) && !isIgnoredTitle(title)) {
                if (addFrequentTask != null) {
                    pendingTasks.remove(addFrequentTask);
                }
                final History fh = new History();
                fh.name = title;
                fh.url = url;
                fh.extStr = webView.getUrl();
                fh.isFutureFrequent = futureFrequent;
                Runnable task =
                    new Runnable() {

                        @Override
                        public void run() {
                            LogUtils.d("PageFrame","[db] updateFrequentTitle title:" + fh.name);
                            resetFrequentState();
                        }
                    };
                addPendingTask(task);
            }
        }

    }


    /**
     * Runs the task on TaskExecutor with the given priority, or on a new thread when no executor
     * instance exists; a null task is ignored.
     */
    void executeTask(final Runnable task,int priority) {
        if (task != null) {
            TaskExecutor excutor = TaskExecutor.getInstance();
            if (excutor != null) {
                excutor.executeWithPriority(task,priority);
            } else {
                Thread thread = new Thread(task,"AddHistoryThread");
                thread.start();
            }
        }
    }


    /**
     * The runnable reads pendingTasks when it runs, not when it is posted, so tasks added during
     * the 800 ms are also run. Every call posts its own runnable; a second one finds the list
     * already emptied and does nothing.
     */
    private void flushPendingTasks() {
        Runnable executePendingTasks = new Runnable() {
            @Override
            public void run() {
                if (pendingTasks != null && pendingTasks.size() > 0) {
                    for (Runnable task : pendingTasks) {
                        executeTask(task,0);
                    }
                    pendingTasks.clear();
                }
            }

        };
        mainHandler.postDelayed(executePendingTasks,800L);
    }

    /**
     * Acts only while a typed-in URL is waiting. With a title, the task queued by resolveUrl is
     * replaced by one carrying the page title; the waiting URL is then cleared, so only the first
     * title event per load updates history.
     */
    public void updateHistory(WebPage webView) {
        LogUtils.d("history","begin history");
        if (!(TextUtils.isEmpty(historyUrl))) {
            if (webView == null) {
                return;
            }

            LogUtils.d("history","update history: " + historyUrl + webView.getPageTitle());
            String title = webView.getPageTitle();
            // A missing title becomes the default title, so the check below rejects only an empty
            // default.
            if (TextUtils.isEmpty(title)) {
                title = PageTitles.DEFAULT_TITLE;
            }

            if (historyUrlMissing || StringUtils.isEmpty(title) || title.equals("")) {

            } else {
                if (addHistoryTask != null) {
                    pendingTasks.remove(addHistoryTask);
                }
                final String updateTitle = webView.getPageTitle();
                final String src = historyUrl;
                Runnable task = new Runnable() {

                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(updateTitle)) {
                            return;
                        }
                        if (TextUtils.isEmpty(src)) {
                            return;
                        }
                    }
                };

                addPendingTask(task);
            }

            resetInputHistory();
        }
    }

    /**
     * When the pending URL's task was already queued (pending flag already dropped), it is taken
     * back out of pendingTasks before it runs. Frequent state is reset in every case.
     */
    public void cancelFrequent() {
        if (!StringUtils.isEmpty(pendingHistoryUrl) && !hasPendingHistory) {
            if (addFrequentTask != null) {
                pendingTasks.remove(addFrequentTask);

                addFrequentTask = null;
            } else {
                final String addUrl = pendingHistoryUrl;
            }
        }

        resetFrequentState();
    }

    /**
     * Returns true when the title starts with any non-empty prefix from the resource array. Empty
     * prefixes are skipped because every string starts with "", which would ignore every title:
     * with prefixes "" and "abc", "abcdef" matches and "xyz" does not.
     */
    public boolean isIgnoredTitle(String title) {
        if (ignoredTitlePrefixes == null) {
            return false;
        }
        if (StringUtils.isEmpty(title)) {
            return false;
        }

        for (int i = 0; i < ignoredTitlePrefixes.length; i++) {
            if (TextUtils.isEmpty(ignoredTitlePrefixes[i])) {
                continue;
            }
            if (title.startsWith(ignoredTitlePrefixes[i])) {
                return true;
            }
        }

        return false;
    }


    /**
     * Ends an estimated-size load, tells the toolbox on the main thread when the error code is
     * -50, drops the pending input, history and frequent state, and clears the security state.
     * Progress 100 is then passed on so the load tracker counts the failed page as finished.
     */
    @Override
    public void onPageLoadError(WebPage webView,int errCode,String desc,String failingUrl) {
        if (isLoading) {
            finishLoading(webView,false);
        }

        if (errCode == -50) {
            BrowserExecutorSupplier.forMainThreadTasks().execute(new Runnable() {
                @Override
                public void run() {
                    IPageToolBoxService pageToolBoxService = QBContext.getInstance()
                        .getService(IPageToolBoxService.class);
                    if (pageToolBoxService != null) {
                        pageToolBoxService.onLoadFailed();
                    }
                }
            });
        }

        if (!StringUtils.isEmpty(pendingInputUrl)) {
            pendingInputUrl = null;
        }

        resetInputHistory();
        cancelFrequent();


        QBContext.getInstance().getService(ISecurityManager.class).clearState();

        checkLoadFinished(webView,100);
    }

    // When the opener takes over the back action, the page's own history is not used
    private boolean canInternalBack(boolean externalCall) {
        // Without a frame there is nothing to go back in.
        if (pageFrame == null) {
            return false;
        }

        // This case applies only when the window has an opener and the frame was preceded by a
        // hidden home page; externalCall is the bottom-button flag passed in by back and
        // canGoBack.
        if (homePageOpener != null && pageFrame.preIsHideHomePage()) {
            if ((externalCall && homePageOpener.handlesBottomBack()) || (!externalCall && homePageOpener.handlesKeyBack())) {
                return false;
            } else {
                return pageFrame.preIsHideHomePage();
            }
        }
        return pageFrame.canInternalBack(externalCall);
    }

    /**
     * A native page may take the back itself. Otherwise the page history is used when possible;
     * failing that, the window with a live parent closes and switches to it, a parent that no
     * longer exists is forgotten, a window opened from JS closes, and an opener that handles this
     * kind of back gets control back. The early returns skip the reset steps at the end.
     */
    @Override
    public void back(boolean isBottomBtn,boolean isKeyBack) {
        if (pageFrame != null) {
            WebPage webView = pageFrame.getCurrentWebView();
            if (webView instanceof QBWebViewWindow) {
                QBContext.getInstance().getService(INotify.class).hideByEvent(6291456);
            }
            if (webView instanceof NativePage) {
                if (((NativePage) webView)
                    .onBackPressed() == true) {
                    return;
                }

            }

            QBContext.getInstance().getService(INotify.class).hideByEvent(7340032);
            if (canInternalBack(isBottomBtn)) {
                byte fromJsapi = getFirstFromWhere();
                if (fromJsapi == 6 || fromJsapi == 55 || fromJsapi == 56 || fromJsapi == 57) {
                    pendingInputUrl = null;
                }
                if (QBContext.getInstance().getService(IHostService.class)
                    .isStatCallAction()) {
                    StatManager.getInstance().userBehaviorStatistics("AATQB300");
                    QBContext.getInstance().getService(IHostService.class)
                        .setStatCallAction(false);
                }
                if (pageFrame.preIsHideHomePage()) {
                    StatManager.getInstance().userBehaviorStatistics("BDFD02");
                }
                pageFrame.internalBack(isBottomBtn,isKeyBack);
            } else {
                // A recorded parent that no longer exists is forgotten, so the next back takes
                // another branch, and the current page is reset instead of the window being
                // closed.
                if (getParentWindowId() != -1) {
                    if (BrowserWindowManager.getInstance().getPageFrameById(getParentWindowId()) != null) {
                        closeCurrentWindow();
                        return;
                    } else {
                        setParentWindowId(-1);
                        resetWebView(pageFrame.getCurrentWebView());
                    }
                } else if (QBContext.getInstance().getService(IBootService.class).isFromJS(getFirstFromWhere())) {
                    BrowserWindowManager.getInstance().closeWindow(getWindowId());
                } else if (homePageOpener != null) {
                    if (isBottomBtn && homePageOpener.handlesBottomBack()) {
                        backToOpener();
                    } else if (!isBottomBtn && homePageOpener.handlesKeyBack()) {
                        backToOpener();
                    }
                }
            }
            // Any back that reaches here drops pending frequent and history work and cancels the
            // deferred task, so nothing recorded for the left page is saved later.
            resetFrequentState();
            resetInputHistory();
            if (pendingTask != null) {
                pendingTask.cancel();
                pendingTask = null;
            }
        }
    }

    /**
     * Finishes the frame's activity only when its context is an Activity, then tells the opener
     * the window closed.
     */
    public void backToOpener() {
        Activity act = (pageFrame != null && pageFrame.getContext() instanceof Activity) ? (Activity) pageFrame
            .getContext() : null;
        if (act != null) {
            ActivityHandler.finishActivity(act);
        }
        notifyOpenerClose(true);
    }

    /**
     * Posted to the main handler so it runs after the current back handling returns. The parent is
     * switched to before this window closes, so it becomes the current window.
     */
    protected void closeCurrentWindow() {
        mainHandler.post(new Runnable() {


            @Override
            public void run() {
                BrowserWindowManager windowManager = BrowserWindowManager.getInstance();
                if (getParentWindowId() != -1) {
                    windowManager.switchWindow(getParentWindowId());
                }

                windowManager.closeWindow(getWindowId());
            }
        });
    }

    /**
     * Clears history and frequent state for a back press and hides the notifications of web
     * windows.
     */
    public void resetOnBack(boolean isBottomBackBtn) {
        resetFrequentState();
        resetInputHistory();
        if (pageFrame != null && pageFrame.getCurrentWebView() instanceof QBWebViewWindow) {
            QBContext.getInstance().getService(INotify.class).hideByEvent(6291456);
        }
    }

    /**
     * Treated as a bottom-button back for the reset steps.
     */
    public void onBackKeyPressed() {
        resetOnBack(true);
    }

    /**
     * Titles finish the history and frequent entries queued at load start, give the pending
     * security info another chance to match, and the window state is saved while the frame has a
     * host.
     */
    @Override
    public void onReceivedTitle(WebPage webView,String url) {
        updateHistory(webView);
        updateFrequentTitle(webView);

        checkSecurity(pendingSecurityInfo);

        if (pageFrame != null && pageFrame.getHost() != null) {
            QBContext.getInstance().getService(IRecover.class)
                .saveWindowState(pageFrame);
        }
    }

    /**
     * Clears the pending info once the current page's URL is on the info's site; otherwise it is
     * kept, so the next title or finish event checks it again. A null info, page or URL leaves
     * everything unchanged.
     */
    public void checkSecurity(SecurityInfo info) {
        if (pageFrame != null) {
            WebPage webview = pageFrame.getCurrentWebView();
            if (info != null && webview != null) {
                String orgin = webview.getUrl();
                if (!StringUtils.isEmpty(orgin)) {
                    if (!isSameSite(orgin,info)) {

                        LogUtils.d("securityCheck","isNotRight:" + info.targetUrl + "orgin:" + orgin);
                    } else {
                        pendingSecurityInfo = null;
                    }
                }
            }
        }

    }

    /**
     * Landing pages on internal URLs must match the info's URL exactly (ignoring case); any other
     * page matches on host against the info's target URL. The port is removed from the page's host
     * only: "a.example.com:8080" becomes "a.example.com", which matches "example.com" through the
     * "." suffix rule, while "badexample.com" does not.
     */
    public static boolean isSameSite(String orgin,SecurityInfo info) {
        if (info == null || TextUtils.isEmpty(orgin)) {
            return false;
        }

        // 着陆页直接比较完整地址
        if (QBUrlUtils.isQbUrl(orgin) && orgin.equalsIgnoreCase(info.url)) {
            return true;
        }

        // 否则只比较域名
        String host1 = QBUrlUtils.getHost(orgin);
        String host2 = QBUrlUtils.getHost(info.targetUrl);
        if (TextUtils.isEmpty(host1) || TextUtils.isEmpty(host2)) {
            return false;
        }

        int indexOfPort = host1.indexOf(':');
        if (indexOfPort != -1) {
            host1 = host1.substring(0,indexOfPort);
        }

        // host1 须等于 host2，或以 "." + host2 结尾
        if (TextUtils.isEmpty(host1)) {
            return false;
        } else if (host2.startsWith(".")) {
            if (host1.endsWith(host2)) {
                return true;
            } else {
                return false;
            }
        } else if (!host1.equalsIgnoreCase(host2) && !(host1.endsWith("." + host2))) {
            return false;
        }

        return true;
    }

    /**
     * Reuses the info already stored for the URL, or wraps the level in a new one, merges the new
     * level and stores it. Any check still waiting is removed and a new one posted. With flag 1, a
     * frame whose core mode is not -1 runs the back script, and an info URL, when present, is
     * loaded 100 ms later.
     */
    @Override
    public void onSecurityLevelGot(SecurityLevelBase secInfo,boolean isMainFrame) {
        SecurityInfo result = QBContext.getInstance()
            .getService(ISecurityManager.class)
            .getSecurityInfo(secInfo.url,1);
        SecurityInfo info = (result != null && result instanceof SecurityInfo) ?
            (SecurityInfo)
                result
            : new SecurityInfo(secInfo);

        info.update(secInfo);
        LogUtils.d("MttSecurityManager_core",info.toString());
        QBContext.getInstance().getService(ISecurityManager.class).putSecurityInfo(info);
        if (securityCheckTask != null) {
            mainHandler.removeCallbacks(securityCheckTask);
        }
        final SecurityInfo a = info;
        securityCheckTask = new Runnable() {

            @Override
            public void run() {

                if (a.flag == 1) {
                    if (pageFrame != null && pageFrame.coreMode() != -1) {
                        StatManager.getInstance().userBehaviorStatistics("AWNA13");
                        pageFrame.loadUrl(backScript,(byte) 0);
                        if (!TextUtils.isEmpty(a.infoUrl)) {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (pageFrame != null) {
                                        pageFrame.loadUrl(a.infoUrl,(byte) 0);
                                    }
                                }
                            },100L);
                        }
                    }

                } else if (isMainFrame && a.level == 1) {

                }
            }
        };
        mainHandler.post(securityCheckTask);

    }

    public void onCreate() {

    }

    /**
     * Clears the typed-in history URL; when the app shows a fragment other than the browser's, the
     * next onStart reports a resume from background.
     */
    @Override
    public void onPageFrameDeactive() {
        resetInputHistory();
        QbActivityBase activity = ActivityHandler.getInstance()
            .getCurrentActivity();
        if (activity != null && !(activity.getCurFragment() instanceof BrowserFragment)) {
            resumeFromBackground = true;
        }

    }

    @Override
    public HomePageOpener getHomePageOpener() {
        return homePageOpener;
    }

    /**
     * Only the first request that carries an opener sets it; later requests leave it. The pid is
     * read from the "KEY_PID" extra when extras exist.
     */
    private void initHomePageOpener(WindowRequest data) {
        if (homePageOpener == null) {
            homePageOpener = data.opener;
            LogUtils.d("opener",homePageOpener == null ? "null" : homePageOpener.toString());
            if (homePageOpener != null && data.getExtras() != null) {
                homePageOpener.setPid(data.getExtras().getString("KEY_PID"));
            }
        }
    }

    /**
     * Calls the opener's onClose once and drops it, so later calls do not notify again; it needs
     * pageFrame, which is why onDestroy calls it before clearing that field. It also flags a
     * resume from background like onPageFrameDeactive does.
     */
    public void notifyOpenerClose(boolean isForFinish) {
        if (homePageOpener != null && pageFrame != null) {
            homePageOpener.onClose(getWindowId(), isForFinish, pageFrame);
            homePageOpener = null;
        }


        QbActivityBase activity = ActivityHandler.getInstance()
            .getCurrentActivity();
        if (activity != null && !(activity.getCurFragment() instanceof BrowserFragment)) {
            resumeFromBackground = true;
        }
    }

    /**
     * Without an opener the option chooses the home URL: 0, 1 and 2 map to opt=0, opt=1 and opt=2,
     * and any other value falls back to opt=1. With an opener its own home URL is used and the
     * option is ignored.
     */
    @Override
    public String getBackUrl(byte defaultOption) {
        String defaultPage;
        if (homePageOpener == null) {
            switch (defaultOption) {
                case 0:
                    defaultPage = "xf://home/?opt=0";
                    break;
                case 1:

                    defaultPage = "xf://home/?opt=1";
                    break;
                case 2:
                    defaultPage = "xf://home/?opt=2";
                    break;
                default:
                    defaultPage = "xf://home/?opt=1";
                    break;
            }
        } else {

            defaultPage = homePageOpener.getHomeUrl();
        }
        return defaultPage;
    }

    /**
     * True when the page history can go back, a parent window is recorded, or the opener handles
     * this kind of back, the bottom button or the key.
     */
    @Override
    public boolean canGoBack(boolean isBottomBackBtn) {
        return canInternalBack(isBottomBackBtn) || getParentWindowId() != -1 || homePageOpener != null
            && (isBottomBackBtn && homePageOpener.handlesBottomBack() || !isBottomBackBtn && homePageOpener.handlesKeyBack());
    }

    /**
     * Handles only data URLs that start with one of the two safety page headers. The message is
     * the text after the last hidden paragraph marker up to the fixed closing tags: for "...<p
     * style='display:none'>msg</p></body></html>", end is the length minus the 18 characters of
     * the closing tags, which leaves "msg". If those bounds cross, the rest of the URL from the
     * marker on is used.
     */
    public void handleSafetyMessage(String url) {

        if (TextUtils.isEmpty(url) || !(url.startsWith("data:text/html,<html><head><meta name='author' content='QB_SAFETY'>") ||
            url.startsWith("data:text/html;charset=UTF-8,<html><head><meta name='author' content='QB_SAFETY'>"))) {
            return;
        }

        final int startIndex = url.lastIndexOf("<p style='display:none'>");
        if (startIndex == -1) {
            return;
        }
        final int begin = startIndex + "<p style='display:none'>".length();
        final int end = url.length() - "</p></body></html>".length();

        final String message = (begin < end) ? url.substring(begin,end) : url.substring(begin);

        QbActivityBase mainActivity = ActivityHandler.getInstance()
            .getMainActivity();

        // The last flag is the inverse of isSpecialApp, which resolveUrl sets from the request's
        // app id.
        if (pageFrame != null) {
            QBContext
                .getInstance().getService(ISecurityManager.class).showSecurityConfirmDialog(mainActivity,pageFrame,message,
                !isSpecialApp);
        }


    }

    /**
     * The clipboard records are released under the given key unless the shutdown source is 2.
     * Listeners are removed and the home page destroyed while pageFrame is still set, and the
     * opener is notified before pageFrame is cleared because notifyOpenerClose needs it. Leaving
     * with null hides web notifications, stops this window's read-aloud and dismisses the bubble.
     */
    public void onDestroy(String title) {
        if (QBContext.getInstance().getService(IBootService.class).getShutSource() != 2 && title != null) {
            IClipboardManager manager =
                QBContext.getInstance().getService(IClipboardManager.class);
            if (manager != null) {
                manager.release(title);
            }
        }

        QBContext.getInstance().getService(ISecurityManager.class).removeListener(this);
        IFontSizeService fontSizeService =
            QBContext.getInstance().getService(IFontSizeService.class);
        if (fontSizeService != null && pageFrame != null) {
            fontSizeService.removeListener(this);
        }
        if (pageFrame != null) {
            IHomePage homePage = (IHomePage) pageFrame
                .getHomePageInWindow();
            if (homePage != null) {
                homePage.onDestroy();
            }
        }
        notifyOpenerClose(true);
        pageFrame = null;
        try {
            ContextHolder.getAppContext().unregisterReceiver(iconReceiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        onLeavePage(null);
        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }

    }

    /**
     * Type 3 records source 124, which only sticks if no source was recorded before. The listeners
     * added here are the ones onDestroy removes.
     */
    public void onAttach(byte type) {
        if (type == 3) {
            setOpenWhere((byte) 124);
        }

        QBContext.getInstance().getService(ISecurityManager.class).addListener(this);
        IFontSizeService fontSizeService =
            QBContext.getInstance().getService(IFontSizeService.class);
        if (fontSizeService != null && pageFrame != null) {
            fontSizeService.addListener(this);
        }
    }

    @Override
    public void setCurrentUrl(String url) {
        this.currentUrlOverride = url;
    }

    public String getCurrentUrlOverride() {
        return currentUrlOverride;
    }

    public void setPageUrlSource(String sourcePage) {
        this.pageUrlSource = sourcePage;

    }

    public String getPageUrlSource() {
        return pageUrlSource;
    }

    /**
     * Moves the current source into lastFromWhere and clears it, so the next setOpenWhere sets a
     * new current source while statistics on deactivation still see the old one.
     */
    public void resetFromWhere() {
        LogUtils.d("StatUnitTime","QBBussinessProxy: reset from where, curr = " +
            (int) currentFromWhere);
        lastFromWhere = currentFromWhere;
        currentFromWhere = -1;
    }

    /**
     * Negative sources are ignored. The first source is written once; the current one is written
     * only while unset. After setOpenWhere(4) then (9), first and current are both 4; after
     * resetFromWhere current is -1 and last is 4, and setOpenWhere(9) then sets current and last
     * to 9 while first stays 4.
     */
    @Override
    public void setOpenWhere(byte fromWhere) {
        if (fromWhere >= 0 && firstFromWhere == -1) {
            firstFromWhere = fromWhere;
        }

        if (fromWhere >= 0 && currentFromWhere == -1) {
            LogUtils.d("StatUnitTime","setPageFrameUrlFrom = " + (int) fromWhere);
            currentFromWhere = fromWhere;
            lastFromWhere = currentFromWhere;
        }
    }

    public byte getFirstFromWhere() {
        return firstFromWhere;
    }

    public byte getFromWhere() {
        return getFromWhereForStat(false);
    }

    /**
     * For an active page this is the current source, even when it is -1; on deactivation a reset
     * source falls back to the previous one, so the end statistic still has a source.
     */
    public byte getFromWhereForStat(boolean isDeactive) {
        if (!isDeactive) {
            return currentFromWhere;
        }

        if (currentFromWhere == -1) {
            return lastFromWhere;
        }

        return currentFromWhere;
    }

    public void onReceivedHint(int resId,String destText,String destLink) {
    }

    /**
     * A changed SD card is reported first, to services that listen for card changes. The window is
     * then in the foreground, and the start event carries the shared resume flag, which is cleared
     * so only the first start after a resume reports true.
     */
    @Override
    public void onStart() {
        ISdcardService sdcardMgr =
            QBContext
                .getInstance().getService(ISdcardService.class);
        if (sdcardMgr != null && sdcardMgr.hasSdcardChanged()) {
            if (sdcardMgr instanceof SdcardListener) {
                ((SdcardListener) sdcardMgr).onSdcardChanged((String[]) null);
            }
        }

        isInBackground = false;
        LogUtils.d("QBBussinessProxy","EVENT_BUSSINESS_PROXY_ON_START");
        EventEmiter.getDefault().emit(new EventMessage
            ("event_bussiness_proxy_on_start",Boolean.valueOf(resumeFromBackground)));
        resumeFromBackground = false;

    }


    private void statPage(String url,String name,byte fromWhere) {
    }

    /**
     * Emits the open event with the opener, request, current page, open type, URL and source.
     * Browser loads with a source other than -1 record an entry statistic on TaskExecutor, with
     * the app id from "qrpt" or else "appid" and skipped when "qb_no_stat_entry" is true. The
     * current page is then left and the deferred task cancelled.
     */
    @Override
    public void onOpenRequest(WindowRequest openGo,String url,boolean forBrowser) {
        Bundle requestData = null;
        byte fromWhere = 0;
        if (openGo != null) {
            requestData = openGo.getExtras();
            fromWhere = openGo.fromWhere;
        }
        OpenUrlEvent callback = new OpenUrlEvent();
        callback.opener = homePageOpener;
        callback.request = openGo;
        callback.page = pageFrame != null ? pageFrame.getCurrentWebView() : null;
        callback.openType = (byte) (openGo != null ? openGo.openType : 0);
        callback.url = url;
        callback.forBrowser = forBrowser;
        callback.fromWhere = fromWhere;
        EventEmiter.getDefault().emit(new EventMessage
            ("event_bussiness_proxy_open_url",callback));
        if (forBrowser) {
            if (fromWhere != -1) {
                String appId = "";
                if (requestData != null) {
                    appId = requestData.getString("qrpt");
                    if (StringUtils.isEmpty(appId)) {
                        appId = requestData.getString("appid");
                    }
                }

                if (appId == null) {
                    appId = "";
                }
                boolean noStat = false;
                if (requestData != null) {
                    noStat = requestData.getBoolean("qb_no_stat_entry",false);
                }

                if (!noStat) {
                    IStatisticsModuleService fcStatModuleService = QBContext.getInstance()
                        .getService(IStatisticsModuleService.class);
                    // Returning here also skips leaving the current page and cancelling the
                    // deferred task below.
                    if (fcStatModuleService == null) {
                        return;
                    }

                    final String entryTag = fcStatModuleService.getEntryTag(fromWhere);
                    final String fappId = appId;
                    TaskExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            fcStatModuleService.statEntry(url,entryTag,fappId);
                        }
                    });
                }
            }
        } else {
            if (openGo != null && openGo.url != null && (openGo.url.startsWith(
                "xf://home"))) {
            } else {
                statPage(url,url,(byte) 0);
            }
        }

        if (pageFrame != null) {
            onLeavePage(pageFrame.getCurrentWebView());
        }

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }


    }

    public void onHashChanged(QBWebView webView,boolean isJsHashChangeAsLoadUrl) {
        if (!SettingStore.getInstance()
            .isPrivateBrowsing() && isJsHashChangeAsLoadUrl) {
            if (webView != null) {
                String url = webView.getUrl();
                if (url != null && !webView.canGoForward()) {
                    String title = webView.getTitle();
                    String currentUrl = webView.getUrl();
                }
            }
        }
    }

    /**
     * With no page given, the frame's current page is used; without either the call returns.
     */
    @Override
    public void resetWebView(WebPage webView) {
        if (webView == null && pageFrame != null) {
            webView = pageFrame.getCurrentWebView();
        }
        if (webView == null) {
            return;
        }

    }

    /**
     * Ignored while an estimated-size load drives the progress, so the two progress sources do not
     * mix.
     */
    @Override
    public void setPageProgress(WebPage webView,int newProgress) {
        if (!isLoading && webView != null) {
            checkLoadFinished(webView,newProgress);
            int coreType = QBUrlUtils.getUrlType(webView.getUrl());
            PrerenderPage prefetchOrPrerenderPage = null;
            if (coreType != 2 && prefetchOrPrerenderPage != null
                && newProgress == -1
                && prefetchOrPrerenderPage.getLoadState() == 0) {
                LogUtils.d("progress","BasePageFrame.onProgressChanges() for commit load");
                prefetchOrPrerenderPage.setLoadState((byte) 2);
            }

            if (prefetchOrPrerenderPage != null) {
                prefetchOrPrerenderPage.onProgress(newProgress,false);
            }

        }
    }

    /**
     * Marks the load finished only at progress 100, for pages with a URL that is not the read
     * page, not of URL type 2, and while the frame exists.
     */
    private void checkLoadFinished(WebPage webView,int newProgress) {
        if (webView != null && webView.getUrl() != null && !webView.getUrl()
            .contains("qb://ext/read") && newProgress == 100 && pageFrame != null
            && QBUrlUtils.getUrlType(webView.getUrl()) != 2) {
            PageLoadTracker.onPageLoadFinished();
        }
    }

    void onPageLoaded(WebPage webView) {
    }

    /**
     * Returns the frame to state 0 when the active page completes.
     */
    public void onPageActiveFinished(WebPage webView) {
        if (pageFrame != null) {
            pageFrame.setPageState((byte) 0);
        }
    }

    /**
     * The volume keys go to the video while it is in screen mode 102 or playing; without a frame
     * or video proxy they do not.
     */
    @Override
    public boolean isVolumeKeyControlEnabled() {
        if (pageFrame != null) {
            VideoProxyDefault videoBusiness =
                pageFrame.getCurVideoProxy();
            if (videoBusiness != null) {
                return (videoBusiness.getScreenMode() == 102 || videoBusiness
                        .isVideoPlaying());
            }
        }
        return false;
    }

    /**
     * oldWebView must not be null, since its web view and URL are read.
     */
    @Override
    public boolean shouldOverrideUrl(WebPage oldWebView,String url,boolean isRedirect) {
        if (QBContext.getInstance().getService(IHostService.class)
            .isStatCallAction()) {
            StatManager.getInstance().userBehaviorStatistics("AATQB301");
            QBContext.getInstance().getService(IHostService.class)
                .setStatCallAction(false);
        }

        return overrideUrl(oldWebView.getIX5WebView(),oldWebView.getUrl(),url,isRedirect);
    }

    /**
     * Returns true when the URL was handled here and the web view must not load it, false to let
     * it load. The user agent is applied first, even when the target is null. In order: the
     * internal dispatcher consuming it (empty result), a login URL handed to the dispatcher, an
     * intent URI with a web fallback that no app resolves, "faketel:", other non-web schemes sent
     * to the external dispatcher, the two search home pages rewritten, and any other web URL left
     * to load itself.
     */
    private boolean overrideUrl(IX5WebView webView,
                      String orginalUrl,String targetUrl,boolean isRedirect) {
        boolean override = true;
        applyUserAgent(webView,targetUrl);
        if (targetUrl == null) {
            return override;
        }
        // An empty result from processUrl means the dispatcher took the URL, so it is not loaded.
        if (TextUtils.isEmpty(QBContext.getInstance().getService(IInternalDispatchServer.class)
            .processUrl(targetUrl))) {
            return override;
        }

        if (QBContext.getInstance().getService(IExternalDispatchServer.class)
            .doPtLogin(targetUrl)) {
            // The URL of the page behind the login is read from the query parameter "p" and kept
            // as the current URL.
            setCurrentUrl(Uri.parse(targetUrl).getQueryParameter("p"));
            return override;
        }
        Intent shouldOverride =
            BusinessUrlUtils.parseIntentUri(targetUrl);
        if (shouldOverride != null) {
            String fallbackUrl = shouldOverride.getStringExtra("browser_fallback_url");
            // The fallback is for a link that no installed app takes; else the app is offered below.
            if (fallbackUrl != null && QBUrlUtils.isHttpOrHttpsUrl(fallbackUrl)
                && ContextHolder.getAppContext().getPackageManager().resolveActivity(shouldOverride, 0) == null) {
                webView.loadUrl(fallbackUrl);
                return override;
            }
        }
        if (targetUrl.toLowerCase().startsWith("faketel:")) {
            return override;
        }


        if (!QBUrlUtils.isHttpOrHttpsUrl(targetUrl)) {
            String sourceUrl = webView != null ? webView.getUrl() :
                orginalUrl;
            // The external dispatcher is told whether the unknown scheme came from a redirect (1)
            // or a direct navigation (0); the source URL is the web view's own when there is one.
            int from = isRedirect ? 1 : 0;
            QBContext.getInstance().getService(IExternalDispatchServer.class)
                .doUnknownScheme(sourceUrl,targetUrl,from);
        } else {
            // The search checks receive the lowercased and trimmed URL, and any rewrite is built
            // from that form.
            String target = targetUrl.toLowerCase().trim();
            if (isBaiduHome(target)) {
                WebViewLoader.loadUrl(webView,
                    rewriteSearchUrl(target));
            } else if (isSogouHome(target)) {
                WebViewLoader.loadUrl(webView,
                    rewriteSearchUrl(target));
            } else {
                if (webView != null) {
                    if (webView.getX5WebViewExtension() != null) {
                        markCookieLeak((IX5WebViewBase) webView.getX5WebViewExtension(),
                            targetUrl);
                    }
                }

                override = false;
            }
        }

        return override;
    }

    /**
     * When the page that started the navigation is on the login redirect host, the target's stored
     * security info is marked with error type 3; no stored info for the target means nothing is
     * marked.
     */
    public static void markCookieLeak(IX5WebViewBase webView,
                         String url) {
        if (webView != null) {
            final String log_hostUrl = webView.getUrl();
            if (!TextUtils.isEmpty(log_hostUrl)) {
                if ("login-redirect.example".equalsIgnoreCase(UrlUtils.getHost(log_hostUrl))) {
                    // 从跳转页打开的地址会明文带出cookie
                    SecurityInfo info = QBContext.getInstance().getService(ISecurityManager.class).getSecurityInfo(url,1);
                    if (info != null) {
                        info.errorType = 3;
                    }
                }
            }
        }
    }

    private String rewriteSearchUrl(String target) {
        String url = target;
        String target_lower_trim = target.toLowerCase().trim();
        if (target_lower_trim.endsWith("baidu.com") || target_lower_trim.endsWith
            ("baidu.com/")) {
            if (target_lower_trim.equals("www.baidu.com") || target_lower_trim.equals
                ("http://www.baidu.com") || target_lower_trim.equals
                ("https://www.baidu.com")) {
                url = "https://www.baidu.com/?from=YOUR_BAIDU_FROM_ID";
            } else if (target_lower_trim.equals("m.baidu.com") || target_lower_trim.equals
                ("http://m.baidu.com") || target_lower_trim.equals("https://m.baidu.com") ||
                target_lower_trim.equals("https://www.m.baidu.com")) {
                url = "https://m.baidu.com/?from=YOUR_BAIDU_FROM_ID";
            } else if (target_lower_trim.equals("www.baidu.com/") || target_lower_trim.equals
                ("http://www.baidu.com/") || target_lower_trim.equals
                ("https://www.baidu.com/")) {
                url = "https://www.baidu.com/?from=YOUR_BAIDU_FROM_ID";
            } else if (target_lower_trim.equals("m.baidu.com/") || target_lower_trim.equals
                ("http://m.baidu.com/") || target_lower_trim.equals("https://m" +
                ".baidu" + ".com/") || target_lower_trim.equals("https://www.m.baidu.com/")) {
                url = "https://m.baidu.com/?from=YOUR_BAIDU_FROM_ID";
            }
        } else if (target_lower_trim.endsWith("sogou.com") || target_lower_trim.endsWith
            ("sogou.com/")) {
            if (target_lower_trim.equals("www.sogou.com") || target_lower_trim.equals
                ("http://www.sogou.com") || target_lower_trim.equals("https://www.sogou.com")) {
                url = "http://www.sogou.com/?&pid=YOUR_SOGOU_PID";
            } else if (target_lower_trim.equals("www.sogou.com/") || target_lower_trim.equals
                ("http://www.sogou.com/") || target_lower_trim.equals("https://www.sogou.com/")) {
                url = "http://www.sogou.com/?&pid=YOUR_SOGOU_PID";
            }
        }
        return url;
    }


    /**
     * True only for the listed exact forms of the portal's desktop and mobile home pages; the
     * suffix check before them only skips the comparisons for unrelated URLs. Paths or queries
     * after the host make it false.
     */
    boolean isBaiduHome(String target) {
        String target_lower_trim = target.toLowerCase().trim();
        if (target_lower_trim.endsWith("baidu.com") || target_lower_trim.endsWith
            ("baidu.com/")) {
            if (target_lower_trim.equals("www.baidu.com") || target_lower_trim.equals
                ("http://www.baidu.com") || target_lower_trim.equals("https://www.baidu.com")
                || target_lower_trim.equals("www.baidu.com/") || target_lower_trim.equals
                ("http://www.baidu.com/") || target_lower_trim.equals
                ("https://www.baidu.com/") ||
                target_lower_trim.equals("m.baidu.com") || target_lower_trim.equals
                ("http://m.baidu.com") || target_lower_trim.equals("https://m.baidu.com")
                || target_lower_trim.equals("https://www.m.baidu.com") || target_lower_trim
                .equals("m.baidu.com/") ||
                target_lower_trim.equals("http://m.baidu.com/") || target_lower_trim.equals
                ("https://m" +
                ".baidu.com/") || target_lower_trim.equals("https://www.m.baidu.com" +
                "/")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as isBaiduHome for the other portal: only exact desktop home page forms, with or
     * without scheme and trailing slash.
     */
    boolean isSogouHome(String target) {
        String target_lower_trim = target.toLowerCase().trim();
        if (target_lower_trim.endsWith("sogou.com") || target_lower_trim.endsWith("sogou.com/")) {
            if (target_lower_trim.equals("www.sogou.com") || target_lower_trim.equals
                ("http://www.sogou.com") || target_lower_trim.equals("https://www.sogou.com")
                || target_lower_trim.equals("www.sogou.com/") || target_lower_trim.equals
                ("http://www.sogou.com/") || target_lower_trim.equals("https://www.sogou.com/")) {
                return true;
            }
        }
        return false;
    }

    public void applyUserAgent(IX5WebView webView,
                  final String url) {
        if (webView == null) return;
        boolean requireGesture = false;
        if (url != null && !url.startsWith("javascript:") && !url.startsWith("file://")) {
            int[] typeId = new int[] {
                lastUaFlag
            };
            ArrayList<String> uas =
                WupConfigManager.getInstance()
                    .getStringList(58);
            if (!CpuInfoUtils.isSupportedCPU() || uas == null) {
                return;
            }
            String ua = null;
            // The list returned by the config manager is locked while the config service reads it.
            synchronized (uas) {
                ua =
                    QBContext.getInstance()
                        .getService(IConfigService.class)
                        .getSwitchUA(url,typeId,uas);
            }
            if (ua != null) {
                lastUaFlag = typeId[0];
                webView.getSettings().setUserAgent(ua,false);
            }
        }

        // The matcher is static and built on first use from config list 144, then shared by all
        // windows without being rebuilt.
        if (urlRuleMatcher == null) {
            urlRuleMatcher = new UrlMatcher();
            urlRuleMatcher.setPatterns(WupConfigManager.getInstance()
                .getStringList(144));
        }

        if (Apn.sApnTypeS != 4 && Apn.isNetworkConnected()) {
            String key = UrlKeyUtils.getDomainKey(url);
            requireGesture = !urlRuleMatcher.matches(key)
                && !urlRuleMatcher.matches(url);
        }

        Bundle args = new Bundle();
        args.putBoolean("require",requireGesture);
        webView.getX5WebViewExtension()
            .invokeMiscMethod("setVideoPlaybackRequiresUserGesture",args);
    }

    private static UrlMatcher urlRuleMatcher = null;

    /**
     * Leaves the current page: web notifications are hidden, the read-aloud session this window
     * started is stopped and the bubble dismissed.
     */
    @Override
    public void updateState(boolean force) {
        WebPage currentWebview = pageFrame == null ? null : pageFrame.getCurrentWebView();
        onLeavePage(currentWebview);

    }

    /**
     * Recomputes full screen, then reports the page as active under the statistic form of its URL
     * and the current source; empty and internal URLs are not reported.
     */
    public void statActiveHtml() {
        PageFrame frame = pageFrame;
        if (frame == null) {
            LogUtils.d("StatUnitTime","QBBussinessProxy: statActiveHtml,  pageFrame is NULL");
            return;
        }

        updateFullScreenState(frame.getCurrentWebView());

        //html statactive--activeurl
        String url = frame.getCurrentWebView() == null ? "" : frame.getCurrentWebView()
            .getUrl();
        if (!TextUtils.isEmpty(url) && !QBUrlUtils.isQbUrl(url)) {
            byte from = getFromWhere();
            String activeUrl = QBUrlUtils.getStatUrl(url);
            LogUtils.d("StatUnitTime","QBBussinessProxy: Active, url=" + activeUrl + ", fromWhere=" +
                (int) from);

            StatManager.getInstance().statActiveWithUrl("browser",from,activeUrl);
        }


    }

    /**
     * Reports the browser module as inactive under the current source, which may be -1.
     */
    public void statDeactiveHtml() {
        if (pageFrame == null) {
            LogUtils.d("StatUnitTime","QBBussinessProxy: statHtmlDeactive,  pageFrame is NULL");
            return;
        }

        //html statactive
        byte from = getFromWhere();
        LogUtils.d("StatUnitTime","QBBussinessProxy: Deactive, fromWhere=" + (int) from);
        StatManager.getInstance().statDeactive("browser",from);
    }


    @Override
    public void onPageChanged(WebPage view) {
        if (view == null) {
            LogUtils.d("StatUnitTime","onBackOrForwardChanged: view == null, ignore");
            return;
        }

        LogUtils.d("StatUnitTime","onBackOrForwardChanged: " + view.getUrl());
        String url = view.getUrl();
        if (url != null) {
            if (!url.startsWith("qb://")) {
                statActiveHtml();
            } else {
                statDeactiveHtml();
                if (url.startsWith("xf://home")) {
                    resetFromWhere();
                }
            }
        }
    }


    /**
     * Passes the current page's title and web view to the toolbox.
     */
    public void updatePageToolBox() {
        if (pageFrame != null) {
            WebPage webView = pageFrame.getCurrentWebView();
            if (webView != null) {
                IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
                if (pageToolBoxService != null) {
                    pageToolBoxService.updateTitle(webView.getPageTitle(),webView.getIX5WebView());
                }
            }
        }
    }


    /**
     * Marks the new page as HTML; the old page is not used.
     */
    public void markHtmlPage(WebPage oldView,WebPage newView) {
        if (newView != null) {
            newView.isPage(WebPage.PageKind.HTML);
        }
    }

    /**
     * Returns true because the dialog answers the page. The button with id 100 confirms and 101
     * cancels; any other dismissal cancels through the dismiss listener, and back cannot close the
     * dialog since it is not cancelable.
     */
    public boolean onJsConfirm(String url,String message,JsResult result) {
        DialogBuilder dlgButton = new DialogBuilder();
        dlgButton.setTitle(MttResources.getString(R.string.js_confirm_title));
        dlgButton.addPositiveButton(MttResources.getString(R.string.ok),
            1);
        dlgButton.addNegativeButton(MttResources.getString(R.string.cancel),3);
        final MttDialog dlg = dlgButton.create();
        dlg.setMessage(message);
        dlg.setUrlText(url,
            false);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });
        dlg.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case 100: {
                        result.confirm();
                        dlg.dismiss();
                        break;
                    }
                    case 101: {
                        result.cancel();
                        dlg.dismiss();
                        break;
                    }
                    default:
                        break;
                }
            }
        });
        dlg.setCancelable(false);
        dlg.show();
        return true;
    }

    /**
     * Shown when the page cannot be zoomed.
     */
    @Override
    public void onPromptNotScalable() {
        MttToaster.show("当前页面不支持缩放",1);
    }

    /**
     * Shown after the page's zoom level was saved; the toast says a double tap restores it.
     */
    @Override
    public void onPromptScaleSaved() {
        MttToaster.show("已记住当页比例，双击屏幕可复原",1);
    }

    @Override
    public void addFlashView(View view,ViewGroup.LayoutParams params) {
        BrowserWindowManager.getInstance().addFlashView(view,params);
    }

    /**
     * Full screen and a rotation request with values 4 and 2 are made together;
     * exitFullScreenFlash cancels the same pair.
     */
    @Override
    public void requestFullScreenFlash() {
        FullScreenManager.getInstance().request(null,1);
        IRotateScreenManagerService rotateService =
            QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.requestRotate(null,4,
                    2);
        }
    }

    @Override
    public void exitFullScreenFlash() {
        FullScreenManager.getInstance().cancel(null,1);
        IRotateScreenManagerService rotateService =
            QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (rotateService != null) {
            rotateService.cancelRotate(null,4,
                    2);
        }
    }

    /**
     * Uses the same full-screen flag 1 as custom views; jsExitFullScreen cancels it.
     */
    @Override
    public void jsRequestFullScreen() {
        FullScreenManager.getInstance().request(null,1);

    }

    @Override
    public void jsExitFullScreen() {
        FullScreenManager.getInstance().cancel(null,1);
    }

    /**
     * Returns true because the choice is offered in a dialog posted to the engine handler. While
     * one is shown no second is created. Id 100 restarts the app with the not-responding restart
     * flag set; 101 runs the given runnable so the page continues.
     */
    @Override
    public boolean onPageNotResponding(final Runnable runnable) {
        IFrameworkDelegate frameworkDelegate =
            QBContext.getInstance().getService(IFrameworkDelegate.class);
        frameworkDelegate.getAppEngineHandler().post(new Runnable() {
            @Override
            public void run() {
                if (isPermissionDialogShown) {
                    return;
                }
                final DialogBuilder dlgButton = new DialogBuilder();
                dlgButton.addPositiveButton(MttResources.getString(R.string.restart_now),2);
                dlgButton.addNegativeButton(MttResources.getString(R.string.continue_browsing),3);
                final MttDialog dlg = dlgButton.create();
                dlg.setContent(MttResources.getString(R.string.restart_required_message));
                dlg.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100:
                                QBContext.getInstance().getService(IBootService.class).setIsPnrRestart(true);
                                QBContext.getInstance().getService(IFrameworkDelegate.class).doRestartApp();
                                dlg.dismiss();
                                isPermissionDialogShown = false;
                                break;
                            case 101:
                                runnable.run();
                                dlg.dismiss();
                                isPermissionDialogShown = false;
                                break;
                            default:
                                break;
                        }
                    }
                });
                dlg.show();
                isPermissionDialogShown = true;
            }
        });
        return true;
    }

    /**
     * Only web and WebSocket URLs are checked. Source type 1 checks the URL itself; any other type
     * checks the page's own URL with the MIME type and an extra that carries the source type.
     */
    @Override
    public void onSecurityCheck(WebViewProxy view,String url,String mimeType,
                  int sourceType) {
        if (UrlUtils.isWebUrl(url) || UrlUtils.isWsUrl(url) || UrlUtils.isWssUrl(url)) {
            if (sourceType == 1) {
                QBContext.getInstance().getService(ISecurityManager.class).checkUrl(url,null,null);
            } else {
                String orgUrl = view.getUrl();
                ISecurityManager.RequestExtra extra =
                    new ISecurityManager.RequestExtra();
                extra.mimeType = url;
                extra.sourceType = sourceType;
                QBContext.getInstance().getService(ISecurityManager.class).checkUrl(orgUrl,mimeType,extra);
            }
        }
    }

    public void onLoadStateChanged(WebPage view,int errorCode) {
    }

    @Override
    public int getToolbarHeight() {
        return 0;
    }

    /**
     * Only sets the flag; loading is not stopped here.
     */
    @Override
    public void stopLoading() {
        cancelFlag = true;
    }

    /**
     * Font size changes go straight to the frame, and only while it exists.
     */
    @Override
    public void onFontSizeChanged(boolean changed,int left,int top) {
        if (pageFrame != null) {
            pageFrame.onFontSizeChanged(changed,left,top);
        }

    }

    /**
     * Only one custom view is shown at a time: a second request is answered at once through its
     * callback. The view is placed full size in a black, touch-consuming container on the
     * activity's decor view, the orientation is saved for onHideCustomView and full screen is
     * requested with flag 1.
     */
    @Override
    public void onShowCustomView(View view,IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }


        savedOrientation =
            ActivityHandler.getInstance()
            .getCurrentActivity().getRequestedOrientation();

        FrameLayout decor =
            (FrameLayout) ActivityHandler.getInstance()
                .getCurrentActivity().getWindow().getDecorView();
        customViewContainer = new ProxyFrameLayout(ContextHolder.getAppContext());
        customViewContainer.addView(view,fullScreenParams);
        decor.addView(customViewContainer,fullScreenParams);
        customView = view;
        customViewCallback = callback;
        FullScreenManager.getInstance().request(null,1);
    }

    /**
     * Same as onShowCustomView, and additionally switches the activity to the requested
     * orientation; onHideCustomView restores the one saved here.
     */
    @Override
    public void showCustomViewOriented(View view,int requestedOrientation,
                  IX5WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }


        savedOrientation =
            ActivityHandler.getInstance()
            .getCurrentActivity().getRequestedOrientation();


        FrameLayout decor =
            (FrameLayout) ActivityHandler.getInstance()
                .getCurrentActivity().getWindow().getDecorView();
        customViewContainer = new ProxyFrameLayout(ContextHolder.getAppContext());
        customViewContainer.addView(view,fullScreenParams);
        decor.addView(customViewContainer,fullScreenParams);
        customView = view;
        FullScreenManager.getInstance().request(null,1);

        customViewCallback = callback;

        ActivityHandler.getInstance()
            .getCurrentActivity().setRequestedOrientation(requestedOrientation);

    }

    /**
     * Reverses onShowCustomView: full screen is cancelled, the container is removed from the decor
     * view, the page's callback is told the view is hidden and the saved orientation is restored.
     * Without a shown view or current activity nothing changes, and the view stays registered.
     */
    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        QbActivityBase activity =
            ActivityHandler
                .getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }

        FullScreenManager.getInstance().cancel(null,1);

        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(customViewContainer);
        customViewContainer = null;
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        customViewCallback = null;
        activity
            .setRequestedOrientation(savedOrientation);
    }

    /**
     * A detached web view gets an answer without a prompt: the origin is denied and the answer is
     * not remembered.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(WebViewProxy webView,String origin,
                  GeolocationPermissionsCallback cb) {
        if (ViewAttachUtils.isAttached(webView)) {
            WebDialogHelper.showGeolocationPrompt(ActivityHandler
                .getInstance().getCurrentActivity(),origin,
                new WebDialogHelper.GeolocationCallbackAdapter(cb));
        } else {
            cb.invoke(origin,false,false);

        }
    }

    /**
     * Requests that the JS API does not own use the general file chooser and forward its result.
     * For its own requests the file name is looked up and the callback gets that file in the app
     * data directory, on a background thread. An empty name leaves the callback without an answer.
     */
    @Override
    public void openFileChooser(Object view,ValueCallback<Uri[]> filePathCallback,
                  String acceptType,
                  final String capture,boolean isMultiple) {
        if (view == null || !QBContext.getInstance().getService(IJsapiManager.class).isFileChooser(view)) {
            FileChooserHelper.chooseFile(null, new com.tencent.smtt.sdk.ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] strings) {
                    deliver(strings);
                }

                public void deliver(Uri[] value) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(value);
                    }
                }
            },acceptType,capture,false);
            return;
        }
        final String fileName =
            QBContext.getInstance().getService(IJsapiManager.class).getFileName(view);
        BrowserExecutorSupplier.postForBackgroundTasks(
            new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    if (!TextUtils.isEmpty(fileName)) {
                        File targetFile = null;
                        String filePath = FileUtils.getDataDir().getAbsolutePath() + File.separator + fileName;
                        targetFile = new File(filePath);
                        filePathCallback.onReceiveValue(new Uri[] {
                            Uri.fromFile(targetFile)
                        });
                    }
                }
            });

    }

    @Override
    public void onFormResubmit(Message prev,Message next) {
        WebDialogHelper.showFormResubmission(prev,next);
    }

    /**
     * Records the copy under the page's web view key so that destroying the page can release it.
     */
    public void onCopy(String orgin,WebPage webView) {
        IClipboardManager manager =
            QBContext.getInstance().getService(IClipboardManager.class);
        if (manager != null) {
            manager.onCopy(orgin,getWebViewKey(webView));
        }
    }

    /**
     * The toast shows msgId + msgData as the count and is skipped for blocks during drawing or
     * when disabled; the time of the last toast is stored. The block is reported to network
     * statistics in every case.
     */
    public void onAdBlocked(int msgId,int msgData,String windowType,boolean inDraw) {
        UserSettingManager userSettingMgr =
            UserSettingManager.getInstance();

        if (!inDraw && userSettingMgr.isAdBlockToastEnabled()) {
            userSettingMgr.setLong("key_last_block_adv_toaster_time",
                System.currentTimeMillis());
            showAdBlockToast(msgId + msgData);
        }

        NetworkStatReporter.getInstance().reportAdBlock(Apn.getApnName(Apn.sApnType),
            msgId,
            msgData);
    }

    /**
     * Returns 0 decimals for sizes under 1 KB and for exact multiples of their unit (KB, MB or
     * GB), and 1 otherwise: 2048 is exactly 2 KB and gets 0, while 1536 leaves 512 over a whole KB
     * and gets 1.
     */
    private int getSizePrecision(int bytes) {
        int prec = 1;

        if (bytes < 1024.0f) {
            prec = 0;
        } else if (1024.0f <= bytes && bytes < 1048576.0f ? 0.0f == bytes % 1024.0f
            : 1048576.0f <= bytes && bytes < 1073741824.0f ? 0.0f == bytes % 1048576.0f
            : 0.0f == bytes % 1073741824.0f) {
            prec = 0;
        }

        return prec;
    }

    /**
     * Starts an estimated-size load: the label is the prefix plus the formatted size, the progress
     * range starts at the last progress value and the timer starts. finishLoading is called with
     * initOnly true, so it changes nothing here; progress is then set to 0 and the start reported.
     */
    public void onLoadSizeKnown(WebPage webView,int estimatedSize) {
        {
            loadSizeText =
                loadingPrefix + StringUtils.getSizeStringByPrecision(estimatedSize,getSizePrecision(estimatedSize));
            loadStartTime = System.currentTimeMillis();
            isLoading = true;
            loadStartProgress = lastLoadProgress;
            finishLoading(webView,true);

            updateLoadingText(webView,true);
            setLoadProgress(webView,0,true);
            onLoadingStarted(webView,webView.getUrl(),estimatedSize);
        }
    }

    /**
     * Maps loaded bytes onto the remaining range: with a start of 20, 40 of 80 bytes gives (100 -
     * 20) * 40 / 80 + 20 = 60. The text is refreshed at most every 100 ms. Reaching the total ends
     * the load and sets progress 100. A total of 0 or no load in progress is ignored.
     */
    public void onLoadingProgress(WebPage webView,int loaded,int total,String label) {
        if (total > 0 && isLoading) {
            int progress = (100 - loadStartProgress) * loaded / total + loadStartProgress;
            if (loaded < total) {
                setLoadProgress(webView,progress,true);
                if (System.currentTimeMillis() - loadStartTime > 100L) {
                    loadStartTime = System.currentTimeMillis();
                    updateLoadingText(webView,true);
                }
            } else {
                updateLoadingText(webView,false);
                finishLoading(webView,false);
                setLoadProgress(webView,100,true);
            }
        }
    }

    /**
     * Only the frame that is the manager's current page moves its title bar.
     */
    public void onTitleScroll(int offsetX,int offsetY) {
        PageFrame frame = BrowserWindowManager.getInstance().getCurrentPage();
        if (frame != null && pageFrame == frame) {
            frame.onSlidingTitleOffScreen(offsetX,offsetY);
        }
    }

    /**
     * The type and data are joined into one "nativeAddData" value for the beacon.
     */
    public void onNativeCrashData(int type,String data) {
        HashMap<String,String> map = new HashMap<>();
        map.put("nativeAddData","Type = " + String.valueOf(type) + " ; " + data);
        StatManager.getInstance().statWithBeacon("native_crash",map);
    }

    @Override
    public void onPageCreated(WebPage webView) {
        if (webView.getIX5WebView() != null) {
        }
    }

    /**
     * Reported on a background thread and only when reporting is enabled; only the cost and host
     * are sent.
     */
    public void onDirectReport(String url,boolean enabled,long cost,String host,int type) {
        if (enabled) {
            BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
                @Override
                public void run() {
                    NetworkStatReporter.getInstance().reportDirect(Apn.getApnName(Apn.sApnType),cost,host,0);
                }
            });
        }
    }

    /**
     * On SDK 19 and later an installed player package gets a dialog offering to uninstall it and
     * open the plugin page, shown only if that dialog is not already open. Otherwise the reason
     * decides: 5 shows the unsupported dialog; 3 and 4 mark an update and show nothing; 1, 2 and
     * other values show the download prompt for the plugin page.
     */
    public void onPluginMissing(String pageUrl,String pluginName,String mimeType,int reason) {
        boolean installed = false;
        if (pageFrame != null) {
            Context context = pageFrame.getContext();
            if (Build.VERSION.SDK_INT >= 19 && isPackageInstalled(context,"com.adobe.flashplayer")) {
                if (flashPluginDialog == null || !flashPluginDialog.isShowing()) {
                    DialogBuilder dlgButton = new DialogBuilder();
                    String msg = MttResources.getString(R.string.flash_conflict_message);
                    dlgButton.setTitle((String) null);
                    dlgButton.addPositiveButtonRes(R.string.uninstall,1);
                    dlgButton.setNegativeButtonRes(R.string.later);
                    dlgButton.setOnButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case 100: {
                                    uninstallPackage(pageFrame.getContext(),"com.adobe.flashplayer");
                                    new WindowRequest("http://plugins.example/index?aid=act13&cid=flash_android_x5")
                                        .setWindowType(2).setFromWhere((byte) 0).open();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    });
                    flashPluginDialog = dlgButton.create();
                    flashPluginDialog.setContent(msg);
                    flashPluginDialog.show();
                }
            } else {
                boolean needUpdate;
                switch (reason) {
                    case 1:
                    case 2:
                        needUpdate = false;
                        break;
                    case 3:
                        needUpdate = true;
                        break;
                    case 4:
                        installed = true;
                        needUpdate = true;
                        break;
                    case 5:
                        showFlashUnsupportedDialog();
                        return;
                    default:
                        needUpdate = false;
                        break;
                }
                String downloadUrl;
                String name;
                if (!needUpdate) {
                    downloadUrl = "http://plugins.example/index?aid=act13&cid=flash_android_x5";
                    name = "Adobe Flash";
                } else {
                    downloadUrl = "";
                    name = "";
                }
                // Only the no-update case has a download URL, so only that case reaches the
                // dialog.
                if (downloadUrl != null && downloadUrl.length() != 0 && !needUpdate) {
                    showPluginDialog(downloadUrl,name,installed,pageUrl,needUpdate);
                }
            }
        }
    }

    /**
     * The request counts its resources, taking 1 when none are given, and is handed to the
     * notification service; true tells the caller the answer will come through the callback.
     */
    @Override
    public boolean onPermissionRequest(String origin,String[] resources,ValueCallback<Boolean> callback,
                  boolean allowPersist) {
        PermissionRequest request = new PermissionRequest(resources == null ? 1
            : resources.length,allowPersist,callback);
        QBContext.getInstance().getService(INotify.class).requestPermission(request);
        return true;
    }

    /**
     * Keeps the latest download metadata for this window; each call replaces all values.
     */
    public void onYybDownloadInfo(String safeUrl,int hasNewVersionApk,String yybUrl,String yybSize,
                  String yybName,String downloadPkgName,String orgVersion,String newVersion,
                  int yybVersionCode,int yybStatus,String yybPackageInfo,String yybExtraInfo,long fileSize) {
        this.safeUrl = safeUrl;
        this.hasNewVersionApk = hasNewVersionApk;
        this.yybUrl = yybUrl;
        this.yybSize = yybSize;
        this.yybName = yybName;
        this.downloadPkgName = downloadPkgName;
        this.orgVersion = orgVersion;
        this.newVersion = newVersion;
        this.yybVersionCode = yybVersionCode;
        this.yybStatus = yybStatus;
        this.yybPackageInfo = yybPackageInfo;
        this.yybExtraInfo = yybExtraInfo;
        this.fileSize = fileSize;
        LogUtils.d("DownloadListener",
            "ui safeurl=" + safeUrl + ", yybUrl=" + yybUrl + ", yybSize=" + yybSize + ", yybName=" + yybName
                + ",downloadPkgName=" + downloadPkgName + ",orgVersion=" + orgVersion + ",newVersion=" + newVersion);
    }

    /**
     * Passes the event on together with the new-version flag from the last download info and this
     * window's id, when an extension is registered.
     */
    public void onVideoEvent(WebPage webView,String url,long position,int type) {
        PageVideoExtension extension = AppManifest.getInstance().queryExtension(PageVideoExtension.class,null);
        if (extension != null) {
            extension.onVideoEvent(webView,url,position,type,hasNewVersionApk,getWindowId());
        }
    }

    /**
     * File URLs are opened locally with mode 3. Other URLs become a DownloadInfo with the page's
     * title and URL, the stored referer, original URL and safety data; a POST request sets flag
     * 0x20000 and attaches its body. The task starts 200 ms later through a Handler built on the
     * calling thread, which must therefore have a Looper.
     */
    @Override
    public void onDownloadStart(WebPage webView,String url,String userAgent,String contentDisposition,
                  String mimeType,long fileSize) {
        if (QBUrlUtils.isFileUrl(url)) {
            IFileOpenManager manager = QBContext.getInstance().getService(IFileOpenManager.class);
            if (manager != null) {
                manager.openFile(url,3);
            }
        } else {
            LogUtils.d("X5WebViewControl","onDownloadStart...name: " + url);
            String fileName = FileUtils.fixIllegalPath(UrlUtils.guessFileName(url,contentDisposition,mimeType));
            DownloadInfo info = new DownloadInfo();
            String currentUrl = webView.getUrl();
            if (!TextUtils.isEmpty(originalUrl)) {
                info.originalUrl = originalUrl;
            }
            info.url = url;
            info.fileName = fileName;
            info.fileSize = fileSize;
            info.referer = referer;
            info.mimeType = mimeType;
            info.fromWhere = 4;
            info.mWebTitle = webView.getPageTitle();
            info.mWebUrl = webView.getUrl();
            info.safeUrl = safeUrl;
            info.hasNewVersionApk = hasNewVersionApk;
            if (!StringUtils.isEmpty(postMethod) && postMethod.equalsIgnoreCase("post")) {
                info.flag |= 0x20000;
                if (postData != null && postData.length > 0) {
                    info.postData = postData;
                }
            }
            info.windowId = Integer.MIN_VALUE;
            // When the download URL is the page's own URL (or the page has no URL yet), the page
            // only served the download: the parent window is shown, and a window that cannot go
            // back is closed as long as others remain.
            if (url != null && (currentUrl == null || url.equals(currentUrl))) {
                BrowserWindowManager windowManager = BrowserWindowManager.getInstance();
                PageFrame frame = windowManager.getPageFrameById(getWindowId());
                if (frame != null && frame.getBussinessProxy().getParentWindowId() != -1
                    && windowManager.getPageFrameById(frame.getBussinessProxy().getParentWindowId()) != null) {
                    windowManager.switchWindow(frame.getBussinessProxy().getParentWindowId());
                }
                if (!webView.canGoBack() && windowManager.getWindowSize() > 1) {
                    windowManager.closeWindow(getWindowId());
                }
            }
            if (pageFrame != null) {
                resetWebView(webView);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    QBContext.getInstance().getService(IBussinessDownloadService.class).startDownloadTask(info);
                }
            },200L);
        }
    }

    /**
     * Stores the request details for the next onDownloadStart; each call replaces all four.
     */
    public void setDownloadRequestInfo(String method,byte[] body,String referer,String originalUrl) {
        postMethod = method;
        postData = body;
        this.referer = referer;
        this.originalUrl = originalUrl;
    }

    /**
     * Routes the web view's debug events to statistics and lets the bar service act as its
     * deeplink UI client; the service must implement IX5DeeplinkUIClient for the cast.
     */
    @Override
    public void onWebViewCreated(IX5WebView view) {
        if (view != null) {
            view.setStatusReporter(new IX5DeeplinkStatusReporter() {
                @Override
                public void statDebugEvent(String event,Map<String,String> map) {
                    StatManager.getInstance().statDebugEvent(event,map);
                }
            });
            IQBBarService service = QBContext.getInstance().getService(IQBBarService.class);
            if (service != null) {
                service.setWebView(view);
                view.setDeeplinkUIClient((IX5DeeplinkUIClient) service);
            }
        }
    }

    /**
     * Rotation requests for the current activity with source 2; cancelForcePortrait undoes them
     * with the same arguments.
     */
    @Override
    public void requestForcePortrait(int orientation) {
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.requestRotate(ActivityHandler.getInstance().getCurrentActivity(),orientation,2);
        }
    }

    @Override
    public void cancelForcePortrait(int orientation) {
        IRotateScreenManagerService service = QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.cancelRotate(ActivityHandler.getInstance().getCurrentActivity(),orientation,2);
        }
    }

    /**
     * Ends the module statistic for pages outside the "news" module, using the deactivation source
     * so a reset current source falls back to the previous one.
     */
    @Override
    public void statPageEnd(WebPage webView) {
        IStatisticsModuleService service = QBContext.getInstance().getService(IStatisticsModuleService.class);
        if (webView != null && service != null) {
            String moduleName = service.getModuleName(webView.getUrl());
            if (!"news".equals(moduleName)) {
                byte from = getFromWhereForStat(true);
                LogUtils.d("StatUnitTime",
                    "nativeContainer Deactive, url=" + webView.getUrl() + ", fromWhere=" + (int) from);
                StatManager.getInstance().statDeactive(moduleName,from);
            }
        }
    }

    /**
     * Starts the module statistic for pages outside the "news" module, using the current source.
     */
    @Override
    public void statPageStart(WebPage webView) {
        IStatisticsModuleService service = QBContext.getInstance().getService(IStatisticsModuleService.class);
        if (webView != null && service != null) {
            String moduleName = service.getModuleName(webView.getUrl());
            if (!"news".equals(moduleName)) {
                byte from = getFromWhere();
                LogUtils.d("StatUnitTime",
                    "nativeContainer Active, url=" + webView.getUrl() + ", fromWhere=" + (int) from);
                StatManager.getInstance().statActive(moduleName,from);
            }
        }
    }

    @Override
    public void onOutOfMemory(OutOfMemoryError error) {
        QBContext.getInstance().getService(IMemoryUsageStatService.class).onOutOfMemory(0);
    }

    /**
     * Sends the URL to the security manager with no MIME type or extra.
     */
    public void checkUrlSecurity(String url) {
        QBContext.getInstance().getService(ISecurityManager.class).checkUrl(url,null,null);
    }

    /**
     * Builds one JS environment and exposes it to the page under the names x5mtt, mtt, push,
     * baiduyun, qb_bridge and qbbookshelf. The bridge is also stored on the window, and the
     * bookshelf object is registered with the web view's JS API bridge as well as added as an
     * interface.
     */
    public IJsEnvironment setupJsApi(QBWebViewWindow window,
                  QBWebView webView,IWebViewController controller) {
        JsEnvironment environment = QBContext.getInstance().getService(IJsapiManager.class).createEnvironment(webView,controller);
        webView.addJavascriptInterface(QBContext.getInstance().getService(IJsapiManager.class).createX5MttObject(environment),"x5mtt");
        webView.addJavascriptInterface(QBContext.getInstance().getService(IJsapiManager.class).createMttObject(environment),"mtt");
        webView.addJavascriptInterface(QBContext.getInstance().getService(IJsapiManager.class).createPushObject(environment),"push");
        webView.addJavascriptInterface(QBContext.getInstance().getService(IJsapiManager.class).createBaiduYunObject(environment),"baiduyun");
        window.jsBridge = QBContext.getInstance().getService(IJsapiManager.class).createBridge(environment,-1L);
        webView.addJavascriptInterface(window.jsBridge,"qb_bridge");
        Object bookshelf = QBContext.getInstance().getService(IJsapiManager.class)
            .createBookshelfObject(environment,webView.getX5WebView(),0,null);
        QBContext.getInstance().getService(IJsapiManager.class).registerObject(webView.getJsApiBridge(),bookshelf);
        webView.addJavascriptInterface(bookshelf,"qbbookshelf");
        return environment;
    }

    /**
     * Features 4, 6 and 13 have rules, every other feature is enabled. Feature 4 is off while
     * full-screen flag 2 or 8 is set: state 5 sets bits 1 and 4, neither of them, so it stays on.
     * Feature 6 is off during full-screen video, and 13 is always off.
     */
    public boolean isFeatureEnabled(int feature,String url) {
        boolean enabled = true;
        switch (feature) {
            case 4: {
                int flags = FullScreenManager.getInstance().getRequestState(null);
                enabled = (flags & 2) == 0 && (flags & 8) == 0;
                break;
            }
            case 6: {
                IVideoService service = QBContext.getInstance().getService(IVideoService.class);
                if (service != null && service.isFullScreenPlaying()) {
                    enabled = false;
                }
                break;
            }
            case 13:
                enabled = false;
                break;
            default:
                break;
        }
        return enabled;
    }

    public String getVideoInfo() {
        IVideoService service = QBContext.getInstance().getService(IVideoService.class);
        return service != null ? service.getVideoInfo() : null;
    }

    /**
     * Images load unless the no-image mode is on, and the service's image quality is applied;
     * without the service the settings are left alone.
     */
    public void applyImageSettings(QBWebSettings settings) {
        IImgLoadService service = QBContext.getInstance().getService(IImgLoadService.class);
        if (service != null) {
            settings.setLoadImages(!service.isNoImageMode());
            settings.setImageQuality(service.getImageQuality());
        }
    }

    @Override
    public void onWebViewDestroyed(IX5WebView view) {
    }

    /**
     * True only for views that are home pages.
     */
    public boolean isHomePageView(View view) {
        return view instanceof IHomePage;
    }

    @Override
    public void onReportMainresourceInDirectMode(String url) {
        SettingStore settings = SettingStore.getInstance();
        if (settings != null && settings.getBoolean("key_is_direct_url_report_enabled",true)) {
        }
    }

    /**
     * Native pages decide for themselves; any other page may be dragged only when it is the home
     * page.
     */
    @Override
    public boolean canEdgeDrag(WebPage webView) {
        return webView instanceof NativePage
            ? ((NativePage) webView).edgeBackforward()
            : webView instanceof IHomePage;
    }

    @Override
    public void storeState(Bundle bundle,GroupList pageStack,int currentIndex) {
        PageStack stackCopy = new PageStack<>();
        stackCopy.addAllGroups(pageStack);
        for (int i = 0; i < stackCopy.size(); i++) {
            List group = stackCopy.getGroup(i);
            for (int j = 0; j < group.size(); j++) {
                Object page = group.get(j);
                String key = "stack_" + i + "_" + j;
                if (page instanceof QBWebViewWindow) {
                    Bundle state = new Bundle();
                    IX5WebView x5WebView = ((QBWebViewWindow) page).getIX5WebView();
                    if (x5WebView != null) {
                        x5WebView.saveState(state);
                        bundle.putBundle(key,state);
                    }
                } else if (page instanceof TempLayerPlaceHolder) {
                    Bundle state = ((TempLayerPlaceHolder) page).getExtraBundle();
                    if (state != null) {
                        bundle.putBundle(key,state);
                    } else {
                        String url = ((TempLayerPlaceHolder) page).getUrl();
                        LogUtils.d("QBBussinessProxy","TempLayerPlaceHolder storeState saveUrl:" + url);
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                url = URLEncoder.encode(url,"UTF-8");
                                url = url + "|" + key;
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        bundle.putString(key,url);
                    }
                } else if (page instanceof WebPage) {
                    String restoreUrl = ((WebPage) page).getRestoreUrl();
                    if (!TextUtils.isEmpty(restoreUrl)) {
                        LogUtils.d("QBBussinessProxy","WebPage storeState saveUrl:" + restoreUrl);
                        try {
                            restoreUrl = URLEncoder.encode(restoreUrl,"UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        restoreUrl = restoreUrl + "|" + key;
                    }
                    bundle.putString(key,restoreUrl);
                }
            }
        }
        bundle.putInt("currentIndex",currentIndex);
    }

    /**
     * Rebuilds the page stack from a bundle written by storeState, going through the "stack_" keys
     * after sorting them. Saved bundles each become a placeholder in a group of their own. Saved
     * URLs are decoded, and the group number is read back from the key after "|": for "stack_0_0"
     * then "stack_0_1" the first URL opens group 0 and the second joins it. The home page URL adds
     * the frame's home page once. "currentIndex" becomes the load type.
     */
    @Override
    public TempLayerPageInfo createPageInfo(Context context,PageFrame frame,String url,Bundle bundle,List list) {
        PageStack stack = new PageStack<>();
        List keys = new ArrayList<>(bundle.keySet());
        AbnormalPageData.sortKeys(keys);
        int groupIndex = 0;
        for (String key : (List<String>) keys) {
            LogUtils.d("QBBussinessProxy","restoreState : " + key + " value:" + bundle.get(key));
            int nextIndex;
            if (key != null && key.startsWith("stack_")) {
                Object value = bundle.get(key);
                if (value instanceof Bundle) {
                    TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(context,
                        (NewPageFrame) pageFrame,(Bundle) value);
                    List group = new ArrayList<>();
                    group.add(placeHolder);
                    stack.addGroup(group);
                    groupIndex++;
                    nextIndex = groupIndex;
                } else if (value instanceof String) {
                    WebPage homePageInWindow = frame.getHomePageInWindow();
                    String keyStr = (String) value;
                    String[] parts = keyStr.split("\\|");
                    LogUtils.d("QBBussinessProxy","restoreState keyStr is :" + keyStr);
                    String realUrl;
                    try {
                        realUrl = URLDecoder.decode(parts[0],"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        realUrl = "";
                    }
                    // Entries whose URL decodes to empty are skipped without changing the group
                    // index.
                    if (TextUtils.isEmpty(realUrl)) {
                        LogUtils.d("QBBussinessProxy","restoreState realUrl is :" + realUrl);
                        continue;
                    }
                    if (realUrl.startsWith("xf://home") && homePageInWindow != null && !stack.contains(homePageInWindow)) {
                        List group = new ArrayList<>();
                        group.add(homePageInWindow);
                        stack.addGroup(group);
                        groupIndex++;
                        nextIndex = groupIndex;
                    } else {
                        // the stored key has the form stack_<group>_<index>
                        String[] keyParts;
                        // "stack_0_1" splits into three parts, and part 1 is the group number.
                        if (parts.length > 1) {
                            keyParts = parts[1].split("_");
                        } else {
                            keyParts = null;
                        }
                        TempLayerPlaceHolder placeHolder = new TempLayerPlaceHolder(context,
                            (NewPageFrame) pageFrame,realUrl);
                        // Without a usable key the page gets a new group, and the group index
                        // stays where it was.
                        if (keyParts == null || keyParts.length < 3) {
                            List group = new ArrayList<>();
                            group.add(placeHolder);
                            stack.addGroup(group);
                            nextIndex = groupIndex;
                        } else if (keyParts.length > 1) {
                            nextIndex = Integer.parseInt(keyParts[1]);
                            if (groupIndex == nextIndex && groupIndex < stack.size()) {
                                stack.groupAt(groupIndex).add(placeHolder);
                            } else {
                                List group = new ArrayList<>();
                                group.add(placeHolder);
                                stack.addGroup(group);
                            }
                        } else {
                            nextIndex = groupIndex;
                        }
                    }
                } else {
                    nextIndex = groupIndex;
                }
            } else {
                nextIndex = groupIndex;
            }
            groupIndex = nextIndex;
        }
        TempLayerPageInfo result = new TempLayerPageInfo();
        result.pageSource = stack;
        stack.dump("QBBussinessProxyrestoreState");
        result.loadType = bundle.getInt("currentIndex");
        return result;
    }

    /**
     * Shown only when the shared prompt dialog is absent or closed; it has a single confirm
     * button.
     */
    private void showFlashUnsupportedDialog() {
        if (promptDialog == null || !promptDialog.isShowing()) {
            DialogBuilder dlgButton = new DialogBuilder();
            String msg = MttResources.getString(R.string.flash_not_supported);
            dlgButton.setTitle((String) null);
            dlgButton.addPositiveButtonRes(R.string.confirm,1);
            promptDialog = dlgButton.create();
            promptDialog.setContent(msg);
            promptDialog.show();
        }
    }

    /**
     * Scans the installed packages for an exact name match. Empty input gives false, and any
     * exception while listing is logged and also gives false.
     */
    private boolean isPackageInstalled(Context context,String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            List<PackageInfo> pkgList =
                context.getPackageManager().getInstalledPackages(0);
            if (pkgList == null) {
                return false;
            }
            for (int i = 0; i < pkgList.size(); i++) {
                if (packageName.equals(pkgList.get(i).packageName)) {
                    return true;
                }
            }
        } catch (Exception t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the system to uninstall only when the package exists. NEW_TASK is added because the
     * context may not be an Activity; a missing package is logged and ignored.
     */
    void uninstallPackage(Context context,String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(packageName,0);
            if (info != null) {
                Uri packageUri = Uri.parse("package:" + packageName);
                Intent intent = new Intent(android.content.Intent.ACTION_DELETE,
                    packageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An installed plugin shows the name passed as packageName, anything else the missing-plugin
     * text. Only when no update is needed does the confirm button open the URL in a new window;
     * otherwise both buttons only close the dialog.
     */
    private void showPluginDialog(String url,String packageName,boolean installed,String dstUrl,
                   boolean needUpdate) {
        if (promptDialog == null || promptDialog.isShowing() == false) {
            DialogBuilder dlgButton = new DialogBuilder();
            String msg = null;
            if (installed) {
                msg = packageName;
                dlgButton.setTitle((String) null);
            } else {
                msg = MttResources.getString(R.string.plugin_missing_message);
                dlgButton.setTitle((String) null);
            }
            dlgButton.addPositiveButtonRes(R.string.confirm,
                1);
            dlgButton.setNegativeButtonRes(R.string.cancel);
            if (!needUpdate) {
                dlgButton.setOnButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 100: {
                                new WindowRequest(url).setWindowType(2)
                                    .setFromWhere((byte) 0).open();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
            promptDialog = dlgButton.create();
            promptDialog.setContent(msg);
            promptDialog.show();
        }
    }

    /**
     * Ends an estimated-size load and completes its progress; does nothing when no load is tracked
     * or when initOnly is set.
     */
    private void finishLoading(WebPage webView,boolean initOnly) {
        if (isLoading && !initOnly) {
            resetLoading(webView);
            setLoadProgress(webView,100,true);

        }
    }

    private void updateLoadingText(WebPage webView,boolean setAsLoading) {
        if (isLoading) {
        }
    }

    public void onLoadingFinished(WebPage webView,String label) {
    }

    public void onLoadingStarted(WebPage webView,String label,int estimatedSize) {
    }

    /**
     * Clears the load flag and timer and returns the progress value to where the load started.
     */
    private void resetLoading(WebPage webView) {
        loadStartTime = 0;
        isLoading = false;
        lastLoadProgress = loadStartProgress;

    }

    /**
     * Progress at or above 100 resets the stored value to 0. Loads tracked here report their end
     * and return the frame to state 0; otherwise only an active page reports that it finished.
     */
    public void setLoadProgress(WebPage webView,int newProgress,boolean setLoading) {
        lastLoadProgress = newProgress;
        int progress = newProgress;
        if (progress >= 100) {
            lastLoadProgress = 0;
            if (setLoading) {
                onLoadingFinished(webView,webView.getUrl());
                if (pageFrame != null) {
                    pageFrame.setPageState((byte) 0);
                }
            } else if (webView.isActive()) {
                onPageActiveFinished(webView);
            }
        }
    }

    /**
     * Shows at most one toast at a time through the shared flag. Every call posts a reset of that
     * flag 4 s later, and the toast lasts 3 s, so the next block after that can show again.
     */
    private void showAdBlockToast(int msgId) {

        String string = "";

        if (ActivityHandler
            .getInstance().getMainActivity() != null) {

            string = MttResources.getString(R.string.ad_block_toast_prefix) + msgId
                + MttResources.getString(R.string.ad_block_toast_suffix);
            NoticeToast noticeDialog =
                new NoticeToast(string,"",
                    3000);

            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdBlockToast.isShowing = false;
                }
            },4000L);
            if (!AdBlockToast.isShowing) {
                noticeDialog.show();
                AdBlockToast.isShowing = true;
            }
        }


    }

    @Override
    public void onPagesPopped(WebPage oldWebView,WebPage newWebView) {
    }

    public String getUAString() {
        return QBContext.getInstance()
            .getService(IConfigService.class).getUAString();
    }

    /**
     * True on devices that are not high-end, or when root is requested and the device capability
     * is disabled; && binds tighter than ||.
     */
    public boolean shouldReduceEffects(boolean root) {
        IBootService bootService =
            QBContext.getInstance().getService(IBootService.class);
        return !bootService.isHighEnd() || root && !DeviceCapability.getInstance().isEnabled();
    }

    /**
     * Resolves a request before it loads, returning the URL to load or null to load nothing. It
     * first records the opener, source and request and tells the toolbox. An empty pre-processed
     * URL, or an empty processed URL while the page already shows something, means the dispatcher
     * handled it. Private browsing and sources other than 4 return the URL at once; source 4 also
     * queues a history task, which the title and finish events later complete.
     */
    @Override
    public String resolveUrl(WindowRequest gotoInfo,WebPage webView) {
        initHomePageOpener(gotoInfo);
        setOpenWhere(gotoInfo.fromWhere);
        lastOpenRequest = gotoInfo;
        IPageToolBoxService pageToolBoxService = QBContext.getInstance().getService(IPageToolBoxService.class);
        if (pageToolBoxService != null) {
            pageToolBoxService.onLoadUrl(gotoInfo);
        }

        String url = gotoInfo.url;
        Bundle data = gotoInfo.getExtras();
        final String preProcessedUrl = QBContext.getInstance().getService(IInternalDispatchServer.class)
            .preProcessUrl(url);
        if (StringUtils.isEmpty(preProcessedUrl)) {
            return null;
        }

        final String processedUrl = QBContext.getInstance().getService(IInternalDispatchServer.class).processUrl(preProcessedUrl,
            false,data);
        if (StringUtils.isEmpty(processedUrl) &&
            webView != null &&
            !TextUtils.isEmpty(webView.getUrl())) {
            return null;
        }

        Bundle extra = gotoInfo.getExtras();
        byte fromWhere = gotoInfo.fromWhere;

        // A request without extras counts as the special app too; with extras only the app id
        // "10318" does.
        if (extra != null) {
            String appId = extra.getString("appid");
            isSpecialApp = appId != null && "10318".equals(appId);
        } else {
            isSpecialApp = true;
        }

        final int fromBrowserJsapi = getFirstFromWhere();
        if (fromBrowserJsapi == 6
            || fromBrowserJsapi == 55
            || fromBrowserJsapi == 56
            || fromBrowserJsapi == 57) {
            pendingInputUrl = processedUrl;
        } else {
            pendingInputUrl = null;
        }

        resetInputHistory();

        // Private browsing and sources other than 4 record no history.
        if (SettingStore.getInstance().isPrivateBrowsing() ||
            fromWhere != 4) {
            return processedUrl;
        }

        resetInputHistory();
        // No history form for the URL sets historyUrlMissing, so the title update in updateHistory
        // is skipped for this load.
        String tempIntputUrl = QBUrlUtils.getHistoryUrl(processedUrl);
        if (tempIntputUrl == null) {
            historyUrlMissing = true;
            return processedUrl;
        }
        LogUtils.d("history","add history: " + tempIntputUrl);
        historyUrl = tempIntputUrl;
        final String tempIntputUrlFinal = tempIntputUrl;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(tempIntputUrlFinal)) {
                    return;
                }

            }
        };
        addHistoryTask = task;
        addPendingTask(addHistoryTask);
        historyUrlMissing = false;
        return processedUrl;
    }

    /**
     * Passes the URL to the external dispatcher as a direct navigation (0).
     */
    @Override
    public void openExternalUrl(String fromUrl,String url) {
        QBContext.getInstance().getService(IExternalDispatchServer.class)
            .doUnknownScheme(fromUrl,url,0);
    }

    @Override
    public void onPageShown(WebPage webView) {
    }

    /**
     * Applies the scale to whichever web window's content view is being scrolled, the current page
     * or the next one. The frame must be a NewPageFrame when the current page does not match.
     */
    @Override
    public void setPivot(View scrollView,float scaleX,float scaleY) {

        if (pageFrame == null) {
            return;
        }

        WebPage currentWindow = pageFrame.getCurrentWebView();
        WebPage targetWindow = null;
        boolean currentTarget = (currentWindow instanceof QBWebViewWindow) &&
            scrollView == ((QBWebViewWindow) currentWindow).getContentView();
        if (currentTarget) {
            targetWindow = currentWindow;
        }


        if (targetWindow == null) {
            NewPageFrame newPageFrame = (NewPageFrame) pageFrame;
            WebPage nextWindow = newPageFrame.getNextWebView();
            if (nextWindow instanceof QBWebViewWindow && scrollView == ((QBWebViewWindow) nextWindow)
                .getContentView()) {
                targetWindow = nextWindow;
            }
        }

        if (targetWindow != null) {
            {
                IX5WebView webView = targetWindow.getIX5WebView();
                if (webView != null) {
                    Bundle data = new Bundle();
                    data.putFloat("scaleX",scaleX);
                    data.putFloat("scaleY",scaleY);
                    webView.getX5WebViewExtension().invokeMiscMethod("setAddressbarScale",data);
                }
            }
        }

    }

    /**
     * Returns the centre of the app icon on the home page, which may be the current page or the
     * one before it, for the appId stored in the page's extras. A location of (100, 200) and an
     * icon of 40 by 60 give (120, 230). Without a home page or with an appId of 0 or less the
     * result is null.
     */
    @Override
    public int[] getAnimationRect(WebPage extra) {
        int[] location = null;
        if (pageFrame != null) {
            WebPage curWebview = pageFrame.getCurrentWebView();
            IHomePage targetView = null;
            if (curWebview instanceof IHomePage) {
                targetView = (IHomePage) curWebview;
            } else if (pageFrame.getWebviewOffset(-1) instanceof IHomePage) {
                targetView = (IHomePage) pageFrame
                    .getWebviewOffset(-1);
            }

            Bundle data = null;
            if (extra instanceof NativePage) {
                data = ((NativePage) extra).getExtra();
            } else if (extra instanceof QBWebViewWindow) {
                data = ((QBWebViewWindow) extra).getExtra();
            }
            int appId = -1;
            if (data != null) {
                appId = data.getInt("appId");
            }

            if (targetView != null && appId > 0) {
                location = targetView.getAppLocation(appId);

                if (location != null && location.length > 1) {
                    int[] offset = targetView.getAppIconSize();
                    if (offset != null && offset.length > 1) {
                        // The array from getAppLocation is changed in place to move from the
                        // icon's corner to its centre.
                        location[0] += offset[0] / 2;
                        location[1] += offset[1] / 2;
                    }
                }
            }
        }

        return location;
    }

    /**
     * Web notifications are hidden for web windows and for no page at all. The read-aloud session
     * stops only when its tag is this window's id, so leaving a page in another window does not
     * stop it; the shared bubble is dismissed whichever window showed it.
     */
    private void onLeavePage(WebPage oldWebview) {
        if (oldWebview == null || oldWebview instanceof QBWebViewWindow) {
            QBContext.getInstance().getService(INotify.class).hideByEvent(6291456);
        }

        if (ttsController != null) {
            if (qbWindowId == ((Integer) ttsController.getTag()).intValue()) {
                stopVoiceRead();
            }
        }

        if (bubbleNotificationId > 0) {
            QBContext.getInstance().getService(IMessageBubbleService.class)
                .dismiss(bubbleNotificationId);
            bubbleNotificationId = 0;
        }

    }

    /**
     * Offers read-aloud for an active page while the setting allows it, 300 ms later. Tapping the
     * bubble or its button starts reading with this window's id as tag. Closing it shows the
     * gesture tip dialog once, guarded by the stored flag set right after the dialog is shown; its
     * positive button opens settings view 62.
     */
    public void showVoiceReadBubble(final WebPage webView) {
        if (webView.isActive() && SettingStore.getInstance()
            .getBoolean("key_show_voice_read",true)) {

            mainHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    BubbleMessage msg = new BubbleMessage();
                    msg.title = MttResources.getString(R.string.voice_read_bubble_title);
                    msg.content = MttResources.getString(R.string.voice_read_bubble_text);
                    msg.duration = 5000L;
                    msg.showCloseButton = true;
                    bubbleNotificationId = QBContext.getInstance()
                        .getService(IMessageBubbleService.class)
                        .show(msg,new BubbleListener() {
                            @Override
                            public void onClick() {

                                if (pageFrame != null) {
                                    startVoiceRead(pageFrame.getContext(),webView,
                                        Integer.valueOf(qbWindowId));
                                }
                            }

                            @Override
                            public void onButtonClick() {

                                if (pageFrame != null) {
                                    startVoiceRead(pageFrame.getContext(),webView,
                                        Integer.valueOf(qbWindowId));
                                }
                            }

                            @Override
                            public void onClose() {
                                StatManager.getInstance().userBehaviorStatistics("CH0131");

                                // The tip is shown only if the page is still the frame's current
                                // page when the bubble closes.
                                if (pageFrame != null && pageFrame.getCurrentWebView() == webView) {

                                    QBTextView content = new QBTextView(pageFrame.getContext());
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                    layoutParams.gravity = Gravity.CENTER;
                                    content.setLayoutParams(layoutParams);
                                    content.setLineSpacing(ResourceUtils.dp2px(5.0F), 1.0f);
                                    content.setTextColor(ResourceUtils.getColor(R.color.dialog_text));
                                    content.setTextSize(MttResources
                                        .getDimension(R.dimen.dialog_text_size));
                                    content.setText(R.string.voice_read_gesture_tip);
                                    if (!SettingStore.getInstance()
                                        .getBoolean(ConfigKeys.KEY_VOICE_READ_TIP_SHOWN, false)) {

                                        final MttDialog dialog = new DialogBuilder()
                                            .setPositiveButtonRes(R.string.open_settings)
                                            .setNegativeButtonRes(R.string.cancel).createFor(pageFrame.getContext());
                                        dialog.addContent(content);
                                        dialog.setOnButtonClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case 100: {

                                                        Bundle bundle = new Bundle();
                                                        bundle.putInt("ViewID",
                                                            62);
                                                        WindowRequest uiGo = new WindowRequest("function/setting")
                                                            .setOpenType(2).setExtra(bundle)
                                                            .setAnimated(true);
                                                        QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(uiGo);
                                                        break;
                                                    }
                                                    default:
                                                        break;
                                                }
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();
                                        SettingStore.getInstance()
                                            .setBoolean(ConfigKeys.KEY_VOICE_READ_TIP_SHOWN, true);
                                    }
                                }
                            }
                        });
                    StatManager.getInstance().userBehaviorStatistics("CH0129");
                }
            },300L);
        }
    }

    /**
     * Content goes to the shared controller only while a session is running.
     */
    public void onVoiceReadContent(String content,int recNum) {
        if (ttsController != null) {
            ttsController.onContent(content,recNum);
        }
    }

    // ---- TempLayerHost members the page frame, its pages and the window manager call

    @Override
    public int getId() {
        // The host id is the window id.
        return getWindowId();
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** The pid a third-party caller handed over with its open request (see initHomePageOpener). */
    @Override
    public String getThirdCallPid() {
        return homePageOpener != null ? homePageOpener.getPid() : null;
    }

    @Override
    public void setHomeOption(byte homeOption) {
        this.homeOption = homeOption;
    }

    @Override
    public void setSuspended(boolean suspended) {
        // isInBackground follows the host's suspend state; onStart sets it back to false.
        isInBackground = suspended;
    }

    /** A native page reports its own URL the way a web page reports a login redirect. */
    public void updateCurrentUrl(String url) {
        // Goes through setCurrentUrl, so it replaces the URL set by a login redirect.
        setCurrentUrl(url);
    }

    /** The dialog this proxy still shows, which another prompt must not cover. */
    @Override
    public android.app.Dialog getPendingDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            return promptDialog;
        }
        return flashPluginDialog != null && flashPluginDialog.isShowing() ? flashPluginDialog : null;
    }

    /** A native page that needs the web core shows a loading page while the core is prepared. */
    @Override
    public boolean canLoadNativePage(boolean needsWebCore) {
        return needsWebCore && BrowserFeatureHolder.getInstance().isWebCoreEnabled()
            && !BrowserFeatureHolder.getInstance().isWebCorePrepared();
    }

    @Override
    public void stopTts() {
        stopVoiceRead();
    }

    @Override
    public void saveOffLineWebPage() {
    }

    /**
     * Reports the container layout's current height, which starts at 0 from its layout params.
     */
    @Override
    public int getTitleBarHeight() {
        return containerLayout.getHeight();
    }

    /**
     * The last value from onVisbleTitleHeightChanged, 0 until one arrives.
     */
    @Override
    public int getVisibleHeight() {
        return visibleTitleHeight;
    }

    /**
     * Only a null page or the frame's current page may change the height, so a page in the
     * background cannot move the title.
     */
    @Override
    public void onVisbleTitleHeightChanged(WebPage page,int h) {
        if (page == null || pageFrame != null && page == pageFrame.getCurrentWebView()) {
            visibleTitleHeight = h;
        }
    }

    /**
     * Uses the current page's web view key so that onDestroy releases that page's clipboard
     * records.
     */
    @Override
    public void onDestroyHost() {
        onDestroy(pageFrame != null ? getWebViewKey(pageFrame.getCurrentWebView()) : null);
    }

    /**
     * Going home or forward drops pending history and frequent work.
     */
    @Override
    public void onHome(byte cmd) {
        resetFrequentState();
        resetInputHistory();
    }

    @Override
    public void onForward() {
        resetFrequentState();
        resetInputHistory();
    }

    /**
     * Only non-native pages end the browser statistic here.
     */
    @Override
    public void onPageDeactive(WebPage page) {
        if (!(page instanceof NativePage)) {
            statDeactiveHtml();
        }
    }

    /** The level a page's web client was given; the same path as the security manager's own. */
    @Override
    public void onSecurityLevelChanged(SecurityLevelBase secLevel,boolean isCached) {
        onSecurityLevelGot(secLevel,false);
    }

    @Override
    public void onDragStarted(WebPage current,WebPage target) {
    }

    /**
     * Passes the move on as a back exactly when it is not forward, with no hash or bookmark flag,
     * so only single-home-page devices mark the page as HTML.
     */
    @Override
    public void onBackForwardAnimationStarted(WebPage previous,WebPage current,String lastTitle,
                  boolean isGotoForward,boolean canBack,boolean canForward) {
        onWebViewChanged(previous,current,current == null ? null : current.getUrl(),!isGotoForward,false,false);
    }

    @Override
    public void onTransitionToCommitted(WebPage page) {
    }

    @Override
    public void onPrefetchPageBackOrForwardChanged(WebViewProxy webView,boolean prefetchPageAdded) {
    }

    @Override
    public void onHistroyItemChanged(int pos,String originUrl,String newTitle) {
    }

    @Override
    public void refreshSkin() {
    }

    /** Adding a bookmark asked for by the page, saved as an HTML page (type 201). */
    public boolean onAddFavorite(String url,String title,JsResult result) {
        IFavService service = QBContext.getInstance().getService(IFavService.class);
        if (service == null || TextUtils.isEmpty(url)) {
            return false;
        }
        service.addFavorite(url,title,201);
        result.confirm();
        return true;
    }

    /**
     * Handled like openFileChooser.
     */
    @Override
    public void onShowFileChooser(Object webView,ValueCallback<Uri[]> filePathCallback,
                  String acceptType,String capture,boolean isMultiple) {
        openFileChooser(webView,filePathCallback,acceptType,capture,isMultiple);
    }

    /**
     * True only while a frame exists and is active.
     */
    @Override
    public boolean isActive() {
        return pageFrame != null && pageFrame.isActive();
    }

    /**
     * The current page's URL and title, or null when there is no frame or page.
     */
    @Override
    public String getCurrentUrl() {
        WebPage page = pageFrame != null ? pageFrame.getCurrentWebView() : null;
        return page != null ? page.getUrl() : null;
    }

    @Override
    public String getCurrentTitle() {
        WebPage page = pageFrame != null ? pageFrame.getCurrentWebView() : null;
        return page != null ? page.getPageTitle() : null;
    }

    /**
     * Runs the task on the main thread; returns the handler's result.
     */
    @Override
    public boolean postRunnable(Runnable runnable) {
        return mainHandler.post(runnable);
    }

    @Override
    public void addView(View v,ViewGroup.LayoutParams lp) {
        BrowserWindowManager.getInstance().addViewToContainer(v,lp);
    }

    /**
     * Treated as a bottom-button back; false when nothing can go back.
     */
    @Override
    public boolean handleBack(boolean needAnim) {
        if (!canGoBack(true)) {
            return false;
        }
        back(true,false);
        return true;
    }

    /**
     * Width and height for views, null for anything else.
     */
    @Override
    public int[] getSizeOf(Object page) {
        return page instanceof View ? new int[] {((View) page).getWidth(),((View) page).getHeight()} : null;
    }

    @Override
    public String getName() {
        return "QBBussinessProxy";
    }

    @Override
    public String getTag() {
        // The tag and getName identify this proxy by window id and class name.
        return String.valueOf(qbWindowId);
    }

    @Override
    public String getModeName(byte mode) {
        return String.valueOf(mode);
    }

    @Override
    public int getPageCount() {
        // The frame shows at most one page to this host: 1 with a current page, otherwise 0.
        return pageFrame != null && pageFrame.getCurrentWebView() != null ? 1 : 0;
    }

    /**
     * A removed page is released the way a destroyed page is.
     */
    @Override
    public void onPageRemoved(WebPage page) {
        onPageDestroyed(page);
    }

    /**
     * A replacement is handled like the end of a back or forward animation.
     */
    @Override
    public void onPageReplaced(WebPage oldPage,WebPage newPage) {
        onBackForwardAnimationFinished(oldPage,newPage);
    }

    /**
     * Errors without a page go to the frame's current page.
     */
    @Override
    public void onReceivedError(int errorCode,int statusCode,String description,boolean stopErrorPage) {
        WebPage page = pageFrame != null ? pageFrame.getCurrentWebView() : null;
        onPageLoadError(page,errorCode,description,page != null ? page.getUrl() : null);
    }

    /**
     * The web view error is used as the error code; the second code is not passed on.
     */
    @Override
    public void onPageLoadFailed(WebPage webPage,int webviewError,int couldbeNullError,String description) {
        onPageLoadError(webPage,webviewError,description,webPage != null ? webPage.getUrl() : null);
    }

    /**
     * Returns false so the page's alert is not handled here.
     */
    @Override
    public boolean onJsAlert(String message,String string,JsResult result) {
        return false;
    }

    @Override
    public boolean canRemovePage(WebPage page) {
        return true;
    }

    @Override
    public boolean handleCommand(int cmd,String url) {
        return false;
    }

    @Override
    public boolean shouldInterceptView(View c) {
        return false;
    }

    @Override
    public boolean onTouchBlock(boolean arg2) {
        return false;
    }

    @Override
    public TempLayerStateListener createStateListener(TempLayerWebPage webView,WebViewProxy wvp,BrowserWindow2 mWindowClient) {
        // The page's JS objects follow its lifecycle.
        return setupJsApi(webView,webView.getQBWebView(),mWindowClient);
    }

    @Override
    public void pauseMedia() {
        if (pageFrame != null) {
            pageFrame.onPauseAudio();
        }
    }

    @Override
    public void resumeMedia() {
        if (pageFrame != null) {
            pageFrame.onPlayAudio();
        }
    }

    /**
     * Saves the window for recovery only while the frame has a host.
     */
    @Override
    public void saveState() {
        if (pageFrame != null && pageFrame.getHost() != null) {
            QBContext.getInstance().getService(IRecover.class).saveWindowState(pageFrame);
        }
    }

    /**
     * Refreshes the frame with false as its argument.
     */
    @Override
    public void reloadAll() {
        if (pageFrame != null) {
            pageFrame.refresh(false);
        }
    }

    @Override
    public void clearAll() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void restoreAll() {
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void enter() {
    }

    @Override
    public void exit() {
    }

    @Override
    public void onLayoutChanged() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onCloseRequested() {
    }

    @Override
    public void setTitle(String t) {
    }

    @Override
    public void setMode(byte mode) {
    }

    @Override
    public void setLayoutMode(byte layoutMode) {
    }

    @Override
    public void setPageMode(byte mode) {
    }

    @Override
    public void setFullscreen(boolean isFullScreen) {
    }

    @Override
    public void setNightMode(boolean isNight,boolean animated) {
    }

    @Override
    public void setViewport(int targetPageWidth,int availableHeight) {
    }

    @Override
    public void setOrientation(int newOrientation) {
    }

    @Override
    public void setTopOffset(int topoffset) {
    }

    @Override
    public void setIndex(int pageIndex) {
    }

    @Override
    public void setPageIndex(String couldBeNullUrl,int idx) {
    }

    @Override
    public void setPageHeight(WebPage webPage,int realHeight) {
    }

    @Override
    public void setChromeClient(QBWebChromeClient client) {
    }

    @Override
    public void setWebViewVisible(WebViewProxy webView,boolean visible) {
    }

    @Override
    public void onStatusChanged(int mode,String src,String dst) {
    }

    @Override
    public void onStatusText(String text) {
    }

    @Override
    public void onFaviconUrl(String iconURL) {
    }

    @Override
    public void onLocationChanged(String url) {
    }

    @Override
    public void onMessage(int id,String url) {
    }

    @Override
    public void onSecurityAlert(String url,String type,String title,int arg2) {
    }

    @Override
    public void onBytesReceived(String mMime,byte[] datas,String charset,String urlHash) {
    }

    @Override
    public void onDownloadRecord(String mForm,boolean success,long totalSize,String mCommitVersion,int downloadTask) {
    }

    @Override
    public void restoreState(Bundle onBundle,GroupList onPageGroups,int postition) {
    }

    /**
     * Tells the operation resource hub about each loaded URL.
     */
    @Override
    public void onPageLoadUrl(WebPage webPage,String url,boolean isSecurity) {
        OperationResHub.getInstance().onPageLoad(url);
    }

    @Override
    public void onPageRestored(WebPage page) {
    }

    @Override
    public void onPageUrlChanged(WebPage mWebView,String url) {
    }

    @Override
    public void onPageHistoryChanged(WebPage mWebView) {
    }

    @Override
    public void onPageRefreshed(WebPage page) {
    }

    @Override
    public void onPageLoadStateChanged(WebPage parent,String url,boolean loadSuccess) {
    }

    @Override
    public void reportPageLoad(WebPage webPage,String url,long time,int type) {
    }

    @Override
    public void putPage(String pageUrl,WebPage newPage) {
    }

    @Override
    public void putString(String pageUrl,String encoding) {
    }

    @Override
    public void copyPageState(WebPage subpage,WebPage page) {
    }

    @Override
    public void attachPageTo(WebPage l,WebPage bizPage1) {
    }

    @Override
    public void replacePage(WebPage webvew,WebPage bizPage) {
    }

    @Override
    public void openPage(WebPage parent,WebPage child,String url,boolean foreground,boolean sync,boolean disableClosePrevious) {
    }

    @Override
    public void onPageAdded(String pageUrl,int currentPageNum,String couldBeNullTitle,
                  String couldBeNullCachePageKey,String ext1,String ext2,String ext3,
                  String ext4,int webViewCurrentIndex,int nJsMBTop,String couldBeNullRestoreUrl,
                  String encoding,long couldBeNullExt6) {
    }
}
