package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.tbs.common.resources.TBSResources;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {

    private IVideoDownloadProxy mVideoDownloadProxy;
    private boolean mIsWebUgcVideo;
    private IVideoExtraAbilityControllerHolder mQbAbilityControllerHolder;
    private String mVideoImageUrl;
    public H5VideoEpisoder mEpisoder;
    public int mActivityState;
    public boolean mIsHideByFunctionWindow;
    boolean mIsVideoFromMttProxy;
    public int mPlayerState;
    boolean mIsDestroyed;
    private boolean mIsScreenLocked;
    private int mDefaultFullScreenMode;
    private long mStartStatTime;
    private long mFirstPlayTime;
    private long mPlayerCreatedTime;
    private boolean mIsMultiWndShow;
    public H5VideoMediaController mMediaController;
    private H5VideoSurfaceCreator mH5SurfaceCreator;
    Handler mHandler;

    public String getVideoSiteName(String currentUrl) {

        if (TextUtils.isEmpty(currentUrl)) {
            return null;
        }

        String site = null;
        // Lowercasing first makes the substring checks case-insensitive.
        currentUrl = currentUrl.toLowerCase();

        if ((currentUrl.indexOf(".tudou.com") != -1))
            site = TBSResources.getString("video_site_name_tudou");
        else if ((currentUrl.indexOf("v.qq.com") != -1))
            site = TBSResources.getString("video_site_name_qq");
        else if ((currentUrl.indexOf(".letv.com") != -1))
            site = TBSResources.getString("video_site_name_letv");
        else if ((currentUrl.indexOf(".sohu.com") != -1))
            site = TBSResources.getString("video_site_name_sohu");
        else if ((currentUrl.indexOf(".youku.com") != -1))
            site = TBSResources.getString("video_site_name_youku");
        else if ((currentUrl.indexOf(".iqiyi.com") != -1))
            site = TBSResources.getString("video_site_name_iqiyi");
        else if ((currentUrl.indexOf(".ku6.com") != -1))
            site = TBSResources.getString("video_site_name_ku6");
        else if ((currentUrl.indexOf(".56.com") != -1))
            site = TBSResources.getString("video_site_name_56");
        else if ((currentUrl.indexOf(".fun.tv") != -1))
            site = TBSResources.getString("video_site_name_fun");
        else if ((currentUrl.indexOf(".pptv.com") != -1))
            site = TBSResources.getString("video_site_name_pptv");
        else if ((currentUrl.indexOf(".pps.tv") != -1))
            site = TBSResources.getString("video_site_name_pps");
        else if ((currentUrl.indexOf("video.sina.cn") != -1))
            site = TBSResources.getString("video_site_name_sina");

        return site;
    }

    public void reloadUrlInCurWebView(final String url) {
        mCurProxy.loadUrl(url, null);
    }

    @Override
    public void onTimedText(IMediaPlayerInter mp, String text) {
        LogUtils.d("H5VideoPlayer", text);
        showSubtitle(text);
    }

    @Override
    public int getCurSubtitleIdx() {
        return getCurSubtitle();
    }

    @Override
    public void onVideoViewMove(int dx, int dy, int targetW, int targetH) {
        if (mCurProxy != null) {
            mCurProxy.onVideoViewMove(dx, dy, targetW, targetH);
        }
    }

    public void onSurfaceChanged(int width, int height) {
        adjustSubtitleSize();
    }

    public boolean isFullScreen() {
        /*
         * 检查是否处理X5全屏
         */
        return getScreenMode() == 102 || getScreenMode() == 104 || getScreenMode() == 105;
    }

    public static boolean isFullScreen(int screenMode) {
        /*
         * 检查是否处理X5全屏
         */
        return screenMode == 102 || screenMode == 105 || screenMode == 104;
    }

    public int getDefaultFullscreenMode() {
        int newFullScreen = this.getFullScreenModeByVideoSize();
        // -1 from the size-based mode means no choice could be made, so the stored default is
        // used.
        if (newFullScreen == -1) {
            return mDefaultFullScreenMode;
        } else {
            return newFullScreen;
        }
    }

    public Object invokeWebViewClientMiscCallBackMethod(String methodName, Bundle data) {

        return this.mCurProxy.invokeWebViewClientMiscCallBackMethod(methodName, data);
    }

    @SuppressWarnings("deprecation")
    public void setScreenLockStatus(boolean isLock) {
        // Rotation requests are made only when the lock state really changes, and only in modes
        // 105 and 102; in other modes the flag is still updated.
        if (mIsScreenLocked != isLock) {
            if (getScreenMode() == 105 || getScreenMode() == 102) {
                if (isLock) {
                    // When locking, the current orientation is kept: landscape requests 6,
                    // portrait requests 3.
                    if (DeviceUtils.getWidth(mPlayerEnv.getContext()) > DeviceUtils.getHeight(mPlayerEnv.getContext())) {
                        if (getActivity() != null) {
                            getActivity().getWindowManager().getDefaultDisplay().getRotation();
                        }
                        requestRotate(getPlayerId(), 6);
                    } else {
                        requestRotate(getPlayerId(), 3);
                    }
                } else {
                    // Unlocking restores the mode's own rotation: 4 for mode 105, 2 for mode 102.
                    if (getScreenMode() == 105) {
                        requestRotate(getPlayerId(), 4);
                    } else if (getScreenMode() == 102) {
                        requestRotate(getPlayerId(), 2);
                    }
                }
            }
            mIsScreenLocked = isLock;
        }
    }

    public void onPause(Activity activity) {
        if (mIsDestroyed) {
            return;
        }
        VideoManager.getInstance().setKeyguardStatus();

        onActivityPause(activity);
    }

    public void onResume(Activity activity) {
        if (mIsDestroyed) {
            return;
        }
        VideoManager.getInstance().setKeyguardStatus();

        onActivityResume(activity, true);
    }

    public void onDestroy(Activity activity) {
        // Env type 5 closes only when full screen; types 1 and 2 always close; other types are
        // left open.
        if (!mIsDestroyed && isVideoActivity(activity)) {
            if (mPlayerEnv.getPlayerEnvType() == 5) {
                if (isFullScreen()) {
                    // Passing false to the close action is the same for every env type handled
                    // here.
                    doUserCloseAction(false);
                }
            } else if (mPlayerEnv.getPlayerEnvType() == 1 || mPlayerEnv.getPlayerEnvType() == 2) {
                doUserCloseAction(false);
            }
        }

    }

    @Override
    public int getVideoWidth() {
        // Without a player the size is 0 rather than an error.
        return mPlayer != null ? this.mPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPlayer != null ? this.mPlayer.getVideoHeight() : 0;
    }

    public void onSurfaceTextureCreated(Object surfaceTexture) {
        mH5SurfaceCreator.onSurfaceTextureCreated(surfaceTexture);
    }

    public void onFunctionWindowViewShow() {
        if (mIsDestroyed) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "onFunctionWindowViewShow");
        mIsHideByFunctionWindow = false;
        // Playback resumes on show only when the activity state is 3; the rotate status is
        // restored in full screen either way.
        if (this.mActivityState == 3) {
            autoPlayIfNeed();
        }
        if (isFullScreen()) {
            mPlayerEnv.resumePlayerRotateStatus();
        }
    }

    public void onFunctionWindowViewHide() {
        if (mIsDestroyed) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "onFunctionWindowViewHide");
        // Set before pausing so the auto-pause check sees the window as hidden.
        mIsHideByFunctionWindow = true;
        autoPauseIfNeed();
    }

    public void onEnvEvent(String event, Bundle data) {
        if ("onMultiWndShow".equals(event)) {
            // Set before calling auto pause or play so the check reads the new multi-window state.
            mIsMultiWndShow = true;
            autoPauseIfNeed();
        } else if ("onMultiWndHide".equals(event)) {
            mIsMultiWndShow = false;
            autoPlayIfNeed();
        }
    }

    public boolean handleBackPress() {
        return mPlayerEnv.handleBackPress();
    }

    public boolean isAppBackground() {
        return mPlayerEnv.isAppBackground();
    }

    private void showMobileNetToast() {
        mMediaController.makeText(TBSResources.getString("video_wifi_to_2g3g_msg"));
    }

    private void playEpisodePost(final H5VideoEpisodeInfo info) {
        showPosterIfNeed();
        mHandler.post(new Runnable() {
            public void run() {
                // The reset and episode play run later on the handler, so the player may be
                // destroyed by then; this check skips that case.
                if (isDestroyed()) {
                    return;
                }
                reset();
                playEpisode(info);
            }
        });
    }

    private boolean mIsTestHardDecoder = false;
    VideoStatData mVideoStatData;

    @Override
    public void onDepInfo(IMediaPlayerInter mp, String codecStatData) {
        LogUtils.d("taoyong", "onDepInfo");
        if (isThrdCall()) {
            return;
        }
        mVideoStatData.statInfo(mPlayer, mDecodeType);
        String codingFormat = mVideoStatData.mCodingFormat;
        if (TextUtils.isEmpty(codingFormat)) {
            return;
        }
        // Only H.264 and H.265 streams go on to the hardware decode test; every other format is
        // reported to the host as "other".
        boolean testHardDecode = (codingFormat.equals("video/avc") || codingFormat.equals("video/hevc") ? true : false);
        Bundle bd = new Bundle();
        bd.putString("codingformat", (testHardDecode ? codingFormat : "other"));
        // The coding format is sent to the host before the early return, so it is reported even
        // when no test runs.
        VideoManager.getInstance().getVideoHost().callHostFunction("putVideoInfoToRQD", bd);

        if (!testHardDecode) {
            return;
        }

        // remaining hardware decode test count; counts down each time a test runs
        int testCnt = -1;
        if (codingFormat.equals("video/avc")) {
            if (mDecodeType.h264IsMC()) {
                testCnt = VideoSettingManager.getInstance().getVideoMCDecodeCmd(codingFormat);
                // The stored count is decremented only while positive, so it stops at 0 and never
                // goes negative.
                if (testCnt > 0) {
                    VideoSettingManager.getInstance().setVideoMCDecodeCmd(codingFormat, testCnt - 1);
                }
            } else if (mDecodeType.isStageFright()) {
                testCnt = VideoSettingManager.getInstance().getVideoSFDecodeCmd();
                if (testCnt > 0) {
                    VideoSettingManager.getInstance().setVideoSFDecodeCmd(testCnt - 1);
                }
            }
        } else if (codingFormat.equals("video/hevc")) {
            if (mDecodeType.h265IsMC()) {
                testCnt = VideoSettingManager.getInstance().getVideoMCDecodeCmd(codingFormat);
                if (testCnt > 0) {
                    VideoSettingManager.getInstance().setVideoMCDecodeCmd(codingFormat, testCnt - 1);
                }
            }
        }
        // Note testCnt holds the value read before decrementing: a stored 1 still runs this test
        // once and leaves 0 behind for later plays.
        if (testCnt < 1) {
            // The decoder log is written once per stat object here; a later call does not
            // overwrite an earlier entry.
            if (!mVideoStatData.hasJavaLog("wdpdecoder"))
                mVideoStatData.putJavaLog("wdpdecoder", codecStatData);
            mVideoStatData.preRealTimeStat(mFirstPlayTime);
            return;
        } else if (TextUtils.isEmpty(codecStatData)) {
            return;
        }
        LogUtils.d("H5VideoPlayer", codecStatData);
        mIsTestHardDecoder = true;
        mVideoStatData.putTrackLog("WPV", "" + WonderPlayer.getVersion());
        mVideoStatData.putTrackLog("RON", DeviceUtils.getSysVersion());
        mVideoStatData.putTrackLog("ROS", "" + DeviceUtils.getSDMemery());
        mVideoStatData.putTrackLog("RAS", "" + DeviceUtils.getTotalRAMMemory());
        mVideoStatData.putTrackLog("OPE", DeviceUtils.getOperatorName(mAppContext));
        mVideoStatData.putTrackLog("PLA", "0");
        // Comma fields map to these keys by position; extra fields beyond six are dropped, fewer
        // fields leave the later keys unset.
        String[] valueKeys = { "PR", "LE", "RF", "WH", "HH", "LH" };
        String[] splitStrings = codecStatData.split(",");
        if (splitStrings != null) {
            for (int i = 0; i < splitStrings.length; i++) {
                if (i >= valueKeys.length)
                    break;
                mVideoStatData.putTrackLog(valueKeys[i], "" + splitStrings[i]);
            }
        }

        putVersionName();
        statTitle(mVideoStatData);
        mVideoStatData.doRealTimeStat(mFirstPlayTime);
        // Written unconditionally after the realtime stat, replacing any earlier decoder log.
        mVideoStatData.putJavaLog("wdpdecoder", codecStatData);
    }

    public long getStartPlaytime() {
        return mStartStatTime;
    }

    public void putVideoInfoToRQD(IMediaPlayer.DecodeType decodeType) {
        Bundle bd = new Bundle();
        if (WonderPlayer.getVersion() != -1) {
            bd.putString("wdpversion", String.valueOf(WonderPlayer.getVersion()));
            bd.putString("romname", DeviceUtils.getSysVersion());
        }
        bd.putString("cpuversion", String.valueOf(CpuInfoUtils.getCPUType()));
        bd.putString("startplaytime", "" + mStartStatTime);
        bd.putString("wdpplayertype", "" + mPlayerType);
        bd.putString("decodetype", decodeType.name());
        bd.putString("tvkVersion", QBTVKPlayerFactory.getInstance().getCurrentVersion());
        VideoManager.getInstance().getVideoHost().callHostFunction("putVideoInfoToRQD", bd);
    }

    public void cleanVideoInfoFromRQD() {
        Bundle bd = new Bundle();
        bd.putString("wdpversion", "");
        bd.putString("romname", "");
        bd.putString("cpuversion", "");
        bd.putString("startplaytime", "");
        bd.putString("wdpplayertype", "");
        bd.putString("decodetype", "");
        bd.putString("codingformat", "");
        VideoManager.getInstance().getVideoHost().callHostFunction("putVideoInfoToRQD", bd);
    }

    public String getValue(int type) {
        try {
            switch (type) {
            case 1:
                // Case 1 deliberately has no break: with no player version (-1) it falls through
                // and returns the CPU type like case 2.
                if (WonderPlayer.getVersion() != -1)
                    return String.valueOf(WonderPlayer.getVersion());
                // no player version: falls back to the CPU type
            case 2:
                return String.valueOf(CpuInfoUtils.getCPUType());
            case 3:
                return "" + mStartStatTime;
            case 4:
                return "" + mPlayerType;
            }
        } catch (Exception e) {

        }
        return "";
    }

    private boolean shouldSwitchScreenMode(int newScreenMode) {
        if (isX5OrNative(getProxyType()) && newScreenMode != 100 && getScreenMode() != newScreenMode && isUserActionPlay()) {
            return true;
        }

        return false;
    }

    public boolean hasRuningPlayer() {
        boolean hasRuning = false;
        if (!isDestroyed()) {
            if (isPlayedState()) {
                // Once playback has started, only player state 3 counts as running; before that,
                // current states 0 and 1 count as running.
                hasRuning = (this.mPlayerState == 3) ? true : false;
            } else if (mCurrentState >= 0 && mCurrentState < 2) {
                hasRuning = true;
            }
        }
        return hasRuning;
    }

    public static boolean isX5OrNative(int proxyType) {
        return proxyType == 1 || proxyType == 6;
    }

    private void recodeNoPlayTime() {
        // Recorded only once: the created time is cleared afterwards, so later calls do nothing
        // until it is set again.
        if (mPlayerCreatedTime > 0) {
            long deltaTime = SystemClock.elapsedRealtime() - mPlayerCreatedTime;
            mVideoStatData.putProfileLog("nopdd", String.valueOf(deltaTime));
            mPlayerCreatedTime = 0;
        }
    }

    public void stopPreloadVideo() {
        final String url = getPreloadUrl();
        if (!TextUtils.isEmpty(url)) {
            // The preload stop runs on the async executor, off the caller's thread; the URL is
            // captured before posting.
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                public void run() {
                    PreloadManager.getInstance().stopPreloadVideo(url);
                }
            });
        }
    }

    /**
     * The arguments are ignored; the volume always comes from the mute settings.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        reloadVolume();
    }

    public void reloadVolume() {
        if (mPlayer != null) {
            mPlayer.setVideoVolume(VideoSettingManager.getInstance().getMuteLeft(), VideoSettingManager.getInstance().getMuteRight());
        }
    }

    private IMediaPlayer.DecodeType decideDecodeType() {
        mDecodeType = IMediaPlayer.DecodeType.UNKNOW;
        if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
            // UGC web video, or a hardware-mode session whose same-layer setting asks for
            // software, is forced to SW_SW.
            if (mIsWebUgcVideo || (isCurrentHardwareMode() == true && getWonderPlayerSoSession().isSameLayerSW(mRequestType) == true)) {
                mDecodeType = IMediaPlayer.DecodeType.SW_SW;
            } else {
                mDecodeType = MediaPlayerImpl.getPlayerDecodeType(mAppContext);
            }
        }
        // Any player other than the Wonder player leaves the decode type UNKNOW. Also stored in
        // mDecodeType as a side effect.
        return mDecodeType;
    }

    private void showVideo() {
        LogUtils.d("H5VideoPlayer", "showVideo begin");

        startStat();

        IMediaPlayer.DecodeType dt = decideDecodeType();
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer.showVideo mDecodeType = " + dt);
        showVideo(dt, true);

        LogUtils.d("H5VideoPlayer", "showVideo end");
    }

    @Override
    public void onHwDecodeAvailable() {
        LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable");
        // resend the pending show-video message right away
        if (mHandler.hasMessages(211)) {
            LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable has SHOWVIDEOVIEW msg");
            mHandler.removeMessages(211);
            mHandler.sendEmptyMessage(211);
        }
    }

    private void initHolder() {
        // Guarded so the holder is handed to the controller only once; a download proxy set before
        // is kept.
        if (mIsAbilityHolderInited == false) {
            mIsAbilityHolderInited = true;
            this.mMediaController.setQbAbilityHolder(mQbAbilityControllerHolder);
            if (mVideoDownloadProxy == null && mQbAbilityControllerHolder != null) {
                mVideoDownloadProxy = (IVideoDownloadProxy) mQbAbilityControllerHolder.getExtraAbility(IVideoDownloadProxy.class, null);
            }
        }
    }

    private boolean mIsAbilityHolderInited = false;

    private void setEpisodeUrl(H5VideoInfo videoInfo) {
        if ((videoInfo.mFromWhere == 2)) {
            mEpisodeUrl = videoInfo.mVideoUrl;
        } else {
            mEpisodeUrl = videoInfo.mWebUrl;
        }
        // A null web URL falls back to the video URL, so the episode URL is null only when both
        // are null.
        if (mEpisodeUrl == null) {
            mEpisodeUrl = videoInfo.mVideoUrl;
        }
    }

    public String mEpisodeUrl;
    int mRequestType;

    public void reqEpisode(H5VideoInfo videoInfo) {
        // The episode URL comes from the stored mVideoInfo, while the proxy flag below comes from
        // the argument; the two can differ.
        setEpisodeUrl(mVideoInfo);
        if (videoInfo.mFromWhere == 2) {
            mIsVideoFromMttProxy = true;
        }
        // Episodes are requested only for user-started playback.
        if (isUserActionPlay()) {

            mEpisoder.requestEpisodes(mEpisodeUrl);
            mEpisoder.setPosterUrl(mVideoImageUrl);
        }
    }

}
