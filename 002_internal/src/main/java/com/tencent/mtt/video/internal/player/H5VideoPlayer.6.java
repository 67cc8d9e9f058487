package com.tencent.mtt.video.internal.player;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener,
        IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {
    boolean mPlayStarted = false;

    boolean mIsCompletioned = false;


    private int mCurSubtitle;
    private int mInTotalSubtitle;
    private SubtitleController mSubtitleController;
    private int mVideoType;

    /* 100: paused by the user */
    int mPausedType = 0;
    private long mPrepareSoStartTime;
    private boolean mIsFeedsVideosMode;
    /** Set when the system player's surface is destroyed while the player is not active */
    protected boolean mShouldRetry;

    int mWebCorePlayerStatus;
    boolean mIsDestroyed;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;
    FeatureSupport mFeatureSupport;
    IVideoScreenControl iScreenModeControl;
    public H5VideoEpisoder mEpisoder;
    public H5VideoMediaController mMediaController;
    public int mPlayerState;
    public boolean mShouldShowPlayBtnIfNeeded;
    private int mCurrentBufferPercentage;
    public boolean mPlayerBuffering;
    private long mStartStatTime;
    public boolean mIsActive;
    private boolean mHasAutoRatote;
    private boolean mRequestActvieAgain;
    private boolean mIsWebUgcVideo;
    private boolean mIsFeedsVideo;
    private boolean mIsCanPagePlay;
    private boolean mDisableSavePlayPosition;

    private boolean mIsRestoreViewWhenCrossPlayer;

    private List<IPlayer.IPlayerCallback> mPlayerCallbacks;

    Handler mHandler;

    private void showVideoInMsg() {
        Message msg = mHandler.obtainMessage(211);
        // hardware decoder is being reset: wait for it, or retry after a delay
        if(MediaPlayerImpl.isResetingHw()) {
            MediaPlayerImpl.registHwDecodeAvailableListener(this);
            mHandler.sendMessageDelayed(msg, 3000);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    protected  void pauseWebCore() {
        dispatchPauseWebCore();
        mPlayerState = 0;
        mVideoStatData.putJavaLog("PlayerState", 0);
        mShouldShowPlayBtnIfNeeded = true;
        mPlayStarted = false;
        updateControlView();
    }
    private boolean mIsTvkAdvShowing;
    protected void dispatchPauseWebCore() {
        LogUtils.d("H5VideoPlayer", "dispatchPauseWebCore");
        // Below state 2 the proxy is sent a seek to the full duration before the pause is
        // reported.
        if (mCurrentState < 2) {
            mCurProxy.dispatchSeek(1, getDuration());
        }
        notifyProxyPause(1);
    }

    public void showVideo(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface) {
        LogUtils.d("H5VideoPlayer", String.format("H5VideoPlayer.showVideo decodeType = %s, destroyOldSurface = %s",
                decodeType ,detroyOldSurface));
        mVideoStatData.putJavaLog("PlayerState", 14);
        // Unregisters the hardware-decode listener first, so that a callback arriving after this
        // point does not request the surface a second time.
        MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
        // A null decode type leaves both mDecodeType and the surface untouched; only the listener
        // removal and the state log still take effect.
        if (decodeType != null) {
            mDecodeType = decodeType;
            mSurfaceManager.requestCreateSurface(decodeType, detroyOldSurface, isCanVRMode());
        }
    }

    void startStat() {
        // Players that were crossed over from the SDK do not record these start statistics.
        if (!isCrossedFromSdk()) {
            mVideoStatData.mSourceUrl = mVideoUrl;
            mVideoStatData.mIsActive = true;
            mVideoStatData.statStartTime(mStartStatTime);
            // The plugin preparation time is logged only when a preparation start time was
            // recorded.
            if (mPrepareSoStartTime > 0L) {
                long soTime = SystemClock.elapsedRealtime() - mPrepareSoStartTime;
                mVideoStatData.putProfileLog("pds", String.valueOf(soTime));
            }
            mVideoStatData.mSourcePageUrl = mWebUrl;
            mVideoLiveStatData.sWebUrl = mWebUrl;
            mVideoLiveStatData.lStartTime = mStartStatTime;
            mVideoLiveStatData.setNetWorkType();
            statFrom(mVideoStatData);
            mVideoStatData.statNetWorkType();
        }
    }

    /**
     * The IP is looked up only for non-TVK, non-local videos whose source is not 1 and whose IP is
     * still empty; the result returns as message 300 together with the URL that was resolved.
     */
    private void statIp() {
        if (!isTVKVideo(mVideoUrl)) {
            if (mVideoStatData.mFrom != 1 && TextUtils.isEmpty(mVideoStatData.mIp)) {
                final String mReqIpUrl = getReqIpUrl();
                if (!isLocalVideo()) {
                    // resolve the host ip off the main thread and post the result back to the handler
                    VideoAsyncExecutor.getIntance().postRunnale( new Runnable() {
                        @Override
                        public void run() {
                            String ip = UrlUtils.getDomainIp(mReqIpUrl);
                            if (TextUtils.isEmpty(ip))
                            {
                                ip = VideoManager.getInstance().getVideoHost().getLocalIp();
                            }
                            LogUtils.d("H5VideoPlayer", "ip = " + ip);
                            Message msg = H5VideoPlayer.this.mHandler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putString("key_get_ip_url", mReqIpUrl);
                            data.putString("key_url_ip", ip);
                            msg.setData(data);
                            msg.what = 300;
                            H5VideoPlayer.this.mHandler.sendMessage(msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Source codes, checked in order: web UGC 9, feeds-mode feeds 8, other feeds 7, environment
     * type 4 gives 6, type 5 gives 5, SDK 4, third-party call 2, local file 1, anything else 3.
     */
    private void statFrom(VideoStatData videoStatData) {
        if (mIsWebUgcVideo) {
            videoStatData.mFrom = 9;
        } else {
            if (mIsFeedsVideo) {
                if (mIsFeedsVideosMode) {
                    videoStatData.mFrom = 8;
                } else{
                    videoStatData.mFrom = 7;
                }
            } else {
                if (mPlayerEnv.getPlayerEnvType() == 4) {
                    videoStatData.mFrom = 6;
                }
                else  if (mPlayerEnv.getPlayerEnvType() == 5) {
                    videoStatData.mFrom = 5;
                }
                else  if (isSdkMode()) {
                    videoStatData.mFrom = 4;
                } else if (isThrdCall()) {
                    videoStatData.mFrom = 2;
                } else if (FileUtils.isLocalFile(mVideoUrl)) {
                    videoStatData.mFrom = 1;
                } else {
                    videoStatData.mFrom = 3;
                }
            }
        }
    }

    String getReqIpUrl() {
        // A non-empty jump URL from the player takes precedence over the video URL for the IP
        // lookup.
        return mPlayer != null ? (TextUtils.isEmpty(mPlayer.getJumpUrl(null)) ? mVideoUrl : mPlayer.getJumpUrl(null)) : mVideoUrl;
    }

    private void start() {
        LogUtils.d("H5VideoPlayer", "start()");
        if (mPlayer != null && isUserActionPlay()) {
            if (!mIsOnSurfaceAvailable) {
                // no surface yet: mark as playing and ask to become the active player
                if (mWebCorePlayerStatus == 0) {
                    mPlayerState = 3;
                    mVideoStatData.putJavaLog("PlayerState", 3);
                    VideoManager.getInstance().requestActive(this);
                }
            } else {
                LogUtils.d("H5VideoPlayer", "h5videoplayer start this: " + this + " mCurProxy.isInPrefetchPage() "
                        + mCurProxy.isInPrefetchPage());
                if (mCurProxy.isInPrefetchPage()) {
                    // Playback started inside a prefetch page is paused right away instead of
                    // being started.
                    dispatchPause(1);
                } else if (mCurrentState == 2 && !isPlaying()
                        && (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER || !pauseWithAskWhenMobielNet(true))) {
                    if (isMobileNetBlocked()) {
                        // When mobile data is blocked, seeking to the current position comes
                        // before the start call.
                        seekTo(getCurrentPosition(), false);
                    }
                    mPlayer.setOnVideoStartShowingListener(this);
                    // The first start after construction only sets the flag; each later start asks
                    // the VideoManager again to make this player the active one.
                    if (mRequestActvieAgain) {
                        VideoManager.getInstance().requestActive(this);
                    } else {
                        mRequestActvieAgain = true;
                    }
                    doStart();
                    LogUtils.d("H5VideoPlayer", "start acquireWakeLock");
                    mPlayerState = 3;
                    mVideoStatData.putJavaLog("PlayerState", 3);
                    // When the Wonder player does not yet report a video size, the control view is
                    // refreshed now because no size change may follow soon.
                    if (isWonderPlayer() && (mPlayer.getVideoHeight() == 0 || mPlayer.getVideoWidth() == 0)) {
                        updateControlView();
                    }
                    mIsCompletioned = false;
                    mPlayerBuffering = false;
                }
            }
        }
    }

    protected void doStart() {
        VideoManager.getInstance().requestAudioFocus();
        if (mPlayer != null) {
            mPlayer.start();
        }
        mCurProxy.onPlayed();
        mPausedType = 0;
        LogUtils.d("H5VideoPlayer", "mPlayer.start : isPlaying=" + isPlaying());
        acquireWakeLock();
        if (isFullScreen()) {
            LogUtils.d("H5VideoPlayer", "doStart requestFullscreen");
            requestFullScreenIfNeed();
        }
        // The subtitle controller is resumed only when mCurSubtitle is greater than
        // mInTotalSubtitle; the same check guards seekReset in onSeekComplete.
        if (mSubtitleController != null && mCurSubtitle > mInTotalSubtitle) {
            mSubtitleController.setPlay();
        }
        mMediaController.onStart();
        mVideoStatData.recordRealStartTime(mIsTvkAdvShowing);
        mVideoLiveStatData.onStart();
        // Unlike onSeekComplete, this loop does not check mPlayerCallbacks for null, so the list
        // has to be set before playback starts.
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
            cb.onStart();
        }
    }

    public void requestFullScreenIfNeed() {
        if (!isStandardFullScreen()) {
            RotateManager.getInstance().requestFullscreen(getPlayerId(), mPlayerEnv);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayerInter mp, int percent) {
        LogUtils.d("H5VideoPlayer", "onBufferingUpdate :" + percent);
        // Only values from 1 to 100 are shown as buffering progress; 0 and 100 are both reported
        // to the proxy as Loaded, and other values in between as Loading.
        if (percent > 0 && percent <= 100) {
            mMediaController.showBufferingProgress(percent);
        }
        if (percent > 0 && percent < 100) {
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Loading);
        } else {
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Loaded);
        }
        mCurProxy.onBufferingUpdate(percent);
        mCurrentBufferPercentage = percent;
    }

    private void pause(boolean isStopDownload, boolean pausedByUser) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause()");
        if (isPlaying()) {
            mVideoLiveStatData.onPause();
        }
        if (mPlayer != null && mCurrentState == 2) {
            if (mSubtitleController != null) {
                mSubtitleController.setPause();
            }
            // When the player is stopping the download or is inactive, the download is paused
            // before doPause and may be paused again after it; the second condition adds the case
            // of a mobile network with a file that is neither local nor cached.
            if (isStopDownload || !mIsActive) {
                pauseDownload(isMobileNetBlocked());
            }
            doPause();
            if (isStopDownload || !mIsActive || isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)) {
                pauseDownload(isMobileNetBlocked());
            }
            LogUtils.d("H5VideoPlayer", "pause releaseWakeLock,mUserPauseAction:" + pausedByUser);
            // Only a user pause, or any pause of the system player, is recorded as state 4 with
            // paused type 100; other pauses keep the previous state.
            if (pausedByUser || mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
                mPlayerState = 4;
                mVideoStatData.putJavaLog("PlayerState", 4);
                mPausedType = 100;
            }
            updateControlView();
        }
        // The proxy, wake lock, controller, statistics and callbacks are notified even when no
        // prepared player exists, so a pause always releases the wake lock.
        mCurProxy.onPaused();
        releaseWakeLock();
        mMediaController.onPause();
        restoreViewWhenCrossPlayer();
        mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
            cb.onPause();
        }
    }

    public void restoreViewWhenCrossPlayer() {
        // Restores the view only once per player, and only for a Wonder player crossed over from
        // the SDK.
        if (!mIsRestoreViewWhenCrossPlayer && isCrossedWonderPlayerFromSdk()) {
            mIsRestoreViewWhenCrossPlayer = true;
            updateControlView();
            iScreenModeControl.restoreViewAfterChangeWnd();
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        LogUtils.d("H5VideoPlayer", "onSurfaceDestroyed");
        // The system player is always released on surface loss, and if it was not active
        // mShouldRetry records that it should be tried again; other players are only released when
        // they are not prepared (state 2).
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            release(true);
            if (!mIsActive) {
                mShouldRetry = true;
            }
        } else {
            release(mCurrentState != 2);
        }
    }

    public int getVideoType() {
        if (mCurrentState == 2) {
            // The type is refreshed only while the player is prepared (state 2); otherwise the
            // last computed value is returned.
            if ("mpegts".equalsIgnoreCase(mPlayer.getData(1))) {
                mVideoType = IMediaPlayer.VideoType.M3U8;
            } else if (mPlayer.isLiveStreaming()) {
                mVideoType = IMediaPlayer.VideoType.M3U8LIVE;
            } else {
                mVideoType = IMediaPlayer.VideoType.MP4;
            }
        }
        return mVideoType;
    }

    @Override
    public void onSeekComplete(IMediaPlayerInter mp) {
        if (!mIsDestroyed) {
            super.onSeekComplete(mp);
            restoreViewWhenCrossPlayer();
            mMediaController.onSeekComplete(mp);
            try {
                if (mSubtitleController != null && mCurSubtitle > mInTotalSubtitle) {
                    mSubtitleController.seekReset();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mPlayerCallbacks != null) {
                for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
                    cb.onSeekCompleted();
                }
            }
        }
    }

    @Override
    public void onHaveVideoData(IMediaPlayerInter mp) {
        mMediaController.onHaveVideoData();
        cancelNoDataTimerInstance();
        mVideoLiveStatData.onVideoHaveData();
        mCurProxy.invokeWebViewClientMiscCallBackMethod("onHaveVideoData", null);
    }

    @Override
    public void onNoVideoData(IMediaPlayerInter mp) {
        mMediaController.updateUIState(mPlayerState);
        mMediaController.onNoVideoData(isLocalOrCachedFile(mVideoUrl));
        // If no data arrives, the no-data timer fires after 5000 ms; onHaveVideoData cancels it.
        firedNoDataTimerInstance(5000);
        mVideoLiveStatData.onNoVideoData();
        mCurProxy.invokeWebViewClientMiscCallBackMethod("onNoVideoData", null);
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        mCurProxy.dispatchTouchEvent(ev);
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height) {
        // Only a real change in size resets the auto-rotate flag, so the screen is rotated at most
        // once for each distinct video size.
        if (mVideoWidth != width || mVideoHeight != height) {
            mHasAutoRatote = false;
            mVideoWidth = width;
            mVideoHeight = height;
            ratoteScreenAuto(mp, width, height);
            mCurProxy.onVideoSizeChanged(width, height);
            for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
                cb.onVideoSizeChanged(width, height);
            }
        }
    }

    private int getFullScreenModeByVideoSize(IMediaPlayerInter mp, int width, int height) {
        int toWhichScreen = -1;
        if (mVideoView != null && mp != null && isWonderPlayer()) {
            // sample aspect ratio reported as "x:y"
            int sarX = 0;
            int sarY = 0;
            // The sample aspect ratio string has the form "x:y", for example "4:3" giving sarX 4
            // and sarY 3; when there is no colon or parsing fails, the values stay 0.
            String sarString = mp.getData(7);
            int colonIdx = sarString.indexOf(":");
            if (colonIdx != -1) {
                String numText = sarString.substring(0, colonIdx);
                String denText = sarString.substring(colonIdx + 1);
                try {
                    sarX = Integer.parseInt(numText);
                    sarY = Integer.parseInt(denText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mVideoView.setVideoSize(width, height, sarX, sarY);
        }
        // landscape video -> 102, portrait video -> 104
        if (toWhichScreen == -1 && mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth > mVideoHeight) {
                toWhichScreen = 102;
            }
            if (mVideoWidth < mVideoHeight) {
                toWhichScreen = 104;
            }
        }
        return toWhichScreen;
    }

    private void ratoteScreenAuto(IMediaPlayerInter mp, int width, int height) {
        if (!mHasAutoRatote) {
            mHasAutoRatote = true;
            if (isFullScreen()) {
                int toWhichScreen = getFullScreenModeByVideoSize(mp, width, height);
                // The screen is switched only when a mode could be found and it differs from the
                // current mode.
                if (toWhichScreen != -1 && toWhichScreen != getScreenMode()) {
                    switchScreen(toWhichScreen);
                }
            }
        }
    }

    public int getVideoID() {
        // Narrows the long statistics id to int, so ids larger than Integer.MAX_VALUE wrap around.
        return (int) getStatVideoId();
    }

    public long getStatVideoId() {
        long videoId;
        // Feeds videos take their id from the "videoid" extra data and fall back to 0 when it
        // cannot be parsed; other videos look up the id of the episode's drama in the database.
        if (mIsFeedsVideo && mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.mExtraData.getString("videoid"))) {
            videoId = StringUtils.parseLong(mVideoInfo.mExtraData.getString("videoid"), 0L);
        } else {
            H5VideoEpisodeInfo info = getEpisodeInfo();
            videoId = 0L;
            if (info != null) {
                // The database id is cast to int here, so values beyond the int range wrap around
                // before they are stored in the long.
                videoId = (int) VideoDbUtils.getVideoId(info.mDramaId);
            }
            if (videoId == 0L) {
                videoId = 0L;
            }
        }
        return videoId;
    }

    public boolean canPagePlay() {
        LogUtils.d("H5VideoPlayer", "canPagePlay set" + mIsCanPagePlay);
        boolean proxyPagePlay;
        if (!mIsCanPagePlay) {
            proxyPagePlay = false;
        } else {
            proxyPagePlay = mCurProxy.canPagePlay();
            LogUtils.d("H5VideoPlayer", "canPagePlay proxy" + proxyPagePlay);
        }
        return proxyPagePlay;
    }

    @Override
    public boolean isLocalVideo() {
        return !TextUtils.isEmpty(mVideoUrl) && isLocalOrCachedFile(mVideoUrl.trim());
    }

    public boolean canDownloadVideo() {
        // streaming protocols and TVK videos can't be downloaded
        return mFeatureSupport.support(1L) && mEpisoder.getEpisodeInfo() != null && !TextUtils.isEmpty(mVideoUrl)
                && (!FileUtils.isLocalFile(mVideoUrl.trim())
                || !TextUtils.equals(mVideoUrl, mWebUrl) && !TextUtils.isEmpty(mWebUrl))
                && !mVideoUrl.toLowerCase().startsWith("rtsp://") && !mVideoUrl.toLowerCase().startsWith("rtmp://")
                && !mVideoUrl.toLowerCase().startsWith("mms://") && !mVideoUrl.toLowerCase().startsWith("mmsh://")
                && !mVideoUrl.toLowerCase().startsWith("mmst://") && !isTVKVideo(mVideoUrl);
    }

    public void deActivePlayer() {
        // The played position is saved before mIsActive is cleared, because savePlayedInfo saves
        // nothing once the player is inactive.
        savePlayedInfo();
        mIsActive = false;
        if (mPlayer != null) {
            mPlayer.onActiveChanged(mIsActive);
        }
        // The surface view is hidden only for a prepared player that uses hardware decoding; the
        // hardware mode additionally goes through the surface-destroyed path, which releases the
        // player.
        if (!isSoftwareDecode() && mCurrentState == 2 && mVideoView != null) {
            mVideoView.hideSurfaceView();
        }
        if (isCurrentHardwareMode()) {
            onSurfaceDestroyed();
        }
    }

    private boolean isSoftwareDecode() {
        return mDecodeType == IMediaPlayer.DecodeType.SW_SW;
    }

    public void savePlayedInfo() {
        // The position is saved only for an active player with a positive position and a duration
        // over 90000 ms (90 s), and never for TVK videos.
        if (mIsActive && getCurrentPosition() > 0 && getDuration() > 90000 && !isTVKVideo(mVideoUrl)) {
            if (!mDisableSavePlayPosition) {
                mEpisoder.saveLastPlayInfoIfNeed();
            }
        }
    }


    public void doUserCloseAction(boolean forceClose) {
        // With feature bit 32768, a user close destroys the player and reports the exit to the
        // environment; otherwise it goes through doExitPlay.
        if (mFeatureSupport.support(32768L))
        {
            destroy();
            mPlayerEnv.onPlayerExited();
        } else {
            doExitPlay(forceClose);
        }
    }
}
