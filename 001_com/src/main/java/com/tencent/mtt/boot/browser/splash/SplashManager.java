/*
 * Chooses which splash screen to show when the browser starts cold or comes back to the
 * foreground, and drives the SplashViewManager that displays it. showSplashOnCreate is the
 * cold-start entry: it clears first-boot state, lets handleModuleSplash tag the intent for a
 * reading-guide splash, then calls showSplashOnBoot. showSplashOnBoot walks a priority chain
 * (beta, file or wxreader guide, wifi, version, operation splash from SplashManagerImpl, SDK
 * splash, low-end default, snapshot) and stores the winner in splashData. On later foreground
 * events, onApplicationState runs the operation-splash lookup again through checkSplash with
 * launchType 2, gated by canShowSplash and by server whitelist rules timed against
 * lastBackgroundTime. A separate splash SDK is loaded from a stored dex path, or fetched as a
 * plugin, on background threads, and getSplashFilter scales bitmaps to the screen.
 */
package com.tencent.mtt.boot.browser.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.tencent.common.imagecache.imagepipeline.bitmaps.BitmapDecoder;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.manifest.annotation.ServiceImpl;
import com.tencent.common.plugin.IQBPluginSystemCallback;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.plugin.QBPluginSystem;
import com.tencent.common.task.TaskContinuation;
import com.tencent.common.task.TaskFuture;
import com.tencent.common.task.TaskRunner;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.SystemBarColorManager;
import com.tencent.mtt.base.account.AccountInfo;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.dialog.manager.DialogManager;
import com.tencent.mtt.base.utils.DexLoadUtils;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.base.wup.DomainWhiteListManager;
import com.tencent.mtt.boot.browser.BootFlags;
import com.tencent.mtt.boot.browser.splash.facade.IOmgSplashSdkV2;
import com.tencent.mtt.boot.browser.splash.facade.ISplashManager;
import com.tencent.mtt.boot.browser.splash.facade.SplashListener;
import com.tencent.mtt.boot.facade.IBootService;
import com.tencent.mtt.browser.engine.recover.facade.IRecover;
import com.tencent.mtt.browser.video.facade.IVideoService;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FloatViewManager;
import com.tencent.mtt.businesscenter.facade.IntentDataHelper;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.businesscenter.intent.IntentProcessor;
import com.tencent.mtt.debug.BootLogger;
import com.tencent.mtt.operation.res.OperationResHub;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.xiafan.R;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One shared instance serves both the ISplashManager service and the app-state callbacks. All
 * state lives in instance fields, so callers must go through getInstance() to see the same
 * splashData and flags. onApplicationState only fires after init() has registered the instance
 * with ActivityHandler.
 */
@ServiceImpl(service = ISplashManager.class, createMethod = CreateMethod.GET)
public class SplashManager implements ActivityHandler.AppStateListener, ISplashManager {
    private static final String TAG = "SplashManager";

    public static Object lock = new Object();

    /**
     * Created on first use by getInstance() and never replaced afterwards.
     */
    private static SplashManager instance = null;

    /**
     * Created lazily by getSplashViewManager(). Null until then, which is why the activity
     * callbacks below check it before use.
     */
    SplashViewManager splashView = null;
    /**
     * The splash currently chosen for display. Its mode is what getSplashType() reports, and null
     * reads as type 0, meaning no splash.
     */
    SplashData splashData = null;

    /**
     * Set only by cancelSplash(). Once true, showSplashOnBoot skips its whole selection, the final
     * show step is refused, and canShowType(3) reports false. Nothing in this class sets it back
     * to false.
     */
    boolean splashCancelled = false;

    /**
     * Epoch millis of the last move to background. It sets the 2000 ms hot-start threshold in
     * onApplicationState and the time windows of mode-1 whitelist rules in isSplashTypeEnabled and
     * isSplashTypeDisabled.
     */
    long lastBackgroundTime = 0;

    /**
     * Stamped by requestSplashData(). onPushCmdReceived drops any command that arrives within 60
     * seconds of it.
     */
    long lastPushTime = 0;

    /**
     * Owns the operation-splash records: the lookup, resource loading, shown ids and boot-complete
     * handling are all delegated to it.
     */
    SplashManagerImpl splashCache = null;

    /** QB运营 */
    SplashData operationSplash;
    /**
     * SDK instance built from the dex by invokeOmgSdk. It is stopped and nulled after the quit
     * delay, and stopped (but not nulled) by onActivityDestroy.
     */
    IOmgSplashSdkV2 omgSdk;
    // program version splash
    private boolean needBetaSplash = false;
    /**
     * Makes the body of showSplashOnBoot run at most once for the life of the singleton.
     */
    private boolean initialized = false;
    /**
     * While true, getOperationSplash returns the cached operationSplash, which may be null,
     * without calling checkSplash again. onApplicationState clears it on every return to
     * foreground.
     */
    boolean operationSplashFetched = false;
    /**
     * Cleared when showSplashOnBoot has already taken the SDK splash or found its switches off.
     * invokeOmgSdk, called from clearSplashCache, then does nothing.
     */
    boolean omgInvokeNeeded = true;
    // need for statistics
    int launchType = 0;
    // for statistics
    boolean firstLaunch = true;

    /**
     * Private so that getInstance() is the only way to create an instance. The SplashManagerImpl
     * cache exists before any lookup can run.
     */
    private SplashManager() {
        splashCache = new SplashManagerImpl();
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each building one.
     */
    public static SplashManager getInstance() {
        if (instance == null) {
            synchronized (SplashManager.class) {
                if (instance == null) {
                    instance = new SplashManager();
                }
            }
        }

        return instance;
    }

    /**
     * show splash on first boot
     *
     * @return whether a splash is shown
     */
    public boolean showSplashOnCreate(Activity activity, Intent intent, boolean hasValidDataonEntry, boolean isBackFromHistoryonEntry, SplashListener listener) {
        // Only the first call of showSplashOnBoot has any effect, so calling this method again in
        // the same process cannot show a second boot splash.
        LogUtils.d(TAG, " [createContentView] hasValidData:" + hasValidDataonEntry + ", isBackFromHistory:" + isBackFromHistoryonEntry);

        boolean showSplash = false;

        // reset splash if first boot
        clearSplashOnFirstBoot();

        // The cookie ping is sent only when the launch intent carries data to handle. It runs on a
        // background thread.
        if (hasValidDataonEntry) {
            setOmgSdkCookiePing(intent);
        }

        // The stored value is the time of the previous create, so spl_bint is the interval between
        // two creates. For example, stored 1,000 and now 61,000 reports 60,000 ms. The stamp is
        // then overwritten for next time.
        long splashCreateTime = BaseSettings.getInstance().getLong("KEY_SPLASH_STARTTIME_BOOT", 0L);

        if (splashCreateTime > 0) {
            SplashReporter.reportTime("spl_bint", System.currentTimeMillis() - splashCreateTime);
        }

        // 记录 SplashFragment创建时间
        BaseSettings.getInstance().setLong("KEY_SPLASH_STARTTIME_BOOT", System.currentTimeMillis());

        SplashStatistics.increase("展示逻辑", "启动类型", "冷启动");
        // Must be set before getUsableOperationSplashId on the next lines, because the first call
        // there runs checkSplash with this value (1, cold start) and caches the result.
        launchType = 1;
        // An intent with data to handle, not restored from history, normally suppresses the
        // splash. A pending operation splash id is marked with stat 2001, and a splash is
        // attempted only if handleModuleSplash tags the intent for the wxreader splash.
        if (hasValidDataonEntry && !isBackFromHistoryonEntry) {
            SplashStatistics.increase("展示逻辑", "未展示原因", "有启动参数要处理且不是从堆栈历史启动");
            int lastTimesKeyAfterShow = getInstance().getUsableOperationSplashId();

            if (lastTimesKeyAfterShow != 0) {
                // 记录本次使用运营闪屏时没有展示原因
                SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2001);
            }

            // handleModuleSplash returns true only after it has written wxreader_splash=1 into the
            // intent. showSplashOnBoot reads that extra and therefore does not cancel.
            if (handleModuleSplash(intent, hasValidDataonEntry)) {
                showSplash = showSplashOnBoot(activity, intent, listener);
            }
        } else {
            // Launch from the icon or from history: the splash chain always runs, but
            // showSplashOnBoot cancels by itself when the intent came from history.
            BootLogger.reportBootStart("Splash.create");

            // Same interval pattern as spl_bint, but keyed on KEY_SPLASH_STARTTIME_ICON, so it
            // measures the gap between icon launches.
            long iconStartTime = BaseSettings.getInstance().getLong("KEY_SPLASH_STARTTIME_ICON", 0L);

            if (iconStartTime > 0) {
                SplashReporter.reportTime("spl_clkint", System.currentTimeMillis() - iconStartTime);
            }

            BaseSettings.getInstance().setLong("KEY_SPLASH_STARTTIME_ICON", System.currentTimeMillis());

            // The return value is not needed here, because showSplashOnBoot reads the
            // wxreader_splash extra itself.
            handleModuleSplash(intent, hasValidDataonEntry);
            showSplash = showSplashOnBoot(activity, intent, listener);

            BootLogger.reportBootEnd("Splash.create");
        }

        return showSplash;
    }

    /**
     * 在当前条件下，获取QB运营闪屏
     *
     * @return 无运营闪屏的话，会返回 null
     */
    public SplashData getOperationSplash() {
        // Returns null both when no operation splash exists and when one exists but is held back
        // by the merchant switch.
        SplashData splashData = null;
        // The first call after a reset runs checkSplash with the current launchType and caches its
        // result, even a null one, in operationSplash.
        if (!operationSplashFetched) {
            LogUtils.startTiming("getCurrentShowOperationSplash");

            operationSplash = checkSplash(launchType);

            LogUtils.printCostTime(TAG, "getCurrentShowOperationSplash ", "getCurrentShowOperationSplash");

            operationSplashFetched = true;
        }
        LogUtils.d(TAG, "[getQBOperationSplash] mQBOperationSplash:" + operationSplash);

        if (operationSplash != null) {
            boolean merchantOpen = BaseSettings.getInstance().getBoolean("splash_key_merchant_open", true);
            LogUtils.d(TAG, "[getQBOperationSplash] merchantOpen:" + merchantOpen);

            // Only template type 3 depends on splash_key_merchant_open (default true). Any other
            // template is returned regardless of that switch. When type 3 is refused, the usable
            // id is marked with stat 2031.
            if (operationSplash.templateType != 3 || merchantOpen) {
                splashData = operationSplash;
            } else {
                SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "商业闪屏库存开关未开");
                int lastTimesKeyAfterShow = getUsableOperationSplashId();
                LogUtils.d(TAG, "[getQBOperationSplash] usableOperationSplashId:" + lastTimesKeyAfterShow);

                if (lastTimesKeyAfterShow != 0) {
                    SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2031);
                }

            }
        }
        return splashData;
    }

    /*
     * 获取可以可用的运营闪屏ID值
     *
     * @return 没有返回 0
     */
    public int getUsableOperationSplashId() {
        // The id returned is the operation splash's showType, and 0 means none. showSplashOnBoot
        // uses it as the key for its not-shown stat codes.
        int usableOperationSplashId = 0;

        // Fetches first if needed, so this method also triggers checkSplash and carries the same
        // launchType dependency.
        if (!operationSplashFetched) {
            getOperationSplash();
        }

        if (operationSplash != null) {
            int splashStatByKey = SplashManagerImpl.getSplashStat(String.valueOf(operationSplash.showType));
            LogUtils.d(TAG, "[getUsableOperationSplashId] tmpStat:" + splashStatByKey);

            // A showType whose stored stat is already 2000 is treated as not usable. For example,
            // showType 57 with stat 2000 gives 0, and any other stat gives 57. The merchant-switch
            // gate in getOperationSplash does not apply here.
            if (splashStatByKey != 2000) {
                usableOperationSplashId = operationSplash.showType;
            }

        }

        return usableOperationSplashId;
    }

    public void clearSplashOnFirstBoot() {
        // On first boot, deletes the cached default splash image and disables splash config.
        // checkSplash and canShowSplash then refuse operation splashes until the config is enabled
        // again. An IOException from the delete is printed, and the config is still disabled.
        if (QBContext.getInstance().getService(IBootService.class).isFirstBoot()) {
            try {
                File defaultSplashFile = getDefaultSplashFile();
                if (defaultSplashFile.exists()) {
                    FileUtils.delete(defaultSplashFile);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            QBContext.getInstance().getService(IBootService.class).setSplashConfigEnable(false);
        }
    }

    /**
     * Returns true only when a splash view was actually shown. Every path, including history
     * launches and cancellation, still calls setSplashData so that the view manager matches
     * splashData.
     */
    public boolean showSplashOnBoot(Context context, Intent intent, SplashListener splashListener) {
        boolean showed = false;
        // Flipped before any work, so a second call, even a nested one, skips straight to
        // returning false.
        if (!initialized) {
            initialized = true;

            BootLogger.reportBootStart("SplashManager.init");

            if (!splashCancelled) {
                SplashData splashData = null;
                // 这个Key其实也就是运营ID
                int lastTimesKeyAfterShow = getUsableOperationSplashId();

                boolean isBackFromHistory = QBContext.getInstance().getService(IBootService.class).isBackFromHistory(intent);
                // Both guide-splash markers count only when the extra is exactly the string "1"; a
                // missing extra or any other value is ignored.
                boolean isFileIntent = intent != null && TextUtils.equals("1", intent.getStringExtra("file_splash"));
                boolean isShowWXReaderSplash = intent != null && TextUtils.equals("1", intent.getStringExtra("wxreader_splash"));

                // A history launch always cancels. Intent data cancels unless the intent is a file
                // or wxreader guide. The stat code tells the two apart: 2002 for history, 2003 for
                // data.
                if ((isBackFromHistory) || ((QBContext.getInstance().getService(IBootService.class).hasValidData(intent) && !isFileIntent && !isShowWXReaderSplash))) {
                    SplashStatistics.increase("展示逻辑", "未展示原因", isBackFromHistory ? "从历史堆栈启动" : "有启动参数要处理且不是文件、微信阅读引导闪屏");

                    // Cancelling does not stop the fallback at the end of the method from filling
                    // splashData. It only makes the final show check fail.
                    cancelSplash();

                    if (lastTimesKeyAfterShow != 0) {
                        if (isBackFromHistory) {
                            SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2002);
                        } else {
                            SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2003);
                        }
                    }
                } else {
                    // This path runs when boot flag 33554432 is unset. init() sets that flag when
                    // the CPU matches, so this is the reduced path with only beta and type-4
                    // splashes. The operation splash is skipped and marked with stat 2004.
                    if (BootFlags.isFlagUnset(33554432)) {
                        if (lastTimesKeyAfterShow != 0) {
                            SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2004);
                        }

                        boolean isBeta = QBContext.getInstance().getService(IHostService.class).isBetaVersion();
                        boolean isNeedShowBetaVersionSplash = isBeta && needBetaSplash;
                        LogUtils.d("alicedev", " [showSplashOnBoot] isBetaVersion:" + isBeta + ", isNeedShowBetaVersionSplash:" + isNeedShowBetaVersionSplash);

                        if (isNeedShowBetaVersionSplash) {

                            SplashStatistics.increase("展示逻辑", "当前展示的闪屏", isNeedShowBetaVersionSplash ? "Beta版本闪屏" : "渠道包闪屏");

                            // The beta splash reuses its scaled bitmap as the background and
                            // carries a single item with the beta tip string. If loading fails,
                            // splashData stays null and the fallback below applies.
                            splashData = loadSplashOfType(context, (byte) 6);

                            if (splashData != null) {
                                splashData.mode = 6;
                                splashData.backgroundBitmap = splashData.bitmap;

                                ArrayList<SplashItem> items = new ArrayList<>();
                                SplashItem splashItem = new SplashItem();
                                splashItem.text = ResourceUtils.getString(R.string.splash_beta_channel_tips);
                                items.add(splashItem);
                                splashData.items = items;
                            }
                        } else {
                            // If the type-4 image cannot be loaded, an empty SplashData is used so
                            // that mode 4 is still shown, without a background bitmap.
                            splashData = loadSplashOfType(context, (byte) 4);

                            if (splashData == null) {
                                splashData = new SplashData();
                            } else {
                                splashData.backgroundBitmap = splashData.bitmap;
                            }

                            splashData.mode = 4;

                            LogUtils.d("alicedev", " [showSplashOnBoot] isFileSplash:" + isFileIntent);
                            // File guide: sortOrder 0. from_app selects clickAction 0 or 1 for its
                            // two known values; any other value leaves clickAction at the
                            // SplashData default.
                            if (isFileIntent) {
                                splashData.sortOrder = 0;
                                String fromApp = intent.getStringExtra("from_app");
                                if (!TextUtils.isEmpty(fromApp)) {
                                    if (TextUtils.equals(fromApp, "qq")) {
                                        splashData.clickAction = 0;
                                    } else if (TextUtils.equals(fromApp, "wechat")) {
                                        splashData.clickAction = 1;
                                    }
                                }

                                SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "文件引导闪屏");
                            } else if (isShowWXReaderSplash) {
                                splashData.sortOrder = 1;
                                SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "微信阅读闪屏");
                                // 为了记录展示次数
                                SplashFrequencyUtils.recordDay("splash_key_wxreadersplash_show");
                                BaseSettings.getInstance().setInt("splash_wxreader_showtimes", 1);
                                splashData.clickAction = 10;
                            } else {
                                SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "封面故事闪屏(默认或版本闪屏)");
                                // Writing "1.2" marks the version splash as seen. The full path
                                // compares against this exact string before showing the version
                                // splash again.
                                BaseSettings.getInstance().setString("splash_key_versionsplash_show", "1.2");

                            }

                        }
                    } else {
                        // Flag-set path, wxreader guide: clickAction follows the stored show count
                        // (0 gives 10, 1 gives 11, 2 or more gives 12), and the count is then
                        // incremented. For example, a stored 1 gives 11 and writes 2.
                        // handleModuleSplash stops tagging once the count reaches 3.
                        if (isShowWXReaderSplash) {

                            splashData = new SplashData();
                            splashData.backgroundBitmap = splashData.bitmap;
                            splashData.mode = 4;
                            splashData.sortOrder = 1;
                            SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "微信阅读闪屏");

                            // 为了记录展示次数
                            SplashFrequencyUtils.recordDay("splash_key_wxreadersplash_show");

                            int wxReaderShowTimes = BaseSettings.getInstance().getInt("splash_wxreader_showtimes", 0);

                            LogUtils.d(TAG, "[showSplashOnBoot] wxReaderShowTimes:" + wxReaderShowTimes);

                            if (wxReaderShowTimes == 0)
                                splashData.clickAction = 10;
                            else if (wxReaderShowTimes == 1)
                                splashData.clickAction = 11;
                            else
                                splashData.clickAction = 12;

                            BaseSettings.getInstance().setInt("splash_wxreader_showtimes", wxReaderShowTimes + 1);

                        } else if (!QBContext.getInstance().getService(IBootService.class).isFirstBoot()) {

                            LogUtils.d(TAG, "[showSplashOnBoot] SPLASH_KEY_VERSIONSPLASH_SHOW:" + BaseSettings.getInstance().getString("splash_key_versionsplash_show", ""));

                            // A wifi request gets a mode-10 splash limited to one show, keyed by
                            // wifi_url when that extra is present. The operation id is marked with
                            // stat 2009.
                            if (!isBackFromHistory && IntentProcessor.isWifiRequest(intent)) {
                                splashData = new SplashData();
                                splashData.mode = 10;
                                splashData.maxShowTimes = 1;

                                if (intent.hasExtra("wifi_url")) {
                                    splashData.cacheKey = intent.getStringExtra("wifi_url");
                                }

                                SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "Wifi引导闪屏");


                                if (lastTimesKeyAfterShow != 0) {
                                    SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2009);
                                }
                            } else if (!BaseSettings.getInstance().getString("splash_key_versionsplash_show", "").equals("1.2")) {
                                // 首次
                                splashData = loadSplashOfType(context, (byte) 4);

                                if (splashData == null) {
                                    splashData = new SplashData();
                                } else {
                                    splashData.backgroundBitmap = splashData.bitmap;
                                }

                                splashData.mode = 4;

                                // 记录已展示
                                BaseSettings.getInstance().setString("splash_key_versionsplash_show", "1.2");
                            } else {

                                // When splash_omg_first is true, the operation splash is not
                                // consulted at all, and the SDK splash is tried first.
                                if (!BaseSettings.getInstance().getBoolean("splash_omg_first", false)) {
                                    splashData = getOperationSplash();
                                }
                                if (splashData == null) {
                                    LogUtils.startTiming("checkomgTime");
                                    // 后台配置的总开关
                                    LogUtils.startTiming("PREFERENCE_SPLASH_OMGSDK");
                                    // Both SPLASH_OMGSDK and splash_key_merchant_open default to
                                    // true, so the SDK path is attempted unless the server has
                                    // turned one of them off.
                                    boolean omgSdkOpen = BaseSettings.getInstance().getBoolean("SPLASH_OMGSDK", true);
                                    if (!omgSdkOpen) {
                                        SplashStatistics.increase("展示逻辑", "OMG商业闪屏未展示原因", "OCMS上的总控开关(SPLASH_OMGSDK)未开");
                                    }
                                    LogUtils.printCostTime(TAG, "PREFERENCE_SPLASH_OMGSDK", "PREFERENCE_SPLASH_OMGSDK");

                                    LogUtils.d(TAG, "[showSplashOnBoot] omgSdkOpen:" + omgSdkOpen);

                                    LogUtils.d(TAG, "[showSplashOnBoot] isMechantSplashSkiped:" + SplashManagerImpl.isMechantSplashSkipped(3));
                                    boolean merchantOpen = BaseSettings.getInstance().getBoolean("splash_key_merchant_open", true);
                                    if (!merchantOpen) {
                                        SplashStatistics.increase("展示逻辑", "OMG商业闪屏未展示原因", "商业闪屏库存开关未开");
                                    }

                                    LogUtils.d(TAG, "[showSplashOnBoot] merchantOpen:" + merchantOpen);

                                    if (omgSdkOpen && merchantOpen) {
                                        if (!SplashManagerImpl.isMechantSplashSkipped(3)) {
                                            // 是否当天已展示过 一天一次 一周一次 一月一次
                                            int nDayDisplayTimes = SplashManagerImpl.isMechantSplashShowTimesCanDisplay(3);

                                            boolean omgSplashDisable = BaseSettings.getInstance().getBoolean("splash_disable_merchant", false);

                                            LogUtils.d(TAG, "[showSplashOnBoot] noDisplay: " + nDayDisplayTimes + ", disableMerchant:" + omgSplashDisable);

                                            if (nDayDisplayTimes != 0 && !omgSplashDisable) {
                                                String reason = "";
                                                if (nDayDisplayTimes == -1) {
                                                    reason = "当天已展示过其他QB运营闪屏";
                                                } else if (nDayDisplayTimes == -2) {
                                                    reason = "已超过商业闪屏一天能展示的最大次数";
                                                } else if (nDayDisplayTimes == -3) {
                                                    reason = "已超过商业闪屏一周能展示的最大次数";
                                                } else if (nDayDisplayTimes == -4) {
                                                    reason = "已超过商业闪屏一月能展示的最大次数";
                                                }

                                                SplashStatistics.increase("展示逻辑", "OMG商业闪屏未展示原因", reason);
                                            } else {
                                                LogUtils.startTiming("SPLASH_KEY_OMGPLUGIN_VERSION2");
                                                String strPluginV2 = BaseSettings.getInstance().getString("splash_key_omgplugin_version2", "");
                                                LogUtils.d(TAG, "[showSplashOnBoot] strPluginV2:" + strPluginV2);
                                                LogUtils.printCostTime(TAG, "SPLASH_KEY_OMGPLUGIN_VERSION2", "SPLASH_KEY_OMGPLUGIN_VERSION2");

                                                // A missing or non-numeric version string leaves
                                                // nPluginVcte at 0 and counts as not installed. For
                                                // example, "81000" is refused and "81001" loads the
                                                // SDK splash. omgInvokeNeeded is then cleared, so
                                                // invokeOmgSdk will not run the SDK again.
                                                if (!TextUtils.isEmpty(strPluginV2)) {
                                                    int nPluginVcte = 0;
                                                    try {
                                                        nPluginVcte = Integer.valueOf(strPluginV2);
                                                    } catch (Throwable tx) {
                                                    }
                                                    SplashStatistics.increase("展示逻辑", "OMG SDK版本", strPluginV2);

                                                    if (nPluginVcte >= 81001) {
                                                        omgInvokeNeeded = false;

                                                        LogUtils.startTiming("getOMGSplashData");
                                                        splashData = getOmgSplashData();
                                                        SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "OMG商业闪屏");
                                                        LogUtils.printCostTime(TAG, "getOMGSplashData", "getOMGSplashData");
                                                    } else {
                                                        SplashStatistics.increase("展示逻辑", "OMG商业闪屏未展示原因", "OMG商业闪屏SDK插件未安装");
                                                    }
                                                } else {
                                                    SplashStatistics.increase("展示逻辑", "OMG商业闪屏未展示原因", "OMG商业闪屏SDK插件未安装");
                                                }
                                            }
                                        } else {
                                            SplashStatistics.increase("展示逻辑", "OMG商业闪屏未展示原因", "跳过次数已超过本月允许的阈值");
                                        }
                                    } else {
                                        // With either switch off, later SDK invocation is
                                        // suppressed too. When the plugin is merely missing or too
                                        // old, the flag stays true, so invokeOmgSdk can fetch the
                                        // plugin later.
                                        omgInvokeNeeded = false;
                                    }
                                    LogUtils.printCostTime(TAG, "[checkomgTime]", "checkomgTime");
                                } else {
                                    SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "QB运营闪屏");
                                }
                            }
                        }
                    }
                }

                // Last resort. Setting "splash" equal to 1 selects the built-in type-1 image.
                // Otherwise a snapshot splash is used unless recovery is running. Both sources can
                // still give null.
                if (splashData == null) {
                    if (BaseSettings.getInstance().getInt("splash", -1) == 1) {
                        splashData = loadSplashOfType(context, (byte) 1);
                        if (splashData != null) {
                            splashData.mode = 1;
                            SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "低端机-默认闪屏");
                        }
                    } else if (!QBContext.getInstance().getService(IRecover.class).isRecovering()) {
                        splashData = loadSnapshotSplash();
                        SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "截屏闪屏");
                    }
                }

                setSplashData(splashData);

                int lastOperationSplashType = getSplashType();

                // Modes 0, 1, 7 and 10 (none, built-in default, snapshot, wifi) rewrite the intent
                // action to MAIN, unless the launch came from history.
                if (intent != null && !isBackFromHistory && (lastOperationSplashType == 0
                        || lastOperationSplashType == 1 || lastOperationSplashType == 7 || lastOperationSplashType == 10)) {
                    intent.setAction(Intent.ACTION_MAIN);
                }

                BootLogger.reportBootEnd("SplashManager.init");

                // The listener is registered before the show call so that it sees events from the
                // start. It is removed again when showSplash refuses, for example because a splash
                // is already showing.
                if (!splashCancelled && (getSplashType() != 0)) {
                    getInstance().getSplashViewManager().addSplashListener(splashListener);
                    showed = showSplash(splashData, context);
                    if (!showed) {
                        getInstance().getSplashViewManager().removeSplashListener(splashListener);
                    }
                }
            } else {
                BootLogger.reportBootEnd("SplashManager.init");
            }
        }

        return showed;
    }

    /**
     * Runs only when SPLASH_OMGSDK is on (default true), and does its work on a background thread.
     * Any Throwable from loading or pinging clears the stored version and path, so the next
     * invokeOmgSdk goes through the plugin system again.
     */
    public void setOmgSdkCookiePing(final Intent intent) {
        boolean omgSdkOpen = BaseSettings.getInstance().getBoolean("SPLASH_OMGSDK", true);
        LogUtils.d(TAG, "[setOmgSdkCookiePing] omgSdkOpen:" + omgSdkOpen);
        if (omgSdkOpen) {
            BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                @Override
                public void doRun() {
                    try {
                        String strSplashOmgSDKPath = BaseSettings.getInstance().getString("splash_key_omgsplash_sdkpath", "");
                        if (!TextUtils.isEmpty(strSplashOmgSDKPath)) {
                            // The SDK class is created from the installed plugin directory stored
                            // in settings. The instanceof check guards against a dex that returns
                            // an object of another type.
                            Object obj = DexLoadUtils.createInstance(strSplashOmgSDKPath, "splashomg.dex", "com.tencent.mtt.boot.browser.splash.OmgSplashSdkImpl", strSplashOmgSDKPath, false);
                            if ((obj != null) && (obj instanceof IOmgSplashSdkV2)) {
                                ((IOmgSplashSdkV2) obj).cookiePing(ActivityHandler.getInstance().getCurrentActivity(), intent);
                            }
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        // need resetVersion
                        onSdkError(true);
                    }
                }
            });
        }
    }

    /**
     * true clears the stored SDK version and path, which also makes showSplashOnBoot report the
     * plugin as not installed on the next boot. false leaves both settings untouched.
     */
    void onSdkError(boolean tiggerInvoke) {
        if (tiggerInvoke) {
            LogUtils.d("alicedev", "[onSdkError] SplashManager resetVersion");
            BaseSettings.getInstance().setString("splash_key_omgplugin_version2", "");
            BaseSettings.getInstance().setString("splash_key_omgsplash_sdkpath", "");
        }
    }

    /**
     * Runs at most once per useful boot, because omgInvokeNeeded is cleared whenever
     * showSplashOnBoot already used or disabled the SDK. All work runs on a background thread.
     */
    void invokeOmgSdk() {
        LogUtils.d(TAG, "[invokeOmgSdk] nNeedInvodeOmgSdk:" + omgInvokeNeeded);
        if (omgInvokeNeeded) {
            boolean omgSdkOpen = BaseSettings.getInstance().getBoolean("SPLASH_OMGSDK", true);
            LogUtils.d(TAG, "[invokeOmgSdk] omgSdkOpen:" + omgSdkOpen);
            if (omgSdkOpen) {
                BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                    @Override
                    public void doRun() {
                        String strSplashOmgSDKPath = BaseSettings.getInstance().getString("splash_key_omgsplash_sdkpath", "");
                        // With a stored path, the SDK is configured in a fixed order: configAd,
                        // class loader, executor, start, cookie ping, then a delayed stop. Without
                        // a path, the plugin is only prepared here, and it first runs on a later
                        // boot.
                        if (!TextUtils.isEmpty(strSplashOmgSDKPath)) {
                            Object obj = DexLoadUtils.createInstance(strSplashOmgSDKPath, "splashomg.dex", "com.tencent.mtt.boot.browser.splash.OmgSplashSdkImpl", strSplashOmgSDKPath, false);
                            if ((obj != null) && (obj instanceof IOmgSplashSdkV2)) {
                                omgSdk = (IOmgSplashSdkV2) obj;

                                LogUtils.printCostTime(TAG, "[invokeOmgSdk] getDexClassInstance", "getDexClassInstance");

                                LogUtils.startTiming("configAd");
                                // Stays null unless the current account reports isQQAccount().
                                // configAd receives that null as well.
                                String strQQ = null;
                                IAccountService accountService = QBContext.getInstance().getService(IAccountService.class);
                                if (accountService != null) {
                                    AccountInfo info = accountService.getCurrentUserInfo();
                                    if ((info != null) && info.isQQAccount()) {
                                        strQQ = info.qq;
                                    }
                                }
                                LogUtils.d(TAG, "[invokeOmgSdk] strQQ:" + strQQ);

                                omgSdk.configAd(null, 0, strQQ);
                                LogUtils.printCostTime(TAG, "[invokeOmgSdk] configAd", "configAd");

                                LogUtils.startTiming("setExecutor");
                                // The SDK gets the dex loader registered under splashomg.dex,
                                // which lets it resolve classes packaged in its own dex file.
                                DexClassLoader dexClassLoader = DexLoadUtils.getDexLoader("splashomg.dex");
                                omgSdk.setClassLoader(dexClassLoader);
                                omgSdk.setExecutor(BrowserExecutorSupplier.pictureTaskExecutor());
                                LogUtils.printCostTime(TAG, "[invokeOmgSdk] setExecutor ", "setExecutor");

                                LogUtils.startTiming("start");
                                Intent intent = null;
                                IBootService bootService = QBContext.getInstance().getService(IBootService.class);
                                if (bootService != null) {
                                    intent = bootService.getStartIntent();
                                }
                                // start
                                Context context = ContextHolder.getAppContext();
                                // With no application context the SDK cannot start. It returns
                                // without resetting the stored path, because onSdkError(false)
                                // changes nothing.
                                if (context == null) {
                                    onSdkError(false);
                                    return;
                                }
                                omgSdk.start(context);
                                LogUtils.printCostTime(TAG, "[invokeOmgSdk] start ", "start");

                                LogUtils.startTiming("cookiePing");
                                omgSdk.cookiePing(ActivityHandler.getInstance().getCurrentActivity(), intent);
                                LogUtils.printCostTime(TAG, "[invokeOmgSdk] cookiePing ", "cookiePing");

                                // SPLASH_MECHANT_QUITTIME is in seconds and defaults to 20, giving
                                // a 20,000 ms delay. After that the SDK is stopped and released.
                                int splashExpires = BaseSettings.getInstance().getInt("SPLASH_MECHANT_QUITTIME", 20);
                                TaskFuture.delay(splashExpires * 1000).continueWith(new TaskContinuation<Void, Object>() {
                                    @Override
                                    public Object then(TaskFuture<Void> voidTaskRunnerTaskFuture) throws Exception {
                                        LogUtils.d(TAG, "[onNonAd] omgSplashSdkImpl.stop");
                                        // The null check lets the delayed stop run safely even
                                        // when the field is already null.
                                        if (omgSdk != null) {
                                            omgSdk.stop();
                                            omgSdk = null;
                                        }
                                        return null;
                                    }
                                }, 0);
                            } else {
                                // A path that no longer yields an IOmgSplashSdkV2 instance is
                                // cleared together with the version, so the next run takes the
                                // plugin branch.
                                onSdkError(true);
                            }
                            SplashStatistics.increase("展示逻辑", "OMG SDK版本", BaseSettings.getInstance().getString("splash_key_omgplugin_version2", ""));
                        } else {
                            // The plugin is only prepared asynchronously. Just the
                            // onPrepareFinished callback is acted on, and the other callbacks are
                            // left empty.
                            QBPluginSystem.getInstance(ContextHolder.getAppContext()).usePluginAsync("com.tencent.qb.plugin.splashomgv2", 1, new IQBPluginSystemCallback() {

                                @Override
                                public void onPrepareStart(String s) {

                                }

                                @Override
                                public void onDownloadCreateed(String s, String s1) {

                                }

                                @Override
                                public void onDownloadStart(String s, int i) {

                                }

                                @Override
                                public void onDownloadProgress(String s, int i, int i1) {

                                }

                                @Override
                                public void onDownloadSuccessed(String s, String s1) {

                                }

                                @Override
                                public void onPrepareFinished(final String s, final QBPluginItemInfo qbPluginItemInfo, int i, int errCode) {
                                    // Result 0 with a non-null item counts as success. Any other
                                    // result leaves the settings unchanged, so the fetch is
                                    // attempted again on a later boot.
                                    if (i == 0 && qbPluginItemInfo != null) {
                                        LogUtils.d(TAG, "[invokeOmgSdk onPrepareFinished] s:" + s + ", " +
                                                "qbPluginItemInfo:" + qbPluginItemInfo + ", result:" + i + ", " +
                                                "errCode:" + errCode +
                                                ", mInstallDir:" + qbPluginItemInfo.mInstallDir + ", mVersion:" +
                                                qbPluginItemInfo.mVersion);

                                        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                                            @Override
                                            public void doRun() {
                                                try {
                                                    // The version and path are saved only after a test
                                                    // instantiation from the new install directory
                                                    // succeeds. Failures are swallowed, so nothing is
                                                    // saved.
                                                    Object obj = DexLoadUtils.createInstance(qbPluginItemInfo.mInstallDir, "splashomg.dex", "com.tencent.mtt.boot.browser.splash.OmgSplashSdkImpl", false);
                                                    if ((obj != null) && (obj instanceof IOmgSplashSdkV2)) {
                                                        BaseSettings.getInstance().setString("splash_key_omgplugin_version2", qbPluginItemInfo.mVersion);

                                                        BaseSettings.getInstance().setString("splash_key_omgsplash_sdkpath", qbPluginItemInfo.mInstallDir);
                                                    }
                                                } catch (Throwable tx) {
                                                }
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onNeedDownloadNotify(String s, boolean b) {

                                }

                            }, null, null, 1);
                        }
                    }
                });
            }
        }
    }

    public void requestSplashData() {
        // The stamp is taken before the request so that push commands arriving during the next
        // minute are throttled.
        lastPushTime = System.currentTimeMillis();
        splashCache.requestSplash();
    }

    /**
     * Builds the SDK splash placeholder around the default background, scaled to portrait width
     * and height with min and isRepeat set. Mode 11 is the value that onSplashTypeChanged skips
     * and that the activity callbacks forward to the view manager.
     */
    SplashData getOmgSplashData() {
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        Bitmap defaultBmp = BitmapFactory.decodeStream(ContextHolder.getAppContext().getResources().openRawResource(R.drawable.splash_default_bg));
        SplashData splashData = SplashManager.getSplashFilter(Math.min(screenWidth, screenHeight), Math.max(screenWidth, screenHeight), defaultBmp, true, true);

        splashData.startTime = 10000;
        splashData.shownCount = 5;
        splashData.closeType = 1;
        splashData.mode = 11;
        splashData.templateType = 3;

        return splashData;
    }

    /**
     * just for default splash images
     */
    public static SplashData loadDefaultSplash(Context context) {
        // Returns null when the resource cannot be decoded or scaled. getSplashFilter returns null
        // for a null bitmap, so the recycle step is never reached with null.
        Bitmap bmp = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.splash_default_bg));
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();

        // Min and max of the screen sides always describe a portrait frame, whatever the current
        // orientation.
        int tmpMin = Math.min(screenWidth, screenHeight);
        int tmpMax = Math.max(screenWidth, screenHeight);

        LogUtils.d(TAG, "loadDefaultSplash:getSplashFilter...");
        SplashData splashData = SplashManager.getSplashFilter(tmpMin, tmpMax, bmp, true,
                SplashViewManager.isInteractiveShowType(1));

        if (splashData == null || splashData.bitmap == null) {
            return null;
        } else {
            // getSplashFilter returns either the source bitmap or a new one. Only in the second
            // case is the source free to recycle.
            if (splashData.bitmap != bmp && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }

        return splashData;
    }

    /**
     * Pipeline: config must be enabled, the cache picks a candidate, hot starts must pass
     * canShowSplash, resources must load, and outside the home page the "disturb" rule must allow
     * it. Each refusal returns null, records a stat or a report prefix, and leaves
     * getOperationSplash to cache that null.
     */
    public SplashData checkSplash(int splashType) {
        LogUtils.d(TAG, "checkSplash...");
        SplashData splashData = null;

        if (!QBContext.getInstance().getService(IBootService.class).isSplashConfigEnable()) {
            LogUtils.d(TAG, "[getCurrentShowOperationSplash] isSplashConfigEnable == false");

            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "自该版本首次启动以来，尚未收到过后台的有效数据");

            return splashData;
        } else {
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "");
        }

        try {
            LogUtils.d(TAG, "load splash data");
            SplashManagerImpl.SplashRequest params = new SplashManagerImpl.SplashRequest();
            params.splashType = splashType;
            params.startTime = System.currentTimeMillis();
            // The request window runs from now to the view manager's last show time. How the cache
            // interprets it is decided inside SplashManagerImpl.
            params.endTime = getSplashViewManager().getLastShowTime();
            splashData = splashCache.getOperationSplashData(params);
            LogUtils.d(TAG, "splashData : " + splashData);
        } catch (Throwable t) {
            LogUtils.d(TAG, "splashData : " + t);
            t.printStackTrace();
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "获取闪屏信息过程中有异常");
            return null;
        }

        if (splashData == null) {
            LogUtils.d(TAG, "splashData : " + splashData);
            LogUtils.d(TAG, ">>> splash canceled for splash data is invalided!");

            return null;
        }
        SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_5);

        // Hot-start (type 2) splashes also need canShowSplash to pass. The rejection is reported
        // with prefixes 7 and 4.
        if (splashType == 2 && !canShowSplash()) {
            SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_7);
            SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_4);
            LogUtils.d(TAG, "showType == SplashData.SHOW_TYPE_FOREGROUND && !canShowSplash()");
            return null;
        }

        // A Throwable during loading is treated the same as a false result, so the candidate is
        // refused with stat 2026.
        boolean resLoadResult = false;
        try {
            resLoadResult = this.splashCache.loadResource(splashData);
            LogUtils.d(TAG, "loadResource : " + resLoadResult);

        } catch (Throwable t) {
            LogUtils.d(TAG, "loadResource : " + t);
            t.printStackTrace();

            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "加载闪屏资源过程中有异常");
        }

        if (resLoadResult) {
            SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_6);
            // On the home page the splash is accepted. Elsewhere it is refused with stat 2028 only
            // when a "disturb|1|N" rule exists and the app went to background less than N seconds
            // ago. For example, with "disturb|1|30" and a 10-second absence, isSplashTypeDisabled
            // returns false and the splash is refused.
            if ((BrowserWindowManager.getInstance().getCurrentWebView() != null) && BrowserWindowManager.getInstance().getCurrentWebView().isHomePage()) {
                LogUtils.d(TAG, "check splash ok");
            } else {
                if (!isSplashTypeDisabled("disturb")) {
                    SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "下饭视频窗口不在主页且强制打扰开关未开");
                    SplashManagerImpl.putSplashStat(String.valueOf(splashData.showType), 2028);
                    return null;
                }
            }
        } else {
            SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_12);
            LogUtils.d(TAG, "load resource failed!!!");
            if (splashType == 2) {
                SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_13);

                // shownSplashIds is also used inside SplashManagerImpl, so it is read under its
                // own lock. Prefix 10 marks a failed id that was shown before, and prefix 11 one
                // that was never shown.
                synchronized (this.splashCache.shownSplashIds) {
                    if (!this.splashCache.shownSplashIds.contains(splashData.showType)) {
                        SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_11);
                    } else {
                        SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_10);
                    }
                }
            }

            if (splashType == 1) {
                SplashReporter.reportStat(splashData.showType, SplashReporter.SPLASH_PREFIX_14);
            }

            SplashManagerImpl.putSplashStat(String.valueOf(splashData.showType), 2026);
            return null;
        }
        return splashData;
    }

    /**
     * Reads server list 225, whose entries have the form "name|mode|seconds". The first entry
     * whose name matches, ignoring case, decides. For mode 1, true means the app is still within
     * the window: "video|1|60" after a 20-second absence gives true. Other modes, or no match,
     * give true. Non-numeric fields throw NumberFormatException out of the method.
     */
    private boolean isSplashTypeEnabled(String splashWhiteListType) {
        boolean enabled = true;
        ArrayList<String> wupConfigSplash = DomainWhiteListManager.getInstance().getDomainList(225);
        if (wupConfigSplash != null && wupConfigSplash.size() != 0) {

            for (String str : wupConfigSplash) {
                String[] params = str.split("\\|");

                if (params != null && params.length == 3 && !TextUtils.isEmpty(params[0]) && params[0].equalsIgnoreCase(splashWhiteListType)) {
                    int mode = Integer.parseInt(params[1]);
                    int seconds = Integer.parseInt(params[2]);

                    if (mode == 1) { // 切换到后台后，需要等待一段时间才可打开
                        return Math.abs(System.currentTimeMillis() - lastBackgroundTime) < seconds * 1000;
                    } else {
                        return true;
                    }
                }
            }
        }

        return enabled;
    }

    /**
     * Same rule lookup as isSplashTypeEnabled, but a mode-1 match returns true once at least the
     * given number of seconds has passed since backgrounding. Unmatched names and other modes also
     * return true.
     */
    private boolean isSplashTypeDisabled(String splashWhiteListType) {
        boolean enabled = true;
        ArrayList<String> wupConfigSplash = DomainWhiteListManager.getInstance().getDomainList(225);
        if (wupConfigSplash != null && wupConfigSplash.size() != 0) {

            for (String str : wupConfigSplash) {
                String[] params = str.split("\\|");

                if (params != null && params.length == 3 && !TextUtils.isEmpty(params[0]) && params[0].equalsIgnoreCase(splashWhiteListType)) {
                    int mode = Integer.parseInt(params[1]);
                    int seconds = Integer.parseInt(params[2]);

                    if (mode == 1) { // 切换到后台后，需要等待一段时间才可打开
                        return Math.abs(System.currentTimeMillis() - lastBackgroundTime) >= seconds * 1000;
                    } else {
                        return true;
                    }
                }
            }
        }

        return enabled;
    }

    /**
     * Checks run in a fixed order, and the first failure alone is reported with its cancel reason.
     * Only the first two (config enabled, browser running) are unconditional. Every later check
     * applies only while its named whitelist rule returns true from isSplashTypeEnabled.
     */
    private boolean canShowSplash() {
        boolean can = true;
        if (!QBContext.getInstance().getService(IBootService.class).isSplashConfigEnable()) {
            LogUtils.d(TAG, ">>> splash canceled for server splash is not enable!");
            SplashReporter.reportCancel("isSplashConfigEnable");

            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "自该版本首次启动以来，尚未收到过后台的有效数据");

            can = false;
        } else if (!QBContext.getInstance().getService(IBootService.class).isRunning()) {
            LogUtils.d(TAG, ">>> splash canceled for browser is not running!");
            SplashReporter.reportCancel("not_run");

            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "下饭视频正在关闭");

            can = false;
        } else if (isSplashTypeEnabled("thirdcall") && QBContext.getInstance().getService(IBootService.class).hasValidData(QBContext.getInstance().getService(IBootService.class).getPendingIntent())) {
            LogUtils.d(TAG, ">>> splash canceled for there is a pending intent!");
            SplashReporter.reportCancel("intent");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "从第三方调起");

            can = false;
        } else if (splashView != null && splashView.getSplashView() != null) {
            LogUtils.d(TAG, ">>> splash canceled for splashView already attached!");
            SplashReporter.reportCancel("already_show");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "有闪屏正在展示");

            can = false;
        } else if (isSplashTypeEnabled("browserurl") && (ActivityHandler.getInstance().getCurrentActivity() == null ? null : ActivityHandler.getInstance().getCurrentActivity().getBrowserFragment()) == null) {
            LogUtils.d(TAG, ">>> splash canceled for is not brower frament!");
            SplashReporter.reportCancel("browser_fragment_null");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "browser_fragment_null");

            can = false;
        } else if (isSplashTypeEnabled("browserurl") && (ActivityHandler.getInstance().getCurrentActivity().getCurFragment() != (ActivityHandler.getInstance().getCurrentActivity() == null ? null :
                ActivityHandler.getInstance().getCurrentActivity().getBrowserFragment()))) {
            LogUtils.d(TAG, ">>> splash canceled for current frament is not browser frament!");
            SplashReporter.reportCancel("not_browser_frament");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "not_browser_frament");

            can = false;
        } else if (isSplashTypeEnabled("dlgshowing") && DialogManager.getInstance().hasDialog(true)) {
            LogUtils.d(TAG, ">>> splash canceled for there is a dialog showing!");
            SplashReporter.reportCancel("dlg_showing");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "dlg_showing");

            can = false;
        } else if (isSplashTypeEnabled("inputing") && FloatViewManager.getInstance().isInputShowing()) {
            LogUtils.d(TAG, ">>> splash canceled for input frame is showing");
            SplashReporter.reportCancel("inputing");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "inputing");

            can = false;
        } else if (isSplashTypeEnabled("activity_bg") && !ActivityHandler.getInstance().hasForegroundMainActivity() && !ActivityHandler.getInstance().isCurrentActivityOnTop()) {
            LogUtils.d(TAG, ">>> splash canceled for main activity is not foreground!");
            SplashReporter.reportCancel("activity_bg");
            SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "main activity background");

            can = false;
        } else {

            // The video check runs last and is skipped when the video service is unavailable.
            IVideoService service = QBContext.getInstance().getService(IVideoService.class);
            if (service != null && isSplashTypeEnabled("video") && service.isVideoPlaying()) {
                LogUtils.d(TAG, ">>> splash canceled for is video playing!");
                SplashReporter.reportCancel("video");
                SplashStatistics.increase("展示逻辑", "QB运营闪屏未展示原因", "video playing");

                can = false;

            }
        }

        return can;
    }

    /**
     * just for default splash images
     */
    static SplashData loadSplashOfType(Context context, byte splashType) {
        LogUtils.d(TAG, "loadDefaultSplash...");

        if (context == null) {
            return null;
        }

        // low-end devices reuse the default splash image cached in a file
        boolean canShowSplash = !QBContext.getInstance().getService(IBootService.class).isHighEnd();
        SplashData splashData = null;
        try {
            LogUtils.startTiming("loadDefaultSplash");
            Bitmap bmp = null;
            try {
                LogUtils.d(TAG, "decode splash start");

                if (canShowSplash) {
                    bmp = loadSplashFromFile();
                }

                if (bmp == null) {
                    LogUtils.d(TAG, "load default splash from resources!");
                    bmp = BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.splash_default_bg));
                } else {
                    LogUtils.d(TAG, "load default splash from file!");
                }

                LogUtils.d(TAG, "decode splash end");

                if (bmp == null) {
                    return null;
                }

                int screenWidth = ScreenUtils.getScreenWidth();
                int screenHeight = ScreenUtils.getScreenHeight();

                int tmpMin = Math.min(screenWidth, screenHeight);
                int tmpMax = Math.max(screenWidth, screenHeight);

                LogUtils.d(TAG, "loadDefaultSplash:getSplashFilter...");
                // 内置默认闪屏不参与绘制图片
                if (splashType == 1) {
                    splashData = new SplashData();
                    splashData.bitmap = bmp;
                } else
                    splashData = SplashManager.getSplashFilter(tmpMin, tmpMax, bmp, true, SplashViewManager.isInteractiveShowType(splashType));
                // A failed scale returns null here, before the cache is written or the title is
                // set.
                if (splashData == null || splashData.bitmap == null) {
                    return null;
                }
                if (splashData.bitmap != bmp && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            } catch (OutOfMemoryError outOfMemory) {
                return null;
            }

            splashData.title = "splash_1000";

            try {
                // When a low-end device has no cache file yet, an ARGB_8888 copy is written on an
                // IO thread. The copy lets the task save and recycle its own bitmap while
                // splashData.bitmap stays in use for display.
                if (canShowSplash && !getDefaultSplashFile().exists()) {
                    final Bitmap copy = splashData.bitmap.copy(Bitmap.Config.ARGB_8888, false);
                    BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
                        @Override
                        public void doRun() {
                            try {
                                saveDefaultSplashImage(copy);
                                if (copy != null && !copy.isRecycled()) {
                                    copy.recycle();
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            LogUtils.printCostTime(TAG, "loadDefaultSplash", "loadDefaultSplash");
        } catch (Throwable th) {
            th.printStackTrace();
            splashData = null;
        }

        return splashData;
    }

    /** 临时文件名 */
    static final String SPLASH_CACHE_FILENAME = "splash.png";

    /**
     * The file lives in getSplashDir(), which creates the splash directory when it is called.
     */
    static File getDefaultSplashFile() {
        return new File(getSplashDir(), SPLASH_CACHE_FILENAME);
    }

    /**
     * An OutOfMemoryError while decoding yields null, which makes loadSplashOfType fall back to
     * the bundled resource.
     */
    static Bitmap loadSplashFromFile() {
        Bitmap bmp = null;

        File file = getDefaultSplashFile();

        try {
            bmp = FileUtils.getImage(file);
        } catch (OutOfMemoryError e) {
            // ignore.
        }

        return bmp;
    }

    /**
     * Returns true only when FileUtils reports SUCCESS. A null or recycled bitmap is skipped and
     * returns false.
     */
    static boolean saveDefaultSplashImage(Bitmap bmp) {
        boolean saved = false;

        if (bmp != null && !bmp.isRecycled()) {
            LogUtils.d(TAG, "saveDefaultSplashImage...");
            if (FileUtils.saveImage(getDefaultSplashFile(), bmp) == FileUtils.SUCCESS) {
                saved = true;
            }
        }

        return saved;
    }

    /**
     * The merchant show time is updated with the current template type, or with 0 when nothing is
     * set. Mode 11, the SDK placeholder, is skipped, so it does not update the merchant show time.
     */
    void onSplashTypeChanged(int type) {
        splashCache.onSplashShow(type);

        if (splashData == null) {
            SplashManagerImpl.updateMechantSplashShowTime(0, false, false);
        } else if (splashData.mode != 11) {
            SplashManagerImpl.updateMechantSplashShowTime(splashData.templateType, false, false);
        }
    }

    /**
     * Clears splashData and, through setSplashData, the view manager's copy. The cache is told
     * which showType was removed, and operation resource hub slot 2 is refreshed.
     */
    void resetSplash(SplashData data) {
        setSplashData((SplashData) null);
        if (data != null) {
            splashCache.onSplashRemoved(data.showType);
        }

        OperationResHub.getInstance().refresh(2, "");
    }

    private SplashData loadSnapshotSplash() {
        SplashData ret = null;

        // Used only when the snapshot feature is enabled and the activity is not in multi-window
        // mode. Decode failures are printed and leave the result null.
        if (QBContext.getInstance().getService(IBootService.class).isSnapshotFlashEnable()
                && !ActivityHandler.getInstance().isInMultiWindowMode()) {
            Bitmap snapshot = null;
            try {
                snapshot = BitmapDecoder.decodeFile(new File(FileUtils.getDataDir(), "snapshot"));
            } catch (Throwable t) {
                t.printStackTrace();
            }

            if (snapshot != null) {
                ret = new SplashData();
                ret.bitmap = snapshot;
                ret.mode = 7;

                // The feature is switched off after one successful use, so the same snapshot is
                // not shown on the next boot. clearSplashCache deletes the file after boot.
                QBContext.getInstance().getService(IBootService.class).setSnapshotFlashEnable(false);
            }

        }

        return ret;
    }

    public void init() {
        // The flag set here is read by showSplashOnBoot to choose its full selection chain, so it
        // only has an effect when init() runs before the boot splash is chosen.
        if (QBContext.getInstance().getService(IBootService.class).getIsCpuMatched()) {
            BootFlags.setFlag(33554432);
        }

        ActivityHandler.getInstance().addAppStateListener(this);
    }

    /**
     * Work done after boot: the snapshot file is deleted and the cache is told boot is complete
     * (on a task runner), then the SDK may be invoked. Stat persistence and SplashStatistics are
     * switched on last, and the counts gathered during boot are saved and flushed.
     */
    public void clearSplashCache() {
        TaskRunner.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                LogUtils.startTiming("clear_temp_data");
                File f = new File(FileUtils.getDataDir(), "snapshot");
                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                splashCache.onBootComplete();

                LogUtils.printCostTime(TAG, "clear temp data", "clear_temp_data");
            }

        });

        invokeOmgSdk();

        SplashManagerImpl.statsPersistEnabled = true;
        SplashManagerImpl.saveSplashStat();

        SplashStatistics.enabled = true;
        SplashStatistics.flush();
    }

    /**
     * Keeps the view manager's copy in step with splashData. Calling getSplashViewManager also
     * creates the manager on first use.
     */
    public void setSplashData(SplashData data) {
        LogUtils.d(TAG, "setSplashData: " + data);

        splashData = data;
        getSplashViewManager().setSplashInfo(splashData);
    }

    /**
     * A newly created manager is seeded with the current splashData, so data set before creation
     * is not lost.
     */
    public SplashViewManager getSplashViewManager() {
        if (splashView == null) {
            splashView = new SplashViewManager();
            splashView.setSplashInfo(splashData);
        }
        return splashView;
    }

    public int getSplashType() {
        // mode is widened to int. A null splashData reads as 0, which showSplashOnBoot and
        // canShowType(3) treat as no splash.
        return splashData != null ? (int) splashData.mode : 0;
    }

    /**
     * will not show the boot splash after this is called.
     */
    public void cancelSplash() {
        LogUtils.d(TAG, "cancelSplash...");
        splashCancelled = true;
    }

    /**
     * Triggered by a push command. It reports the cancel with stat prefix 1 and lets the cache
     * reset its config from the command arguments.
     */
    public void clearSplashByCmd(Map<String, String> args) {
        LogUtils.d(TAG, "[clearSplashByCmd]...");
        SplashReporter.reportCancel("push_cmd");

        SplashReporter.reportStat(0, SplashReporter.SPLASH_PREFIX_1);

        splashCache.resetSplashConfig(args);
    }

    /**
     * The event handler only hops to a background thread, and goes through the service lookup so
     * that the registered singleton receives the command flagged as in-process.
     */
    @EventReceiver(eventName = "browser.browserservice.onstartcom.tencent.mtt.ACTION_GET_SPLASH", createMethod = CreateMethod.GET)
    public void onBrowserServiceStart(EventMessage message) {
        BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                QBContext.getInstance().getService(ISplashManager.class).onPushCmdReceived(true);
            }
        });
    }

    @Override
    public void onPushCmdReceived(boolean isInProp) {
        LogUtils.d(TAG, "onRecivePushCmd, form push process: " + isInProp);
        // Push消息，指示拉取Splash数据
        if (!PublicSettingManager2.getInstance().getBoolean("need_request_splash", false)) {
            PublicSettingManager2.getInstance().setBoolean("need_request_splash", true);
        }

        SplashReporter.reportLoad(isInProp ? "rec_push_proc_cmd" : "rec_cmd");

        // Commands within 60 seconds of the last request in either direction are dropped. For
        // example, a request at t and a command at t+30 s is dropped, while one at t+61 s goes
        // through.
        long pushTimeOffset = System.currentTimeMillis() - lastPushTime;
        if (Math.abs(pushTimeOffset) < 60 * 1000L) {
            LogUtils.d(TAG, ">>> push cmd too frequently, canceled!");
            return;
        }

        if (isInProp) {
            SplashReporter.reportStat(0, SplashReporter.SPLASH_PREFIX_2);
        } else {
            SplashReporter.reportStat(0, SplashReporter.SPLASH_PREFIX_3);
        }
        SplashReporter.reportScreen(SplashReporter.ACTION_CODE_0, SplashReporter.ACTION_CODE_9);

        if (isInProp) {
            SplashReporter.reportScreen(SplashReporter.ACTION_CODE_0, SplashReporter.ACTION_CODE_11);
        }

        requestSplashData();
    }

    /**
     * Draws bmp into a width by height canvas. With min set, the image fits inside and its edge
     * pixels are stretched over the leftover bands; otherwise it covers the frame and overflow is
     * cropped. Returns null for a null bitmap or non-positive sizes, and the original bitmap with
     * scale 1 when the sizes already match.
     */
    public static SplashData getSplashFilter(int width, int height, Bitmap bmp, boolean min, boolean isRepeat) {

        if (bmp == null || width <= 0 || height <= 0) {
            return null;
        }

        Log.d("SplashManager", bmp.getWidth() + "  getSplashFilter  " + width);
        Log.d("SplashManager", bmp.getHeight() + " getSplashFilter   " + height);

        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        int viewWidth = 0;
        int viewHeight = 0;

        if (bmpWidth <= 0 || bmpHeight <= 0) {
            return null;
        }

        SplashData newSplash = new SplashData();

        int topOffset = 0;
        BaseSettings settings = BaseSettings.getInstance();
        // Outside phone layout, the status bar height is taken off the height unless the bars are
        // immersive, and the offset is forced to 0 when min is false or isRepeat is set.
        if (!settings.isPhoneLayout()) {
            if (!SystemBarColorManager.isImmersive(getInstance().getSplashViewManager().isDialogShowing())) {
                topOffset = settings.getStatusBarHeight();
            }
            if (!min || isRepeat) {
                topOffset = 0;
            }

            height -= topOffset;

            Log.d("bobdev", "offset=============================" + topOffset);
            Log.d("bobdev", "itemHeight=============================" + height);
            Log.d("bobdev", "itemWidth=============================" + width);
        }

        if (width != bmpWidth || height != bmpHeight) {
            int targetWidth, targetHeight;
            boolean widthSet = false;

            // 首先以宽匹配，或者高匹配
            if (min) {
                if ((float) width / (float) height < (float) bmp.getWidth() / (float) bmp.getHeight()) {
                    newSplash.scale = (float) width / (float) bmp.getWidth();

                    widthSet = true;
                } else {
                    newSplash.scale = (float) height / (float) bmp.getHeight();
                    widthSet = false;
                }
            } else {
                if ((float) width / (float) height > (float) bmp.getWidth() / (float) bmp.getHeight()) {
                    newSplash.scale = (float) width / (float) bmp.getWidth();

                    widthSet = true;
                } else {
                    newSplash.scale = (float) height / (float) bmp.getHeight();
                    widthSet = false;
                }
            }

            if (widthSet) {
                targetWidth = width;
                targetHeight = bmp.getHeight() * width / bmp.getWidth();
            } else {
                targetWidth = (int) ((float) bmp.getWidth() * height / bmp.getHeight());
                targetHeight = height;
            }

            // These are the drawing offsets, and they can be negative. Fit example: targetHeight =
            // 1080*1080/720 = 1620, so viewHeight = (1920-1620)/2 = 150 and viewWidth = 0. Cover
            // example: targetWidth = 1280, so viewWidth = -100, cropping 100 pixels on each side.
            viewWidth = (width - targetWidth) / 2;
            viewHeight = (height - targetHeight) / 2;

            Bitmap outBitmap = null;
            try {
                outBitmap = Bitmap.createBitmap(width, height, bmp.getConfig());
                Canvas canvas = new Canvas(outBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));

                Rect source = new Rect();
                Rect target = new Rect();
                Paint paint = new Paint();
                source.set(0, 0, bmpWidth, bmpHeight);
                target.set(viewWidth, viewHeight, viewWidth + targetWidth, viewHeight + targetHeight);
                canvas.drawBitmap(bmp, source, target, paint);

                // The edge fill runs only in fit mode with a non-zero offset. One-pixel source
                // strips are stretched over each band, and the corner pixels over each corner.
                // Bands with zero width, such as left and right when viewWidth is 0, draw nothing.
                if (min) {
                    if (viewWidth != 0 || viewHeight != 0) {
                        // 左
                        source.set(0, 0, 1, bmpHeight);
                        target.set(0, viewHeight, viewWidth, viewHeight + targetHeight);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 右
                        source.set(bmpWidth - 1, 0, bmpWidth, bmpHeight);
                        target.set(viewWidth + targetWidth, viewHeight, width, viewHeight + targetHeight);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 上
                        source.set(0, 0, bmpWidth, 1);
                        target.set(viewWidth, 0, viewWidth + targetWidth, viewHeight);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 下
                        source.set(0, bmpHeight - 1, bmpWidth, bmpHeight);
                        target.set(viewWidth, viewHeight + targetHeight, viewWidth + targetWidth, height);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 左上
                        source.set(0, 0, 1, 1);
                        target.set(0, 0, viewWidth, viewHeight);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 右上
                        source.set(bmpWidth - 1, 0, bmpWidth, 1);
                        target.set(viewWidth + targetWidth, 0, width, viewHeight);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 左下
                        source.set(0, bmpHeight - 1, 1, bmpHeight);
                        target.set(0, viewHeight + targetHeight, viewWidth, height);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 右下
                        source.set(bmpWidth - 1, bmpHeight - 1, bmpWidth, bmpHeight);
                        target.set(targetWidth + viewWidth, targetHeight + viewHeight, width, height);
                        canvas.drawBitmap(bmp, source, target, paint);

                        // 当高度超出时，保留底部指定比例的部分
                        if (viewHeight < 0) {
                            int bottomReserved = (int) ((float) bmpHeight * 0.15);
                            int reserved = (int) ((float) bottomReserved * newSplash.scale);

                            source.set(0, bmpHeight - bottomReserved, bmpWidth, bmpHeight);
                            target.set(0, height - reserved, width, height);
                            canvas.drawBitmap(bmp, source, target, paint);

                            // 左下
                            source.set(0, bmpHeight - bottomReserved, 1, bmpHeight);
                            target.set(0, height - reserved, viewWidth, height);
                            canvas.drawBitmap(bmp, source, target, paint);

                            // 右下
                            source.set(bmpWidth - 1, bmpHeight - bottomReserved, bmpWidth, bmpHeight);
                            target.set(width - viewWidth, height - reserved, width, height);
                            canvas.drawBitmap(bmp, source, target, paint);
                        }
                    }
                }
            } catch (Error e) {
                e.printStackTrace();
                // fall back to the source bitmap when the output bitmap could not be created
                if (outBitmap == null) {
                    // When the output bitmap could not be allocated, the source bitmap is returned
                    // unscaled, but the scale and offsets computed above are still stored.
                    outBitmap = bmp;
                }
            }

            Log.d("bobdev", "bitmap.width=======================" + outBitmap.getWidth());
            Log.d("bobdev", "bitmap.heigth==========================" + outBitmap.getHeight());
            newSplash.bitmap = outBitmap;
            newSplash.viewWidth = viewWidth;
            newSplash.viewHeight = viewHeight;
        } else {
            newSplash.bitmap = bmp;
            newSplash.viewWidth = viewWidth;
            newSplash.viewHeight = viewHeight;
            newSplash.scale = 1;
        }
        return newSplash;

    }

    /**
     * Returns the status bar height only when the bars are immersive, and 0 otherwise.
     * addBlockSplashView uses it as a negative top margin.
     */
    public static int getBottomOffset() {

        int bottomOffset = 0;
        BaseSettings settings = BaseSettings.getInstance();
        if (SystemBarColorManager.isImmersive(getInstance().getSplashViewManager().isDialogShowing())) {
            bottomOffset = settings.getStatusBarHeight();
        }

        return bottomOffset;

    }

    /**
     * Builds a minimal splash whose mode is the given type and whose cache key is the path,
     * allowed two shows, and hands it to showSplash.
     */
    public boolean showSplashWithPath(Context context, byte splashType, String path) {
        SplashData data = new SplashData();
        data.mode = splashType;
        data.cacheKey = path;
        data.maxShowTimes = 2;
        return showSplash(data, context);
    }

    /**
     * Refuses with false while a splash is already showing, and in that case leaves the current
     * data untouched. The data must be set before the view manager's showSplash so that the
     * manager displays the new data.
     */
    public boolean showSplash(SplashData data, Context context) {
        boolean ret = false;
        SplashViewManager splashMgr = getSplashViewManager();
        if (splashMgr.isSplashShowing()) {
            ret = false;
        } else {
            setSplashData(data);
            ret = splashMgr.showSplash(context);
        }
        return ret;
    }

    @Override
    public void onApplicationState(ActivityHandler.AppState state) {
        LogUtils.d(TAG, "onApplicationState: " + state);
        // Every foreground event resets the lookup to hot-start type 2 and forces a fresh
        // checkSplash.
        if (state == ActivityHandler.AppState.foreground) {

            launchType = 2;
            operationSplashFetched = false;

            long timeOffset = Math.abs(System.currentTimeMillis() - lastBackgroundTime);

            // An absence of 2000 ms or less is treated as a quick switch: no splash, and the
            // pending operation id is marked with stat 2101. While lastBackgroundTime is still 0,
            // timeOffset equals the current epoch time, so it passes both thresholds.
            if (timeOffset > 2000) {
                SplashData splashData = getOperationSplash();
                if (splashData != null) {
                    showSplash(splashData, ActivityHandler.getInstance().getCurrentActivity());

                    SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "QB运营闪屏");
                    SplashStatistics.increase("展示逻辑", "未展示原因", "");
                }
                // 热启动闪屏统计
                SplashStatistics.increase("展示逻辑", "启动类型", "热启动");
            } else {
                int lastTimesKeyAfterShow = getUsableOperationSplashId();

                if (lastTimesKeyAfterShow != 0) {
                    // 记录本次使用运营闪屏时没有展示原因
                    SplashManagerImpl.putSplashStat(String.valueOf(lastTimesKeyAfterShow), 2101);
                }
            }

            // && binds tighter than ||. A refresh happens when the push flag is set and the app
            // was away more than an hour, or when the last pull is over 12 hours old. A missing
            // pull time defaults to now, which counts as 0 elapsed.
            if (PublicSettingManager2.getInstance().getBoolean("need_request_splash", false) && timeOffset > 60 * 60 * 1000 || System.currentTimeMillis() - PublicSettingManager2.getInstance().getLong(SplashManagerImpl.lastPullInfoKey, System.currentTimeMillis()) > 12 * 3600 * 1000) {
                requestSplashData();
            }
            if (firstLaunch) {
                long startTime = BaseSettings.getInstance().getLong("KEY_SPLASH_STARTTIME_BOOT", 0L);
                SplashReporter.reportTime("spl_rsmint", System.currentTimeMillis() - startTime);
            } else {
                SplashReporter.reportTime("spl_rsmint", timeOffset);
            }
        } else if (state == ActivityHandler.AppState.background) {
            // Only the background time is recorded. The hot-start checks on the next foreground
            // and the mode-1 whitelist windows are measured from it.
            lastBackgroundTime = System.currentTimeMillis();
        }

    }

    /**
     * when activity resumed
     */
    public void onActivityResume() {
        // Resume is forwarded only while a splash is showing, and only for mode 11, the SDK
        // splash.
        LogUtils.d(TAG, "[onActivityResume] :");
        if ((splashView != null) && splashView.isSplashShowing()) {
            int tmpSplashType = splashView.getShowType();
            LogUtils.d(TAG, "[onActivityResume] splashType:" + tmpSplashType);

            // 当商业闪屏才会触发
            if (tmpSplashType == 11) {
                splashView.onSplashViewResume();
            }
        }
    }

    public void onActivityPause() {
        // Mirrors onActivityResume: pause is forwarded only to a showing mode-11 splash.
        LogUtils.d(TAG, "[onActivityPause] :");
        if ((splashView != null) && splashView.isSplashShowing()) {
            int tmpSplashType = splashView.getShowType();
            LogUtils.d(TAG, "[onActivityPause] splashType:" + tmpSplashType);

            // 当商业闪屏才会触发
            if (tmpSplashType == 11) {
                splashView.onSplashViewPause();
            }
        }
    }

    public void onActivityBackground(boolean isInputMode) {
        LogUtils.d(TAG, "[onActivityBackground] checkDialg:" + isInputMode);
        // The splash is kept while it is showing in input mode with a dialog present. Modes 4 and
        // 11 are never removed here, mode 9 is removed with an animation, and every other mode is
        // scheduled for delayed removal.
        if ((splashView != null) && splashView.isSplashShowing() && (!isInputMode || !DialogManager.getInstance().hasDialog(false))) {
            int tmpSplashType = splashView.getShowType();
            LogUtils.d(TAG, "[onActivityBackground] splashType:" + tmpSplashType);

            if ((tmpSplashType != 4) && (tmpSplashType != 11)) {
                if (tmpSplashType == 9) {
                    splashView.removeSplashWithAnimation();
                } else {
                    splashView.scheduleRemoveDelay();
                }
            }
        }
    }

    public void onActivityDestroy() {
        LogUtils.d(TAG, "[onActivityDestroy] mViewManager:" + splashView);
        // Nothing happens while no view manager exists. For a non-SDK splash, a loaded SDK
        // instance is stopped, but the field is not cleared.
        if (splashView != null) {
            int tmpSplashType = splashView.showType;
            LogUtils.d(TAG, "[onActivityDestroy] splashType:" + tmpSplashType);

            // 当商业闪屏才会触发
            if (tmpSplashType == 11) {
                splashView.onActivityDestroy();
            } else {
                if (omgSdk != null) {
                    omgSdk.stop();
                }
            }
        }
    }

    /**
     * return the directory for splash data, such as background image.
     */
    public static File getSplashDir() {
        // FileUtils.createDir is called on each access, so the splash directory is set up before
        // the default image is read or written.
        return FileUtils.createDir(FileUtils.getDataDir(), "splash");
    }

    @Override
    public boolean canShowType(int type) {
        // Type 1 means attached, 2 a dialog showing, 3 a boot splash that is chosen and not
        // cancelled, and 4 currently showing. Any other value returns false.
        switch (type) {
            case 1:
                return getInstance().getSplashViewManager().isSplashAttached();
            case 2:
                return getInstance().getSplashViewManager().isDialogShowing();
            case 3:
                return (!splashCancelled && (getSplashType() != 0));
            case 4:
                return getInstance().getSplashViewManager().isSplashShowing();
            default:
                break;
        }
        return false;
    }

    public void releaseSplashView() {
        // Delegates to the view manager's touch-removal check, which decides whether the splash
        // view should be removed.
        getInstance().getSplashViewManager().onTouchRemoveCheck();
    }

    public void setSplashViewVisible(boolean show) {
        // Forwards window focus to the view manager: true when the splash window gains focus,
        // false when it loses it.
        getInstance().getSplashViewManager().onWindowFocusChanged(show);
    }

    public void restartSplashView() {
        // Despite the method name, this only removes the splash with an animation; nothing here
        // shows it again.
        getInstance().getSplashViewManager().removeSplashWithAnimation();
    }

    @Override
    public void removeSplash() {
        // Removes the splash immediately, without the animation used by restartSplashView.
        getInstance().getSplashViewManager().removeSplashNow();
    }

    @Override
    public void onSplashInteractive() {
        getInstance().getSplashViewManager().onSplashInteractive();
    }

    @Override
    public void setWindowBackground(boolean needWindowBg) {
        getInstance().getSplashViewManager().setSplashWindowBackground(needWindowBg);
    }

    @Override
    public boolean isSplashShowing(int type) {
        // Shares the type codes of canShowType, so for example isSplashShowing(4) asks whether a
        // splash is currently showing.
        return canShowType(type);
    }

    @Override
    public void onSplashPageLoaded() {
        // A loaded splash page is treated as the splash becoming interactive.
        onSplashInteractive();
    }

    @Override
    public void setSplashOpaque(boolean opaque) {
        // An opaque splash needs no window background, so the flag is inverted before it is passed
        // on.
        setWindowBackground(!opaque);
    }

    public void addBlockSplashView(Context context, Activity activity) {
        // The default splash may be null when decoding or scaling fails, and it is passed to the
        // view as it is.
        SplashData defaultSplash = loadDefaultSplash(context);
        SplashView splashView = new SplashView(context);
        splashView.setSplashData(defaultSplash);
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // In immersive mode the view is moved up by the status bar height so that it also covers
        // the bar.
        viewParams.topMargin = -getBottomOffset();
        activity.addContentView(splashView, viewParams);

        SplashStatistics.increase("展示逻辑", "当前展示的闪屏", "BlockActivity");
    }

    public Bitmap loadDefaultSplashBitmap(Context context) {
        // A null context gives null instead of a decode attempt.
        return context == null ? null : BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.splash_default_bg));
    }

    /**
     * The intent must be non-null, because getIntExtra is called without a check. Returns true
     * only when it writes wxreader_splash=1 into the intent, which showSplashOnBoot later reads.
     */
    boolean handleModuleSplash(Intent intent, boolean hasValidData) {
        boolean hasChangedSplash = false;
        int tmpType = intent.getIntExtra("loginType", -1);

        LogUtils.d(TAG, "[handleModuleSplash] loginType:" + tmpType);
        String pid = intent.getStringExtra("KEY_PID");

        // pid is derived in order: KEY_PID, then loginType, then the backParm prefix, then
        // packagename. A later match overrides an earlier one, so loginType 13 together with the
        // first listed package name ends as "10318".
        switch (tmpType) {
            case 13:
                pid = "50079";
                break;
            case 24:
                pid = "10318";
                break;
        }

        if (QBUrlUtils.getParam(IntentDataHelper.getUrl(intent), "backParm").startsWith("weixin"))
            pid = "10318";
        String pkgName = QBUrlUtils.getParam(IntentDataHelper.getUrl(intent), "packagename");
        if (!TextUtils.isEmpty(pkgName)) {
            if (TextUtils.equals(pkgName, "com.tencent.mm"))
                pid = "10318";
            else if (TextUtils.equals(pkgName, "com.tencent.mobileqq"))
                pid = "50079";
            else if (TextUtils.equals(pkgName, "com.qzone"))
                pid = "10494";
        }

        LogUtils.d(TAG, "[handleModuleSplash] pid:" + pid);
        String curChannelId = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID);
        LogUtils.d(TAG, " [handleModuleSplash] channelId:" + curChannelId);
        Set<String> channelSet = new HashSet<>();
        channelSet.add("23150");
        channelSet.add("11042");
        channelSet.add("10947");
        channelSet.add("10971");
        channelSet.add("10972");
        channelSet.add("10986");
        channelSet.add("10318");
        channelSet.add("10604");
        channelSet.add("10605");
        channelSet.add("10829");
        channelSet.add("10050");
        channelSet.add("10052");
        channelSet.add("10053");
        channelSet.add("10348");
        channelSet.add("10350");
        channelSet.add("10351");
        channelSet.add("10371");
        channelSet.add("10140");
        channelSet.add("10990");

        // Only builds whose current channel is in this fixed set take part; any other channel
        // always returns false.
        if (channelSet.contains(curChannelId)) {
            boolean shouldShowWXReaderSplash = BaseSettings.getInstance().getBoolean("splash_key_needshow_wxreadersplash", false);
            boolean isNewInstall = QBContext.getInstance().getService(IBootService.class).isNewInstall();
            LogUtils.d(TAG, "[handleModuleSplash] isNewInstall:" + isNewInstall);
            // On a new install, the guide is wanted when pid is "10318" or there is no intent
            // data. The stored need flag is set, and the version splash marker is written so the
            // version splash is skipped.
            if (isNewInstall) {
                if (("10318".equals(pid) || !hasValidData)) {
                    shouldShowWXReaderSplash = true;
                } else {
                    shouldShowWXReaderSplash = false;
                }

                BaseSettings.getInstance().setBoolean("splash_key_needshow_wxreadersplash", true);
                // 首次安装后，版本闪屏就不再展示了
                BaseSettings.getInstance().setString("splash_key_versionsplash_show", "1.2");
            } else {
                // On an existing install, the stored need flag stands unless a different non-empty
                // pid, or an empty pid with intent data, vetoes it for this launch.
                if ((!TextUtils.isEmpty(pid) && !"10318".equals(pid)) || (TextUtils.isEmpty(pid) && hasValidData)) {
                    shouldShowWXReaderSplash = false;
                }
            }

            LogUtils.d(TAG, "[handleModuleSplash] needShowWxreaderSplash:" + shouldShowWXReaderSplash);

            if (shouldShowWXReaderSplash) {

                int wxReaderShowTimes = BaseSettings.getInstance().getInt("splash_wxreader_showtimes", 0);

                LogUtils.d(TAG, "[handleModuleSplash] wxReaderShowTimes:" + wxReaderShowTimes);

                // At most three shows in total, and one per day. For example, a count of 2 with
                // the last show yesterday tags the intent, and showSplashOnBoot's count-based
                // branch then stores 3, which ends the tagging.
                if (wxReaderShowTimes < 3) {

                    boolean shouldShowWxreaderSplashForSameDay = SplashFrequencyUtils.isToday("splash_key_wxreadersplash_show");
                    LogUtils.d(TAG, "[handleModuleSplash] isWxReaderSplashShow:" + shouldShowWxreaderSplashForSameDay);
                    if (!shouldShowWxreaderSplashForSameDay) {

                        intent.putExtra("wxreader_splash", "1");

                        hasChangedSplash = true;
                    }

                }
            }
        }

        return hasChangedSplash;
    }
}
