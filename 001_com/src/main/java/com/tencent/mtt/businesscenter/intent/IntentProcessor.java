/*
 * Routes intents that launch or re-enter the browser. Each intent is classified into an integer
 * call type and then handed to host services, extension handlers, a light window, a game-player
 * activity, share handling or a browser window load. The static handleIntentByType and getCallType
 * pair classifies and forwards the intent from a launching activity. The instance method
 * dispatchIntent merges URL query parameters and extras into one bundle, records launch
 * statistics, emits an event named after the call type and then branches. The instance also tracks
 * screen on/off broadcasts, which dispatchIntent reads first, and routes volume and key-down
 * events to float views, the current page and registered listeners.
 */
package com.tencent.mtt.businesscenter.intent;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.manifest.EventEmiter;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.notification.facade.INotify;
import com.tencent.mtt.base.res.NightModeState;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ActivityUtils;
import com.tencent.mtt.base.wup.facade.IWUPBusiness;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.desktop.facade.IFrequentVisitDataManager;
import com.tencent.mtt.browser.engine.AppBroadcastObserver;
import com.tencent.mtt.browser.engine.AppBroadcastReceiver;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.share.facade.IShare;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.browser.window.HomePageOpener;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.CloseOnBackOpener;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.BackUrlOpener;
import com.tencent.mtt.browser.window.DirectOpener;
import com.tencent.mtt.browser.window.BackToEntryOpener;
import com.tencent.mtt.browser.window.BrowserWindow;
import com.tencent.mtt.browser.window.WindowKeyEventHandler;
import com.tencent.mtt.businesscenter.facade.IFrameworkDelegate;
import com.tencent.mtt.businesscenter.facade.IFuncCallExtension;
import com.tencent.mtt.businesscenter.facade.IHostFileServer;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.facade.IIntentCallExtension;
import com.tencent.mtt.businesscenter.facade.IInternalDispatchServer;
import com.tencent.mtt.businesscenter.facade.IntentCallOpenTypeExt;
import com.tencent.mtt.businesscenter.facade.IntentDataHelper;
import com.tencent.mtt.businesscenter.facade.VolumeKeyListener;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.external.qrcode.facade.IQrcodeService;
import com.tencent.mtt.log.access.Logs;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.ISetting;
import com.tencent.mtt.settings.PublicSettingManager;
import com.tencent.xiafan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Observes app broadcasts so that screen on/off events keep screenState and qbOnTop current.
 * dispatchIntent relies on both fields before it opens anything.
 */
public class IntentProcessor implements AppBroadcastObserver {

    /**
     * Volume listeners registered through addVolumeKeyListener. The list is created on the first
     * add, so null means no listener was ever registered. Each listener is stored at most once,
     * using equals() for the check.
     */
    private ArrayList<VolumeKeyListener> keyListeners;

    /**
     * Registers with the shared broadcast receiver in the constructor, so onBroadcastReceiver can
     * be called as soon as an instance exists.
     */
    public IntentProcessor() {
        AppBroadcastReceiver.getInstance().addBroadcastObserver(this);
    }

    /**
     * Returns true only for a MAIN-action intent whose boolean extra is_wifi_request is true. A
     * null intent, another action, a missing extra or a false value all give false.
     */
    public static final boolean isWifiRequest(Intent intent) {
        if (intent != null && "android.intent.action.MAIN".equals(intent.getAction()) && intent.hasExtra("is_wifi_request") && intent.getBooleanExtra("is_wifi_request", false))
            return true;
        else
            return false;
    }

    @Deprecated
    public static boolean isLocalPageUrl(String url) {
        if (TextUtils.isEmpty(url))
            return false;

        if (url.startsWith("qb://bookmark_history_bm"))
            return true;
        if (url.startsWith("qb://bookmark_history_his"))
            return true;
        if (url.startsWith("qb://bookmark"))
            return true;
        if (url.startsWith("qb://history"))
            return true;
        if (url.startsWith("qb://filesystem"))
            return true;
        if (url.startsWith("qb://imagereader"))
            return false;
        if (url.startsWith("qb://image"))
            return true;
        // Both video prefixes return the current video-feature flag instead of a fixed answer, so
        // the result can change at runtime.
        if (url.startsWith("qb://video/myvideo/find")) {
            return BrowserFeatureHolder.isVideoEnabled(ContextHolder.getAppContext());
        }
        if (url.startsWith("qb://video/myvideo")) {
            return BrowserFeatureHolder.isVideoEnabled(ContextHolder.getAppContext());
        }
        if (url.startsWith("qb://setting"))
            return true;
        if (url.startsWith("qb://download")) {
            return true;
        }
        return false;
    }

    public static void handleIntentByType(Activity activity, Intent intent)
    {
        // The pid is read only from the extras bundle; an intent with no extras gives a null pid.
        String pid = intent.getExtras() == null ? null : intent.getExtras().getString("KEY_PID");

        // The shortcut pid gets fixed loginType, fromWhere, PosID and ChannelID extras before
        // classification. Later reads through getPosId and getChannelId therefore find PosID "1"
        // and ChannelID "shotcut" on this intent.
        if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
            intent.putExtra("loginType", 10);
            intent.putExtra("fromWhere", (byte)23);
            intent.putExtra("PosID", "1");
            intent.putExtra("ChannelID", "shotcut");
        }

        int callType = getCallType(intent);


        // Call types 2, 4, 5 and 7 hand the intent to the host service and then finish the
        // launching activity. Type 3 is processed without finishing it. Every other value goes to
        // the default branch.
        switch (callType) {
            case 2:
            {
                IHostService hostSrevice = QBContext.getInstance().getService(IHostService.class);
                hostSrevice.processIntent(activity, intent, callType);
                // 云平台上报统计
                if (intent != null) {
                    // The loginType extra takes priority, with -1 marking it as absent. In that
                    // case login_type (default 0) is used. The value is narrowed to a byte for the
                    // launch report, so 300 would be sent as 44.
                    int iLoginType = intent.getIntExtra("loginType", -1);
                    if (iLoginType < 0) { // loginType没有取到,则取login_type
                        iLoginType = intent.getIntExtra("login_type", 0);
                    }

                    IWUPBusiness wupBusiness = QBContext.getInstance().getService(IWUPBusiness.class);
                    wupBusiness.reportLaunch((byte) 5, (byte) iLoginType);  // 启动上报
                }

                // The activity is finished only after processing and reporting, so the host
                // service still receives a live activity.
                activity.finish();
            }
            break;
            case 3:
            {
                SkinManager.getInstance();
                IHostService hostSrevice = QBContext.getInstance().getService(IHostService.class);
                hostSrevice.processIntent(activity, intent, callType);
            }
            break;
            case 4:
            {
                IHostService hostSrevice = QBContext.getInstance().getService(IHostService.class);
                hostSrevice.processIntent(activity, intent, callType);
                activity.finish();
            }
            break;
            case 5:
            {
                IHostService hostService = QBContext.getInstance().getService(IHostService.class);
                hostService.processIntent(activity, intent, callType);
                activity.finish();
            }
            break;
            case 7:
            {
                if (intent != null) {
                    // Unlike call type 2, this branch defaults loginType to 0 and has no fallback
                    // to login_type.
                    int iLoginType = intent.getIntExtra("loginType", 0);
                    IWUPBusiness wupBusiness = QBContext.getInstance().getService(IWUPBusiness.class);
                    wupBusiness.reportLaunch((byte) 6, (byte) iLoginType);  // 启动上报
                }
                IHostService hostService = QBContext.getInstance().getService(IHostService.class);
                hostService.processIntent(activity, intent, callType);
                activity.finish();
            }
            break;

            default:
            {
                // Inside the dispatcher activity the intent is re-targeted at the main activity
                // and the dispatcher closes. In any other activity the boot service receives the
                // intent together with its data string.
                if (activity instanceof IntentDispatcherActivity) {
                    // 让框架处理
                    if (intent == null)
                        intent = new Intent();
                    // FLAG_ACTIVITY_CLEAR_TASK would wipe the existing task when the main activity
                    // starts. FLAG_ACTIVITY_NO_HISTORY would keep the main activity out of the
                    // back stack. Both flags are cleared before forwarding.
                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setFlags(intent.getFlags() & ~Intent.FLAG_ACTIVITY_NO_HISTORY);
                    // An explicit class name makes the forwarded intent resolve only to the main
                    // activity, whatever action or data it carries.
                    intent.setClassName("com.tencent.xiafan", "com.tencent.mtt.MainActivity");
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    String url = getData(intent);
                    IBootService tbrowserService = QBContext.getInstance().getService(IBootService.class);
                    tbrowserService.handleBootIntent(activity, intent, url);
                }

            }
            break;
        }
    }

    public static int getCallType(Intent intent)
    {
        int iCallType = 0;
        if (null == intent)
            return iCallType;

        String action = intent.getAction();
        String url = getUrl(intent);
        Bundle bundle = intent.getExtras();
        String pid = bundle == null ? null : bundle.getString("KEY_PID");

        if (!TextUtils.isEmpty(url)) {

            // Only the first extension registered for this URL is consulted. Its answer is
            // returned even when it is 0.
            IFuncCallExtension[] queryResults = AppManifest.getInstance().queryExtensions(IFuncCallExtension.class,
                    url);

            if (0 < queryResults.length) {
                iCallType = queryResults[0].getOpenType(action, url, bundle);
                return iCallType;
            } else if (!TextUtils.isEmpty(action) && TextUtils.equals(action, "com.tencent.QQBrowser.action.INTENT_PASSTHROUGH")) {
                return 5;
            } else if ((url.startsWith("mttbrowser://")
                    && url.contains("x5gameplayer://")) ||
                    url.startsWith("x5gameplayer://")) {
                return 7;
            } else if (url.startsWith("qb://filesystem")) {
                return 2;
            } else if (url.startsWith("qb://imagereader")) {
                return 0;
            } else if (url.startsWith("qb://image")) {
                return 2;
            } else if (url.startsWith("qb://video/myvideo/find")
                    || url.startsWith("qb://video/myvideo")) {
                if (!BrowserFeatureHolder.isVideoEnabled(ContextHolder.getAppContext())) {
                    iCallType = 0;
                } else {
                    iCallType = 2;
                }
                return iCallType;
            } else if (url.startsWith("qb://setting/notification")) {
                return 2;
            } else if (url.startsWith("qb://setting/keepreading")) {
                return 2;
            } else if (url.startsWith("qb://setting/floatwindow")) {
                return 2;
            } else if (url.startsWith("qb://setting/yiyaassistant")) {
                return 2;
            } else if (url.startsWith("qb://share")) {
                return 3;
            } else if (url.startsWith("qb://pluginitem")) {
                return 2;
            } else if (url.startsWith("qb://bookmark_history_bm")) {
                return 2;
            } else if (url.startsWith("qb://bookmark_history_his")) {
                return 2;
            } else if (url.startsWith("qb://bookmark")) {
                return 2;
            } else if (url.startsWith("qb://history")) {
                return 2;
            } else if (url.startsWith("qb://download")) {
                return 2;
            } else if (url.startsWith("qb://weapp")) {
                return 2;
            } else if (QBUrlUtils.isAppStartUrl(url)) {
                try {
                    Map<String, String> paramsMap = QBUrlUtils.getUrlParams(url);
                    String strOpenBy = paramsMap.get("mode");
                    int iOpenBy = StringUtils.parseInt(strOpenBy, 0);
                    if (iOpenBy > 0) {
                        return 4;
                    }
                } catch (Exception e) {
                    LogUtils.e("ThrdCallProcessor", e);
                }
            } else if (url.startsWith("qb://download")) {
                return 2;
            } else if (url.startsWith("qb://filereader_controller")) {
                return 2;
            } else if (url.startsWith("qb://rubbishclean")) {
                return 2;
            } else if (url.startsWith("qb://toolbox/openmusicmhtwindow")) {
                return 2;
            } else if (url.startsWith("qb://toolbox/opennormalmhtwindow")) {
                return 2;
            } else if (url.startsWith("qb://freewifi")) {
                return 2;
            } else if (url.startsWith("qb://video/feedsvideo")) {
                if (bundle != null && bundle.containsKey("isFeedsVideoNativeCall")) {
                    boolean isFeedsVideoNativeCall = bundle.getBoolean("isFeedsVideoNativeCall");
                    if (isFeedsVideoNativeCall) {
                        return 0;
                    }
                }
                return 2;
            }
        }

        // The shortcut pid gives 2 only while the shortcut-native setting is on. The setting
        // defaults to true when unset.
        if (pid != null && pid.equalsIgnoreCase("baidushortcut") && ISetting.getInstance().getBoolean("key_shortcut_baidu_native", true)) {
            return 2;
        }

        // Cooperative calls are checked last, so any URL-specific rule above takes precedence over
        // them.
        if (isCooperativeCall(intent)) {
            return 2;
        }

        return iCallType;
    }

    public static String getSearchUrl(Intent intent)
    {
        return IntentDataHelper.getSearchUrl(intent);
    }

    public static String getUrl(Intent intent)
    {
        return IntentDataHelper.getUrl(intent);
    }

    public static String getData(Intent intent)
    {
        return IntentDataHelper.getData(intent);
    }

    public static String getReferrer(Intent intent)
    {
        return IntentDataHelper.getReferrer(intent);
    }

    public static byte getFromWhere(Intent intent)
    {
        return IntentDataHelper.getFromWhere(intent);
    }

    public static boolean isQrcodeUrl(String url) {
        // Wrapped URLs are unwrapped first, so a wrapper around a QR-code link still matches. Only
        // the two fixed prefixes count, and empty or null input returns false.
        if (TextUtils.isEmpty(url))
            return false;

        if (QBUrlUtils.isWrappedUrl(url)) {
            url = QBUrlUtils.unwrapUrl(url);
        }

        return (url.startsWith("http://sc.qq.com/qr/fx/?guid=") ||
                url.startsWith("http://kp.qq.com/qr?uuid="));
    }

    /**
     * 针对不同的调用方式分别处理
     */
    public void dispatchIntent(Activity activity, Intent intent, int iCallType) {
        // The steps run in a fixed order: screen check, bundle merge, file-URL block, statistics,
        // event emission, and then one branch chosen by call type. Changing the order would, for
        // example, record statistics for file URLs that are then blocked.
        LogUtils.d("ThrdCallProcessor", "dispatchIntent callType:" + iCallType);

        if (null == intent)
            return;

        // The cached state skips the PowerManager query once a screen-on broadcast has been seen.
        // While the screen is off, nothing is dispatched. If the browser was not on top when the
        // screen went off, ActivityHandler is told that a start happened with the screen off.
        if (screenState != ScreenState.ON) {
            PowerManager pwmanager = (PowerManager) ContextHolder.getAppContext().getSystemService(Context.POWER_SERVICE);
            screenState = pwmanager.isScreenOn() ? ScreenState.ON : ScreenState.OFF;

            if (screenState != ScreenState.ON) {
                LogUtils.d("ThrdCallProcessor", "screen off");

                HashMap<String, String> statsMap = new HashMap<String, String>();
                if (!qbOnTop) {
                    ActivityHandler.handleScreenOffStart();
                }

                return;
            } else {
                if (screenState == ScreenState.ON) {
                    // A locked keyguard is only logged; dispatch still continues while the device
                    // is locked.
                    KeyguardManager keyguardManager = (KeyguardManager) (ContextHolder.getAppContext()).getSystemService(Context.KEYGUARD_SERVICE);
                    if (keyguardManager.inKeyguardRestrictedInputMode()) {
                        LogUtils.d("ThrdCallProcessor", "screen locked");
                        HashMap<String, String> statsMap = new HashMap<String, String>();
                    }
                }
            }
        }

        // Query parameters from the data string go in first, and putAll with the extras then
        // overwrites equal keys, so extras win. For example, data "?PosID=3" plus extra PosID "8"
        // leaves "8". An extra named callFuncType would also replace the call type stored first.
        Bundle bundle = new Bundle();
        bundle.putInt("callFuncType", iCallType);

        // 这里处理url的query参数
        String dataString = intent.getDataString();
        Map<String, String> dataMap = QBUrlUtils.getUrlParams(dataString);
        if (dataMap.size() > 0) {
            for (Map.Entry<String, String> entry : dataMap.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        if (intent.getExtras() != null)
            bundle.putAll(intent.getExtras());

        // The merged bundle is written back into the intent. Later getStringExtra calls, such as
        // KEY_PID or PosID reads, therefore also see values that came only from the URL query.
        intent.putExtras(bundle);

        // fromWhere comes from the helper, but the shortcut pid forces 23 whatever the intent
        // carried.
        byte fromWhere = getFromWhere(intent);

        // 从bundle中取出pid
        String pid = bundle.getString("KEY_PID");
        LogUtils.d("ThrdCallProcessor", "pid:" + pid);

        if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
            fromWhere = 23;
        }

        LogUtils.d("ThrdCallProcessor", "fromWhere:" + fromWhere);
        // url holds the data string and is used only for the file-URL block check. clipData holds
        // getUrl's result and is the address every branch below opens. extraData holds the MIME
        // type.
        String url = getData(intent);
        LogUtils.d("ThrdCallProcessor", "data:" + url);
        String clipData = getUrl(intent);
        LogUtils.d("ThrdCallProcessor", "url:" + clipData);
        String ackion = intent.getAction();
        LogUtils.d("ThrdCallProcessor", "action:" + ackion);
        String extraData = intent.getType();
        LogUtils.d("ThrdCallProcessor", "type:" + extraData);
        int loginType = intent.getIntExtra("loginType", -1);
        LogUtils.d("ThrdCallProcessor", "loginType:" + loginType);

        String searchKey = getSearchUrl(intent);
        LogUtils.d("ThrdCallProcessor", "search url:" + searchKey);

        // 对file类型url防止越权访问进行处理
        IHostFileServer hostFileServer = QBContext.getInstance().getService(IHostFileServer.class);
        // Dispatch stops completely when the file server asks for the data URL to be blocked. No
        // statistics or event are produced for it.
        if (hostFileServer.needBlockFileUrl(url))
            return;
        // 直接分享类型不做统计
        if (iCallType != 5) {
            LogUtils.d("performance test", "ThrdCallProcessor handleStatistics start");
            boolean needStat = true;
            if (bundle != null) {
                needStat = bundle.getBoolean("MTT_NEED_UPDATE_LOGIN_TYPE", true);
            }
            if (needStat) {
                handleStatistics(intent, bundle, pid, clipData, searchKey);
            }
            LogUtils.d("performance test", "ThrdCallProcessor handleStatistics end");
        }

        // The event name ends with the call type. Call type 2, for example, emits
        // "browser.business.process.intent2" with the merged bundle, before any branch handles the
        // intent.
        String emitEvent = "browser.business.process.intent" + iCallType;
        EventEmiter.getDefault().emit(new EventMessage(emitEvent, bundle));

        // Call type 7 starts the game player from the URL and skips every other route.
        if (iCallType == 7) {
            startGameplayer(activity, intent, clipData);
            return;
        }
        if (iCallType == 2 || iCallType == 3) {
            for (IFuncCallExtension funcCallExtension : AppManifest.getInstance().queryExtensions(IFuncCallExtension.class)) {
                if (funcCallExtension.canHandleIntent(intent, bundle)) {
                    if (funcCallExtension.handleIntent(intent, bundle, clipData, extraData)) {
                        return;
                    }
                }
            }

            if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
                Context context = ContextHolder.getAppContext();
                // The shortcut activity is started from the application context with an empty
                // intent, so no URL or extras from the incoming intent reach it.
                Intent baiduSearchIntent = new Intent();

                IFrequentVisitDataManager ima = QBContext.getInstance().getService(IFrequentVisitDataManager.class);
                baiduSearchIntent.setClass(context, ima.getShortcutActivityClass());
                context.startActivity(baiduSearchIntent);
                return;
            }

            if (isCooperativeCall(intent)) {
                loadLightWindow(activity, intent, bundle);
                return;
            }

            IInternalDispatchServer dispatcherServer = QBContext.getInstance().getService(IInternalDispatchServer.class);
            dispatcherServer.doHandleQBUrl(clipData, intent);
        } else if(QBUrlUtils.isAppStartUrl(clipData)) {
            IInternalDispatchServer dispatcherServer = QBContext.getInstance().getService(IInternalDispatchServer.class);
            dispatcherServer.startAppByUrl(clipData);
            return;
        } else if (fromWhere == 27) {
            handleShare(intent);
            return;
        } else if (isCandidateUrl(clipData) && searchKey == null) {
            if (handleSpecialUrl(fromWhere, clipData))
                return;

            // 如果应用配置了内部返回
            if (isInternalBack(intent)) {
                dispatchByOpenType(intent, fromWhere, clipData, ackion);
                return;
            }

            if (isShortcutAction(ackion)) {
                openWithReport(intent, fromWhere, clipData, ackion);
                return;
            }

            if (isCooperativeCall(intent)) {
                loadLightWindow(activity, intent, bundle);
                return;
            }

            if (iCallType != 6) {
                openBrowserPage(intent, iCallType, clipData, ackion, extraData, loginType, fromWhere);
                return;
            }
        } else {
            // Anything else is treated as a search unless the action is DONOTHING. The search key
            // is preferred, with the URL as fallback. For example, no search key and clipData
            // "hello" searches for "hello"; if both are empty, nothing happens.
            if (!"com.tencent.QQBrowser.action.DONOTHING".equals(ackion)) {
                String searchUrl = (TextUtils.isEmpty(searchKey)) ? clipData : searchKey;
                if (!TextUtils.isEmpty(searchUrl)) {
                    handleSearchEntrance(intent, iCallType, fromWhere, pid, searchUrl);
                }
            }
            return;
        }
    }

    private boolean isCandidateUrl(final String url) {
        Callable<Boolean> r = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                if (!TextUtils.isEmpty(url) && url.startsWith("qb://ext/read")) {
                    return true;
                }
                return QBUrlUtils.isValidUrl(url);
            }
        };

        // The check runs on the timeout executor and waits at most 320 ms. A timeout is reported
        // through the cooperate service. After a timeout or any other failure, isValidUrl runs
        // again on the calling thread, so a result is always returned, but without the ext/read
        // shortcut.
        Future<Boolean> future = BrowserExecutorSupplier.getInstance().postForTimeoutTasks(r);
        try {

            return future.get(320, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            RuntimeException r1 = new RuntimeException("isCandidateUrl_Timeout", e);
            ICooperateService cooperateService = QBContext.getInstance().getService(ICooperateService.class);
            cooperateService.reportException(Thread.currentThread(),r1,url,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return QBUrlUtils.isValidUrl(url);

    }

    private void loadLightWindow(Activity activity, Intent intent, Bundle bundle) {
        // entry_url receives the unwrapped data string. into_exist is true only when the data
        // parameter reads "true" in any letter case; a missing parameter gives false through
        // Boolean.valueOf(null).
        String dataUrl = intent.getDataString();
        dataUrl = QBUrlUtils.unwrapUrl(dataUrl);
        bundle.putString("entry_url", dataUrl);

        String lightWindowType = getLightWindowType(intent);
        boolean intoExist = Boolean.valueOf(QBUrlUtils.getUrlParamValue(intent.getDataString(), "into_exist"));
        bundle.putBoolean("into_exist", intoExist);
        // getLightWindowUrl writes skin and orientation flags into the same bundle that is
        // attached as the request extras. The light window therefore receives them together with
        // entry_url and into_exist.
        WindowRequest requset = new WindowRequest(getLightWindowUrl(lightWindowType, bundle)).setWindowType(1).setExtras(bundle);
        IFrameworkDelegate frameWorkClient = QBContext.getInstance().getService(IFrameworkDelegate.class);
        frameWorkClient.doLoad(requset);
    }

    /**
     * Light-window type "1001" opens the dynamic window with need_skin and force_portrait set to
     * true. Every other value, including null, opens the cooperate window with need_skin set to
     * false and force_portrait left unset.
     */
    private String getLightWindowUrl(String lightWindowType, Bundle bundle) {
        String url;

        if (StringUtils.isStringEqual(lightWindowType, "1001")) {
            url = "qb://lightwindow/dynamic";
            bundle.putBoolean("need_skin", true);
            bundle.putBoolean("force_portrait", true);
        } else {
            url = "qb://lightwindow/adcooperate";
            bundle.putBoolean("need_skin", false);
        }

        return url;
    }

    public static boolean isCooperativeCall(Intent intent) {
        // A windowType of 1 wins even over internal_back. Otherwise an internal-back intent is
        // never cooperative. The final test compares the parsed PosID against the inclusive range
        // 100 to 127.
        if (getWindowType(intent) == 1) {
            return true;
        }

        if (isInternalBack(intent)) {
            return false;
        }

        String posID = getPosId(intent);
        String channelID = getChannelId(intent);
        // A ChannelID equal to the cooperative window's own class name is excluded, so such a
        // request is not treated as another cooperative call.
        if (posID == null || "com.tencent.mtt.lightwindow.CooperativeCallWindow".equals(channelID))
            return false;

        // Non-numeric PosID values parse to -1 and fail the range test. For example, "105" passes,
        // while "99", "128" and "abc" do not.
        int posID_i = StringUtils.parseInt(posID, -1);

        //判断是否以后用posID 离线下载（100－127）
        if (posID_i < 100 || posID_i > 127) {
            return false;
        }

        return true;
    }

    public void handleSearchEntrance(Intent intent, int iCallType, byte fromWhere, String pid, String searchUrl) {
        // A negative fromWhere first defaults to 9, or to 42 for the WEB_SEARCH action. The
        // key_entrance extra can then override that: the search-entrance value gives 80, otherwise
        // call type 1 gives 12. For example, WEB_SEARCH together with that entrance value ends at
        // 80.
        if (fromWhere < 0) {
            fromWhere = 9;
            if ("android.intent.action.WEB_SEARCH".equals(intent.getAction())) {
                fromWhere = 42;
            }
            String intentString = intent.getStringExtra("key_entrance");
            if ("key_entrance_tmssearch".equals(intentString)) {
                fromWhere = 80;
            } else if (iCallType == 1) {
                fromWhere = 12;
            }
        }

        String recogName = "";
        if (null != intent) {
            recogName = intent.getStringExtra("search_recog_name");
        }

        // 检测点击位置
        String key_entrance = "";
        if (null != intent) {
            key_entrance = intent.getStringExtra("key_entrance");
        }
        if (!StringUtils.isEmpty(key_entrance)) {
            if (key_entrance.equalsIgnoreCase("key_entrance_notification_search_hotword")) {
            }
        }
    }

    public void openBrowserPage(Intent intent, int iCallType, String url, String ackion, String extraData, final int loginType, byte fromWhere) {
        // Registered intent-call extensions get the first chance. The first one that accepts the
        // intent and returns true stops the page from being opened here.
        for (IIntentCallExtension intentCallExtension : AppManifest.getInstance().queryExtensions(IIntentCallExtension.class)) {

            if (intentCallExtension.canHandleIntent(intent, url, extraData)) {
                if (intentCallExtension.handleIntent(intent, url, extraData)) {
                    return;
                }
            }
        }

        // A negative fromWhere defaults to 0 when the app is in the foreground and to 9 otherwise.
        // Call type 1 then always replaces it with 12.
        if (fromWhere < 0) {
            if (ActivityHandler.getInstance().getAppState() == ActivityHandler.AppState.foreground)
                fromWhere = 0;
            else
                fromWhere = 9;
        }

        if (iCallType == 1) {
            fromWhere = 12;
        }

        String pid = intent.getStringExtra("KEY_PID");

        // loginType 7, 13 and 24 override fromWhere, and the last two also replace the pid. Steps
        // further down can override these again.
        switch (loginType) {
            case 7:
                fromWhere = 37;
                break;
            case 13:
                fromWhere = 111;
                pid = "50079";
                break;
            case 24:
                fromWhere = 38;
                pid = "10318";
                break;
            default:
                break;
        }

        // A backParm parameter starting with the fixed prefix checked here forces pid 10318 and
        // fromWhere 38. Otherwise a notification pid sets fromWhere to 41.
        if (QBUrlUtils.getParam(getData(intent), "backParm").startsWith("weixin")) {
            pid = "10318";
            fromWhere = 38;
        } else if (pid != null && pid.equalsIgnoreCase("notification")) {
            fromWhere = 41;
        }

        // The packagename data parameter is applied last, so it overrides the loginType mapping.
        // For example, loginType 13 with the first listed package ends with pid 10318 and
        // fromWhere 38. The third package changes only the pid.
        String pkgname = QBUrlUtils.getUrlParamValue(getData(intent), "packagename");
        if (!TextUtils.isEmpty(pkgname)) {
            if (TextUtils.equals(pkgname, "com.tencent.mm")) {
                pid = "10318";
                fromWhere = 38;
            } else if (TextUtils.equals(pkgname, "com.tencent.mobileqq")) {
                pid = "50079";
                fromWhere = 111;
            } else if (TextUtils.equals(pkgname, "com.qzone")) {
                pid = "10494";
            }
        }

        HomePageOpener openType = null;
        String channelID = getChannelId(intent);
        String posID = getPosId(intent);
        // PosID "0" or "8" marks the launch as coming from the desktop. This method only ever sets
        // the flag to true.
        if ("0".equals(posID) || "8".equals(posID)) {
            setFromDesktop(true);
        }

        // An explicit backType extra chooses the opener: 0 direct, 1 back-to-entry, 2
        // close-on-back. Any other backType value leaves openType null. Without backType, a
        // whitelisted channel and position pair gets close-on-back, and everything else gets
        // back-to-entry.
        if (intent.hasExtra("backType")) {
            switch (intent.getIntExtra("backType", -1)) {
                case 0:
                    openType = new DirectOpener();
                    break;
                case 1:
                    openType = new BackToEntryOpener();
                    break;
                case 2:
                    openType = new CloseOnBackOpener();
                    break;
                default:
                    break;
            }
        } else if (IntentWhitelist.getInstance().isInWhitelist(channelID, posID)) {
            openType = new CloseOnBackOpener();
        } else {
            openType = new BackToEntryOpener();
        }

        // A non-empty backurl extra is attached to whichever opener was chosen. A null opener
        // ignores it.
        if (openType != null && intent.hasExtra("backurl")) {
            String backurl = intent.getStringExtra("backurl");
            if (!TextUtils.isEmpty(backurl))
                openType.setBackUrl(backurl);
        }
        if (!TextUtils.isEmpty(pid)) {
            // 微信来源的文章转到微信阅读页
            String windowUrl = url;
            if ("10318".equals(pid)) {
                String urlTransed = ActivityUtils.getHost(windowUrl);
                if (urlTransed != null && urlTransed.contains("weixin.qq.com"))
                    windowUrl = UrlUtils.addParamsToUrl("qb://wxread/article/", "originalurl=" + UrlUtils.encode(url));
            }
            new WindowRequest(windowUrl).setOpenType(12).setOpener(openType).setFromWhere(fromWhere).setExtras(intent.getExtras()).load();
            QBContext.getInstance().getService(IBootService.class).setNeedUpdate(false);
        } else {

            // Without a pid, tbsKeepReading forces fromWhere 124. The open type stays 2 unless the
            // opener is null, in which case getOpenType decides, or the URL contains the login
            // host substring, in which case it becomes 60.
            if (intent.getBooleanExtra("tbsKeepReading", false)) {
                fromWhere = 124;
            }

            byte nType = 2;
            if (null == openType)
                nType = getOpenType(intent);
            else if (url.contains("ssl.ptlogin2.qq.com"))
                nType = 60;

            new WindowRequest(url).setOpenType(nType).setOpener(openType).setFromWhere(fromWhere).setExtras(intent.getExtras()).load();
            QBContext.getInstance().getService(IBootService.class).setNeedUpdate(false);
        }
    }

    public void openWithReport(Intent intent, byte fromWhere, String url, String ackion) {
        // URL substrings select a user-behaviour code, 4 for the game hosts and 6 for the video
        // host. Other URLs report nothing.
        if (url.contains("yeyou.qq.com") || url.contains("game.html5.qq.com") || url.contains("ag.qq.com"))
            QBContext.getInstance().getService(IAccountService.class).reportUserBehaviour(4);
        else if (url.contains("v.html5.qq.com"))
            QBContext.getInstance().getService(IAccountService.class).reportUserBehaviour(6);

        int appid = intent.getIntExtra("appid", -1);
        int cmdid = intent.getIntExtra("cmdID", -1);
        LogUtils.d("ThrdCallProcessor", "appid:" + appid);
        postEmptyTask(appid);

        // The stat name joins appid and, when present, cmdID. For example, appid 5 with cmdID 2
        // gives "AWND012_5_2", and a missing appid gives "AWND012_-1".
        String statData = "AWND012_" + appid;
        if (cmdid != -1) {
            statData = statData + "_" + cmdid;
        }
        StatManager.getInstance().statAction(statData);

        // A negative fromWhere defaults to 23 for shortcut launches.
        if (fromWhere < 0) {
            fromWhere = 23;
        }

        if (TextUtils.isEmpty(intent.getStringExtra("KEY_PID"))) {

            // Without a pid, the open type starts from getOpenType. When the active page is
            // native, each extension registered for that page's URL may rewrite it in turn,
            // receiving the previous result. With a pid the open type is fixed at 12.
            int openType = getOpenType(intent);

            WebPage activeWebView = BrowserWindowManager.getActiveWebView();

            if (activeWebView instanceof NativePage) {
                String typeChangeExUrl = activeWebView.getUrl();
                if (typeChangeExUrl != null) {
                    IntentCallOpenTypeExt[] intentCallOpenTypeExts = AppManifest.getInstance().queryExtensions(IntentCallOpenTypeExt.class, typeChangeExUrl);
                    for (IntentCallOpenTypeExt extension : intentCallOpenTypeExts) {
                        openType = extension.getOpenType(url, typeChangeExUrl, openType);
                    }
                }

            }

            new WindowRequest(url)
                    .setOpenType(openType)
                    .setOpener(new DirectOpener())
                    .setFromWhere(fromWhere)
                    .setExtras(intent.getExtras())
                    .setAnimated(false)
                    .load();

            QBContext.getInstance().getService(IBootService.class).setNeedUpdate(true);
        } else {
            new WindowRequest(url)
                    .setOpenType(12)
                    .setOpener(new DirectOpener())
                    .setFromWhere(fromWhere)
                    .setExtras(intent.getExtras())
                    .setAnimated(false)
                    .load();

            QBContext.getInstance().getService(IBootService.class).setNeedUpdate(true);
        }
    }

    // 关于根据不同的打开方式重新呈现
    public void dispatchByOpenType(Intent intent, byte fromWhere, String url, String ackion) {
        // fromWhere picks a dedicated handler: 4 loads in a valid window and then with getOpenType
        // and no extras, 30 handles wifi login, 33 opens a window by id, and 32 handles setting
        // push. All other values open the URL with a direct opener through the framework delegate.
        if (fromWhere == 4) {
            handleValidWindowAction(url, ackion);
            IFrameworkDelegate frameWorkClient = QBContext.getInstance().getService(IFrameworkDelegate.class);
            frameWorkClient.doLoad(new WindowRequest(url).setOpenType(getOpenType(intent)).setFromWhere(fromWhere).setExtras((Bundle) null));
            return;
        } else if (fromWhere == 30) {
            handleWifiLogin(intent, url);
            return;
        } else if (fromWhere == 33) {
            openPageById(url);
            return;
        } else if (fromWhere == 32) {
            handleSettingPush(intent, url);
            return;
        } else {
            String pid = intent.getStringExtra("KEY_PID");
            // A notification pid forces fromWhere 41 even when a non-negative value was given.
            // Only a negative value otherwise becomes 0.
            if (pid != null && pid.equalsIgnoreCase("notification")) {
                fromWhere = 41;
            } else if (fromWhere < 0) {
                fromWhere = 0;
            }

            if (!TextUtils.isEmpty(url)) {
                if (url.contains("qb://home/feeds?") && url.contains("ch=007701&scenes=1")) {
                    StatManager.getInstance().statAction("AWNWF51_FEEDS-INTERNAL-CALL-1");
                    LogUtils.d("feedsdebug-headsup", "AWNWF51_FEEDS-INTERNAL-CALL-1");
                }
            }

            // With a pid the open type is fixed at 12; otherwise getOpenType decides. Both paths
            // mark the boot service as needing an update.
            if (!TextUtils.isEmpty(pid)) {
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(url).setOpenType(12).setOpener(new DirectOpener()).setFromWhere(fromWhere).setExtras(intent.getExtras()));
                QBContext.getInstance().getService(IBootService.class).setNeedUpdate(true);
            } else {
                QBContext.getInstance().getService(IFrameworkDelegate.class).doLoad(new WindowRequest(url).setOpenType(getOpenType(intent)).setOpener(new DirectOpener()).setFromWhere(fromWhere).setExtras(intent.getExtras()));
                QBContext.getInstance().getService(IBootService.class).setNeedUpdate(true);
            }

            return;
        }
    }

    /**
     * @return true if the url has been handled here
     */
    public boolean handleSpecialUrl(byte fromWhere, String urlStr) {
        // QR-scan URLs and direct QR-code URLs are fully handled and return true. A bindUrl query
        // parameter holding a QR-code URL triggers a device bind but still returns false, so the
        // caller goes on to open the outer URL. A null URL makes Uri.parse throw, which is caught
        // and gives false.
        try {
            if (QBUrlUtils.isQrcodeScanUrl(urlStr)) {
                handleQrcodeScan(fromWhere, urlStr);
                return true;
            } else if (isQrcodeUrl(urlStr)) {
                bindDevice(urlStr);
                return true;
            } else {
                Uri uri = Uri.parse(urlStr);
                String bindUrl = uri.getQueryParameter("bindUrl");
                if (isQrcodeUrl(bindUrl)) {
                    StatManager.getInstance().statAction("AHNG1");
                    bindDevice(bindUrl);
                    return false;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void handleStatistics(Intent intent, Bundle bundle, String pid, String openUrl, String searchKey) {
        // The login type starts at 12, and the first matching rule below replaces it. VIEW intents
        // from other channels and the wifi-settings actions keep 12. For example, WEB_SEARCH gives
        // 27 and writes ChannelID "system" and PosID "9" into the intent, so the channel branch
        // below reports position 9.
        int lt = 12;

        LogUtils.d("ThrdCallProcessor", "handleStatistics: openUrl = " + openUrl + ", searchKey = " + searchKey);

        // 根据调用的不同的pid设置不同的loginType值
        if (pid != null && pid.equalsIgnoreCase("notification")) {
            String pushId = null;
            if (null != bundle) {
                pushId = bundle.getString("key_entrance");
            }
            // The weather-notification entrance also broadcasts a refresh action for the resident
            // notification and records its own stat before the general notification stat.
            if (pushId != null && pushId.equalsIgnoreCase("key_entrance_notification_weather")) {
                Intent weatherCmdIntent = new Intent();
                weatherCmdIntent.setAction("com.tencent.QQBrowser.action.residentnotification.REFRESH");
                Context context = ContextHolder.getAppContext();
                context.sendBroadcast(weatherCmdIntent);
                StatManager.getInstance().statAction("N448");
            }
            StatManager.getInstance().statAction("N447");
            lt = 32;
        } else if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
            StatManager.getInstance().statAction("AIND1");
            lt = 33;
        } else if ("com.tencent.QQBrowser.action.SHORTCUT".equals(intent.getAction()) || "com.tencent.qbx.action.SHORTCUT".equals(intent.getAction()) || "com.tencent.qbx5.action.SHORTCUT".equals(intent.getAction()) || "com.tencent.QQBrowser.action.SEARCH".equals(intent.getAction())) {
            lt = 10;
        } else if (intent.getByteExtra("fromWhere", (byte) 0) == 32) {
            lt = 11;
        } else if (QBUrlUtils.getParam(getData(intent), "backParm").startsWith("weixin")) {
            lt = 24;
        } else if ("android.intent.action.VIEW".equals(intent.getAction())) {
            String channelID = getChannelId(intent);
            if (channelID != null && channelID.equals("com.tencent.mobileqq")) {
                lt = 13;
            } else if (channelID != null && channelID.equals("shotcut")) {
                // Shortcut-channel VIEW intents give 34 only when fromWhere is 45; otherwise they
                // give -1.
                byte fromWhere = IntentProcessor.getFromWhere(intent);
                if (fromWhere == 45) {
                    lt = 34;
                } else {
                    lt = -1;
                }
            }
        } else if ("com.tencent.QQBrowser.action.VIEW".equals(intent.getAction())) {
            String channelID = getChannelId(intent);
            if ("com.tencent.mobileqq".equals(channelID) || "com.tencent.mobileqq:web".equals(channelID)) {
                lt = 13;
            } else if ("com.tencent.mm:tools".equals(channelID) || "com.tencent.mm".equals(channelID)) {
                lt = 24;
            } else if ("com.qzone".equals(channelID) || "com.qzone:browser".equals(channelID)) {
                lt = 14;
            } else {
                lt = -1;
            }
        } else if (intent.getIntExtra("loginType", -1) == 7) {
            lt = 7;
        } else if ("android.intent.action.WEB_SEARCH".equals(intent.getAction())) {
            lt = 27;
            intent.putExtra("ChannelID", "system");
            intent.putExtra("PosID", "9");
        } else if ("android.settings.WIFI_SETTINGS".equals(intent.getAction()) || "android.net.wifi.PICK_WIFI_NETWORK".equals(intent.getAction())) {
            intent.putExtra("ChannelID", "system");
            intent.putExtra("PosID", "10");
        } else if (intent.getIntExtra("login_type", -1) >= 0) {
            lt = intent.getIntExtra("login_type", -1);
        } else {
            lt = intent.getIntExtra("loginType", -1);
        }

        // QR-code channel 0 coming from fromWhere 4 returns here, before the login type or entry
        // stat is recorded. Stat actions already fired above for notification or shortcut pids are
        // kept.
        int qrcode_channel = intent.getIntExtra("qrcode_channel", -1);
        byte fromWhere = getFromWhere(intent);
        if (qrcode_channel == 0) {
            if (fromWhere == 4) {
                LogUtils.d("ThrdCallProcessor", "from address bar qrcode, ignore");
                return;
            }
        }

        String channelId = getChannelId(intent);
        String func = "";
        int pos = 0;
        if (channelId != null) {
            String posid = getPosId(intent);

            if (posid != null) {
                if (StringUtils.isStringEqual(posid, "8")) {
                    StatManager.getInstance().statAction("AWND056");
                } else if (StringUtils.isStringEqual(posid, "12")) {
                    StatManager.getInstance().statAction("AWND058");
                } else if (StringUtils.isStringEqual(posid, "13")) {
                    StatManager.getInstance().statAction("AWND059");
                } else if (StringUtils.isStringEqual(posid, "3")) {
                    StatManager.getInstance().statAction("AWND054");
                } else if (StringUtils.isStringEqual(posid, "11")) {
                    StatManager.getInstance().statAction("AWND057");
                }
            }

            // func is the URL when it is valid and there is no search key, "qb" when both are
            // empty, and otherwise "search_" followed by the search key or URL. For example, the
            // invalid openUrl "abc" with no key gives "search_abc".
            if (QBUrlUtils.isValidUrl(openUrl) && searchKey == null) {
                func = openUrl;
            } else if (TextUtils.isEmpty(openUrl) && TextUtils.isEmpty(searchKey)) {
                func = "qb";
            } else {
                func = TextUtils.isEmpty(searchKey) ? openUrl : searchKey;
                func = "search" + "_" + func;
            }

            // The headsup channel overrides any login type chosen above with 36. A non-numeric
            // posid gives a pos of -1.
            if ("headsup".equalsIgnoreCase(channelId)) {
                lt = 36;
            }

            pos = StringUtils.parseInt(posid, -1);
        } else if (pid != null && pid.equalsIgnoreCase("baidushortcut")) {
            //channelId为空，但是相关pid为baidushortcut的数据流方操作为
            channelId = "shotcut";
            pos = Integer.parseInt("1");
            func = "www.baidu.com";
        } else { // push to webview

            // Intents with neither a channel nor the shortcut pid are reported under the otherapp
            // channel with position 0. The referrer is used as func, or "qb" when it is empty.
            String referrer = getReferrer(intent);
            func = TextUtils.isEmpty(referrer) ? "qb" : referrer;
            channelId = "otherapp";   // 默认是otherapp的渠道统计
        }

        LogUtils.d("DebugLoginEntry", "cur login type=" + lt);

        boolean needStat = intent.getBooleanExtra("MTT_NEED_STAT_LOGIN", true);
        QBContext.getInstance().getService(IWUPBusiness.class).setNeedStatLogin(needStat);
        // lt is narrowed to a byte here. A login_type extra of 200 would therefore be stored as
        // -56.
        QBContext.getInstance().getService(IWUPBusiness.class).setLoginType((byte) lt);
        StatManager.getInstance().statEntry(channelId, pos, func);

        // Only intents whose byte extra fromWhere equals 32 go on to the app-message reporting.
        if (intent.getByteExtra("fromWhere", (byte) 0) == 32)
            reportAppMsg(intent, openUrl);
    }

    public void handleValidWindowAction(String url, String ackion) {
        // Only the VIEW_IN_VALID_WND action loads the URL into a valid window; other actions do
        // nothing here.
        if ("com.tencent.QQBrowser.action.VIEW_IN_VALID_WND".equals(ackion)) {
            BrowserFeatureHolder.getInstance().loadInValidWindow(url);
        }
    }

    public void postEmptyTask(int appid) {
        if (0 < appid) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    public boolean isShortcutAction(String action) {
        // Only these three shortcut actions count. The SEARCH action, which handleStatistics
        // treats like a shortcut for the login type, is not included.
        return "com.tencent.QQBrowser.action.SHORTCUT".equals(action)
                || "com.tencent.qbx.action.SHORTCUT".equals(action)
                || "com.tencent.qbx5.action.SHORTCUT".equals(action);
    }

    public static boolean isInternalBack(Intent intent) {
        // A missing internal_back extra counts as false.
        return intent.getBooleanExtra("internal_back", false);
    }

    public void bindDevice(String url) {
        // The page frame is checked before binding. Binding is skipped when the share service is
        // not available.
        QBContext.getInstance().getService(IFrameworkDelegate.class).checkPageFrame();
        if (QBContext.getInstance().getService(IShare.class) != null) {
            QBContext.getInstance().getService(IShare.class).startDeviceBind(url);
        }
    }

    public void handleQrcodeScan(byte fromWhere, String url) {
        // With a current activity, the QR service handles the URL against it, and nothing happens
        // if the service is missing. With no current activity, the URL is loaded as a window with
        // open type 2.
        QbActivityBase currentActivity = ActivityHandler.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            IQrcodeService service = QBContext.getInstance().getService(IQrcodeService.class);
            if (service != null) {
                service.handleQrcodeUrl(fromWhere, url, currentActivity);
                QBContext.getInstance().getService(IFrameworkDelegate.class).checkPageFrame();
            }
        } else {
            IFrameworkDelegate frameWorkClient = QBContext.getInstance().getService(IFrameworkDelegate.class);
            frameWorkClient.doLoad(new WindowRequest(url).setOpenType(2).setFromWhere(fromWhere).setExtras((Bundle) null));
        }
    }

    public void openPageById(String url) {
        // The window id is parsed from the text after the last '/'. A parse failure leaves it at
        // 0. Only ids of 1000 or more open a function window. For example, ".../1003" opens window
        // 1003, while ".../12" opens nothing. The page frame is checked in every case.
        int windowId = 0;
        try {
            if (!TextUtils.isEmpty(url)) {
                int index = url.lastIndexOf('/');

                if (index != -1) {
                    windowId = Integer.parseInt(url.substring(index + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (windowId >= 1000)
            BrowserWindowManager.getInstance().openFunctionWindow(windowId);

        QBContext.getInstance().getService(IFrameworkDelegate.class).checkPageFrame();
    }

    public void handleWifiLogin(Intent intent, String url) {
        // With the wifilogin extra set, a fixed login page is loaded with open type 1 and
        // fromWhere 30. Otherwise the wifi-open state is saved and a tip is shown.
        if (intent.getBooleanExtra("wifilogin", false)) {
            IFrameworkDelegate frameWorkClient = QBContext.getInstance().getService(IFrameworkDelegate.class);
            frameWorkClient.doLoad(new WindowRequest("http://res.imtt.qq.com/comm_res/wifi.html").setOpenType(1).setFromWhere((byte) 30).setExtras((Bundle) null));
            StatManager.getInstance().statAction("AHNG103");
        } else {
            WifiNetworkDetector.getInstance().saveWifiOpenState(true);
            MttToaster.show(ResourceUtils.getString(R.string.wifi_login_tip), 0);
            StatManager.getInstance().statAction("AHNG105");
        }
    }

    public void handleShare(Intent intent) {
        // share_open_type selects the path: 0 or 1 sends message 61 with the URL list and records
        // a stat, 2 queues tips and shows a share notification, and other values do only the tip
        // clearing. Nothing at all happens when ExtraUrlList is missing.
        int urlCount = intent.getIntExtra("share_open_type", -1);
        ArrayList msgs = (ArrayList) intent.getSerializableExtra("ExtraUrlList");
        if (msgs != null) {
            int msgType = intent.getIntExtra("share_msg_type", -1);
            boolean open = intent.getBooleanExtra("share_open_page", false);
            // Tips for the message type are cleared only when the intent does not ask to open the
            // page.
            if (!open) {
                if (QBContext.getInstance().getService(IShare.class) != null) {
                    QBContext.getInstance().getService(IShare.class).clearTips(msgType);
                }
            }

            if (urlCount == 1 || urlCount == 0) {
                if (msgs != null) {
                    QBContext.getInstance().getService(IFrameworkDelegate.class).handleMttMessage(61, msgType, 0, msgs, 0L);
                }
                if (urlCount == 1) {
                    StatManager.getInstance().statAction("N181");
                } else if (urlCount == 0) {
                    StatManager.getInstance().statAction("N180");
                }
            } else if (urlCount == 2) {
                if (QBContext.getInstance().getService(IShare.class) != null) {
                    QBContext.getInstance().getService(IShare.class).addTipShowMsg(msgs);
                }

                // The notification receives null as its list when no share service is available.
                List list = null;
                if (QBContext.getInstance().getService(IShare.class) != null) {
                    list = QBContext.getInstance().getService(IShare.class).getCurMsgList();
                }
                QBContext.getInstance().getService(INotify.class).showShareNotification(list);
                StatManager.getInstance().statAction("N178");
            }
        }
    }

    public void handleSettingPush(Intent intent, String url) {
        // Push-setting URLs go through the internal dispatcher, followed by a page-frame check and
        // a refresh of the push setting. Other URLs open with a back-URL opener and fromWhere 32.
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("qb://setting/push")) {
                QBContext.getInstance().getService(IInternalDispatchServer.class).doHandleQBUrl(url);
                QBContext.getInstance().getService(IFrameworkDelegate.class).checkPageFrame();
                QBContext.getInstance().getService(INotify.class).refreshPushSetting(ContextHolder.getAppContext());
            } else {
                String backUrl = intent.getStringExtra("back_url");
                // An empty back_url, or one that is not a home, home-feeds or home-top URL, is
                // replaced by the fixed home URL with opt=2. An accepted one gains opt=2 after '&'
                // when it already has a query, or after '?' when it has none.
                if (TextUtils.isEmpty(backUrl)) {
                    backUrl = "xf://home/?opt=2";
                } else if (!backUrl.equals("xf://home") && !backUrl.startsWith("xf://home/feeds") && !backUrl.startsWith("xf://home/top")) {
                    backUrl = "xf://home/?opt=2";
                } else {
                    if (backUrl.contains("?")) {
                        backUrl = backUrl.concat("&opt=2");
                    } else {
                        backUrl = backUrl.concat("?opt=2");
                    }
                }

                BackUrlOpener backPageType = new BackUrlOpener(backUrl);
                IFrameworkDelegate frameWorkClient = QBContext.getInstance().getService(IFrameworkDelegate.class);
                frameWorkClient.doLoad(new WindowRequest(url).setOpenType(2).setFromWhere((byte) 32).setOpener(backPageType).setExtras((Bundle) null));
            }
        }
    }

    private static void reportAppMsg(Intent intent, String openUrl) {
        // Only runs for a non-empty open URL. A set dis_webapp_ps extra turns the push_webAppBtn
        // setting off, and a message-box id is logged together with appid and msgid.
        if (!TextUtils.isEmpty(openUrl)) {
            int appID = intent.getIntExtra("appid", -1);
            int msgID = intent.getIntExtra("msgid", -1);

            if (appID != -1 && msgID != -1) {
                String pushId = getPosId(intent);
                if (pushId != null && pushId.equals("1") || pushId == null || !pushId.equals("2")) {
                }
            }
            if (intent.getBooleanExtra("dis_webapp_ps", false))
                PublicSettingManager.getInstance().setBoolean("push_webAppBtn", false);

            if (intent.getBooleanExtra("extra_is_app_msg", false)) {
            }
            String msg_box_msg_id = intent.getStringExtra("extra_msg_box_id");
            if (!TextUtils.isEmpty(msg_box_msg_id)) {
                String log_str = "user cost tips msgBoxMsgId:" + msg_box_msg_id + " appid:" + appID + " msgid:" + msgID;
                LogUtils.d("MsgBoxCenter", log_str);
            }
        }
    }

    public byte getOpenType(Intent intent) {
        // An explicit openType extra other than -1 is cast to a byte and used as is, so 300
        // becomes 44. Otherwise the VIEW_IN_CURRENT action gives 33, VIEW_IN_NEW gives 2, and any
        // other or missing action gives 60.
        byte ret = -1;
        int openType = intent.getIntExtra("openType", -1);
        String action = intent.getAction();
        if (openType != -1) // 调用者给出了指定的打开方式，则用调用者的
        {
            ret = (byte) openType;
        } else {
            if (action != null) {
                if ("com.tencent.QQBrowser.action.VIEW_IN_CURRENT".equals(action)) {
                    ret = 33;
                } else if ("com.tencent.QQBrowser.action.VIEW_IN_NEW".equals(action)) {
                    ret = 2;
                } else {
                    ret = 60;
                }
            } else {
                ret = 60;
            }
        }

        return ret;
    }

    /**
     * 从Intent中获取pos_id
     */
    public static String getPosId(Intent intent) {
        // The string extra is tried first, then an int extra of the same name, then the PosID data
        // parameter. The string "-1" marks absence. For example, int extra 8 gives "8", and no
        // source at all gives "-1".
        String posID = intent.getStringExtra("PosID");
        if (posID == null) {
            posID = String.valueOf(intent.getIntExtra("PosID", -1));
            if (posID.equals("-1")) {
                String data = getData(intent);
                Map<String, String> dataMap = QBUrlUtils.getUrlParams(data);
                posID = dataMap.get("PosID");
                if (posID == null) posID = "-1";
            }
        }
        return posID;
    }

    /**
     * 从Intent中获取channel_id
     */
    public static String getChannelId(Intent intent) {
        // A ChannelID string extra takes priority over the data parameter. The result is null when
        // neither is present.
        String ChannelID = intent.getStringExtra("ChannelID");
        if (ChannelID == null) {
            String data = getData(intent);
            Map<String, String> dataMap = QBUrlUtils.getUrlParams(data);
            if (ChannelID == null) {
                ChannelID = dataMap.get("ChannelID");
            }
        }
        return ChannelID;
    }

    private static int getWindowType(Intent intent) {
        // Integer.valueOf throws NumberFormatException for a missing or non-numeric extra, which
        // makes the method fall back to the data parameter. When neither source parses, the result
        // is 0. For example, a data parameter windowType=1 gives 1.
        Integer windowType = null;
        try {
            windowType = Integer.valueOf(intent.getStringExtra("windowType"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (windowType == null) {
            String data = getData(intent);
            Map<String, String> dataMap = QBUrlUtils.getUrlParams(data);
            try {
                windowType = Integer.valueOf(dataMap.get("windowType"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        if (windowType == null) {
            windowType = 0;
        }
        return windowType;
    }

    public static String getLightWindowType(Intent intent) {
        // The extra takes priority over the data parameter, and null is returned when neither
        // exists.
        String lightWindowType = intent.getStringExtra("lightWindowType");
        if (lightWindowType == null) {
            String data = getData(intent);
            Map<String, String> dataMap = QBUrlUtils.getUrlParams(data);
            lightWindowType = dataMap.get("lightWindowType");
        }
        return lightWindowType;
    }

    /**
     * 启动gameplayer
     */
    public void startGameplayer(Activity currentActivity, Intent intent, String url) {
        // A null URL or activity starts nothing.
        if (url == null)
            return;

        if (currentActivity == null)
            return;

        try {
            // The URL is parsed as an intent URI. The package is pinned to the app's own package,
            // BROWSABLE is added, and the component and selector are cleared, so the result
            // resolves only to matching activities in this app. URI-grant flags from the URI are
            // removed. A parse failure is caught, and nothing starts.
            Intent gameplayerIntent = Intent.parseUri(url, 0);
            gameplayerIntent.setPackage("com.tencent.xiafan");
            gameplayerIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            gameplayerIntent.setComponent(null);
            gameplayerIntent.setFlags(gameplayerIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                gameplayerIntent.setSelector(null);

            // The game player is told it was launched from outside and, when the data carries one,
            // receives the packagename parameter.
            gameplayerIntent.putExtra("com.tentent.mtt.external.gameplayer.EXTRA_FROM_OUTSIDE", true);
            String packagename = QBUrlUtils.getUrlParamValue(getData(intent), "packagename");
            if (packagename != null) {
                gameplayerIntent.putExtra("com.tentent.mtt.external.gameplayer.EXTRA_PACKAGENAME", packagename);
            }
            currentActivity.startActivity(gameplayerIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPidFromPackage(Intent intent) {
        // The packagename data parameter is mapped to a pid only when the intent has no KEY_PID
        // extra. With the extra set, or with an unmapped package, the result is null.
        String pid = intent.getStringExtra("KEY_PID");
        if (TextUtils.isEmpty(pid)) {
            String pkgname = QBUrlUtils.getUrlParamValue(getData(intent), "packagename");
            if (!TextUtils.isEmpty(pkgname)) {
                if (TextUtils.equals(pkgname, "com.tencent.mm")) {
                    return "10318";
                } else if (TextUtils.equals(pkgname, "com.tencent.mobileqq")) {
                    return "50079";
                } else if (TextUtils.equals(pkgname, "com.qzone")) {
                    return "10494";
                }
            }
        }
        return null;
    }

    public void applyDisplayModes(Intent intent, boolean newWindow) {
        // When a new page is queued and the mapped pid has no frame, while the active page is not
        // the home page, the method returns without touching the display modes. Otherwise the
        // modes are read from the data parameters.
        String url = null;
        // 先判断当前位置（新网页不处理全屏与无图模式）
        if (BrowserWindowManager.hasInstances() && BrowserWindowManager.getInstance().hasNewPage()) {
            //查询队列中，是否包含新打开的网页
            String pid = getPidFromPackage(intent);
            if (!TextUtils.isEmpty(pid)) {
                PageFrame pageFrame = BrowserWindowManager.getInstance().findPageFrame(pid);
                PageFrame activeFrame = BrowserWindowManager.getInstance().getCurrentPage();
                if (pageFrame == null && activeFrame != null) {
                    if (!activeFrame.isHomePage()) {
                        return;
                    }
                }
            }
        }

        url = getData(intent);
        if (url == null)
            return;

        Map<String, String> dataMap = QBUrlUtils.getUrlParams(url);

        // The night and fullscreen modes are three-state: a parameter equal to "true" gives 1 or
        // TRUE, any other value gives 2 or FALSE, and a missing parameter gives 0 or UNSET. A
        // missing data string returns before either mode is changed.
        if (dataMap.containsKey("startNightMode")) {
            if (dataMap.get("startNightMode").equals("true")) {
                NightModeState.startMode = 1;
            } else {
                NightModeState.startMode = 2;
            }
        } else {
            NightModeState.startMode = 0;
        }

        if (dataMap.containsKey("startFullscreenMode")) {
            if (dataMap.get("startFullscreenMode").equals("true")) {
                BaseSettings.getInstance().startFullscreenMode = BaseSettings.TriState.TRUE;
            } else {
                BaseSettings.getInstance().startFullscreenMode = BaseSettings.TriState.FALSE;
            }

        } else {
            BaseSettings.getInstance().startFullscreenMode = BaseSettings.TriState.UNSET;

        }

        refreshTopWindow();

    }

    public void refreshTopWindow() {
        // Fullscreen flag 16 is requested or cancelled on the main activity's window to follow the
        // fullscreen setting. The current skin is then switched to again, so the other changed
        // modes are re-applied.
        QbActivityBase activity = ActivityHandler.getInstance().getMainActivity();
        if (activity != null) {
            FullScreenManager fullScreenManager = FullScreenManager.getInstance();
            if (BaseSettings.getInstance().isFullScreen()) {
                fullScreenManager.request(activity.getWindow(), 16);
            } else {
                fullScreenManager.cancel(activity.getWindow(), 16);
            }
        }

        String skin = SkinManager.getInstance().getCurrentSkinName();
        SkinManager.getInstance().switchSkin(skin, null, false, true);
    }

    /**
     * Set true by openBrowserPage for PosID "0" or "8" and read through getFromDesktop.
     */
    public boolean fromDesktop = false;

    public boolean getFromDesktop() {
        return fromDesktop;
    }

    public void setFromDesktop(boolean fromDesktop) {
        this.fromDesktop = fromDesktop;
    }

    /**
     * UNKONWN until the first screen broadcast or until dispatchIntent queries the PowerManager.
     */
    enum ScreenState {
        UNKONWN,
        ON,
        OFF
    }

    ;
    public ScreenState screenState = ScreenState.UNKONWN;
    /**
     * Sampled on a background thread at each screen-off broadcast, and read by dispatchIntent
     * while the screen is off.
     */
    public boolean qbOnTop = false;

    @Override
    public void onBroadcastReceiver(Intent intent) {
        // A screen-off broadcast sets OFF at once, while qbOnTop is updated later by the
        // background task. The log line can therefore print the value from before this broadcast.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            screenState = ScreenState.OFF;
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {

                @Override
                public void doRun() {
                    qbOnTop = ActivityHandler.getInstance().isQBOnTop();
                }
            });
            LogUtils.d("ThrdCallProcessor", "isQBTop:" + qbOnTop);
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            screenState = ScreenState.ON;
        }
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        // Float views get the first chance at every key. Only the two volume keys are handled
        // further; any other key returns false.
        Logs.onAction(null, event.getKeyCode(), event);
        // 浏览器原生按键
        if (FloatViewManager.getInstance().dispatchKeyEvent(event)) {
            return true;
        }

        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            boolean handled = false;
            PageFrame pageFrame = BrowserWindowManager.getInstance().getCurrentPage();
            // Volume keys are left unhandled when there is no page, when the page controls volume
            // itself, during fullscreen video or during plugin fullscreen. Otherwise registered
            // listeners are tried before the window key handler.
            if (pageFrame == null) {
                return false;
            }
            if (pageFrame.getBussinessProxy().isVolumeKeyControlEnabled()) {
                return false;
            }
            // 视频全屏播放
            IVideoService videoService = QBContext.getInstance().getService(IVideoService.class);
            if (videoService != null && videoService.isFullScreenPlaying()) {
                return false;
            }
            // 插件全屏
            if (pageFrame.isPluginFullScreen()) {
                return false;
            }
            // 增加对已注册接口的回调，处理特殊模式下音量键
            handled = handleVolumeKey(event);
            if (handled) {
                return true;
            }
            // 默认交给框架处理
            return WindowKeyEventHandler.getInstance().handleKeyEvent(event, false, null);
        }
        return false;
    }

    private boolean handleVolumeKey(KeyEvent event) {
        boolean handled = false;

        // 注册的监听器为空
        if (keyListeners == null) {
            return handled;
        }

        // 非keydown
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return handled;
        }

        int keyCode = event.getKeyCode();
        for (VolumeKeyListener listener : keyListeners) {
            if (listener != null) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (listener.onVolumeUpKeyDown()) {
                        handled = true;
                    }
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (listener.onVolumeDownKeyDown()) {
                        handled = true;
                    }
                }
            }
        }

        return handled;
    }

    public void addVolumeKeyListener(VolumeKeyListener listener) {
        // The list is created on the first add, and contains() keeps each listener from being
        // added twice.
        if (keyListeners == null) {
            keyListeners = new ArrayList<VolumeKeyListener>();
        }
        if (!keyListeners.contains(listener)) {
            keyListeners.add(listener);
        }
    }

    public void removeVolumeKeyListener(VolumeKeyListener listener) {
        // Removal is a no-op when no listener was ever added.
        if (keyListeners == null)
            return;
        keyListeners.remove(listener);
    }

    public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
        // Float views get the first chance at key-down events; then the current window handles
        // them. The result is false when there is no current window.
        boolean handled = false;
        // 浏览器原生按键
        if (FloatViewManager.getInstance().onKeyDown(keyCode, event)) {
            return true;
        }

        BrowserWindow activeFrame = BrowserWindowManager.getInstance().getCurrentWindow();
        if (activeFrame != null) {
            handled = activeFrame.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
