package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import java.util.HashMap;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
        IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener,
        IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener,
        IPlayerControl,
        OnPlayConfirmListener,
        IPluginPrepareListener,
        IMediaPlayerInter.OnTimedTextListener,
        IPlayerEnvListener,
        IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter,
        IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.ITvkAdvListener {
    private Object mCreatePlayerReqToken;

    public boolean mIsActive;
    public boolean mVideoViewCreate;
    public H5VideoMediaController mMediaController;
    public String mEpisodeUrl;
    public int mPlayerState;
    public H5VideoEpisoder mEpisoder;
    FeatureSupport mFeatureSupport;
    boolean mIsDestroyed;
    private boolean mDisableToolsBar;
    private IVideoDownloadProxy mVideoDownloadProxy;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    private int mSoStatus;
    IVideoScreenControl iScreenModeControl;
    private boolean mIsCreatingTvkPlayer;
    private boolean mIsTvkAdvShowing;
    private boolean mNeedTvkAdv;
    private boolean mIsFeedsVideosMode;
    private String mTvkAdvGroupId;
    IPlayConfirmController iPlayerConfirmController;
    int mWebCorePlayerStatus;
    private String mNextVideoUrl;
    private PreloadStat mPreloadStat;
    private boolean mIsWebUgcVideo;

    private String mLastVideoUrl;
    boolean mIsShowDlgToConfirm;
    boolean mPlayStarted;
    /**
     * Download blacklist state: 0 = not checked yet, 1 = download allowed, 2 = download blacklisted
     */
    private byte mUrlInBlackList;
    boolean mIsWebViewActive;

    Handler mHandler;
    protected int mSaveSeekTime;
    protected int mLastSelectedAudioIdx;
    protected int mLastSelectedSubtitleIdx;

    public void initControlPanel() {
        // The panel is built once per video view, and only when the toolbar is enabled or the
        // player is fullscreen.
        if (!mDisableToolsBar || isFullScreen()) {
            if (mVideoView != null && !mVideoViewCreate) {
                mMediaController.onVideoViewCreate();
                mVideoViewCreate = true;
            }
        }
    }

    void doPlayVideoUrl(String videoUrl, String curUA, int screenMode) {
        if (TextUtils.isEmpty(videoUrl))
            return;

        LogUtils.d("H5VideoPlayer", "hasNewData mVideoUrl= " + videoUrl);
        boolean isX5Type = false;
        // Only proxy types 2 and 6 replay the URL here; other proxy types ignore the call.
        if (mCurProxy.getProxyType() == 2 || mCurProxy.getProxyType() == 6)
            isX5Type = true;

        if (isX5Type) {
            H5VideoInfo videoInfo = null;
            // The copy is changed, not the shared mVideoInfo; when mVideoInfo is null, a null info
            // is set on the proxy and passed to play.
            if (mVideoInfo != null)
                videoInfo = H5VideoInfo.copy(mVideoInfo);
            if (videoInfo != null) {
                videoInfo.mScreenMode = screenMode;
                videoInfo.mVideoUrl = videoUrl;
                videoInfo.mUA = curUA;
            }
            mCurProxy.setVideoInfo(videoInfo);
            this.play(videoInfo, 1);
        }
    }

    public void onScreenChange(boolean isLandscape, boolean isMultWindowShowing) {
        LogUtils.d("jsmith", "onScreenChange"+mCurProxy.isVisible());
        if (mIsTvkAdvShowing) {
            return;
        }
        Activity activity = getActivity();
        if (null != activity) {
            int screenOrientation = activity.getRequestedOrientation();
            // the activity is already locked to a landscape orientation
            if (screenOrientation == 0
                    || screenOrientation == 6
                    || screenOrientation == 8) {
                return;
            }
        }

        final boolean isActive = mIsActive && mCurProxy.isActive();
        // Entering fullscreen on rotation needs every condition here: landscape, screen mode 101
        // or 106, an active and visible player, no multi-window, web core status other than 1, an
        // attached video and an active WebView.
        if (isLandscape
                && (iScreenModeControl.getScreenMode() == 101 || iScreenModeControl
                        .getScreenMode() == 106) && isActive && !isMultWindowShowing && mCurProxy.isVisible()
                        && mWebCorePlayerStatus != 1 && isVideoAttatched() && mIsWebViewActive) {
            int defaultScreentMode = getDefaultFullscreenMode();
            switchScreen(defaultScreentMode);
        }

        // This check is independent of the one above, so both switches can run in one call when
        // their conditions hold.
        if (isLandscape && iScreenModeControl.getScreenMode() == 106
                && (mWebCorePlayerStatus == 1 || mWebCorePlayerStatus == 3)) {
            switchScreen(101);
        }
    }

    private boolean isVideoAttatched() {
        return isCurrentHardwareMode() || (mVideoView != null && mVideoView.isShown());
    }

    public void onConfigurationChanged(int newConfig) {
        if (isFullScreen()) {
            if (mWebCorePlayerStatus != 1) {
                // 如果是全屏模式资源还原playrotate属性
                mPlayerEnv.resumePlayerRotateStatus();
            }
        }

        iScreenModeControl.revertLiteWndIfNeed();

        mMediaController.onConfigurationChanged(newConfig);
    }

    public String getPlayerId() {
        return toString();
    }

    public void createPlayer() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::init()");

        IMediaPlayerInter mediaPlayer = null;
        Throwable lastError = null;
        // A fresh token per call lets doPlayerCreated tell this request apart from any earlier one
        // still in flight; both branches pass the token captured here.
        Object creatPlayerReqToken = mCreatePlayerReqToken = new Object();

        if (isTVKVideo(mVideoUrl)) {
            updateControlViewDelayed(1000);
            final IMediaPlayer.PlayerType playerType = mPlayerType;
            final IMediaPlayer.DecodeType decodeType = mDecodeType;
            // Captured in a final local because the TVK factory answers asynchronously, by which
            // time mCreatePlayerReqToken may already belong to a newer request.
            final Object createPlayerReqToken = mCreatePlayerReqToken;
            mIsCreatingTvkPlayer = true;
            QBTVKPlayerFactory.getInstance().reqCreatePlayer(new ITVKCreatePlayerRequester() {

                @Override
                public void onTVKPlayerCreated(Object player, Throwable lastError, int errorCode, int decodeMode) {
                    IMediaPlayerInter mediaPlayer = null;
                    // Anything that is not an IMediaPlayerInter is treated like a failed creation,
                    // which leads to onError in doPlayerCreated.
                    if (player != null && player instanceof IMediaPlayerInter)
                        mediaPlayer = (IMediaPlayerInter) player;
                    // The factory's errorCode is forwarded into the decodeMode slot, and -22004 is
                    // the error reported when no player was produced.
                    doPlayerCreated(mediaPlayer, lastError, createPlayerReqToken, errorCode, -22004);

                }

                @Override
                public IMediaPlayer.DecodeType getArgs1() {
                    return decodeType;
                }

                @Override
                public IMediaPlayer.PlayerType getArgs2() {
                    return playerType;
                }

                @Override
                public ICallBackForReleaseUI getArgs3() {
                    return H5VideoPlayer.this;
                }
            });
        } else {
            try {
                mediaPlayer = MediaPlayerSelector.createPlayer(mAppContext, mDecodeType, mPlayerType, 0, 0, mWebUrl, this);
            } catch (Throwable e) {
                lastError = e;
            }
            doPlayerCreated(mediaPlayer, lastError, creatPlayerReqToken, 0, -22004);
        }
    }

    private void doPlayerCreated(final IMediaPlayerInter mediaPlayer, final Throwable lastError, final Object creatPlayerReqToken, final int decodeMode, int errorCode) {
        // Only the latest creation request may install a player: each createPlayer call replaces
        // mCreatePlayerReqToken, so a late TVK callback from an earlier request, or any callback
        // after destroy, is dropped instead of overwriting mPlayer.
        if (mIsDestroyed || creatPlayerReqToken != mCreatePlayerReqToken)
            return;
        if (null == mediaPlayer) {
            onError(null, errorCode, 1, lastError);
            return;
        }
        mPlayer = mediaPlayer;
        mCurrentState = 0;

        if (isTVKVideo(mVideoUrl)) {
            Bundle bundle = new Bundle();
            boolean advOn = CommonUtils.isSupportTvkAdv(mWebUrl) || mNeedTvkAdv;
            bundle.putBoolean("advOn", advOn);
            if (advOn) {
                mPlayer.setTvkAdvViewContainer(mMediaController.getTvkAdvViewContainer());
                bundle.putString("style", mIsFeedsVideosMode ? "1" : "0");
            }
            if (!TextUtils.isEmpty(mTvkAdvGroupId)) {
                bundle.putString("bucketId", mTvkAdvGroupId);
                mVideoStatData.statAdvUserGroupId(mTvkAdvGroupId);
            }
            // The ad bundle is always sent for TVK videos, with advOn false when neither the site
            // nor mNeedTvkAdv asks for ads, and "style" is only added when ads are on.
            mPlayer.misCallMothed(202, bundle);

            bundle = new Bundle();
            VideoManager.getInstance().getVideoHost().callHostFunction("getNetInfo", bundle);
            mPlayer.misCallMothed(204, bundle);
            // The next URL is handed over only on Wi-Fi and only once: it is cleared after use, so
            // a later player creation does not pass it again.
            if (VideoNetworkStatus.getInstance().isWifiMode() && isTVKVideo(mNextVideoUrl) && mPlayer != null) {
                bundle = new Bundle();
                bundle.putString("url", mNextVideoUrl);
                mPlayer.misCallMothed(201, bundle);
                mNextVideoUrl = null;
            }
        }
        // Cleared only after a player is installed; the early returns above for a stale token,
        // destroy or a null player leave it as it was.
        mIsCreatingTvkPlayer = false;

        reloadVolume();

        statWdpInfo();

        try {
            prepareDataAndDisplayMode();
        } catch (Exception ex) {
            onError(null, -22005, 1, ex);
            ex.printStackTrace();
            return;
        }
        // State 2 is set only when prepareDataAndDisplayMode succeeds; on an exception the player
        // stays installed but the error path reports -22005 and the state is not advanced.
        mPlayerState = 2;
        updateControlViewDelayed(1000);
        mVideoStatData.putJavaLog("PlayerState", 2);
    }

    private void statWdpInfo() {
        IMediaPlayer.DecodeType decodeType = IMediaPlayer.DecodeType.UNKNOW;
        if (isWonderPlayer()) {
            decodeType = mPlayer.getCurPlayerDecodeType();
            if (!mVideoStatData.hasJavaLog("wdpversion"))
                mVideoStatData.putJavaLog("wdpversion", WonderPlayer.getVersion());
        }
        if (mPlayer != null) {
            mVideoStatData.statInfo(mPlayer, decodeType);
            putVideoInfoToRQD(decodeType);
        }
    }

    void initMediaPlayer() {
        LogUtils.d("jsmith", "initMideaPlayer");
        this.statDeviceInfo();
        this.getLastPlayInfoIfNeed();
        createPlayer();
    }

    private void statDeviceInfo() {
        if (!mVideoStatData.hasJavaLog("cpuversion"))
            mVideoStatData.putJavaLog("cpuversion", CpuInfoUtils.getCPUType());
        if (!mVideoStatData.hasJavaLog("RON"))
            mVideoStatData.putJavaLog("RON", DeviceUtils.getSysVersion());
        mVideoLiveStatData.sBuildDisplay = DeviceUtils.getSysVersion();
    }

    private void getLastPlayInfoIfNeed() {
        LogUtils.d("H5VideoPlayer", "getLastPlayTimeIfNeed mSaveSeekTime =" + mSaveSeekTime);
        // A seek time already above zero wins, so the cache and the database are not read again
        // and a pending resume point is not overwritten.
        if (mSaveSeekTime > 0)
            return;

        setEpisodeUrl(mVideoInfo);
        if (!isTVKVideo(mVideoUrl)) {
            // When the URL differs from the last one played, the saved position and track choices
            // are reset so the new video does not inherit them.
            if (isVideoChanged()) {
                mSaveSeekTime = 0;
                mLastSelectedAudioIdx = -1;
                mLastSelectedSubtitleIdx = -1;
            } else {
                H5VideoDataManager h5VideoDataManager = VideoManager.getInstance().getH5VideoDataManager();

                int cacheTime = h5VideoDataManager.getPlayedTimeFromCache(mEpisodeUrl);
                // -1000 means the played time is not cached yet
                if (cacheTime == -1000) {
                    H5VideoEpisodeInfo info = mEpisoder.getLastPlayInfoIfNeed(mEpisodeUrl);
                    if (info != null) {
                        mSaveSeekTime = info.mPlayedTime;
                        mLastSelectedAudioIdx = info.mSelectedAudioIdx;
                        mLastSelectedSubtitleIdx = info.mSelectedSubtitleIdx;
                    }
                    h5VideoDataManager.cachePlayedTimesFromDb(); // 读取数据库
                    LogUtils.d("H5VideoPlayer", "getLastPlayTime from db:" + mSaveSeekTime);
                } else {
                    LogUtils.d("H5VideoPlayer", "getLastPlayTime from cached:" + cacheTime);
                    mSaveSeekTime = cacheTime;
                    mLastSelectedAudioIdx = h5VideoDataManager.getAudioIndexFromCache(mEpisodeUrl);
                    mLastSelectedSubtitleIdx = h5VideoDataManager.getSubTitleIndexFromCache(mEpisodeUrl);
                }
            }
        }
        LogUtils.d("H5VideoPlayer", "getLastPlayTime mSaveSeekTime:" + mSaveSeekTime);
    }



    void doTriggerPlayCanceled() {
        mIsShowDlgToConfirm = true;
        pauseWebCore();
    }

    void updateControlViewDelayed(long delayMillis) {
        // The state is taken when the message is built, so the delayed refresh carries the state
        // from the time of scheduling, not from the time it runs.
        mHandler.sendMessageDelayed(Message.obtain(mHandler, 134, mPlayerState, -1), delayMillis);
    }

    @Override
    public void updateControlView() {
        LogUtils.d("H5VideoPlayer", "updateControlView mPlayerState = " + mPlayerState);
        // For web UGC videos, refreshes in state 2 are skipped because the UI should not be
        // updated before the first frame.
        if (mIsWebUgcVideo && mPlayerState == 2) {
            LogUtils.w("H5VideoPlayer", "updateControlView ugc do not process updateUi from episoder before first frame.");
            return;
        }

        // A pending delayed refresh is dropped before the immediate one is sent, so the control
        // view is not updated twice with possibly stale state.
        mHandler.removeMessages(134);
        mHandler.sendMessage(Message.obtain(mHandler, 124, mPlayerState, -1));
    }

    public void updateUIState(int playerState) {
        initControlPanel();
        // The wake lock is taken only for state 2 after playback has started.
        if (mPlayStarted && playerState == 2)
            acquireWakeLock();
        mMediaController.updateUIState(playerState);
    }

    public void updateVRMode() {
        mMediaController.updateVRState();
    }

    private void showPlayConfirmMttDlg() {
        if (!mIsActive)
            return;

        initPlayerConfirmController();

        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.showConfirmDlg(3, "");
    }

    private void showContinuePlayConfirmMttDlg() {
        if (iPlayerConfirmController != null && iPlayerConfirmController.isShowing(2))
            return;

        initPlayerConfirmController();

        final boolean playingAtWifi = VideoManager.getInstance().is2g3gConfirmExpired();
        // When the 2G/3G confirmation has not expired, playback resumes right away without a
        // dialog.
        if (!playingAtWifi) {
            mIsShowDlgToConfirm = false;
            resumeDownload(true);
            dispatchPlay(1);
            return;
        }

        if (iPlayerConfirmController != null && !iPlayerConfirmController.isShowing(2))
            iPlayerConfirmController.showConfirmDlg(2, "");
    }

    public void refreshCtrl() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm())
                    mVideoView.invalidate();
            }
        });
    }

    public boolean canShare() {
        if (FileUtils.isLocalFile(mVideoUrl)) {
            return false;
        }

        // Local files are never shareable; otherwise sharing depends on feature bit 4.
        return mFeatureSupport.support(4L);
    }

    public boolean shouldDownloadDisable() {
        return mCurrentState < 2;
    }

    public boolean isDownloadBlackSite() {
        // The lookup runs once and its result is kept: 1 when the site is not blacklisted and
        // download is not disabled for the URL, otherwise 2. Later calls reuse it until
        // mUrlInBlackList is reset to 0.
        if (mUrlInBlackList == 0)
            mUrlInBlackList = (!isUrlInBackList(mWebUrl) && !CommonUtils.isDisableDownload(mVideoUrl)) ? (byte) 0x01
                    : (byte) 0x02;
        return mUrlInBlackList == 0x02;
    }

    /**
     * Check whether the site is in the host's blacklist that prohibits offline caching
     */
    protected boolean isUrlInBackList(String url) {
        return VideoManager.getInstance().getVideoHost().isUrlInBackList(url, mVideoUrl);
    }

    public int getRate() {
        return (mPlayer != null) ? mPlayer.getCurrentSpeed() : -1;
    }

    public long getFileSize() {
        return (mPlayer != null) ? mPlayer.getFileSize() : -1;
    }

    /**
     * Perform pre-loading on the incoming address
     */
    public void preload(final H5VideoInfo info) {
        // Preloading is limited to http(s) URLs and is skipped behind the proxy or on a mobile
        // network; the actual preload also needs Wi-Fi and image loading to be enabled.
        if (info == null || info.mVideoUrl == null ||
                !info.mVideoUrl.toLowerCase().startsWith("http") ||
                VideoManager.getInstance().isMttproxyActive() ||
                isMobileNetWork())
            return;
        if (VideoNetworkStatus.getInstance().isWifiMode() && VideoManager.getInstance().getVideoHost().isEnableLoadImage()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::preload() url = " + info.mVideoUrl + ", position= "
                    + info.mPostion);
            if (mPlayerEnv.getPlayerEnvType() == 1 && mVideoDownloadProxy != null) {
                checkCacheFile(true);
            }
            if (mCurProxy.getProxyType() == 1) {
                info.mFromWhere = 1;
            }
            doPreload(info);
        }
        // This runs even when the preload step above is skipped on Wi-Fi checks, because the new
        // video info can change the player type and with it which libraries are needed.
        decidePlayerType(); // videoinfo has been changed, mPlayerType may be changed.
        if (mSoStatus == -8888) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer.preload() prepareSoIfNeed");
            prepareSoIfNeed();
        }
    }

    private void checkCacheFile(final boolean isPreCheck) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(217);
                String ret = mVideoDownloadProxy.getLocalFilePath(mVideoUrl);
                msg.obj = ret;
                msg.arg1 = (isPreCheck ? 1 : 0);
                // Put at the front of the queue so the cache-file result is handled before other
                // pending UI messages; arg1 marks whether this was a pre-check.
                mHandler.sendMessageAtFrontOfQueue(msg);
            }
        });
    }

    private void doPreload(final H5VideoInfo info) {
        if (isTVKVideo(mVideoUrl))
            return;

        String preUrl = getPreloadUrl();
        if (!TextUtils.isEmpty(preUrl)) {
            // A preload already running for the same URL is kept; a different one is stopped
            // before starting the new one.
            if (preUrl.equals(info.mVideoUrl))
                return;
            stopPreloadVideo();
        }
        generateHeaders(info);
        // The headers are copied before the background task runs, so later changes to mHeaders do
        // not reach it; an empty map is passed as null.
        final HashMap<String, String> headers = (mHeaders != null && mHeaders.size() > 0) ? new HashMap<String, String>(mHeaders) : null;

        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                final PreloadStat preloadStat = PreloadManager.getInstance().preloadVideo(info.mVideoUrl, headers);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // mPreloadStat is written only on the handler thread and keeps its
                        // previous value when the preload returns null.
                        if (preloadStat != null)
                            mPreloadStat = preloadStat;
                    }
                });
            }
        });
    }

    private void cancelNoDataTimerInstance() {
        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS cancelNoDataTimerInstance");
        mHandler.removeMessages(133);
    }

    private void firedNoDataTimerInstance(int delayMillis) {
        // The no-data timer is only armed while playing, and any earlier one is cancelled first so
        // only one message 133 is pending.
        if (!isPlayedState()) {
            return;
        }
        cancelNoDataTimerInstance();
        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS sendEmptyMessageDelayed");
        mHandler.sendEmptyMessageDelayed(133, delayMillis);
    }

    private boolean isVideoChanged() {
        // Only X5 or native proxies with a known earlier URL count as a change; the public
        // isVideoUrlChanged below also counts a first URL against a null last URL.
        boolean bChange = isX5OrNative(mCurProxy.getProxyType()) && mLastVideoUrl != null
                && !TextUtils.equals(mLastVideoUrl, mVideoUrl);
        return bChange;
    }

    public boolean isVideoUrlChanged() {
        boolean bChange = !TextUtils.equals(mLastVideoUrl, mVideoUrl);
        return bChange;
    }



}
