package com.tencent.mtt.video.internal.player;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.tbs.common.stat.TBSStatManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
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

    private String mCacheErrorDes;
    private boolean mHasRetryByRefer;
    private boolean mIsCurrentFakeFullscreenMode;
    private boolean mIsTvkAdvShowing;
    private int mRetryErrorCode;
    private PreloadStat mPreloadStat;

	private boolean mIsTestHardDecoder = false;

    String mVideoTitle;

    protected int mSaveSeekTime = 0;
    private long mOnSurfaceCreatedTime = 0;
    private long mPlayerCreatedTime = 0;
    private long mFoundStreamTime = 0;
    private long mOnPreparedTime = 0;

    protected int mLastSelectedAudioIdx = -1;
    protected int mLastSelectedSubtitleIdx = -1;

  
    FeatureSupport mFeatureSupport = null;

    int mRequestType;

    IPlayConfirmController iPlayerConfirmController;

    boolean mIsShowDlgToConfirm = false;

    int mWebCorePlayerStatus;
    
    boolean mNotTryUseSystemPlayer = false;

    public boolean mPlayerBuffering = false;

    boolean mIsDestroyed = false;

    IVideoScreenControl iScreenModeControl;

    private SubtitleController mSubtitleController;
    private int mCurSubtitle;
    private int mInTotalSubtitle;
    private int mSoStatus;
    private int mCacheStatusCode;
    private int mCacheErrorCode;
    private int mTextContentCode;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks;
    private VideoVRController mVideoVRController;

    public H5VideoMediaController mMediaController;

    VideoStatData mVideoStatData = null;

    VideoLiveStatData mVideoLiveStatData = null;
    
    Handler mHandler;

    public void release(boolean force) {
    	releaseWakeLock();
    	LogUtils.d("H5VideoPlayer","release releaseWakeLock");
        if(iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();
        if (mPlayer != null) {
            // For this player type, pause and notify the controller and callbacks before saving
            // decode data and releasing, so listeners see the pause first.
            if (isWonderPlayer()) {
                doPause();
                mMediaController.onPause();
                for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
                    cb.onPause();
                }
            }
            saveDecodeData();

            // A forced release of a player that is not already released tears the player down
            // fully. Otherwise only the display is detached and subtitles are paused, so playback
            // can resume on a new surface.
            if (force && mCurrentState != -1) {
                savePlayedInfo();

                int currentPosition = getCurrentPosition();
                // Live streams keep the previous seek time, because a position in a live stream
                // cannot be resumed.
                if(!isLiveStreaming()) {
                	mSaveSeekTime = currentPosition;
                }
                // State -1 is what isReleased checks, and it stops a second forced release from
                // saving stats and resetting again.
                mCurrentState = -1;
                if (mSubtitleController != null) {
					mSubtitleController.showTextSubtitle("");
					mSubtitleController.hideSubtitleView();
					mSubtitleController.releaseNativeSubSource();
					mSubtitleController = null;
				}
                // 保存播放数据
                saveWdpStatData();
                mPlayer.reset();
                mPlayer = null;

                // Reset the confirm dialog and system player fallback flags so the next player
                // starts with default behaviour.
                mIsShowDlgToConfirm = true;
                mNotTryUseSystemPlayer = false;

                LogUtils.d("H5VideoPlayer", "H5VideoPlayer release() has released player");
                stopPreloadVideo();
                mPreloadStat = null;
                cleanVideoInfoFromRQD();
            } else {
                mPlayer.setDisplay(null);
                LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(3)");
                if (mSubtitleController != null) {
                	mSubtitleController.setPause();
                	mSubtitleController.hideSubtitleView();
                }
            }
            mSurfaceManager.releaseSurface();
            
            mIsOnSurfaceAvailable = false;
        }
        // 收集播放时间
        mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
    }

    private void saveWdpStatData() {
        // 统计视频id和播放时长
        long currentPosition = getCurrentPosition();
        mVideoStatData.mPlayTime = currentPosition;
        mVideoStatData.mVideoId = getStatVideoId();

        if (isWonderPlayer()) {
            mVideoStatData.mDownloadSize = mPlayer.getDownloadedSize();
            mVideoStatData.mDownloadTime = mPlayer.getDownloadCostTime();
            mVideoStatData.mHttpStatus = mPlayer.getHttpStatus();
            if (TextUtils.isEmpty(mVideoStatData.mCodingFormat)) {
                mVideoStatData.mCodingFormat = mPlayer.getData(2);
            }
            // The error code is only refined from cache status when the player reported 3000000
            // and the video is not local. After this block mHttpStatus holds the cache status
            // instead of the player's HTTP status.
            if(mVideoStatData.mPlayerErrorCode == 3000000) {
                if(!isLocalVideo()) {
                	LogUtils.d("H5VideoPlayer", "onCacheStatusInfo = " + mCacheStatusCode + ",mCacheErrorCode="
                                    + mCacheErrorCode);
                   mVideoStatData.putProfileLog("cacheStatus", "" + mCacheStatusCode);
                   mVideoStatData.putProfileLog("cacheErrorCode", "" + mCacheErrorCode);
                   long realTimeDownloadedLen = mPlayer.getRealTimeDownloadedLen();
                	LogUtils.d("H5VideoPlayer","mCacheErrorCode=" + mCacheErrorCode + ",realTimeDownloadedLen = " + realTimeDownloadedLen);
                   mVideoStatData.putProfileLog("dowloadLen", ""+realTimeDownloadedLen);
                   if(mCacheStatusCode == -21023) {
                	   mVideoStatData.putProfileLog("rate", "" + getRate());
                   }
                   mVideoStatData.putJavaLog("cacheError", mCacheErrorDes);
                   // The cache status picks the recorded error code: -21022 keeps a nonzero
                   // mCacheErrorCode, otherwise 3000004. -21023 always records 3000005. Any other
                   // status keeps a nonzero mCacheErrorCode, otherwise 3000006.
                   if(mCacheStatusCode == -21022) {
                       if(mCacheErrorCode != 0) {
                    	   mVideoStatData.mPlayerErrorCode = mCacheErrorCode;
                       } else {
                    	   mVideoStatData.mPlayerErrorCode = 3000004;
                       }
                   } else if (mCacheStatusCode == -21023) {
                	   mVideoStatData.mPlayerErrorCode = 3000005;
                   } else {
                       if(mCacheErrorCode != 0) {
                    	   mVideoStatData.mPlayerErrorCode = mCacheErrorCode;
                       } else {
                    	   mVideoStatData.mPlayerErrorCode = 3000006;
                       }
                   }
                   mVideoStatData.mHttpStatus = mCacheStatusCode;
                }

                LogUtils.d("H5VideoPlayer", "mVideoStatData.mPlayerErrorCode = " + mVideoStatData.mPlayerErrorCode);
            }
            // The flag is cleared here so a refer retry is reported in only one saved stat record.
            if(mHasRetryByRefer) {
                mHasRetryByRefer = false;
                mVideoStatData.putProfileLog("referRetry", "" + mRetryErrorCode);
            }
            
            if(mTextContentCode != 0)
            	mVideoStatData.putProfileLog("textContent", "" + mTextContentCode);
            
            // -1 marks the connection time as not yet recorded, so an earlier value is never
            // overwritten.
            if (mVideoStatData.mDataFlowTime == -1)
                mVideoStatData.mDataFlowTime = mPlayer.getConnTime();
        } else {
        	mVideoStatData.putProfileLog("pluginStatus", "" + mSoStatus);
        }

        // This overwrites the position stored at the top of the method whenever a player exists,
        // so mPlayTime ends up as the player's own play time.
        if (mPlayer != null) {
            mVideoStatData.mPlayTime = mPlayer.getPlayTime();
        }

        // The last decimal digit of mErrorResult is replaced by the proxy type, so the proxy type
        // must stay a single digit; for example 1234 with proxy type 5 becomes 1235.
        mVideoStatData.mErrorResult = mVideoStatData.mErrorResult / 10 * 10 + mCurProxy.getProxyType();
        if (mDecodeType != null) {
            // The digits from the ten-millions place up are replaced by the decode type's extra
            // value and the lower seven digits are kept; for example 12345678 with extra value 3
            // becomes 32345678.
            mVideoStatData.mErrorResult = mDecodeType.getExtravalue() * 10000000 + mVideoStatData.mErrorResult
                    % 10000000;
        }
    }

    private void saveDecodeData() {
        // Hard decoder stats are only written once per test, because the flag is cleared on the
        // first save. Empty values are stored as "0".
        if (mIsOnSurfaceAvailable) {
            if (mIsTestHardDecoder && mPlayer != null) {
                mIsTestHardDecoder = false;
                mVideoStatData.putTrackLog("DEN", mPlayer.getData(10));
                mVideoStatData.putTrackLog("PLA", "1");
                String strTmp = mPlayer.getData(8);
                if (TextUtils.isEmpty(strTmp))
                    strTmp = "0";
                mVideoStatData.putTrackLog("ADF", strTmp);
                strTmp = mPlayer.getData(9);
                if (TextUtils.isEmpty(strTmp))
                    strTmp = "0";
                mVideoStatData.putTrackLog("SEK", strTmp);
            }
        }
    }
    
    @Override
	public View getInlinePanel() {
		// No inline panel is offered while fake fullscreen is active.
		return mIsCurrentFakeFullscreenMode ? null : mMediaController.getInlinePanel();
	}
    
    @Override
	public FrameLayout getFakeFullScreenPanel() {
		return mMediaController.getFakeFullScreenPanel();
	}

    public void doPause() {
        // This player type is paused even when it is not reported as playing.
        if (isPlaying() || isWonderPlayer()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(20)");
            mPlayer.pause();
        }
    }
    
    public boolean isReleased() {
    	return mCurrentState == -1;
    }

	@Override
	public void prepareDataAndDisplayMode() throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		// The gap from surface creation to player creation is logged. All listeners are registered
		// before super prepares, so no early callback is missed.
		mPlayerCreatedTime = SystemClock.elapsedRealtime();
        mVideoStatData.putProfileLog("playercreate", String.valueOf(mPlayerCreatedTime - mOnSurfaceCreatedTime));
		mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setOnUpdateSurfaceListener(this);
        mPlayer.setPlayerListener(this);
        mPlayer.setOnBufferingUpdateListener(this);
        mPlayer.setOnTimedTextListener(this);
        mPlayer.setOnDepInfoListener(this);
        mPlayer.setOnCacheStatusInfoListener(this);
        mPlayer.setOnMediaPlayerCreatedListener(this);
        mPlayer.setTvkAdvListener(this);
        super.prepareDataAndDisplayMode();
	}
	
	@Override
	public void prepareDataCommon() throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::prepareDataCommon()");

        if (mPlayer != null) {
            try {

                // A previously chosen audio track is reapplied before the data source is prepared
                // again.
                if (mLastSelectedAudioIdx != -1)
                    setAudioTrack(mLastSelectedAudioIdx);

                super.prepareDataCommon();

                mVideoStatData.mSourceUrl = mVideoUrl;
                mVideoLiveStatData.sVideoUrl = mVideoUrl;
            } finally {
                // mVarIndex is reset even when preparing throws.
                mVarIndex = -1;
            }
        }
	}
	
    /**
     * Returns -1 when the size is unknown or the video is square. VR mode always returns 102.
     */
    private int getFullScreenModeByVideoSize() {
    	if (isVRMode()) {
    		return 102;
    	}
        int mode = -1;
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth > mVideoHeight) {
                mode = geLandscapeFullScreenMode();
            }
            if (mVideoWidth < mVideoHeight) {
                mode = getPortraitFullScreenMode();
            }
        }
        return mode;
    }
    
    @Override
    public void onPrepared(IMediaPlayerInter mp) {
    	// Preparing ends any TVK advert still showing, so its play time is recorded and marked
    	// complete before the flag is cleared. This happens even when the player has been
    	// released.
    	if (mIsTvkAdvShowing) {
    		mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
    		mVideoStatData.setTvkPlayCompletion();
    		mIsTvkAdvShowing = false;
    	}
        if (mPlayer == null) {// 可能处于release状态
            return;
        }
        LogUtils.d("H5VideoPlayer", "important time onPrepared,mRequestType=" + mRequestType + " this = " + this);
        mOnPreparedTime = SystemClock.elapsedRealtime();
        
        if (isWonderPlayer()) {
        	String channelId = AppInfoHolder.getAppInfoByID(AppInfoHolder.AppInfoID.APP_INFO_CURRENT_CHANNEL_ID);
        	// Under this channel id, an HEVC stream is turned into error -22040 and the usual
        	// prepared handling is skipped.
        	if ("72264".equals(channelId) && "video/hevc".equals(getData(2))) {
        		onError(mPlayer, -22040, 0, null);
        		return ;
        	}

          // The prepare time is measured from stream discovery for this player type and from
          // player creation otherwise.
          mVideoStatData.putProfileLog("onprepared", String.valueOf(mOnPreparedTime - mFoundStreamTime));
      } else {
          mVideoStatData.putProfileLog("onprepared", String.valueOf(mOnPreparedTime - mPlayerCreatedTime));
      }
        LogUtils.d("taoyong", "onPrepared");

        doOnPrepared(mp);
        mMediaController.onPrepared();
    }

    public void initSubTitle() {
    	
    	LogUtils.d("H5VideoPlayer", "initSubTitle begin");
    	// The reported subtitle count is capped at 5. An unparsable count is treated as 0.
    	final int MAXSUBTILTLE = 5;
    	// This only runs once per player, until release clears mSubtitleController.
    	if(mPlayer != null && mSubtitleController == null) {
    		mInTotalSubtitle = 0;
    		try {
    			mInTotalSubtitle = Integer.parseInt(mPlayer.getData(6));
    		} catch(Exception e) {
    			mInTotalSubtitle = 0;
    			e.printStackTrace();
    		}
    		if(mInTotalSubtitle > 0) {
    			mInTotalSubtitle = mInTotalSubtitle <= MAXSUBTILTLE ? mInTotalSubtitle : MAXSUBTILTLE;
    			mCurSubtitle = 1;
    			if(mHandler != null) {
    				mHandler.removeMessages(132);
    				mHandler.sendEmptyMessage(132);
    			}
    		}

    		if (getWonderPlayerSoSession().checkSoLoadOK()) {
    			if (null != mSubtitleController) {
    				mSubtitleController.releaseNativeSubSource();
    			}
				mSubtitleController = new SubtitleController(mAppContext, this);
				if (FileUtils.isLocalFile(mVideoUrl)) {
					mSubtitleController.setDataSource(mVideoUrl);
				}
			}
    		
    		// The previous subtitle choice is only restored when its index is within the capped
    		// count.
    		if(mLastSelectedSubtitleIdx >= 0 && mLastSelectedSubtitleIdx <= mInTotalSubtitle && mInTotalSubtitle > 0) {
    			switchSubSource( mLastSelectedSubtitleIdx);
    		}
    	}
    	
    	LogUtils.d("H5VideoPlayer", "initSubTitle end");
    }
    
	private void statTitle(VideoStatData vsd){
		String title = mVideoTitle;
        if (TextUtils.isEmpty(title)) {
			return;
		}
        // Pipes and spaces are removed from the title, and a title that becomes empty is not
        // recorded.
        title = title.replace("|", "");
        title = title.replaceAll(" ", "");
        if (TextUtils.isEmpty(title)) {
			return;
		}
        try {
            vsd.mTitle = title.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is rejected.
            vsd.mTitle = title.getBytes();
        }
	}
    
    @Override
    public boolean onInfo(IMediaPlayerInter mp, int what, int extra) {
    	super.onInfo(mp, what, extra);
        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::onInfo()");
        // 701 and 702 start and stop buffering. 790 carries the loading percent, and reaching 90
        // is logged as the stream-found time.
        if (what == 701) {
            mPlayerBuffering = true;
        } else if (what == 702) {
            mPlayerBuffering = false;
        } else if (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER && what == 790) {
			mMediaController.updateVideoLoadingPercent(extra);
			if (extra == 90) {
				mFoundStreamTime = SystemClock.elapsedRealtime();
	            mVideoStatData.putProfileLog("findstream", String.valueOf(mFoundStreamTime - mPlayerCreatedTime));
			}
		} else if (what == 810) {
			// 提示网络视频播放
			pauseWithAskWhenMobielNet(true);
		} else if (getScreenMode() == 101 && !canPagePlay()) {
            dispatchPause(1);
        }

        // 700 is forwarded to the proxy even if an earlier branch also handled the event.
        if (what == 700) {
            LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onInfo() 700 to proxy extra = " + extra);
            mCurProxy.onInfo(what, extra);
		}
        return false;
    }
	
	public void restoreScreen() {
        LogUtils.d("H5VideoPlayer", "J H5videoPlayer::restoreScreen(): mScreenControl.getScreenMode()=" + iScreenModeControl.getScreenMode());
        if(!isStandardFullScreen()) {
            RotateManager.getInstance().exitFullScreen(getPlayerId(), mPlayerEnv);
        }
    }
	
    public void switchScreen(int mode) {
    	// Mode 103 needs the alert window permission and is silently ignored without it. 108 means
    	// the default fullscreen mode.
    	if(mode == 103 && !DeviceUtils.isAlertWindowOpen(mAppContext)){
    		return;
    	}
    	if (mode == 108) {
    		mode = getDefaultFullscreenMode();
    	}
		switchScreen(mode, false, false);
	}
	
    private void switchScreen(int mode, final boolean isSwitchfullScreenPending, boolean ignoreAlreadySameScreenMode) {
    	// In VR mode only 101, 102, 104 and 105 are accepted, and 104 and 105 are mapped to 102.
    	// Any other mode is ignored.
    	if (isVRMode()) {
    		if (mode == 101 
    				|| mode == 102 
    				|| mode == 104 
    				|| mode == 105) {
    			if (mode == 104 || mode == 105) {
    				mode = 102;
    			}
    		} else {
    			return;
    		}
    	}
    	LogUtils.d("H5VideoPlayer", "switchScreen begins");
    	if (mIsDestroyed) { 
    		return;
    	}
    	final int fromMode = iScreenModeControl.getScreenMode();
    	boolean preventFromDestroy = false;
        // The proxy may veto the change before anything is altered.
        if (mCurProxy.onScreenModeChangeBefore(fromMode, mode)) {
 	       return;
		}
        // During these transitions the video view is moved between containers, so surface
        // destruction is blocked while the switch runs and allowed again afterwards.
        preventFromDestroy = fromMode == 101 && mode == 106
        		|| fromMode == 106 && mode == 101
        		|| isPageToFullScreenDecorView(fromMode, mode)
        		|| isFullScreenDecorViewToPage(fromMode, mode);
        if (preventFromDestroy || (isVRMode() && mVideoView != null)) {
        	mVideoView.setPreventFromSurfaceDestroy(true);
        }
        if (mVideoInfo != null) {
            iScreenModeControl.initLiteWndParams(mVideoInfo.mLiteWndPosX, mVideoInfo.mLiteWndPosY, mVideoInfo.mLiteWndWidth, mVideoInfo.mLiteWndHeight);
        }
        iScreenModeControl.switchScreen(mode, isSwitchfullScreenPending, ignoreAlreadySameScreenMode);
        if (mode == 106) {
        	TBSStatManager.getInstance().userBehaviorStatistics("ADNP8");
        }
        if ((preventFromDestroy || isVRMode()) && mVideoView != null) {
        	mVideoView.setPreventFromSurfaceDestroy(false);
        }
    	mCurProxy.onScreenModeChanged(fromMode, mode);
    	int toMode = iScreenModeControl.getScreenMode();
    	// The VR controller is told only when the mode actually changed, since the control may not
    	// reach the requested mode.
    	if (mVideoVRController != null && toMode != fromMode) {
    		mVideoVRController.onScreenModeChanged(toMode);
    	}
    	LogUtils.d("H5VideoPlayer", "switchScreen end");
    }

	private boolean isPageToFullScreenDecorView(int fromMode, int toMode){
		// This is true when leaving page mode 106, or 101 without hardware mode, for fullscreen
		// while a view container exists.
		return 	(fromMode == 106 || (fromMode == 101 && !isSupportHardwareMode())) && (isFullScreen(toMode) && getViewContainer() != null);
	}

	private boolean isFullScreenDecorViewToPage(int fromMode, int toMode){
		return (toMode == 106 || (toMode == 101 && !isSupportHardwareMode())) && iScreenModeControl.isVideoViewInActivityDecorView();
	}
	
	public boolean supportGoToMyVideo() {
		return VideoManager.getInstance().getVideoHost().supportGoToMyVideo();
	}

    public boolean featureSupport(long feature) {
        return mFeatureSupport.support(feature);
    }

	public void dispatchPlay(int actionFrom) {
        LogUtils.d("H5VideoPlayer","mIsWebCorePlayerPlaying =" + mWebCorePlayerStatus + ",mCurrentState = " + mCurrentState);
        notifyProxyPlay(actionFrom);
        
    }

	public void dispatchPause(int actionFrom) {
		LogUtils.d("H5VideoPlayer", "dispatchPause,isUserAction = " + actionFrom);
		// The status is set to 3 on pause and 2 on play before the proxy is notified. Action 1 is
		// passed to pause as a user action.
		mWebCorePlayerStatus = 3;
		pause(false, actionFrom == 1);
		notifyProxyPause(actionFrom);
	}
    public void notifyProxyPause(int actionFrom) {
		mWebCorePlayerStatus = 3;
    	mCurProxy.dispatchPause(actionFrom);
    }
	
    public void notifyProxyPlay(int actionFrom) {
		mWebCorePlayerStatus = 2;
    	mCurProxy.dispatchPlay(actionFrom);
    }
   
}
