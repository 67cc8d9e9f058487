package com.tencent.mtt.video.internal.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements
    IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener,
        IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter,
        IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {

    ///////////////////////////////////////////////////////////////////////////
    //                           Inner variables
    ///////////////////////////////////////////////////////////////////////////
    public H5VideoMediaController mMediaController;
    protected int mSaveSeekTime;
    private int mCurrentBufferPercentage;
    public boolean mIsActive;
    int mRequestType;
    int mErrorCodeBeforeSwitchSys;
    boolean mIsCompletioned;
    FeatureSupport mFeatureSupport;
    int mTiggerPlayMode;
    int mWebCorePlayerStatus;

    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    /** The player state. */
    public int mPlayerState;
    boolean mIsDestroyed;
    int mPausedType;
    boolean mShowAcceleratedToast;
    private PreloadStat mPreloadStat;
    private boolean mStartFromRetry;
    private boolean mIsCachedFile;
    private boolean isSurfaceDestroyFromSwithing;
    IVideoScreenControl iScreenModeControl;
    protected boolean mShouldRetry;
    private boolean mIsWebUgcVideo;
    private long mFirstPlayTime;
    private long mOnSurfaceCreatedTime;

    private Throwable mPluginLoadException;
    private boolean mIsReqEpisodeFailed;
    private int mVideoFrameMode;
    private Bundle mVideoVRParams;
    private VideoVRController mVideoVRController;
    private boolean mIsInnerUser;
    private boolean mIsCdnUrlplay;
    private String mCdnUrl;

    private Object mWakeLockUser;
    IPlayConfirmController iPlayerConfirmController;
    private SubtitleController mSubtitleController;
    private IVideoExtraAbilityControllerHolder mQbAbilityControllerHolder;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks;

    Handler mHandler;

    public void collectVRParamsFromX5(Bundle b) {
        if (mVideoVRParams != null) {
            // vr_params = { 'x5-video-vr-type': ['unknown','normal','fullscope','fullscope-v3d','fullscope-h3d','normal-v3d','normal-h3d','cubebox']
            // 'x5-video-vr-mode': ['auto','normal','mono','stereo']}
            String vr_type = mVideoVRParams.getString("x5-video-vr-type", "normal");
            String vr_mode = mVideoVRParams.getString("x5-video-vr-mode", "normal");
            if ("unknown".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", -1);
            } else if ("normal".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 0);
            } else if ("fullscope".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 1);
            } else if ("fullscope-v3d".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 2);
            } else if ("fullscope-h3d".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 3);
            } else if ("normal-v3d".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 4);
            } else if ("normal-h3d".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 5);
            } else if ("cubebox".equalsIgnoreCase(vr_type)) {
                b.putInt("vrType", 6);
            } else {
                b.putInt("vrType", 0);
            }

            if ("auto".equalsIgnoreCase(vr_mode)) {
                b.putInt("vrMode", -1);
            } else if ("normal".equalsIgnoreCase(vr_mode)) {
                b.putInt("vrMode", 0);
            } else if ("mono".equalsIgnoreCase(vr_mode)) {
                b.putInt("vrMode", 1);
            } else if ("stereo".equalsIgnoreCase(vr_mode)) {
                b.putInt("vrMode", 2);
            } else {
                b.putInt("vrMode", 0);
            }
        }
    }

    @Override
    public void onSurfaceCreated() {

        LogUtils.d("H5VideoPlayer", "important time onSurfaceCreated,mPlayerState:" + mPlayerState+" this = "+this);

        // Runs only when a decode type is set and the player is not destroyed; otherwise a late
        // surface callback is ignored.
        if (mDecodeType != null && !mIsDestroyed) {
            adjustSubtitleSize();
            // In software decode a surface that is no longer valid cannot be rendered to, so
            // nothing else happens until a valid one arrives. Hardware mode skips this check.
            if (!isCurrentHardwareMode() && !mSurfaceManager.isSurfaceValid()) {
                LogUtils.d("H5VideoPlayer", "surface is not valid return!");
                return;
            }

            // State 2 means the media player already exists, so only the display mode is
            // re-decided and playback resumes. State 1 does nothing here. Any other state builds
            // the player for the first time.
            if (mCurrentState == 2) {
                decideDisplayMode();
                if (!isVideoWindowInVisible() && mIsActive) {
                    // Player states 4 and 6 are not restarted by a new surface; 6 is the state
                    // onCompletion sets.
                    if (mPlayerState != 4 && mPlayerState != 6) {
                        doStart();
                    }
                } else {
                    autoPauseIfNeed();
                }
                updateControlView();
            } else if (mCurrentState == 1) {

            } else {
                // Time from the first play request to surface creation goes into the profile log,
                // e.g. 1200 and 1450 give "250".
                mOnSurfaceCreatedTime = SystemClock.elapsedRealtime();
                mVideoStatData.putProfileLog("surfacecreate",
                    String.valueOf((mOnSurfaceCreatedTime - mFirstPlayTime)));
                initMediaPlayer();
            }
            // Reset on every handled surface creation so the next destroy is not taken as part of
            // a switch.
            isSurfaceDestroyFromSwithing = false;
        }
    }

    private boolean isUseCacheFile() {
        boolean needLoadFile = false;
        if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mPreloadStat != null) {
            long preloadSize = mPreloadStat.getPreloadSize();
            if (mPreloadStat.getVideoType() == 1) {
                // Preload thresholds differ by video type: over 512 KiB (524288) for type 1 and
                // over 1530 KiB (1566720) for type 0. Other types never use the cache file.
                needLoadFile = preloadSize > 524288L;
            } else if (mPreloadStat.getVideoType() == 0) {
                needLoadFile = preloadSize > 1566720L;
            }
        }
        // Live streams never play from the preload cache, whatever its size.
        return needLoadFile && !isLiveStreaming();
    }

    void adjustSubtitleSize() {
        if (mVideoView != null && mSubtitleController != null) {
            mSubtitleController.setAdjustSubtitleSize(mVideoView.getWidth(), mVideoView.getHeight());
        }
    }

    @Override
    public void onCompletion(IMediaPlayerInter mp) {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onCompletion(MediaPlayer)");
        // Completion sets player state 6 and paused type 100, and web core status becomes 1.
        mIsCompletioned = true;
        mPlayerState = 6;
        mPausedType = 100;
        mVideoStatData.putJavaLog("PlayerState", 6);
        updateControlView();
        releaseWakeLock();
        mCurProxy.onCompletion();
        mWebCorePlayerStatus = 1;
        if(mSubtitleController!=null){
            mSubtitleController.setPause();
        }
        try {
            mMediaController.onCompletion(this.getWebUrl());

            // Callbacks run inside the try, so an exception in one callback is reported and the
            // remaining callbacks are skipped.
            for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
                cb.onCompletion();
            }
        } catch (Exception e) {
            VideoManager.getInstance().getVideoHost().reportCatchedException(Thread.currentThread(), e, "onCompletion",
                    null);
        }
    }

    public void releaseWakeLock() {
        VideoManager.getInstance().getWakeLockManager().releaseWakeLock(mWakeLockUser, getActivity());
    }

    private void statErrorCode(IMediaPlayerInter mp, int what, int extra, Throwable e) {
        int error_code = what;
        int http_code = 0;
        String jumpUrl = "";
        // After a fall back to the system player, the error that caused the switch is reported
        // instead of the system player's own error. A plugin load failure, if any, replaces the
        // throwable.
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER && mErrorCodeBeforeSwitchSys != 0) {
            error_code = mErrorCodeBeforeSwitchSys;
            if (mPluginLoadException != null) {
                e = mPluginLoadException;
            }
        }

        if (mp != null && mp instanceof WonderPlayer) {
            WonderPlayer player = (WonderPlayer) mp;
            http_code = player.getHttpStatus();
            jumpUrl = player.getJumpUrl(null);
            // An HTTP status of -1 is reported as 0.
            if (http_code == -1) {
                http_code = 0;
            }
            // An explicit throwable wins over the player's own connection exception text.
            String connException = null;
            if (e != null)
                connException = CommonUtils.getErrorDes(e);
            else
                connException = player.getConnException();
            mVideoStatData.putJavaLog("javaLog", connException);
        } else if (e != null) {
            mVideoStatData.putJavaLog("javaLog", CommonUtils.getErrorDes(e));
        }

        mVideoStatData.statOnError(getCurrentPosition(), error_code, http_code, jumpUrl);
        mVideoLiveStatData.iPlayerErrorCode = error_code;
    }

    @Override
    public boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable e) {
        LogUtils.d("vplayerdev", "H5VideoPlayer::onError(" + mp + ") what=" + what + ";extra=" + extra);
        // Errors arriving in state -1 are not counted in statistics but are still handled below.
        if (mCurrentState != -1) {
            statErrorCode(mp, what, extra, e);
        }
        // The CDN fallback is used at most once, because mIsCdnUrlplay blocks a second switch. It
        // returns false and skips the error UI and super.onError.
        if (isFeedsVideo() && !TextUtils.isEmpty(mCdnUrl) && !mIsCdnUrlplay) {
            // retry once with the CDN url
            H5VideoInfo videoInfo = H5VideoInfo.copy(mVideoInfo);
            videoInfo.mVideoUrl = mCdnUrl;
            videoInfo.mIsForceSniff = false;
            if (mIsInnerUser) {
                VideoManager.getInstance().getVideoHost().showToast("播放失败,错误码：" + what + ";播放失败切换到cdn：" + mCdnUrl,
                    0x0001);
            }
            // Reset must come before play so the failed player is torn down before the retry
            // starts.
            this.reset();
            play(videoInfo, 1);
        } else {
            releaseWhenError(what);
            if (mIsInnerUser) {
                VideoManager.getInstance().getVideoHost().showToast("播放失败,错误码：" + what, 0x0001);
            }
            if (!CpuInfoUtils.isSupportedCPU() && mPlayerType != IMediaPlayer.PlayerType.QVOD_PLAYER) {
                VideoManager.getInstance().getVideoHost().onVideoCanNotSupport(mVideoUrl);
            }
            super.onError(mp, what, extra, e);
            mVideoLiveStatData.onError();
            return true;
        }
        return false;
    }

    public void releaseWhenError(int what) {
        LogUtils.d("H5VideoPlayer", "releaseWhenError = " + what);
        // Only when the web core believes it is playing (status 2) is it told to pause, so the
        // page does not keep showing a playing state.
        if (isX5OrNative(mCurProxy.getProxyType()) && mWebCorePlayerStatus == 2) {
            dispatchPause(4);
        }
        stopPlay(true);
        // mShouldRetry makes isCrossingPlayerPending return false from now on.
        mShouldRetry = true;
        sendErrorToUI(0xca, what);
    }

    @Override
    public void sendErrorToUI(int what, int extra) {
        mPlayerState = 8;
        updateControlView();
        // Error code 208 marks an episode request failure; any other code clears that flag.
        mIsReqEpisodeFailed = what == 208;
        mVideoStatData.putJavaLog("PlayerState", 8);
        // UI error handling goes through the handler as message 126 carrying what and extra.
        mHandler.sendMessage(Message.obtain(mHandler, 126, what, extra));
    }

    @Override
    public boolean isCrossingPlayerPending() {
        return !isPlayedState() && !mShouldRetry && isCrossedWonderPlayerFromSdk();
    }

    public boolean isCrossedWonderPlayerFromSdk() {
        // A cache file position of 0 or more marks a player handed over from the SDK.
        if (mVideoInfo != null && mVideoInfo.mCacheFilePos >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isCrossedFromSdk() {
        if (mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isCrossed")) {
            return mVideoInfo.mExtraData.getBoolean("isCrossed");
        } else {
            return false;
        }
    }

    public boolean isCrossedFromTBS() {
        if (mVideoInfo != null && mVideoInfo.mExtraData.containsKey("isTBS")) {
            return mVideoInfo.mExtraData.getBoolean("isTBS");
        } else {
            return false;
        }
    }

    /**
     * These error codes are treated as final; a caller should not retry playback for them.
     */
    public static boolean canNotRetry(int what) {
        if (what == -10202
            || what == -10205
            || what == -10206 || what == -10110
            || what == -21058 || what == -22040)
            return true;
        else
            return false;
    }

    public void destroyView() {
        // The window token is flagged before detaching from the window manager.
        if (mVideoView != null)
            mVideoView.setNextWindowToken(true);
        detachFromWm();
        // The view is dropped before the controllers are destroyed; initViews creates a new one if
        // it is needed again.
        mVideoView = null;
        mMediaController.destory();
        if (mVideoVRController != null) {
            mVideoVRController.destory();
        }
    }

    private boolean isAlertDialogShowing() {
        return iPlayerConfirmController != null && iPlayerConfirmController.isAlertDialogShowing();
    }

    public void initPlayerConfirmController() {
        initHolder();
        // Created only once; later calls keep the existing controller. It stays null if no holder
        // is available.
        if (iPlayerConfirmController == null) {
            if (mQbAbilityControllerHolder != null) {
                iPlayerConfirmController = (IPlayConfirmController) mQbAbilityControllerHolder.getExtraAbility(IPlayConfirmController.class,
                    this);
            }
        }
    }

    /**
     * Synchronized so two play requests cannot interleave their field updates. Without a video url
     * it returns before touching any state.
     */
    private synchronized void playInternal(String cachedFile) {
        if (mVideoInfo == null || TextUtils.isEmpty(mVideoInfo.mVideoUrl)) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "important time, playInternal cacheUrl " +cachedFile+" this = "+this);

        mCachedFile = cachedFile;
        // A cached file counts as fully buffered.
        mIsCachedFile = mCachedFile != null;
        if (mIsCachedFile) {
            mCurrentBufferPercentage = 100;
        }

        initParams(mVideoInfo);
        mIsCompletioned = false;

        // Player type must be decided before the seek position and preload checks, which depend on
        // it.
        decidePlayerType();
        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::play(String, String)" + ",url:" + mVideoInfo.mVideoUrl);

        if (mVideoInfo.mUA != null) {
            mUserAgent = mVideoInfo.mUA;
        }

        LogUtils.d("H5VideoPlayer", "H5videoPlayer " + "set videoUrl = " + mVideoInfo.mVideoUrl);
        mSaveSeekTime = findRealPosition(mVideoInfo);
        // When playback was not triggered by the user inside an X5 or native proxy, the web core
        // is paused and nothing starts here.
        if (!isUserActionPlay()) {
            pauseWebCore();
        } else {
            mVideoUrl = mVideoInfo.mVideoUrl;
            mShowAcceleratedToast = true;

            String preloadUrl = getPreloadUrl();
            if (!TextUtils.isEmpty(preloadUrl)) {
                // A preload for a different url is stopped so it does not compete with this
                // playback.
                if (!TextUtils.equals(preloadUrl, mVideoUrl)) {
                    stopPreloadVideo();
                } else if (mPreloadStat != null && mPreloadStat.isFlvLiving()) {
                    // a live preload older than 3s is dropped
                    if (System.currentTimeMillis() - mPreloadStat.preloadTime > (3 * 1000)) {
                        LogUtils.d("H5VideoPlayer", "important time "+"H5VideoPlayer.playInternal() cancel preloaded 3s ago");
                        stopPreloadVideo();
                    }
                }
            }

            generateHeaders(mVideoInfo);
            startPlay();
        }
    }

    private void decidePlayerType() {
        // rtsp: and content: urls go to the system player only when the matching feature bits
        // (4096, 8192) are supported. Unsupported CPUs always use it.
        if (mFeatureSupport.support(4096L)
            && mVideoInfo.mVideoUrl.toLowerCase().startsWith("rtsp:")) {
            mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
        } else if (mFeatureSupport.support(8192L)
            && mVideoInfo.mVideoUrl.toLowerCase().startsWith("content:")) {
            mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
        } else if (!CpuInfoUtils.isSupportedCPU()) {
            mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
        } else {
            mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;
        }
        // Request type 1 is what lets prepareSoIfNeed load the WonderPlayer libraries.
        mRequestType = 1;
    }

    private void prepareSoIfNeed() {
        LogUtils.d("H5VideoPlayer","H5VideoPlayer.prepareSoIfNeed()");

        if (mRequestType == 1
            && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
            doPrepareSo();
        }
    }

    private void doPrepareSo() {
        LogUtils.d("H5VideoPlayer","H5VideoPlayer.doPrepareSo()");
        boolean fromPlay = false;
        // Loading is marked as from play only for local or cached files played offline or on
        // mobile data, and never on a retry.
        if (isLocalOrCachedFile(mVideoUrl)
            && (isMobileNetWork() || !VideoNetworkStatus.getInstance().isNetworkConnected())
            && !mStartFromRetry) {
            fromPlay = true;
        }
        getWonderPlayerSoSession().prepareSoSessionIfNeed(this, fromPlay);
    }

    public void acquireWakeLock() {
        LogUtils.d("H5VideoPlayer", "acquireWakeLock " + "mIsDestroyed = " + mIsDestroyed);
        // No wake lock is taken after destroy, so a late call cannot keep the screen on.
        if (!mIsDestroyed) {
            VideoManager.getInstance().getWakeLockManager().acquireWakeLock(mWakeLockUser, getActivity());
        }
    }

    void initViews() {
        LogUtils.d("H5VideoPlayer", "initViews begin");
        if (mVideoView == null) {
            mVideoView = new WonderVideoView(VideoManager.getInstance().getApplicationContext(), this);
        }

        // Frame mode is set only before the view begins attaching; web UGC videos force mode 5.
        if (!mVideoView.isStartAttachToTree()) {
            if (mIsWebUgcVideo) {
                mVideoFrameMode = 5;
            }
            mVideoView.setFrameMode(mVideoFrameMode);
        }

        // Players handed over from the SDK hide the poster and use a transparent (0) background.
        if (!mVideoView.isStartAttachToTree() && isCrossedWonderPlayerFromSdk()) {
            mVideoView.hidePoster();
            mVideoView.setBackgroundColor(0);
        }

        LogUtils.d("H5VideoPlayer", "initViews begin2");
        LogUtils.d("H5VideoPlayer", "initViews end ");
    }

    protected boolean isUserActionPlay() {
        // Non-X5 proxies always count as user play; X5 or native ones only when the trigger mode
        // is 2.
        return !isX5OrNative(mCurProxy.getProxyType()) || mTiggerPlayMode == 2;
    }

    private void detachFromWm() {
        iScreenModeControl.detachFromWm();
    }
}
