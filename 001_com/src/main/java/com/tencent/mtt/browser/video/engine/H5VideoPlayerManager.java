/*
 * Manages video playback as a process-wide singleton. It lazily gets a video manager from
 * VideoEngine once a playback environment has been loaded by a background future, which callers
 * wait on for at most 4 seconds. Once loaded, it uses that manager to create players, query or
 * exit them, and forward app-state and shutdown events. Asynchronous creation queues runnables
 * until a load result reaches the main-looper handler; handleMessage then marks the manager loaded
 * and drains the queue. Static helpers read play history straight from the database when no
 * instance exists, and cache the latest entry. showVideo and playLocalFile fill in missing fields
 * of the video info before handing it to VideoHistoryManager.
 */
package com.tencent.mtt.browser.video.engine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.common.data.filetype.DownloadFileTypeUtils;
import com.tencent.common.lifecycle.ShutdownListener;
import com.tencent.common.manifest.EventMessage;
import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;
import com.tencent.common.plugin.QBPluginFactory;
import com.tencent.common.plugin.QBPluginServiceImpl;
import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.app.state.AppTerminator;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.tbs.TbsEnvLoader;
import com.tencent.mtt.browser.video.VideoHistoryManager;
import com.tencent.mtt.browser.video.VideoWebViewProxy;
import com.tencent.mtt.browser.video.facade.VideoPannelListener;
import com.tencent.mtt.browser.video.facade.VideoPlayerProvider;
import com.tencent.mtt.browser.video.live.LiveVideoHandler;
import com.tencent.mtt.browser.video.live.LiveVideoHandlerHolder;
import com.tencent.mtt.browser.video.report.VideoReportHelper;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.external.cooperate.facade.ICooperateService;
import com.tencent.mtt.external.setting.facade.IRotateScreenManagerService;
import com.tencent.mtt.external.setting.facade.ScreenChangeListener;
import com.tencent.mtt.multiproc.QBSharedPreferences;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PublicSettingManager2;
import com.tencent.mtt.video.browser.export.data.H5VideoHistoryInfo;
import com.tencent.mtt.video.browser.export.data.IVideoDataManager;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.engine.IQbVideoManager;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IH5VideoPlayer;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IVideoManager;
import com.tencent.mtt.video.export.IVideoPlayerCreateListener;
import com.tencent.mtt.video.export.IVideoPlayerHelper;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoEngine;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.xiafan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements several listener interfaces so that screen rotation, activity state, app termination
 * and shutdown callbacks all arrive here. The constructor registers the instance with each source.
 */
public class H5VideoPlayerManager extends Object implements Handler.Callback, ShutdownListener,
        AppTerminator.AppStateRegistry, ActivityHandler.AppStateListener, VideoPlayerProvider,
        ScreenChangeListener, IVideoPlayerHelper {
    /**
     * Created only by the synchronized getInstance. queryInstance, hasInstance and
     * getExistingInstance read it without creating it, so they can see null.
     */
    private static H5VideoPlayerManager sInstance = null;
    /**
     * Static switch read at load and creation time. It picks environment load mode 2 instead of 1,
     * a different feature flag set and SecondaryPlayerEnv. Changing it after tbsEnvLoadTask exists
     * does not reload the environment, because that future is reused.
     */
    public static boolean useSecondaryEngine = false;
    /**
     * Filled once by ensureDataManager from the loaded video manager. It stays null while no
     * manager is available.
     */
    private IVideoDataManager dataManager;
    VideoEngine videoEngine = null;
    private VideoHostImpl videoHost;
    public PlayerListener playerListener;
    /**
     * Static cache for getLastHistoryInfo. Null means either not loaded yet or no history, so
     * every read while it is null queries again.
     */
    private static H5VideoHistoryInfo lastHistoryInfo = null;
    /**
     * Serializes loadVideoManager between the background executor and callers of getVideoManager
     * on other threads.
     */
    private final Object loadLock = new Object();
    /**
     * True from the moment createVideoPlayerAsync requests a background load until handleMessage
     * receives a load result. This keeps a second request from being made meanwhile.
     */
    private boolean videoManagerLoading = false;
    /**
     * Once set true, either by getVideoManager's synchronous load or by handleMessage, nothing in
     * this class sets it back to false.
     */
    private boolean videoManagerLoaded = false;
    /**
     * Creation callbacks waiting for the manager. They run and are cleared on the main thread only
     * after a successful load message. After a failed load they stay queued for the next
     * successful one.
     */
    private ArrayList<Runnable> pendingRunnables = null;
    /**
     * Bound to the main looper with this object as callback, so load results always reach
     * handleMessage on the main thread, whatever thread loaded.
     */
    private Handler handler = null;
    /**
     * 加载tbs环境用的future
     */
    private FutureTask<Boolean> tbsEnvLoadTask;

    @Override
    public IH5VideoPlayer createVideoPlayer(Context context, VideoProxyDefault proxy, H5VideoInfo info,
            FeatureSupport feature, PlayerEnv env) {
        // Returns null when no video manager can be loaded or the manager fails to create a
        // player.
        return createPlayerInternal(context, proxy, info, feature, env);
    }

    /**
     * The order matters: listeners are registered first, then the engine and host are set up, and
     * only then are the handler and pending list created. Nothing before that point touches them.
     */
    private H5VideoPlayerManager() {
        IRotateScreenManagerService service =
            QBContext.getInstance().getService(IRotateScreenManagerService.class);
        if (service != null) {
            service.addScreenChangeListener(this);
        }

        ActivityHandler.getInstance().addAppStateListener(this);
        // The local plugin service is installed only when running in the main browser process.
        if (ThreadUtils.isQQBrowserProcess(ContextHolder.getAppContext())) {
            QBPluginFactory.getInstance(ContextHolder.getAppContext()).setLocalPluginServiceImpl(
                QBPluginServiceImpl.getInstance());
        }
        AppTerminator.getInstance().addListener(this);
        LogUtils.d("taoyong", "H5VideoPlayerManager()");
        initVideoEngine();
        this.handler = new Handler(Looper.getMainLooper(), this);
        this.pendingRunnables = new ArrayList<>();
    }

    /**
     * Synchronized so that concurrent first calls build one instance, and the constructor's
     * listener registrations happen only once.
     */
    public synchronized static H5VideoPlayerManager getInstance() {
        if (sInstance == null) {
            sInstance = new H5VideoPlayerManager();
        }

        return sInstance;
    }

    /**
     * 返回已有实例，不进行初始化
     */
    public static H5VideoPlayerManager queryInstance() {
        return sInstance;
    }

    /**
     * 判断H5VideoPlayerManager是否已实例化
     */
    public static boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * 不进行初始化
     */
    public static H5VideoPlayerManager getExistingInstance() {
        return sInstance;
    }

    /**
     * 当H5VideoPlayerManager没有创建时直接查询数据库
     */
    public static Cursor queryHistoryCursor() {
        Cursor cursor = null;
        // Joins each drama with its visit record on drama and video id, newest visit first. It
        // left-joins the episode row for the current sub id and keeps only rows with visit_time >
        // 0. It then left-joins the per-video maximum of max_sub_id as video_max_id.
        String sql =
            "select * from (" + 
                "select * from (select * from video_drama,video_drama_visit where video_drama_visit.current_drama_id=video_drama.drama_id and "
                    + "video_drama.video_id=video_drama_visit.video_id  order by " + "visit_time"
                    + " DESC)" + " AS X left join video_episode on " + "video_episode.drama_id"
                    + " = X.drama_id" + " and " + "video_episode.video_sub_id"
                    + "=X.current_sub_id" + " where " + "visit_time" + ">0 " + " order by "
                    + "visit_time" + " DESC)" + " AS C LEFT join " + "(select  max(" + "max_sub_id"
                    + ") AS " + "video_max_id" + "," + "video_id" + " from " + "video_drama"
                    + " group by " + "video_drama.video_id" + ")  AS " + "D" + " on " + "C.video_id"
                    + " = " + "D.video_id";

        try {
            // Yields null if the query throws. A non-null cursor belongs to the caller, which must
            // close it.
            cursor = DBUtils.query(DbMaster.getPublicDaoSession().getDatabase(), sql);
        } catch (Exception exp) {
            Log.e("husky", "H5VideoPlayerManager.getHistoryVideosByTime()");
            exp.printStackTrace();
        }

        return cursor;
    }

    /**
     * Writes the value into the multi-process preference file qb_video_settings. commit() writes
     * synchronously on the calling thread.
     */
    public static void setBarrageSwitch(int switchValue) {
        LogUtils.d("H5VideoPlayerManager", "setVideoBarrageSwitch = " + switchValue);
        final SharedPreferences sharedPreferences =
            QBSharedPreferences.getSharedPreferences(ContextHolder.getAppContext(),
                "qb_video_settings", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            LogUtils.d("H5VideoPlayerManager", "commit setVideoBarrageSwitch = " + switchValue);
            sharedPreferences.edit().putInt("video_qb_danmu_config", switchValue).commit();
        }
    }

    /**
     * 获取播放历史的cursor
     */
    public static Cursor getHistoryCursor() {
        // With no instance, reads the database directly. With an instance, goes through
        // getDataManager, which can trigger a synchronous manager load. It returns null if that
        // manager is unavailable.
        if (!hasInstance()) {
            return queryHistoryCursor();
        } else {
            IVideoDataManager dataManager = getInstance().getDataManager();
            if (dataManager != null) {
                return dataManager.getHistoryVideosByTime();
            }
        }

        return null;
    }

    /**
     * 查询数据库并获得最后一条播放记录
     */
    public static H5VideoHistoryInfo loadLastHistoryInfo() {
        Cursor videoCursor = null;
        H5VideoHistoryInfo historyInfo = null;
        // A failure while obtaining the cursor returns null and leaves the cached lastHistoryInfo
        // unchanged.
        try {
            videoCursor = getHistoryCursor();
        } catch (Exception exp) {
            return historyInfo;
        }
        // moveToFirst fails on an empty cursor, so historyInfo stays null. Only the first row, the
        // most recent visit given the query's ordering, is converted.
        if (videoCursor != null && videoCursor.moveToFirst() && videoCursor.getCount() > 0) {
            historyInfo = VideoDbUtils.cursorToVideoHistoryInfo(videoCursor);
        }
        if (videoCursor != null) {
            videoCursor.close();
        }

        // Overwrites the cache even with null, so an emptied history clears a stale entry.
        lastHistoryInfo = historyInfo;

        return lastHistoryInfo;
    }

    public static H5VideoHistoryInfo getLastHistoryInfo() {
        // With no history stored, each call runs the database query again because the cache stays
        // null.
        return lastHistoryInfo == null ? loadLastHistoryInfo() : lastHistoryInfo;
    }

    public static void setLastHistoryInfo(H5VideoHistoryInfo info) {
        lastHistoryInfo = info;
    }

    /**
     * 播放指定url的视频
     *
     * @param info videoUrl为空时使用weburl，都为空时不播放
     */
    public void showVideo(H5VideoInfo info) {
        if (info == null) {
            return;
        }
        String url = info.mVideoUrl;
        // An empty video url falls back to the page url. The null check above and this fallback
        // guarantee that url is non-empty past the next check.
        if (TextUtils.isEmpty(url)) {
            url = info.mWebUrl;
        }
        if (TextUtils.isEmpty(url)) {
            LogUtils.d("VideoOpenPowerProvider",
                "Neither videoUrl nor webUrl is set. Can't play the video");
            return;
        }
        LogUtils.d("H5VideoPlayerManager", "doShowVideo() called with: " + "url = [" + url + "]");

        // For live links the data manager, and so the video manager, is loaded first. The live
        // handler may consume the info; if it declines or is absent, the normal play path
        // continues.
        if (url.startsWith("qb://video/feedsvideo/live")) {
            ensureDataManager();
            LiveVideoHandler liveVideoHandler = LiveVideoHandlerHolder.getInstance().getHandler();
            if (liveVideoHandler != null && liveVideoHandler.handleVideo(info)) {
                return;
            }
        }

        // mFromWhere 0 counts as unset and is derived from the urls. For example, info with only
        // mWebUrl set becomes 1; with mVideoUrl set it becomes 2. Because one url must be
        // non-empty to reach here, a 0 is always replaced.
        if (info.mFromWhere == 0) {
            if (!TextUtils.isEmpty(info.mVideoUrl)) {
                info.mFromWhere = 2;
            } else if (!TextUtils.isEmpty(info.mWebUrl)) {
                info.mFromWhere = 1;
            }
        }
        // Playback itself is handed to VideoHistoryManager, which receives the adjusted info.
        VideoHistoryManager mgr = VideoHistoryManager.getInstance();
        mgr.playVideo(info);
    }

    /**
     * 播放本地文件
     * @param file 本地视频文件
     * @param taskUrl 写入taskUrl
     * @param referUrl 写入referUrl
     * @param opts 可包含subtype（vr类型）和screenMode（播放模式）
     */
    public void playLocalFile(File file, String taskUrl, String referUrl, Bundle opts) {
        // The file's own path is the video url, even for .m3u8. The resolved path below is only
        // checked for existence, and a missing target is reported and aborts playback.
        String path = file.getAbsolutePath();
        if (file.getName().endsWith(".m3u8")) {
            String realPath = DownloadFileTypeUtils.resolveM3u8Path(path);
            if (TextUtils.isEmpty(realPath)) {
                VideoReportHelper.onLocalFileMissing();
                return;
            }
            if (!new File(realPath).exists()) {
                VideoReportHelper.onLocalFileMissing();
                return;
            }
        }
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = path;
        if (!TextUtils.isEmpty(referUrl)) {
            info.mExtraData.putString("referUrl", referUrl);
        }
        if (!TextUtils.isEmpty(taskUrl)) {
            info.mExtraData.putString("taskUrl", taskUrl);
        }
        if (opts != null) {
            // vrType is always written when opts is present, as -1 when absent. screenMode
            // overrides the info's default only when supplied.
            int vrType = opts.getInt("subtype", -1);
            info.mExtraData.putInt("vrType", vrType);
            int screenMode = opts.getInt("screenMode", -1);
            if (screenMode != -1) {
                info.mScreenMode = screenMode;
            }
        }

        showVideo(info);
    }

    /**
     * One listener slot; a new one replaces the old. initVideoEngine installs
     * VideoNotificationController here at construction.
     */
    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    public void clearPlayerListener() {
        playerListener = null;
    }

    public void notifyPlayerListener() {
        if (playerListener != null) {
            playerListener.onPlayerEvent();
        }
    }

    /**
     * Blocks the caller for up to 4000 ms on the shared future. On a timeout or exception it
     * reports and returns false, while the load keeps running. For example, a first call times out
     * at 4 s, and a call made after loading has finished gets true immediately from the same
     * future.
     */
    boolean loadTbsEnv() {
        if (tbsEnvLoadTask == null) {
            /*
             * 启动并发,加载tbs环境用的future
             */
            tbsEnvLoadTask =
                (FutureTask<Boolean>) BrowserExecutorSupplier.getInstance().postForTimeoutTasks(
                    new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return loadEnv();
                        }

                        public Boolean loadEnv() throws Exception {
                            Context context = ContextHolder.getAppContext();
                            // Mode 1 is used for the primary engine and 2 when useSecondaryEngine
                            // is set.
                            int mode = 1;
                            if (useSecondaryEngine) {
                                mode = 2;
                            }
                            LogUtils.d("loadTbsEnv", "loadTbsEnv start");
                            TbsEnvLoader.getInstance(context).loadTbs(mode);
                            LogUtils.d("loadTbsEnv", "loadTbsEnv end");
                            // Success is always true here. A failed load can only surface as an
                            // exception from get().
                            return true;
                        }
                    });
        }

        Boolean result = null;
        try {
            /*
             * 等待加载结果，最多4秒
             */
            result = tbsEnvLoadTask.get(4000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reporting, including an absent service, is swallowed so that
            // loadTbsEnv still returns false instead of throwing.
            try {
                ICooperateService service =
                    QBContext.getInstance().getService(ICooperateService.class);
                service.reportException(Thread.currentThread(), e, "loadTbsEnv", null);
            } catch (Throwable ignored) {
            }
        }
        if (result != null) {
            return result.booleanValue();
        } else {
            return false;
        }
    }

    /**
     * Guarded by the null check so repeated calls do nothing. The host is built on the application
     * context and attached to the engine before any manager is requested.
     */
    private void initVideoEngine() {
        if (videoEngine == null) {
            Context ctx = ContextHolder.getAppContext();
            videoHost = new VideoHostImpl(ctx);
            videoEngine = VideoEngine.getInstance();
            videoEngine.setVideoHost(videoHost);
            this.setPlayerListener(VideoNotificationController.getInstance());
        }
    }

    /**
     * videoHost exists once the constructor has run initVideoEngine, so these setters simply
     * forward to it.
     */
    public void setHostListener(DownloadTaskCallback listener) {
        videoHost.setDownloadTaskCallback(listener);
    }

    public void setVideoListener(VideoPannelListener listener) {
        videoHost.setVideoPannelListener(listener);
    }

    public IMTTVideoPlayer createPlayer(VideoProxyDefault proxy, H5VideoInfo info) {
        IMTTVideoPlayer player = createPlayerInternal(null, proxy, info, null, null);
        if (player != null) {
            return player;
        }
        return null;
    }

    /**
     * 根据videoUrl播放视频
     * 
     * @param context 创建播放器的activity
     * @param proxy 播放管理器
     * @param info 视频信息，如播放地址
     * @param feature 功能支持
     * @param env 环境设置，如屏幕旋转
     * @return 最上层播放器对象
     */
    public IMTTVideoPlayer createPlayerInternal(Context context, VideoProxyDefault proxy,
            H5VideoInfo info, FeatureSupport feature, PlayerEnv env) {
        // isCrossed suppresses the unavailable toast, clears flag 64 on the secondary engine and
        // skips the extra ability holder.
        boolean isCrossed = false;
        if (info != null && info.mExtraData.containsKey("isCrossed")) {
            isCrossed = info.mExtraData.getBoolean("isCrossed");
        }
        // May load the manager synchronously on this thread, blocking up to 4 s while the
        // environment future finishes.
        IVideoManager manager = getVideoManager();
        // 视频内核不可用时提示
        if (manager == null) {
            // The unavailable toast and report appear only for a non-type-1 proxy with a non-empty
            // video url and a non-crossed request. Other failures silently return null.
            if (proxy.getProxyType() != 1
                    && info != null && !TextUtils.isEmpty(info.mVideoUrl) && !isCrossed) {
                MttToaster.show(R.string.video_player_unavailable, 0);
                VideoReportHelper.onPlayerUnavailable(info.mVideoUrl);
            }
        } else {
            // Context falls back from the argument to the current activity and then to the
            // application context.
            Context ctx = context;
            if (ctx == null) {
                ctx = ActivityHandler.getInstance().getCurrentActivity();
            }
            if (ctx == null) {
                ctx = ContextHolder.getAppContext();
            }
            FeatureSupport fs = feature;
            if (fs == null) {
                fs = new FeatureSupport();
            }
            // The primary engine adds one of two fixed flag sets depending on
            // BrowserFeatureHolder. The secondary engine adds its own set. Flags in a
            // caller-supplied FeatureSupport are added to, not replaced.
            if (!useSecondaryEngine) {
                fs.addFeatureFlag(BrowserFeatureHolder.getInstance() != null
                        && BrowserFeatureHolder.getInstance().isEnabled() ? 0x4735L | 2L | 8L : 18229L);
            } else {
                fs.addFeatureFlag(17282L);
                if (isCrossed) {
                    fs.clearFeatrueFlag(64L);
                }
            }
            // Runs after the engine-specific flags, so flag 8 ends up cleared whenever a page url
            // exists, even though one of the primary sets includes it.
            if (info != null && !TextUtils.isEmpty(info.mWebUrl)) {
                fs.clearFeatrueFlag(8L);
            }
            PlayerEnv e = env;
            if (e == null) {
                if (useSecondaryEngine) {
                    e = new SecondaryPlayerEnv(ctx);
                } else {
                    e = new PrimaryPlayerEnv(ctx);
                }
            }

            // Either the boolean extra or the string extra equal to "true" enables it. It only
            // reaches PrimaryPlayerEnv.
            boolean ignoreFunctionWindowEvent = false;
            if (info != null) {
                ignoreFunctionWindowEvent =
                    info.mExtraData.getBoolean("ignoreFunctionWindowEvent", false) ||
                    TextUtils.equals(info.mExtraData.getString("igorneFunWndHiden", ""), "true");
            }
            if (e instanceof PrimaryPlayerEnv) {
                ((PrimaryPlayerEnv) e).setIgnoreFunctionWindowEvent(ignoreFunctionWindowEvent);
            }

            IH5VideoPlayer player = manager.createVideoPlayer(ctx, proxy, info, fs, e);
            if (player != null) {
                // Crossed players never get the extra ability holder.
                if (!isCrossed && ((IMTTVideoPlayer) player) != null) {
                    ((IMTTVideoPlayer) player).setExtraAbilityHolder(new PlayerAbilityHolder());
                }

                // Gives the environment back-references to the created player and its proxy.
                if (e instanceof QBPlayerEnvBase) {
                    ((QBPlayerEnvBase) e).setPlayer((IMTTVideoPlayer) player);
                    ((QBPlayerEnvBase) e).setVideoProxy(proxy);
                }
                return (IMTTVideoPlayer) player;
            } else {
                // A fresh Throwable is reported only to carry the current stack; the method then
                // returns null.
                Throwable throwable = new Throwable();
                ICooperateService service =
                    QBContext.getInstance().getService(ICooperateService.class);
                service.reportException(Thread.currentThread(), throwable, "createVideoPlayerFailed", null);
            }
        }

        return null;
    }

    /**
     * Feature flag and env selection repeat those of createPlayerInternal on the caller thread; a
     * change to one needs the same change in the other. With a null callback, the call only starts
     * loading.
     */
    @Override
    public void createVideoPlayerAsync(final Context context, final VideoProxyDefault proxy,
            final H5VideoInfo info, final FeatureSupport feature, final PlayerEnv env,
            final IVideoPlayerCreateListener callback) {
        LogUtils.d("H5VideoPlayerManager", "createVideoPlayerAsync 1..");
        boolean isCrossed = false;
        if (info != null && info.mExtraData.containsKey("isCrossed")) {
            isCrossed = info.mExtraData.getBoolean("isCrossed");
        }
        final boolean finalIsCrossed = isCrossed;
        Context ctx;
        if (context == null) {
            ctx = ActivityHandler.getInstance().getCurrentActivity();
        } else {
            ctx = context;
        }

        if (ctx == null) {
            ctx = ContextHolder.getAppContext();
        }
        final Context finalCtx = ctx;
        FeatureSupport f;
        if (feature == null) {
            f = new FeatureSupport();
        } else {
            f = feature;
        }
        if (!useSecondaryEngine) {
            f.addFeatureFlag(BrowserFeatureHolder.getInstance() != null
                    && BrowserFeatureHolder.getInstance().isEnabled() ? 0x4735L | 2L | 8L : 18229L);
        } else {
            f.addFeatureFlag(17282L);
            if (isCrossed) {
                f.clearFeatrueFlag(64L);
            }
        }
        if (info != null && !TextUtils.isEmpty(info.mWebUrl)) {
            f.clearFeatrueFlag(8L);
        }
        final FeatureSupport finalFeature = f;

        PlayerEnv e = env;
        if (e == null) {
            if (useSecondaryEngine) {
                e = new SecondaryPlayerEnv(ctx);
            } else {
                e = new PrimaryPlayerEnv(ctx);
            }
        }
        final PlayerEnv finalEnv = e;

        Runnable createVideoPlayerRunnable = null;
        if (callback != null) {
            createVideoPlayerRunnable = new Runnable() {

                @Override
                public void run() {
                    LogUtils.d("H5VideoPlayerManager", "createVideoPlayerAsync 6..");
                    // Fetches the manager from videoEngine directly, relying on the loaded state
                    // at the moment the runnable runs rather than calling getVideoManager.
                    IMTTVideoPlayer player =
                        (IMTTVideoPlayer) videoEngine.getVideoManager().createVideoPlayer(finalCtx,
                            proxy, info, finalFeature, finalEnv);
                    LogUtils.d("H5VideoPlayerManager", "createVideoPlayerAsync 7..");
                    if (!finalIsCrossed && player != null) {
                        player.setExtraAbilityHolder(new PlayerAbilityHolder());
                    }

                    if (finalEnv instanceof QBPlayerEnvBase && player != null) {
                        ((QBPlayerEnvBase) finalEnv).setPlayer(player);
                        ((QBPlayerEnvBase) finalEnv).setVideoProxy(proxy);
                    }

                    if (player == null) {
                        Throwable throwable = new Throwable();
                        ICooperateService service =
                            QBContext.getInstance().getService(ICooperateService.class);
                        service.reportException(Thread.currentThread(), throwable,
                            "createVideoPlayerFailed2", null);
                    }
                    // The callback is invoked even with a null player, after the failure has been
                    // reported.
                    callback.onVideoPlayerCreated(player);
                }
            };
        }
        LogUtils.d("H5VideoPlayerManager", "createVideoPlayerAsync 2..  mIsVideoManagerLoaded = "
                + videoManagerLoaded);
        // When already loaded, creation runs synchronously on the caller's thread. Otherwise it
        // runs later on the main thread from handleMessage.
        if (videoManagerLoaded) {
            if (createVideoPlayerRunnable != null) {
                createVideoPlayerRunnable.run();
            }
        } else {
            LogUtils
                .d("H5VideoPlayerManager",
                    "createVideoPlayerAsync 3..  mIsVideoManagerLoading = "
                            + videoManagerLoading);
            if (createVideoPlayerRunnable != null) {
                this.pendingRunnables.add(createVideoPlayerRunnable);
            }
            // The flag is set here and cleared in handleMessage, so only one background load is
            // requested at a time.
            if (!videoManagerLoading) {
                LogUtils.d("H5VideoPlayerManager", "createVideoPlayerAsync 4..");
                videoManagerLoading = true;
                loadVideoManagerAsync();
                LogUtils.d("H5VideoPlayerManager", "createVideoPlayerAsync 5..");
            }
        }
    }

    /**
     * Runs the load on a background executor with preload true, so a player is preloaded once the
     * manager is ready.
     */
    private void loadVideoManagerAsync() {
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {

            @Override
            public void run() {
                LogUtils.d("H5VideoPlayerManager",
                    "requestCreateVideoManager 1... , thread = " + Thread.currentThread());
                loadVideoManager(true);
                LogUtils.d("H5VideoPlayerManager",
                    "requestCreateVideoManager 2... , thread = " + Thread.currentThread());
            }
        });
    }

    /**
     * Returns 0 only when the environment loaded and the engine's manager is an IQbVideoManager;
     * otherwise -1. Every call posts message 1 with the result, including synchronous loads from
     * getVideoManager, so handleMessage also clears videoManagerLoading and drains pending
     * runnables after those.
     */
    private int loadVideoManager(boolean preload) {
        synchronized (loadLock) {

            LogUtils.d("H5VideoPlayerManager", "loadVideoManager 1 ...");
            boolean loadTbsResult = loadTbsEnv();
            LogUtils.d("H5VideoPlayerManager",
                "loadVideoManager 2 ... loadTbsSuccess = " + loadTbsResult);

            int result = -1;
            // prepare environment
            if (loadTbsResult) {
                LogUtils.d("H5VideoPlayerManager", "loadVideoManager 3...");
                IVideoManager manager = null;
                manager = videoEngine.getVideoManager();
                LogUtils.d("H5VideoPlayerManager", "loadVideoManager 4...");
                if (manager instanceof IQbVideoManager) {
                    result = 0;
                    if (preload) {
                        IQbVideoManager qbVideoManager = ((IQbVideoManager) manager);
                        // Preloading happens only on the asynchronous and prepareWdpSo paths;
                        // getVideoManager passes false.
                        qbVideoManager.preloadVideoPlayer();
                    }
                }
            }

            Message message = handler.obtainMessage(1);
            message.arg1 = result;
            handler.sendMessage(message);
            return result;
        }
    }

    /**
     * 退出全屏或小窗播放
     * 
     * @param exitType 退出类型
     */
    public void exitFullScreenPlayers(byte exitType) {
        // The live handler is told about the exit only when a manager was available.
        IQbVideoManager maanger = getVideoManager();
        if (maanger != null) {
            maanger.exitFullScreenPlayers(exitType);
            LiveVideoHandler videoHandler = LiveVideoHandlerHolder.getInstance().getHandler();
            if (videoHandler != null) {
                videoHandler.onExitFullScreen();
            }
        }
    }

    /**
     * 退出所有视频播放页面
     */
    public void doExitAllPlayers(byte exitType) {
        // exitType is not used here. Each listed player exits via doExitPlay(false).
        ArrayList<IMTTVideoPlayer> videoPlayers = getVideoPlayerList();
        if (videoPlayers != null && videoPlayers.size() > 0) {
            for (IMTTVideoPlayer player : videoPlayers) {
                player.doExitPlay(false);
            }
        }
    }

    public boolean isVideoInFullScreen() {
        boolean isVideoInFullScreen = false;
        if (this.videoEngine != null) {
            IQbVideoManager manager = getVideoManager();
            if (manager != null) {
                isVideoInFullScreen = manager.isVideoInFullScreen();
            }
        }
        return isVideoInFullScreen;
    }

    /**
     * 销毁所有播放器
     */
    public void destroyAllPlayers() {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            manager.destroyPlayers();
        }
    }

    /**
     * 获取当前活动的播放对象
     */
    public IMTTVideoPlayer getActivePlayer(String url) {
        IMTTVideoPlayer player = null;
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            player = manager.getActiveVideoPlayer(url);
        }

        return player;
    }

    /**
     * 播放器列表中的播放器个数
     */
    public int getActivePlayerCount() {
        LogUtils.d("H5VideoPlayerManager", "getAllActiveVideoPlayer in ");
        IQbVideoManager manager = getVideoManager();
        int activePlayerCount = 0;
        if (manager != null) {
            activePlayerCount = manager.getVideoPlayerList().size();
        }
        return activePlayerCount;
    }

    /**
     * 按当前浏览器中的页面url获取当前播放地址
     */
    public String getCurrentVideoUrl() {
        // The current page url may be null when no page is open, and it is passed through as is.
        String videoUrl = null;
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            String url = null;
            if (BrowserWindowManager.getInstance().getCurrentPage() != null) {
                url = BrowserWindowManager.getInstance().getCurrentPage().getUrl();
            }
            videoUrl = manager.getCurrentVideoUrl(url);
        }

        return videoUrl;
    }

    public ArrayList<IMTTVideoPlayer> getVideoPlayerList() {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            return manager.getVideoPlayerList();
        }

        return null;
    }

    /**
     * Acts only when already loaded, so app-state changes never trigger a load. Foreground maps to
     * 0 and everything else to 1. onApplicationStop is called on every change, including a move to
     * foreground.
     */
    public void onAppStateChanged(ActivityHandler.AppState toState) {
        if (videoEngine != null && videoManagerLoaded) {
            IQbVideoManager manager = getVideoManager();
            if (manager != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("appState", toState == ActivityHandler.AppState.foreground ? 0 : 1);
                manager.putSettingValues("notifyAppState", bundle);

                manager.onApplicationStop();
            }
        }
    }

    @Override
    public void onShutdown() {
        // The 2g/3g confirmation time is reset to 0 only when a manager was available at shutdown.
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            manager.shutdown();
            // 清空2g3g网络下播放确认时间
            PublicSettingManager2.getInstance().setLong("key_video_Cache_2g3g_confirm_time", 0L);
        }
    }

    public boolean hasActivePlayer() {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            return manager.hasPlayerActive();
        }

        return false;
    }

    @Override
    public void onScreenChange(Activity activity, int screenOrientation) {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {

        }
    }

    /**
     * 获取视频数据管理器，如收藏、历史记录
     */
    public IVideoDataManager getDataManager() {
        // May trigger a synchronous manager load, and returns null if the manager is unavailable.
        ensureDataManager();
        return dataManager;
    }

    /**
     * While unloaded, each call retries a synchronous load on the calling thread. Once loaded, it
     * returns the engine's manager, or null if that manager is not an IQbVideoManager.
     */
    public IQbVideoManager getVideoManager() {
        LogUtils.d("H5VideoPlayerManager",
            "getVideoManager mIsVideoManagerLoaded = " + videoManagerLoaded);
        if (!videoManagerLoaded) {
            videoManagerLoaded = (loadVideoManager(false) == 0);
        }
        if (videoManagerLoaded) {
            IVideoManager manager = videoEngine.getVideoManager();
            if (manager instanceof IQbVideoManager) {
                return (IQbVideoManager) manager;
            }
        }

        return null;
    }

    /**
     * Caches the first non-null data manager and never replaces it afterwards.
     */
    protected void ensureDataManager() {
        IQbVideoManager manager = getVideoManager();
        if (manager != null && dataManager == null) {
            dataManager = manager.getDataManager();
        }
    }

    /**
     * Players are destroyed before the manager is told that the app is exiting.
     */
    public void onAppExit() {
        destroyAllPlayers();
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {
            manager.onAppExit();
        }
    }

    /**
     * Returns "" without a manager. A missing setting counts as 16448, which gives "-UU".
     * Otherwise the high bits choose the first letter: 0 gives S, 4 gives M, anything else E.
     */
    public String getWdpDecodeSuffix() {
        IQbVideoManager videoManager = getVideoManager();
        if (videoManager == null) {
            return "";
        }

        Bundle bundle = videoManager.getSettingValues("key_wdp_decode_type");
        int hwDecodeType;
        if (bundle == null) {
            hwDecodeType = 16448;
        } else {
            hwDecodeType = bundle.getInt("value");
        }

        String result = "U";
        String suffix;
        if (hwDecodeType == 16448) {
            result = "U";
            suffix = result;
        } else {
            // 拆分高8位和低8位
            int producerCode = hwDecodeType >> 8;
            int hwStatus = hwDecodeType & 0xFF;
            if (producerCode == 0) {
                result = "S";
            } else if (producerCode == 4) {
                result = "M";
            } else {
                result = "E";
            }

            // Bit 4 is tested before bit 2. For example, 0x0402 gives producer 4 "M" and status 2
            // "H", so "-MH". 0x0106 gives producer 1 "E" and status 6, which has bit 4, "M", so
            // "-EM".
            if ((hwStatus & 4) != 0) {
                suffix = "M";
            } else if ((hwStatus & 2) != 0) {
                suffix = "H";
            } else if (hwStatus == 0) {
                suffix = "S";
            } else {
                suffix = "E";
            }
        }

        return "-" + result + suffix;
    }

    /**
     * Updates the video manager first, then the notification controller.
     */
    @Override
    public void onApplicationState(ActivityHandler.AppState newState) {
        LogUtils.d("taoyong", "onApplicationState:" + newState);
        onAppStateChanged(newState);

        VideoNotificationController.getInstance().onAppStateChanged(newState);
    }

    /**
     * 在本页点开url
     */
    public void openUrlInCurrent(String url) {
        openUrlInBrowser(url, false);
    }

    /**
     * 在新窗口或在本窗口点开url
     */
    public void openUrlInBrowser(String url, boolean isNewWindow) {
        // Targets the app's own package with a view-in-new or view-in-current action. NEW_TASK is
        // needed because it starts from the application context. A missing activity is swallowed,
        // making the call a no-op.
        try {
            String action =
                isNewWindow ? "com.tencent.QQBrowser.action.VIEW_IN_NEW"
                        : "com.tencent.QQBrowser.action.VIEW_IN_CURRENT";
            Intent it = new Intent(action);
            it.setData(Uri.parse(url));
            it.setPackage("com.tencent.xiafan");
            it.putExtra("internal_back", true);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ContextHolder.getAppContext().startActivity(it);
        } catch (ActivityNotFoundException exp) {

        }
    }

    @Override
    public void play(H5VideoInfo info) {
        showVideo(info);
    }

    /**
     * True when the manager reports a running player or full screen, or when any listed player is
     * in screen mode 103. The list is scanned only if the first two checks fail.
     */
    public boolean hasFullScreenOrMode103Player() {
        boolean hasFullScreenOrMode103Player = false;
        if (this.videoEngine != null) {
            IQbVideoManager manager = getVideoManager();
            if (manager != null) {
                hasFullScreenOrMode103Player = manager.hasRuningPlayer() || manager.isVideoInFullScreen();
                if (!hasFullScreenOrMode103Player) {
                    ArrayList<IMTTVideoPlayer> players = manager.getVideoPlayerList();
                    if (players != null) {
                        for (IMTTVideoPlayer player : players) {
                            if (player.getScreenMode() == 103) {
                                hasFullScreenOrMode103Player = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return hasFullScreenOrMode103Player;
    }

    /**
     * Returns true on the first non-null player whose screen mode VideoReportHelper treats as
     * special; false for a missing manager or an empty list.
     */
    public boolean hasPlayerInSpecialMode() {
        final IQbVideoManager qbVideoManager = getVideoManager();
        if (qbVideoManager == null) {
            return false;
        }

        final ArrayList<IMTTVideoPlayer> players = qbVideoManager.getVideoPlayerList();
        if (players == null || players.size() <= 0) {
            return false;
        }

        for (final IH5VideoPlayer player : players) {
            if (player != null && VideoReportHelper.isSpecialScreenMode(player.getScreenMode())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Single-method callback fired by notifyPlayerListener. Only the most recently set listener
     * receives it.
     */
    public static interface PlayerListener {
        void onPlayerEvent();
    }

    @Override
    public void onZoneChanged() {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {

        }
    }

    @Override
    public void onSizeChanged() {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {

        }
    }

    @Override
    public void onModeChanged(boolean isNight) {
        IQbVideoManager manager = getVideoManager();
        if (manager != null) {

        }
    }

    @Override
    public IVideoWebViewProxy createWebViewProxy(Context context) {
        // Builds a new proxy on each call; nothing is cached.
        return new VideoWebViewProxy(context);
    }

    /**
     * 处理视频内核加载结果
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Only message 1 is handled. The loading flag clears on any result, so a failed load lets
        // the next async request retry. On success, queued runnables run in order before the list
        // is cleared. Returning false lets the Handler's own handleMessage run as well.
        if (msg.what == 1) {
            videoManagerLoading = false;
            if (msg.arg1 == 0) {
                videoManagerLoaded = true;
                for (Runnable runnable : pendingRunnables) {
                    runnable.run();
                }
                pendingRunnables.clear();
            }
        }
        return false;
    }

    /**
     * 预加载wdp so
     */
    public void prepareWdpSo() {
        // Loads with preload on a background thread, then asks for the manager. If the main thread
        // has not yet processed the load message, getVideoManager runs its own synchronous load
        // before the setting is sent.
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                loadVideoManager(true);
                IQbVideoManager videoManager = H5VideoPlayerManager.getInstance().getVideoManager();
                if (videoManager != null) {
                    videoManager.putSettingValues("prepareWdpSo", new Bundle());
                }
            }
        });
    }

    /**
     * Receives the notification-click event and forwards it to the notification controller
     * singleton.
     */
    @EventReceiver(createMethod = CreateMethod.QUERY, eventName = "browser.browserservice.onstartcom.tencent.mtt.ACTION_CLICK_VIDEO_NOTIFICATION")
    public void onBrowserServiceStart(EventMessage msg) {
        VideoNotificationController controller = VideoNotificationController.getInstance();
        controller.onNotificationClicked();
    }

}
