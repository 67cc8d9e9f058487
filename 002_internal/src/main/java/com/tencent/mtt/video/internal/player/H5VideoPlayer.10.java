package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.tbs.common.stat.TBSStatManager;

public class H5VideoPlayer extends VideoPlayerBase implements
        IMTTVideoPlayer,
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
        IMediaPlayerInter.ITvkAdvListener
{
    WonderPlayerSoSession mWonderPlayerSession;

    protected boolean mShouldRetry;

    private boolean mIsCachedFile;

    boolean mPlayStarted;
    boolean mIsDestroyed;
    public boolean mIsActive;

    Handler mHandler;

    private PreloadStat mPreloadStat;

    public H5VideoEpisoder mEpisoder;
    int mWebCorePlayerStatus;
    public int mPlayerState;
    boolean mIsWebViewActive;
    IVideoScreenControl iScreenModeControl;
    public H5VideoMediaController mMediaController;
    VideoStatData mVideoStatData;

    public boolean handlePluginTag(String url, String mimeType, boolean isClick, String outHTML)
    {
        return false;
    }

    public void sendMessage(int what, Object paramObj)
    {
        if (mHandler != null)
            mHandler.sendMessage(mHandler.obtainMessage(what, paramObj));
    }

	public boolean isPlayerInMyVideo()
	{
		// X5 and native proxies always report false here.
		return isX5OrNative(mCurProxy.getProxyType())
			? false
			: VideoManager.getInstance().getVideoHost().isPlayerInMyVideo(iScreenModeControl.getVideoDecorView());
	}

	boolean isLocalOrCachedFile(String url)
    {
        return mIsCachedFile || FileUtils.isLocalFile(url);
    }

    public void pauseDownload(boolean networkchanged)
    {
        // Nothing happens without a player. The proxy is marked Idle only after the cache task was
        // paused.
        if(mPlayer != null) {
            mPlayer.pauseCacheTask(networkchanged);
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Idle);
        }
    }

    public void resumeDownload(boolean ignorNetworkChanged)
    {
        // Live streams and non-wonder players keep their cache task as it is.
        if(!isLiveStreaming() && isWonderPlayer())
        {
            mPlayer.resumeCacheTask(ignorNetworkChanged);
        }
    }


	/**
	 * Only ratios 1 to 4 change the frame mode. Other values, or a missing video view, leave
	 * mVideoFrameMode unchanged.
	 */
	public void setVideoShowingRatio(int showingRatio)
	{
		if (mVideoView != null)
			switch (showingRatio)
			{
				case 1:
					mVideoFrameMode = showingRatio;
					mVideoView.updateVideoFrameMode(showingRatio);
					TBSStatManager.getInstance().userBehaviorStatistics("N390_3");
					break;
				case 2:
					mVideoFrameMode = showingRatio;
					mVideoView.updateVideoFrameMode(showingRatio);
					TBSStatManager.getInstance().userBehaviorStatistics("N390_0");
					break;
				case 3:
					mVideoFrameMode = showingRatio;
					mVideoView.updateVideoFrameMode(showingRatio);
					TBSStatManager.getInstance().userBehaviorStatistics("N390_1");
					break;
				case 4:
					mVideoFrameMode = showingRatio;
					mVideoView.updateVideoFrameMode(showingRatio);
					TBSStatManager.getInstance().userBehaviorStatistics("N390_2");
					break;
			}
	}

    public void requestFullScreen(String playerId)
    {
        requestFullScreenIfNeed();
    }

    private int mCurrentReqCode;

    public void requestRotate(String playerId, int reqCode)
    {
        // Rotation requests are ignored while in standard full screen. mCurrentReqCode keeps the
        // last code accepted, which restoreRotate can force back.
        if (!isStandardFullScreen()) {
            mCurrentReqCode = reqCode;
            RotateManager.getInstance().requestRotate(getPlayerId(), reqCode, mPlayerEnv);
        }
    }

    public void restoreRotate(String playerId)
    {
        if (!isStandardFullScreen()) {
            int forceReqCode = -1;
            // Only a feeds video with an active proxy and an active web view passes its last
            // requested code. Every other case passes -1.
            if (mIsFeedsVideo && mCurProxy.isActive() && mIsWebViewActive)
                forceReqCode = mCurrentReqCode;
            RotateManager.getInstance().exitLandRotate(getPlayerId(), mPlayerEnv, forceReqCode);
        }
    }

    public void onChaseVideoChanged(String videoId)
    {
        Message msg = mHandler.obtainMessage(125);
        msg.obj = videoId;
        mHandler.sendMessage(msg);
    }

    public int videoCountOnThePage()
    {
    	return mCurProxy.videoCountOnThePage();
    }

    @Override
    public H5VideoInfo getVideoInfo()
    {
        return mVideoInfo;
    }

    @Override
    public String getWebUrl() {
        return mWebUrl;
    }

    @Override
    public String getVideoUrl() {
        return mVideoUrl;
    }


    public String getRecommendUrl()
    {
        String reqWebUrl;
        //for feeds
        if (isFeedsVideo())
            reqWebUrl = mFeedsWeburl;
        else {
            reqWebUrl = mWebUrl;
        }

        // Never returns null. A missing URL becomes an empty string.
        return TextUtils.isEmpty(reqWebUrl) ? "" : reqWebUrl;
    }

    private boolean mIsFeedsVideo;


    private boolean mIsFeedsVideosMode;
    private int mVideoFrameMode;
    private boolean mIsFeedsVideoAdv;
    private String mFeedsWeburl;

    public boolean isFeedsVideo()
    {
        return mIsFeedsVideo;
    }

    public boolean isFeedsVideosMode()
    {
        return mIsFeedsVideosMode;
    }

    public boolean isFeedsVideoAdv()
    {
        return mIsFeedsVideoAdv;
    }


    public boolean isCompletioned()
    {
        return mIsCompletioned;
    }


    boolean mIsCompletioned;

    public void showPosterIfNeed()
    {
        if (mVideoView != null && getViewContainer() == null)
            mVideoView.showPoster();
    }

	protected void fillParams(H5VideoEpisodeInfo episodeInfo, boolean fromDlna)
	{
		// The bundle is created on demand, so callers may pass an episode without extras.
		if (episodeInfo.mExtraData == null)
			episodeInfo.mExtraData = new Bundle();
		episodeInfo.mExtraData.putInt("hasProxy", mVideoStatData.mHasProxy);
		// Screen mode 0 is replaced with the default full-screen mode before it is stored.
		episodeInfo.mExtraData.putInt("screenMode",
				iScreenModeControl.getScreenMode() == 0
					? getDefaultFullscreenMode()
					: iScreenModeControl.getScreenMode());
		episodeInfo.mExtraData.putInt("frameMode", mVideoFrameMode);
	}

	public void playEpisode(H5VideoEpisodeInfo episodeInfo)
	{
		// A null episode is ignored. The web core status is reset and the episode is stored before
		// playback starts with request 102.
		if (episodeInfo != null)
		{
			mWebCorePlayerStatus = 0;
			mVideoInfo = VideoManager.initH5VideoFromEpisodeInfo(episodeInfo, null);
			mEpisoder.setEpisode(episodeInfo);
			doPlayVideoUrl(episodeInfo.mVideoUrl, null, 102);
		}
	}

    public void updateSystemNavigationBar(View v)
    {
        if (isFullScreen())
            CommonUtils.hideVideoSystemNavigationBar(v);
        else
            CommonUtils.clearVideoSystemVisibilityIfNeeded(v);
    }

	/**
	 * Rotation is requested first, then the environment is notified, the proxy gets the new mode,
	 * stats are sent, and the controller and control panel are refreshed. A destroyed player
	 * returns before touching any view.
	 */
	public void onScreenModeChanged(int oldScreenMode, int newSceenMode)
    {
        if (isDestroyed())
            return;

        updateSystemNavigationBar(getRenderWindowView());

        // rotate request codes: 2, 3 and 4 for screen modes 102, 104 and 105
        if (oldScreenMode == 102)
        {
            if (newSceenMode != 102)
            {
                if (newSceenMode == 104)
                    requestRotate(getPlayerId(), 3);
                else if (newSceenMode == 105)
                    requestRotate(getPlayerId(), 4);
                else if (newSceenMode == 101)
                {
                    restoreRotate(getPlayerId());

                    restoreScreen();
                }
                else if (newSceenMode == 103)
                {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
                else if (newSceenMode == 107)
                    requestRotateForFakeFullScreen();
                else
                {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
            }
        }
        else if (oldScreenMode == 104)
        {
            if (newSceenMode == 102)
                requestRotate(getPlayerId(), 2);
            else if (newSceenMode != 104)
            {
                if (newSceenMode == 105)
                    requestRotate(getPlayerId(), 4);
                else if (newSceenMode == 101)
                {
                    restoreRotate(getPlayerId());

                    restoreScreen();
                }
                else if (newSceenMode == 103)
                {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
                else if (newSceenMode == 107)
                    requestRotateForFakeFullScreen();
                else
                {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
            }
        }

		// This starts a new if, not an else-if. So an old mode of 102 or 104 also reaches the
		// chain below. For example, 102 to 104 requests rotation code 3 above, then again below,
		// together with requestFullScreen and requestActive.
		if (oldScreenMode == 105)
        {
            if (newSceenMode == 102)
                requestRotate(getPlayerId(), 2);
            else if (newSceenMode == 104)
                requestRotate(getPlayerId(), 3);
            else if (newSceenMode != 105)
            {
                if (newSceenMode == 101)
                {
                    restoreRotate(getPlayerId());

                    restoreScreen();
                }
                else if (newSceenMode == 103)
                {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
                else if (newSceenMode == 107)
                    requestRotateForFakeFullScreen();
                else
                {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                }
            }
        }
        else if (oldScreenMode != 101 && oldScreenMode != 106)
		{
            if (oldScreenMode == 103)
            {
                if (newSceenMode == 102)
                {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 2);
                    if (mIsActive)
                        VideoManager.getInstance().requestActive(this);
                }
                else if (newSceenMode == 104)
                {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 3);
                    if (mIsActive)
                        VideoManager.getInstance().requestActive(this);
                }
                else if (newSceenMode == 105)
                {
                    requestFullScreen(getPlayerId());
                    requestRotate(getPlayerId(), 4);
                    if (mIsActive)
                        VideoManager.getInstance().requestActive(this);
                }
                else if (newSceenMode == 107)
                {
                    requestFullScreen(getPlayerId());
                    requestRotateForFakeFullScreen();
                }
            }
            else if (oldScreenMode == 107)
            {
                if (newSceenMode == 101 || newSceenMode == 101 ||
                    newSceenMode == 103) {
                    restoreRotate(getPlayerId());
                    restoreScreen();
                } else if (newSceenMode == 102)
                    requestRotate(getPlayerId(), 2);
                else if (newSceenMode == 104)
                    requestRotate(getPlayerId(), 3);
                else if (newSceenMode == 105)
                    requestRotate(getPlayerId(), 4);
            }
			else if (newSceenMode == 102)
			{
				requestFullScreen(getPlayerId());
				requestRotate(getPlayerId(), 2);
				if (mIsActive)
					VideoManager.getInstance().requestActive(this);
			}
			else if (newSceenMode == 104)
			{
				requestFullScreen(getPlayerId());
				requestRotate(getPlayerId(), 3);
				if (mIsActive)
					VideoManager.getInstance().requestActive(this);
			}
			else if (newSceenMode == 105)
			{
				requestFullScreen(getPlayerId());
				requestRotate(getPlayerId(), 4);
				if (mIsActive)
					VideoManager.getInstance().requestActive(this);
			}
			else if (newSceenMode == 107)
            {
                requestFullScreen(getPlayerId());
                requestRotateForFakeFullScreen();
            }
		}
		else
		{
			if (newSceenMode == 102)
			{
				requestFullScreen(getPlayerId());
				requestRotate(getPlayerId(), 2);
				if (mIsActive)
					VideoManager.getInstance().requestActive(this);
			}
			else if (newSceenMode == 104)
			{
				requestFullScreen(getPlayerId());
				requestRotate(getPlayerId(), 3);
				if (mIsActive)
					VideoManager.getInstance().requestActive(this);
			}
			else if (newSceenMode == 105)
			{
				requestRotate(getPlayerId(), 4);
			}
            else if (newSceenMode == 107)
            {
                requestFullScreen(getPlayerId());
                requestRotateForFakeFullScreen();
            }
        }

        mPlayerEnv.onPlayScreenModeChanged(oldScreenMode, newSceenMode);

		if (mCurProxy != null)
			mCurProxy.setScreenMode(getScreenMode());

        // Night mode dims the window to 0.1 brightness only when the resulting mode is 102 or 104.
        if (getScreenMode() == 102 ||
                getScreenMode() == 104) {
            Activity activity = getActivity();
            if (activity != null && VideoManager.getInstance().getVideoHost().isNightMode())
                RotateManager.setWindowBrightness(activity.getWindow(), 0.1f);
        }

        // Counts only a move from a non-full-screen mode into a full-screen one.
        // statFullScreenEntered then reports at most once per player.
        if (!isFullScreen(oldScreenMode) && isFullScreen(newSceenMode))
            statFullScreenEntered();

        mMediaController.onScreenModeChanged(oldScreenMode, newSceenMode);

        if (newSceenMode == 103)
        {
	        if (isFeedsVideo())
		        TBSStatManager.getInstance().userBehaviorStatistics("AWSP003");

            TBSStatManager.getInstance().userBehaviorStatistics("AWSP004");
        }

        initControlPanel();
    }

    /**
     * X5 core VR requests code 7. Everything else requests code 3.
     */
    private void requestRotateForFakeFullScreen()
    {
        if (!isX5CoreVR())
            requestRotate(getPlayerId(), 3);
        else
            requestRotate(getPlayerId(), 7);
    }

    private boolean mHasStatFullScreen;

    private void statFullScreenEntered() {
        if (!mHasStatFullScreen) {
            mHasStatFullScreen = true;
            TBSStatManager.getInstance().userBehaviorStatistics("ADHP18");
        }
    }
    public boolean reqMoveTaskFg()
	{
        return mPlayerEnv.reqMoveTaskForeground();
	}

	@Override
	public int getProxyType() {
		return mCurProxy.getProxyType();
	}

	@Override
	public void onScreenModeChangeBefore(int oldScreenMode, int toWhichScreen)
    {
        // The switch flag is set only when an earlier mode exists. A first switch from mode 0
        // leaves it unset.
        if (oldScreenMode != 0)
            isSurfaceDestroyFromSwithing = true;
        mPlayerEnv.onPlayScreenModeChangeBefore(oldScreenMode, toWhichScreen);
	}

    private boolean isSurfaceDestroyFromSwithing;

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Returns false only when going to a full-screen mode from 103 and the host refuses.
     * onPlayerFullScreen runs only after that check passes.
     */
    public boolean beginSwtichScreen(int toWhichScreen)
    {
        if (isFullScreen(toWhichScreen))
        {
            if (getScreenMode() == 103)
            {
                if (!VideoManager.getInstance().getVideoHost().checkCanSwitchScreen()) {
                    // 全屏检查屏幕切换失败, 禁止切屏
                    return false;
                }
                VideoManager.getInstance().getVideoHost().onPlayerFullScreen();
            }
        }
        return true;
    }

	public boolean isVideoViewInWm()
	{
		return iScreenModeControl.isVideoViewInWm();
	}

    int mNetType;

    boolean mIsShowDlgToConfirm;
    /**
     * Any network change first adjusts preloading. Type 1 stops the preload when mobile use should
     * be asked about. Types 2 and 6 prepare the so session for a pending preload, but only while
     * this player is inactive and has no controller. Playback itself is handled below only for an
     * active player whose video is neither local nor cached.
     */
    public void onNetWorkChanged()
    {
        mNetType = VideoNetworkStatus.getInstance().getNetWorkType();


	    if (mNetType == 1)
        {
		    if (shouldAskWhenMobileNetwork())
		    {
                stopPreloadVideo();
		    }
	    }
        else if (mNetType == 2 ||
                mNetType == 6)
        {
            if (!TextUtils.isEmpty(getPreloadUrl()) && !mIsActive && mMediaController == null)
            {
                boolean isColorPhone = mPlayerEnv.getPlayerEnvType() == 5;
                getWonderPlayerSoSession().prepareSoSessionIfNeed(null, isColorPhone);
            }
        }

        if (mIsActive && !isLocalOrCachedFile(mVideoUrl))
        {

            LogUtils.d("H5VideoPlayer", "mNetType:" + mNetType);
            if (mNetType == 1)
            {
                boolean  handled = false;
                if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER ||
                        mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER)
                {
                    // The dialog is requested for the system player or for live streams. A
                    // non-live wonder player only pauses its download.
                    handled = pauseWithAskWhenMobielNet(
                            mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER && !isLiveStreaming() ? false : true);
                }

                // If nothing handled the change, the download pauses only when not playing, and a
                // toast is shown. The toast text depends on isQueenMobileNetWork.
                if (!handled)
                {
                    if (!isPlaying())
                        pauseDownload(false);

                    if (isQueenMobileNetWork()) {
                        mMediaController.makeText(TBSResources.getString("video_queen_sim_free_follow"));
                    } else {
                        mMediaController.makeText(TBSResources.getString("video_wifi_to_2g3g_msg"));
                    }
                }
            }
            else if (mNetType == 2)
            {
                if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER)
                    resumeDownload(true);
            }

        }
    }

	// 返回播放器是否处理了此消息
	public boolean pauseWithAskWhenMobielNet(boolean isShowAskDlg)
	{
		// Reports handled whenever mobile playback is blocked, even when no dialog is shown. The
		// download is paused with networkchanged set to true.
		boolean handled = false;
		if(isMobileNetBlocked()) {
			pauseDownload(true);

			if (isShowAskDlg) {
				dispatchPause(1);
				// 提示2G/3G网络，询问是否播放
				showContinuePlayConfirmMttDlg();
			}
			handled = true;
		}
		return handled;
	}

    public boolean isMobileNetBlocked()
    {
	    // A local video is never blocked. Otherwise blocking needs network type 1, the ask
	    // setting, and a confirmation still pending.
	    return !isLocalVideo() ? (mNetType == 1 && shouldAskWhenMobileNetwork() && mIsShowDlgToConfirm) : false;
    }

	@Override
	public void beforeEnterLiteWnd()
	{
	}

    @Override
    public boolean isDestroyed() {
        return mIsDestroyed;
    }

    public void onEnterLiteWnd()
	{
        // The task moves to the background only when the environment did not handle entering the
        // lite window.
        if (!mPlayerEnv.handleEnterLiteWnd())
            moveTaskBgIfFromBackGround();
	}

    public ViewGroup.LayoutParams getLiteWndParams()
	{
		return mVideoView.getLayoutParams();
	}

    public void changeLiteWndBegin() {
        // Skipped while a retry is pending or while the player state is 1.
        if (!mShouldRetry && mPlayerState != 1)
            iScreenModeControl.changeLiteWndBegin();
    }

    public String getPreloadUrl()
    {
        // Returns an empty string when there is no preload stat.
        return mPreloadStat != null ? mPreloadStat.getUrl() : "";
    }

    public int getPlayerState()
    {
        return mPlayerState;
    }

	int mTiggerPlayMode;

	public void setTriggerMode(int triggerPlayModeClick)
	{
		mTiggerPlayMode = triggerPlayModeClick;
	}

	int mRequestType;
	public int getRequestType()
	{
		return mRequestType;
	}

	public boolean isPlayStarted()
	{
		return mPlayStarted;
	}

    boolean mIsVideoFromMttProxy;
	public boolean isCompletion()
	{
		return mIsCompletioned;
	}

	public boolean isVideoFromMttProxy() {
		return mIsVideoFromMttProxy;
	}

    public WonderPlayerSoSession getWonderPlayerSoSession()
    {
        // The session is fetched once and then reused.
        return mWonderPlayerSession != null ? mWonderPlayerSession :
                (mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext));
    }

    /**
     * Index 1 stores the confirmation time in VideoManager. Clearing mIsShowDlgToConfirm makes
     * isMobileNetBlocked return false from now on. Non-live streams seek to the current position
     * before playback resumes.
     */
    public void onContinuePlay(int index)
    {

		if (index == 1)
		{
			VideoManager.getInstance().setCheck2g3gConfirmTime(System.currentTimeMillis());
		}
        mIsShowDlgToConfirm = false;
        resumeDownload(true);
        if (!isLiveStreaming())
            seekTo(getCurrentPosition(), false);

        dispatchPlay(1);
    }
}
