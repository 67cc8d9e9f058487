package com.tencent.mtt.video.internal.player;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.resources.TBSResources;
import java.util.HashMap;

public class H5VideoPlayer extends VideoPlayerBase implements
        IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener,
        IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener,
        IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter,
        IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {

    IVideoScreenControl iScreenModeControl;

    public boolean mIsActive;

    private boolean mHasAutoRatote;

    public int mPlayerState;
    boolean mPlayStarted;
    Handler mHandler;

    private boolean mIsCanPagePlay;
    private boolean mIsMobileNetToastShow;

    public H5VideoEpisoder mEpisoder;
    protected boolean mShouldRetry;
    private boolean mRequestActvieAgain;

    WonderPlayerSoSession mWonderPlayerSession;

    private String mVideoImageUrl;

    public H5VideoMediaController mMediaController;
    private boolean mStartFromRetry;
    int mRequestType;
    private boolean mDataDirNoSpace;

    protected int mSaveSeekTime;

    int mTiggerPlayMode;
    private long mStartStatTime;

    boolean mIsCompletioned;
    boolean mIsDestroyed;

    private boolean mIsReqEpisodeFailed;
    public boolean mIsHideByFunctionWindow;
    int mWebCorePlayerStatus;
    FeatureSupport mFeatureSupport;
    private String mFeedsWeburl;
    boolean mNotTryUseSystemPlayer;
    private long mFirstPlayTime;
    private boolean mIsWebUgcVideo;
    private String mLastVideoUrl;
    boolean mShowAcceleratedToast;
    private long mPrepareSoStartTime;
    private long mPlayerCreatedTime;
    private long mOnPreparedTime;
    private String mVideoId;
    private int mSoStatus;
    private boolean mIsReqPreparingSo;
    private boolean mIsFeedsVideo;
    private boolean mIsTvkAdvShowing;
    private boolean mIsCdnUrlplay;
    private int mCacheStatusCode;
    private int mCacheErrorCode;
    private String mCacheErrorDes;
    private boolean mIsCurrentFakeFullscreenMode;
    private boolean mIsInnerUser;
    private VideoVRController mVideoVRController;
    private Object mCreatePlayerReqToken;
    private boolean mIsCreatingTvkPlayer;
    private PreloadStat mPreloadStat;
    private boolean mIsRestoreViewWhenCrossPlayer;
    private String mTenVideoJumpUrl;
    private String mTenVideoOrgUrl;
    private String mNextVideoUrl;
    private boolean mCanFullScreen;
    public String mEpisodeUrl;
    private boolean mDisableMobileToast;
    private int mCurrentBufferPercentage;
    private boolean mSeekByUser;
    VideoStatData mVideoStatData;
    private HashMap<String, String> mExtraStatData;
    VideoLiveStatData mVideoLiveStatData;

    @Override
    public String[] getValidAudioTrackTitles() {
        String[] titleList = null;
        if (mPlayer != null) {
            Object object = mPlayer.getValidAudioTrackTitlesWrap();
            if (object instanceof String[]) {
                titleList = (String[]) object;
            }
        }
        return titleList;
    }
    
    @Override
    public int getCurAudioTrackIdx() {
        int audioIndex = -1;
        if (mPlayer != null) {
            audioIndex = mPlayer.getCurAudioTrackIdxWrap();
        }
        return audioIndex;
    }
    
    public boolean setAudioTrack(int index) {
        boolean result = false;
        if(mPlayer != null) {
            result = mPlayer.setAudioTrack(index);
        }
        
        return result;
    }

    @Override
    public int getDuration() {
        int duration = -1;

        // A positive cached duration is returned as is; otherwise the player is asked only in
        // state 2, and a failed call leaves the result at -1.
        if (mDuration > 0) {
            duration = mDuration;
        } else if (mCurrentState == 2 && mPlayer != null) {
            try {
                mDuration = mPlayer.getDuration();
                duration = mDuration;
            } catch (Exception e) {
            }
        }
        return duration;
    }

    @Override
    public int getCurrentPosition() {
        int position = 0;

        // Outside state 2 or without a player the position is 0, which the delayed toast check
        // below treats as the start of the video.
        if (mCurrentState == 2 && mPlayer != null) {
            try {
                position = mPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    public void seekTo(int pos, boolean isUserAction) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seekTo()  pos = " + pos);
        mSeekByUser = isUserAction;
        mCurProxy.dispatchSeek(pos, getDuration());
    }

    @Override
    public boolean isPlaying() {
        boolean playing = false;
        if (mCurrentState == 2 && mPlayer != null) {
            playing = mPlayer.isPlaying();
        }

        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::isPlaying = " + playing);
        return playing;
    }

    void reset() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::reset() thread = " + Thread.currentThread());

        resetPlayer();
        cancelNoDataTimerInstance();

        mDecodeType = null;
        mCurrentBufferPercentage = 0;
        mIsHardwareMode = false;
        mIsCanPagePlay = true;
        mIsCompletioned = false;
        mIsOnSurfaceAvailable = false;

        // The current URL is kept as the last URL before it is cleared, so it stays available
        // after the reset.
        mLastVideoUrl = mVideoUrl;
        mVideoUrl = null;
        mVideoInfo = null;
        mWebUrl = null;
        mTiggerPlayMode = 0;

        mEpisoder.reset();

        mIsRestoreViewWhenCrossPlayer = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // Duration goes back to -1 so getDuration asks the new player again instead of returning
        // the old video's length.
        mDuration = -1;
        mVideoId = null;
        mIsReqEpisodeFailed = false;
        mIsHideByFunctionWindow = false;

        mHasAutoRatote = false;
        // -1 marks that no seek position is saved.
        mSaveSeekTime = -1;
        mShowAcceleratedToast = false;
        mPrepareSoStartTime = 0;
        mPlayerCreatedTime = 0;
        mCachedFile = null;

        iScreenModeControl.reset();
        mCacheStatusCode = 0;
        mCacheErrorCode = 0;
        mCacheErrorDes = null;

        mIsCurrentFakeFullscreenMode = false;
        mCreatePlayerReqToken = null;
        mIsCreatingTvkPlayer = false;

        mTenVideoJumpUrl = null;
        mTenVideoOrgUrl = null;
        mNextVideoUrl = null;

        mCanFullScreen = true;
        // A new live stat object replaces the old one, because resetPlayer has already called
        // onReset on the old one.
        mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
        mVideoImageUrl = null;
        if (mExtraStatData != null) {
            mExtraStatData.clear();
        }
    }

    protected void resetPlayer() {
        LogUtils.d("playerdev", "resetPlayer");
        mVideoLiveStatData.onReset();
        // Playback is stopped before the controller and surface are reset, so no frame or callback
        // reaches views that are being cleared.
        stopPlay(true);
        mMediaController.onReset();
        if (isFeedsVideo()) {
            mMediaController.resetPanel();
        }

        mPlayStarted = false;
        // -1 is the state before playback, and it is logged so the stat record shows the reset.
        mPlayerState = -1;
        mVideoStatData.putJavaLog("PlayerState", mPlayerState);
        updateControlView();
        // A full, not halfway, report is saved on every reset, so each video gets its own record.
        saveVideoStatData(false);

        MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
        VideoManager.getInstance().getWonderCacheManager().clear();
        if (mVideoVRController != null) {
            mVideoVRController.reset();
        }

        mSurfaceManager.reset();
    }

    public boolean saveVideoStatData(boolean isHalfWayReport) {
        boolean bSaved = false;

        // reset stat timer
        mStartStatTime = -1;

        if (mVideoStatData.mIsActive) {
            // A stat still holding the 3000000 code while a TVK player is being created is
            // reported as 3000008 instead, so an unfinished TVK creation is told apart from other
            // failures.
            if (mVideoStatData.mPlayerErrorCode == 3000000 && mIsCreatingTvkPlayer) {
                mVideoStatData.mPlayerErrorCode = 3000008;
            }
            // 只有开关打开才统计
            if (mFeatureSupport.support(16L)) {

                if (mIsFeedsVideo && !TextUtils.isEmpty(mFeedsWeburl)) {
                    mVideoStatData.mSourcePageUrl = mFeedsWeburl;
                }

                if(FileUtils.isLocalFile(mVideoUrl) && mVideoInfo != null) {
                    String referUrl = mVideoInfo.mExtraData.getString("referUrl");
                    if (!TextUtils.isEmpty(referUrl)) {
                        mVideoStatData.putJavaLog("referUrl",
                                UrlUtils.encode(referUrl));
                    }

                    String taskUrl = mVideoInfo.mExtraData.getString("taskUrl");
                    if (!TextUtils.isEmpty(taskUrl)) {
                        mVideoStatData.putJavaLog("downloadUrl",
                                UrlUtils.encode(taskUrl));
                    }
                }

                if (mVideoStatData.mPlayerErrorCode != 0) {
                    mVideoStatData.statConnectTime();
                    recodeNoPlayTime();
                    if (!TextUtils.isEmpty(mTenVideoJumpUrl)) {
                        mVideoStatData.putJavaLog("jumpUrl", UrlUtils.encode(mTenVideoJumpUrl));
                        mTenVideoJumpUrl = null;
                    }
                    if (!TextUtils.isEmpty(mTenVideoOrgUrl)) {
                        mVideoStatData.putJavaLog("orgUrl", UrlUtils.encode(mTenVideoOrgUrl));
                        mTenVideoOrgUrl = null;
                    }
                }

                statDeviceInfo();

                IMediaPlayer.DecodeType dt = this.getWonderPlayerSoSession().getVideoDecodeTypeSetting();
                mVideoStatData.putProfileLog("PlayerMode","" + getPlayerMode());
                mVideoStatData.putJavaLog("decodeTypein", dt.getExtravalue());

                putVersionName();

                statTitle(mVideoStatData);

                if (isTVKVideo(mVideoUrl)) {
                    mVideoStatData.putProfileLog("tvkVersion", QBTVKPlayerFactory.getInstance().getCurrentVersion());
                }

                if (isHalfWayReport) {
                    saveDecodeData();
                    saveWdpStatData();
                    mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
                }

                if (mExtraStatData != null && !mExtraStatData.isEmpty()) {
                    mVideoStatData.putProfileLogAll(mExtraStatData);
                }

                mVideoStatData.doRealTimeStat(mFirstPlayTime);
            }

            // A final report saves the record; a halfway report clears only the partial data and
            // restarts the stat clock, so the next report covers only the time after this one.
            if (!isHalfWayReport) {
                mVideoStatData.save();
            } else {
                // The new start time is stored both here and in the stat data so both measure the
                // next interval from the same instant.
                mVideoStatData.resetPartialData();
                mStartStatTime = System.currentTimeMillis();
                mVideoStatData.statStartTime(mStartStatTime);
                mVideoStatData.setNeedReport(false);
            }
            bSaved = true;
        } else if (mIsReqEpisodeFailed) {
            VideoStatData videoStatData = new VideoStatData(mAppContext);
            videoStatData.mIsActive = true;
            videoStatData.mVideoId = StringUtils.parseInt(mVideoId, -1);
            videoStatData.mPlayerErrorCode = 3000003;
            videoStatData.putJavaLog("NoPlayError", 2);
            statDeviceInfo();
            videoStatData.save();
            bSaved = true;
        } else if (mIsReqPreparingSo) {
            VideoStatData videoStatData = new VideoStatData(mAppContext);
            videoStatData.mIsActive = true;
            if (mVideoStatData.mPlayerErrorCode == 3000000)
                mVideoStatData.mPlayerErrorCode = 3000007;
            videoStatData.putJavaLog("NoPlayError", 2);
            statDeviceInfo();
            videoStatData.save();
        }
        return bSaved;
    }

    public int getPlayerMode() {
        int playerMode;
        if (mIsCurrentFakeFullscreenMode) {
            playerMode = 2;
        } else if (mIsHardwareMode) {
            playerMode = 1;
        } else if (!canPagePlay()) {
            playerMode = 3;
        } else {
            playerMode = 4;
        }
        LogUtils.d("H5VideoPlayer", "getPlayerMode :" + playerMode);
        return playerMode;
    }

    private void putVersionName() {
        // The entry is removed first, so the check below always passes and the version name is
        // written fresh on every report.
        mVideoStatData.removeJavaLog("versionName");
        if (!mVideoStatData.hasJavaLog("versionName")) {
            LogUtils.d("H5VideoPlayer", "PackageUtils.getMttVersionName = " + PackageUtils.getMttVersionName());
            mVideoStatData.putJavaLog("versionName", PackageUtils.getMttVersionName());
        }
    }

    // destroy all resource
    private void destroy() {
        LogUtils.d("H5VideoPlayer", "destroy()");
        mDataDirNoSpace = false;
        // The episoder is told whether the stream is live before the player is reset, because
        // isLiveStreaming returns false once mPlayer is gone.
        mEpisoder.setIsLiving(isLiveStreaming());
        mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
        // The flag is set early so code that runs during the teardown below can see the player is
        // being destroyed.
        mIsDestroyed = true;

        // The web core is paused only for proxy type 3 while its status is 0.
        if (mCurProxy.getProxyType() == 3 && mWebCorePlayerStatus == 0) {
            pauseWebCore();
        }

        if (mWonderPlayerSession != null)
            mWonderPlayerSession.stopDownloadPlugin(this, false);

        // Pending handler messages are dropped before the player is reset so none runs against a
        // destroyed player.
        mHandler.removeMessages(111);
        mHandler.removeMessages(211);
        mHandler.removeMessages(109);
        mHandler.removeMessages(110);

        resetPlayer();

        destroyView();
        restoreRotate(getPlayerId());
        restoreScreen();
        VideoManager.getInstance().destroyVideoPlayer(this);
        mCurProxy.onPlayerDestroyed(this);
        mPlayerEnv.setPlayerEnvLisenter(null);
        statThrdCallLogin();
    }

    private void statThrdCallLogin() {
        if (isSdkMode() || mPlayerEnv.getPlayerEnvType() == 2) {
            VideoManager.getInstance().getVideoHost().statThrdCallLogin();
        }
    }

    /**
     * 缓冲视频百分比
     * @return 百分比
     */
    public int getBufferPercentage() {
        // A local or cached file counts as fully buffered; the result is cached, so the file check
        // runs only while the value is still 0.
        if (mCurrentBufferPercentage == 0) {
            if (isLocalOrCachedFile(mVideoUrl)) {
                mCurrentBufferPercentage = 100;
            }
        }
        return mCurrentBufferPercentage;
    }

    @Override
    public boolean isLiveStreaming() {
        return (mPlayer != null && mPlayer.isLiveStreaming());
    }

    @Override
    public void onVideoStartShowing(IMediaPlayerInter mp) {
        super.onVideoStartShowing(mp);
        // Time from player creation to the first frame; the download rate below is only computed
        // when it is positive, so the division never uses zero.
        long consumeTime = SystemClock.elapsedRealtime() - mPlayerCreatedTime;

        mVideoStatData.putProfileLog("firstframe",
                String.valueOf(SystemClock.elapsedRealtime() - mOnPreparedTime));

        if (mPlayer != null && consumeTime > 0) {
            // Bytes per second up to the first frame, e.g. 500000 bytes in 2000 ms gives 500000 *
            // 1000 / 2000 = 250000.
            mVideoStatData.putProfileLog("firstrate",
                    String.valueOf((mPlayer.getRealTimeDownloadedLen() * 1000L) / consumeTime));
            LogUtils.d("H5VideoPlayer",
                    "important time H5VideoPlayer::onVideoStartShowing() downloadedlen = " + mPlayer.getRealTimeDownloadedLen());
        }

        LogUtils.d("H5VideoPlayer",
                "important time H5VideoPlayer::onVideoStartShowing() firstFrameTime = " + (SystemClock.elapsedRealtime() - mFirstPlayTime));

        LogUtils.d("H5VideoPlayer",
                "important time H5VideoPlayer::onVideoStartShowing() profileLog = " + mVideoStatData.getProfileLog());

        mCurProxy.onVideoStartShowing();

        mVideoLiveStatData.onVideoStartShowing();

        initControlPanel();

        if (!isTVKVideo(mVideoUrl)) {
            initSubTitle();
        }

        mPlayerState = 3;

        updateControlView();

        mVideoStatData.statConnectTime();
        // The first frame counts as success, so any earlier error code is cleared before the
        // record is saved.
        mVideoStatData.mPlayerErrorCode = 0;
        // -1 means the connection time is not yet recorded; it is taken from the player only once.
        if (mVideoStatData.mDataFlowTime == -1 && mPlayer != null) {
            mVideoStatData.mDataFlowTime = mPlayer.getConnTime();
        }

        // 兜底逻辑
        LogUtils.d("H5VideoPlayer", "getCurrentPosition1 = " + getCurrentPosition());
        // The flag is cleared at once so the acceleration toast shows at most once per video.
        if (mShowAcceleratedToast && isUseCacheFile() && VideoNetworkStatus.getInstance().isWifiMode()) {
            mShowAcceleratedToast = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("H5VideoPlayer", "getCurrentPosition2 = " + getCurrentPosition());
                    // The toast only shows if playback is still within its first second 200 ms
                    // later.
                    if (getCurrentPosition() < 1000) {
                        mMediaController.makeText(TBSResources.getString("video_download_reduce_all_time"));
                    }
                }
            }, 200);
        }

        mEpisoder.updateLivingIfNeed(isLiveStreaming());
        iScreenModeControl.updateLiteWindowIfNeed();
        acquireWakeLock();
        mMediaController.onVideoStartShowing();
        VideoConcurrentMgr.getIntance().requestActive();

        if (mIsInnerUser) {
            VideoManager.getInstance().getVideoHost()
                    .showToast("是否CDN播放：" + mIsCdnUrlplay + "; 首帧时长：" + mVideoStatData.mConnectTime, 1);
        }

        if(isFullScreen()) {
            statFullScreenEntered();
        }

        if (mVideoVRController != null) {
            mVideoVRController.onVideoStartShowing();
        }
    }

    public void retryPlay(boolean needReset) {
        mStartFromRetry = false;
        // With a system player, or a Wonder player where the system player is not to be tried,
        // playing a local or cached file on mobile network on a supported CPU marks the start as a
        // retry.
        if ((mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mNotTryUseSystemPlayer)) &&
                CpuInfoUtils.isSupportedCPU() &&
                isLocalOrCachedFile(mVideoUrl) && isMobileNetWork()) {
            mStartFromRetry = true;
        }

        if (mDataDirNoSpace) {
            mStartFromRetry = true;
        }

        // The retry flag is set before reset, and reset does not clear it, so it carries into the
        // next start.
        if (needReset) {
            reset();
        }
        // The proxy is asked to play directly only when the episoder does not retry its episode
        // request.
        if (!mEpisoder.retryReqEpisode()) {
            notifyProxyPlay(1);
        }
    }

    boolean shouldAskWhenMobileNetwork() {
        return mFeatureSupport.support(1024L);
    }

    public void startPlay() {
        LogUtils.d("playerdev", "startPlay");
        // Preloading runs once per player, and never for local videos.
        if (mPreloadStat == null && !isLocalVideo()) {
            doPreload(mVideoInfo);
        }
        mVideoLiveStatData.onStartPlay();
        mStartStatTime = System.currentTimeMillis();
        // These flags are cleared so an earlier failed start does not trigger a retry or a second
        // active request for this start.
        mShouldRetry = false;
        mRequestActvieAgain = false;
        mVideoStatData.putJavaLog("PlayerState", 12);

        // request active only for user-started playback outside a prefetch page
        if (!mCurProxy.isInPrefetchPage() && isUserActionPlay()) {
            LogUtils.d("playerdev", "startPlay requestActive");
            VideoManager.getInstance().requestActive(this);
            LogUtils.d("playerdev", "startPlay requestActive end");
        }

        // mobile data hint for non-local playback, shown once
        if (!mDisableMobileToast && !isLocalOrCachedFile(mVideoUrl) && ! mIsWebUgcVideo && !mIsMobileNetToastShow && mIsActive) {
            if (isQueenMobileNetWork()) {
                mIsMobileNetToastShow = true;
                mMediaController.makeText(TBSResources.getString("video_queen_sim_free_follow"));
            } else if (isMobileNetWork()) {
                mIsMobileNetToastShow = true;
                showMobileNetToast();
            }
        }

        // prepare the player so first, unless it is ready or a system player view was requested
        if (mSoStatus != 0 &&
            (mRequestType != 1 || mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER)) {
            mIsReqPreparingSo = true;
            doPrepareSo();
        } else {
            showVideoInMsg();
        }

        // The holder and episode request follow both branches, so they run whether or not the so
        // still needs preparing.
        initHolder();

        reqEpisode(mVideoInfo);
    }

}
