/*
 * Translates player lifecycle callbacks into updates of two reusable status objects and pushes
 * each change to the panel view: one object drives the seek bar and time labels, the other the
 * center loading, percent, speed and error display. enterLoadingStatus is the single state machine
 * for the center display: it records the previous status, starts or stops the timers that suit the
 * new one, and sets display modes. updateLoadingType picks the text shown beside the indicator.
 * Periodic work runs on two main-looper handlers: mHandler for one-off and delayed messages, and
 * ProgressRefreshTimer for a 1-second loop (speed text and position) and a 100 ms loop (simulated
 * loading percent). showErrorInfo maps error type and code pairs onto UI error kinds, and
 * switchErrorUi renders them and records the retry flags that later calls read.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusLoading;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusProgress;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.tbs.common.resources.TBSResources;

import java.util.Formatter;
import java.util.Locale;

public class H5VideoProgressBarController {

    /**
     * Loading types are stored in mLoadingType; updateLoadingType chooses the attach text from the
     * pair of loading type and center status.
     */
    public static final int LOADING_TYPE_UNKNOWN = -1;
    public static final int LOADING_TYPE_DOWNLOAD_SO = 0;
    public static final int LOADING_TYPE_WAIT_TO_PLAY = 1;
    public static final int LOADING_TYPE_WAIT_CACHE = 2;
    public static final int LOADING_TYPE_INIT_SO = 3;
    public static final int LOADING_TYPE_SNIFF_SRC_URL = 4;
    public static final int LOADING_TYPE_NOT_SHOWN = 5;
    public static final int LOADING_TYPE_WAIT_DECODE = 6;
    public static final int LOADING_TYPE_CONNECT_EXCEPTION = 7;

    /**
     * Center statuses are held in mLoadingStatus and mLoadingLastStatus and are changed only
     * through enterLoadingStatus.
     */
    public static final int STATUS_CENTER_UNKNOWN = -1;
    public static final int STATUS_CENTER_INIT_BEFORE = 0;
    public static final int STATUS_CENTER_INIT_SO = 1;
    public static final int STATUS_CENTER_DOWNLOADSO = 2;
    public static final int STATUS_CENTER_LOADING_DATA = 3;
    public static final int STATUS_CENTER_PLAY = 4;
    public static final int STATUS_CENTER_PAUSE = 5;
    public static final int STATUS_CENTER_SEEK = 6;
    public static final int STATUS_CENTER_ERROR = 7;
    public static final int STATUS_CENTER_COMPLETE = 8;

    /**
     * UI error kinds consumed by switchErrorUi occupy 0 to 18, so they never collide with the
     * negative raw player codes that showErrorInfo also passes through as error types.
     */
    public static final int UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK = 0;
    public static final int UI_ERROR_TYPE_UPDATE_SO_ERROR = 1;
    public static final int UI_ERROR_TYPE_ERROR_WHEN_PLAYING = 2;
    public static final int UI_ERROR_TYPE_PLAY_INVALID_URL = 3;
    public static final int UI_ERROR_TYPE_SDCARD_NO_SPACE = 4;
    public static final int UI_ERROR_TYPE_LOAD_SO_ERROR = 5;
    public static final int UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL = 6;
    public static final int UI_ERROR_TYPE_NO_SO_NOTSUPPORT = 7;
    public static final int UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD = 8;
    public static final int UI_ERROR_TYPE_SDCARD_ERROR = 9;
    public static final int UI_ERROR_TYPE_VIDEO_NOT_SUPPORT = 10;
    public static final int UI_ERROR_TYPE_NO_SDCARD = 11;
    public static final int UI_ERROR_TYPE_REQ_EPISODES_FAILED = 12;
    public static final int UI_ERROR_TYPE_VIDEO_FILE_INVALID = 13;
    public static final int UI_ERROR_TYPE_WUP_UPDATE_FAILED = 14;
    public static final int UI_ERROR_TYPE_DATA_DIR_NOSPACE = 15;
    public static final int UI_ERROR_TYPE_SNIFF_FAILED_TIPS = 16;
    public static final int UI_ERROR_TYPE_UNZIP_SO_FAILED = 17;
    public static final int UI_ERROR_TYPE_RESPONSE_FAILED = 18;

    /**
     * Message codes for mHandler; ProgressRefreshTimer is a separate Handler with its own codes 1
     * and 2, so these values never meet those.
     */
    public static final int MSG_SHOW_BUFFERING_PROGRESS = 101;           
                                                                         
	public static final int MSG_VIDEO_NO_DATA_TIPS = 100;                
	private static final int MSG_LOADING_WHEN_START_PREPARE = 104;       
	public static final int MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME = 103;
	private static final int MSG_SHOW_RATE_WHEN_LOADING_FIRST_FRAME = 105;
	    
    /**
     * Delay in milliseconds between ticks of the simulated loading percent loop.
     */
    public static final int PROGRESS_POSTDELAY_TIME = 100;
    
    private static final String TAG = "H5VideoProgressBarController";
    
    ProgressRefreshTimer mRefreshTimer = new ProgressRefreshTimer();          // 运行在主线程looper
    /**
     * Reset to -1 whenever updateLoadingType is called with LOADING_TYPE_UNKNOWN, which the play,
     * pause, error and complete transitions do; the library init text is only set while it is
     * still -1.
     */
    int mLoadingType = -1;            // 加载类型：下载so、缓冲等
    /**
     * Current center status, changed only by enterLoadingStatus.
     */
    private int mLoadingStatus = -1;
    /**
     * The status held before the last accepted transition; it is read to tell whether data loading
     * directly follows the library download phase.
     */
    private int mLoadingLastStatus = -1;
    /**
     * Cleared and refilled on every getWaitPlayText call.
     */
    private StringBuilder mTempStringBuiler = new StringBuilder();
    /**
     * Time of the last speed-text refresh from the 100 ms loop; it keeps that refresh to roughly
     * once a second.
     */
    private long mLastRateUpdateTime = 0;
    /**
     * Both status objects are single instances, mutated in place and handed whole to the panel
     * after every change. Fields set earlier persist; for example, loadingPercent keeps its value
     * across status changes unless a transition overwrites it.
     */
    private VideoMediaControllerStatusProgress mProgressStatusData;
    private VideoMediaControllerStatusLoading mLoadingStatusData;
    
    private H5VideoMediaController mMediaController;         // 绑定的controller
    
    private H5VideoPlayer mPlayerController;                 // 绑定的播放器
    private VideoMediaControllerView mPanelView;
    
    Handler mHandler = null;
    /**
     * mFormatter writes into mFormatBuilder, so the builder is cleared before each format; destory
     * sets both to null.
     */
    StringBuilder    mFormatBuilder = new StringBuilder();
    Formatter        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
    
	/**
	 * Set by stopOneSecondTimer; while true, the 1-second loop stops re-posting itself.
	 */
	private boolean mPlayerStoped = false;
	/**
	 * Last UI error kind and retry flag from switchErrorUi; updateUIState replays them on
	 * PLAYER_STATE_ERROR_RETRY and the getters expose them.
	 */
	public int mUiErrorType;
	public boolean mIsCanNotRetry;
	/**
	 * Set by switchErrorUi only for the data-dir-no-space and need-download kinds, and cleared for
	 * every other kind.
	 */
	public boolean mIsNeedRetryDownloadSO;
	/**
	 * Set only for UI_ERROR_TYPE_UPDATE_SO_ERROR and cleared by every other switchErrorUi call.
	 */
	public boolean mIsNeedRetryStartPlay=false;
	public final static String mWaitForPlaytext ="";
	
    //进度条假百分比的变量
    private static final int START_PERCENT = 0;
    /**
     * Simulated loading speed in percent per millisecond of counted time; startSeftChangePercent
     * and setVideoLoadingPercentText replace it.
     */
    private float mCurrProcessRate = 0.05f;
    
    /**
     * One of the VIDEO_LOADING_STATE_* phases; WAIT or STOP makes setVideoLoadingPercentText
     * ignore new percents.
     */
    private byte mLoadingSpeedState = 0;
    
    Runnable mUpdateRateRunnable;
    
    public H5VideoProgressBarController(H5VideoMediaController controller, H5VideoPlayer playerController, VideoMediaControllerView panelView) {
        mMediaController = controller;
        mPlayerController = playerController;
        mPanelView = panelView;
        this.mProgressStatusData = new VideoMediaControllerStatusProgress();
        this.mLoadingStatusData = new VideoMediaControllerStatusLoading();
        // Bound to the main looper, so callers on other threads can post here and the handling
        // runs on the main thread, as showBufferingProgress relies on.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
	                case MSG_VIDEO_NO_DATA_TIPS://无数据提示
	                    // The no-data tip is suppressed for live streams and local files.
	                    if (!mPlayerController.isLiveStreaming() && !mPlayerController.isLocalVideo()) {
	                    	mMediaController.makeText(TBSResources.getString("video_no_data_tips"));
	                    }
	                    break;
                    case MSG_SHOW_BUFFERING_PROGRESS: {
                        // The buffer percent becomes a per-mille bar value, and values above 98
                        // percent snap to full: 99 gives 990, shown as 1000, while 98 stays 980.
                        int position = ((Integer) msg.obj).intValue() * 10;
                        if (position > 980)//98
                        {
                            position = 1000; //100
                        }
                        setSecondaryProgress(position);
                        break;
                    }
                    case MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME: {                        
                        updateVideoLoadingViewLoadingFirstFrame();
                        break;
                    }
                    case MSG_LOADING_WHEN_START_PREPARE:
                    	// Runs 500 ms after PLAYER_STATE_START_PREPARE and shows the library init
                    	// status only if the player still reports state 7 at that point.
                    	if(mPlayerController.getPlayerState()==7) {
							enterLoadingStatus(STATUS_CENTER_INIT_SO);
						}
                    	break;
                    case MSG_SHOW_RATE_WHEN_LOADING_FIRST_FRAME:
                    	// Posted 3 seconds after entering LOADING_DATA; starts the speed text only
                    	// if that status still holds and the player reports state 2.
                    	if(mLoadingStatus==STATUS_CENTER_LOADING_DATA && 
                    			mPlayerController.getPlayerState()==2) {
                    		mRefreshTimer.startRateSchedule();
                    	}
                    	break;
                }
            }
        };
    }
    
    /**
     * Both setters write into the shared progress data and push the whole object, so the panel
     * also receives the other fields unchanged.
     */
    void setSecondaryProgress(int progress) {
        this.mProgressStatusData.secondProgress = progress;
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }
    
    void setProgress(int progress) {
    	// Progress is in per mille of the duration, as computed by updateProgressUI.
    	LogUtils.d(TAG, "setProgress pos = "+progress);
        this.mProgressStatusData.progress = progress;
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }
        
    /**
     * 下载so阶段的loading百分比控制
     */
    
    protected static final int SO_LOADING_MAX_PERCENT = 60;
    /**
     * Maps library download progress into the first 60 percent of the loading indicator, and only
     * while the status is DOWNLOADSO. For example, 50 gives 30 and 100 gives 60; integer division
     * makes 1 give 0, and anything over 100 is capped at 60.
     */
    public void updateSoPercent(int progress) {
    	if(this.mLoadingStatus==STATUS_CENTER_DOWNLOADSO) {
    		int soPrecent = progress*SO_LOADING_MAX_PERCENT/100;
            if (soPrecent > SO_LOADING_MAX_PERCENT) {
                soPrecent = SO_LOADING_MAX_PERCENT;
            }
            this.mLoadingStatusData.loadingPercent = soPrecent;
            mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    	}
    }
    
    
    /**
     * 更新视频加载百分比
     */

    public void updateVideoLoadingPercent(int lpercent) {
    	// When loading follows the download phase, the video percent is squeezed into 60 to 85 so
    	// the indicator keeps rising: 40 shows 70 and 100 shows 85. Negative input is raised to 0
    	// first, so on this path the markers -1 and -2 arrive below as 60.
    	LogUtils.d(TAG, " updateVideoLoadingPercent progress = "+lpercent);
		int showPercent = lpercent;
		if(this.mLoadingLastStatus== STATUS_CENTER_DOWNLOADSO) {
			showPercent = Math.max(lpercent, 0);
			showPercent = showPercent/4+SO_LOADING_MAX_PERCENT;
		}
		setVideoLoadingPercentText(showPercent, mPlayerController.getPlayerState());
    }
    
    private static final byte VIDEO_LOADING_STATE_PHASE0 = 0;// 正常推进阶段
    private static final byte VIDEO_LOADING_STATE_PHASE90 = 1;// 90%
    private static final byte VIDEO_LOADING_STATE_PHASE_ENOUGH = 2;// 99%
    private static final byte VIDEO_LOADING_STATE_WAIT = 3;
    private static final byte VIDEO_LOADING_STATE_STOP = 4;  // 禁止改变百分百
    private long mStartLoadingTime;
    private long mCostTime = 0;
        
    private long mConstStartLoadingTime =0;
        
    private long mCurrTime = 0;
    private long mUseTime = 0;
    private static final int LOADING_WAIT_TO_PLAY_PHASE99 = 99;
    /**
     * Percents above 100 are capped first, then one case applies. Once the speed state is WAIT or
     * STOP, the 100 ms loop is halted and the value ignored. The markers 90, -2 and -1 (for any
     * player but QVOD) retune the simulated speed instead of setting the percent. Otherwise a
     * value is shown only if it exceeds the current one, so the indicator never moves back.
     */
    public void setVideoLoadingPercentText(int percent, int playerState) {
    	if (percent > 100) {
    		percent = 100;
    	}
        if (mLoadingSpeedState >= VIDEO_LOADING_STATE_WAIT) {
            mRefreshTimer.stopLoadingPercentSchedule();
        }
        //以下是输入的静态百分比
        else if((percent == 90 || percent < 0) && mPlayerController.getPlayerType() != IMediaPlayer.PlayerType.QVOD_PLAYER) {
	    	// Time since startSeftChangePercent; a zero keeps the previous rate instead of
	    	// dividing by zero.
	    	long dur = System.currentTimeMillis() - mConstStartLoadingTime;
	        if(percent == 90) {
	        		if(dur!=0) {
	        			// The remaining distance gets a speed of nine times remaining over
	        			// elapsed. For example, 50 shown after 2000 ms gives 50 * 9 / 2000 = 0.225
	        			// percent per ms, so the rest takes about 222 ms of counted time.
	        			mCurrProcessRate =  (100 - mLoadingStatusData.loadingPercent) *9.f/dur;
	        		}
	        		mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE90;
	        }
	        else if(percent == -2) {
	        	if(dur!=0) {
	        		// Ten percent per elapsed duration; for example, 5000 ms gives 0.002 percent
	        		// per ms.
	        		mCurrProcessRate =  10 /(float)dur;
	        	}
	        	mLoadingSpeedState = VIDEO_LOADING_STATE_PHASE_ENOUGH;
	        }
	        else if(percent == -1) // 连接异常
            {
                updateLoadingType(LOADING_TYPE_CONNECT_EXCEPTION, mLoadingStatus, null);
	        }
	        // Rebases counted time so that mCostTime times the new rate equals the shown percent,
	        // letting updateLoadingPercentUI continue from there. For example, 50 / 0.225 gives
	        // 222, and 222 * 0.225 = 49.95 truncates to 49 there, which is not above 50, so
	        // nothing moves back.
	        mCostTime = (long) (mLoadingStatusData.loadingPercent/mCurrProcessRate);
	        // The loop restarts only for the wait-to-play type, the only type
	        // updateLoadingPercentUI advances.
	        if (mLoadingType==LOADING_TYPE_WAIT_TO_PLAY) {
	         	mRefreshTimer.startLoadingPercentSchedule();
	        }
        }
        else if(percent>mLoadingStatusData.loadingPercent){
        	setPercent(percent);
        }
    }
    
    /**
     * Builds the attach text from the center status and loading type, defaulting to an empty
     * string for pairs not listed, then stores the type and pushes the loading data. The single
     * early return leaves everything untouched when the library init text is asked for after a
     * type is already set. The loadingStatus argument only picks the text; it never changes
     * mLoadingStatus.
     */
    public void updateLoadingType(int type, int loadingStatus, String text) {
    	LogUtils.d(TAG, "updateLoadingType "+ type + " "+text);
    	String tmpText="";
    	switch (loadingStatus) {
    	case STATUS_CENTER_INIT_SO:
    	case STATUS_CENTER_DOWNLOADSO:
    		if (type == LOADING_TYPE_INIT_SO) {
    			if(this.mLoadingType==-1) {
    				tmpText = TBSResources.getString("video_progress_wait_for_init");
    			} else {
    				return;
    			}
    		}
    		break;
    	case STATUS_CENTER_LOADING_DATA:
    		if (type == LOADING_TYPE_SNIFF_SRC_URL) {
    			// Sniff text is the caller's string as given, which may be null or empty.
    			tmpText = text;
    		} else if(type == LOADING_TYPE_WAIT_TO_PLAY) {
    			// Wait-to-play text is the current download speed, or empty when the player
    			// reports a negative rate.
    			tmpText = getWaitPlayText();
    		} else if (type == LOADING_TYPE_CONNECT_EXCEPTION) {
                tmpText = TBSResources.getString("video_progress_connect_excepiton");
            }
    		break;
    	case STATUS_CENTER_PLAY:
    	{
    		if(type == LOADING_TYPE_UNKNOWN) {
    			tmpText="";
    		}
    		break;
    	}
    	case STATUS_CENTER_PAUSE:
    	{
    		if(type == LOADING_TYPE_UNKNOWN) {
    			tmpText="";
    		}
    		break;
    	}
    	case STATUS_CENTER_SEEK:
    		if(type == LOADING_TYPE_WAIT_TO_PLAY) {
    			if (TextUtils.isEmpty(text)) {
                    tmpText = "";
                } else {
                    tmpText = text;
                }
    		} else if(type == LOADING_TYPE_WAIT_CACHE) {
    			tmpText = "";
    		} else if(type == LOADING_TYPE_WAIT_DECODE) {
    			tmpText = TBSResources.getString("video_progress_wait_for_decode");
    		} else {
    			tmpText ="";
    		}
    		break;
    	case STATUS_CENTER_COMPLETE:
    		if(type == LOADING_TYPE_UNKNOWN) {
    			tmpText="";
    		}
    		break;
    	case STATUS_CENTER_ERROR:
    		if(type == LOADING_TYPE_UNKNOWN) {
    			tmpText="";
    		}
    		break;    		
    	}
    	mLoadingStatusData.attachText = tmpText;
    	mLoadingType = type;
    	mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }
    
    
    /**
     * 显示缓冲进度
     */
    public void showBufferingProgress(int lpercent) {
        // Only posts here; the percent is scaled and applied on the main looper by the handler.
        if (mPlayerController != null && mHandler != null) {
            mHandler.obtainMessage(MSG_SHOW_BUFFERING_PROGRESS,
                    Integer.valueOf(lpercent)).sendToTarget();
        }
    }
    
    public void onSeekComplete(IMediaPlayerInter mp) {
    	// Refreshes the bar and time at once instead of waiting for the next 1-second tick.
    	updateProgressUI();
    }
    
    public void onNoVideoData(boolean isLocalFile) {
    	LogUtils.d(TAG, "seekWaitNotice");
    	// 如果正在seek过程中,则不需要显示转菊花.
    	LogUtils.d("VideoDebug", "onNoVideoData mLoadingStatus："+ mLoadingStatus);
    	// Skipped during data loading, which has its own indicator. enterLoadingStatus refuses the
    	// switch to SEEK while paused, but the local-file decode text below is still set.
    	if (mLoadingStatus != STATUS_CENTER_LOADING_DATA) {
    		enterLoadingStatus(STATUS_CENTER_SEEK);
    		if(isLocalFile) {
    			updateLoadingType(LOADING_TYPE_WAIT_DECODE, STATUS_CENTER_SEEK, null);
    		}
    	}
    }
    
    public void onCompletion(String webUrl) {
    	LogUtils.d(TAG, "onCompletion");
        // COMPLETE stops the progress and rate schedules, and the final position is then drawn
        // once.
        enterLoadingStatus(STATUS_CENTER_COMPLETE);
    	updateProgressUI();
    }
    
    public void onHaveVideoData() {
    	LogUtils.d(TAG, "seekWaitFinish");
    	LogUtils.d("VideoDebug", "onHaveVideoData ");
    	// Only leaves SEEK; any other status is left as it is.
    	if (mLoadingStatus == STATUS_CENTER_SEEK) {
    		 enterLoadingStatus(STATUS_CENTER_PLAY);
    	}
    }
    
    public void stopSeftChangePercent() {
    	// STOP keeps later percent markers from restarting the loop until startSeftChangePercent
    	// sets PHASE0 again.
    	mRefreshTimer.stopLoadingPercentSchedule();
    	mLoadingSpeedState	= VIDEO_LOADING_STATE_STOP;
    }
    
    public void showNoDataTips() {
        // Handled on the main looper, where the tip is skipped for live and local video.
        mHandler.sendEmptyMessage(MSG_VIDEO_NO_DATA_TIPS);
    }
    
    public void onPause() {
    	LogUtils.d("VideoDebug", "onPause");
    	enterLoadingStatus(STATUS_CENTER_PAUSE);
    }
    
    public void onPlay() {
    	LogUtils.d("VideoDebug", "onPlay");
    	enterLoadingStatus(STATUS_CENTER_PLAY);
    }
    
    /**
     * Builds mm:ss, adding hh: only from one hour up: 125000 gives 02:05 and 3725000 gives
     * 01:02:05, with milliseconds truncated. Returns an empty string after destory.
     */
    public String stringForTime(int timeMs) {
        if (mFormatter == null || mFormatBuilder == null) {
            return "";
        }
        int totalSeconds = timeMs / 1000;
        
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        
        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    
    /**
     * Same split as stringForTime but always with hours; for example, 125000 gives 00:02:05.
     */
    public String stringForTimeWithHours(int timeMs) {
        if (mFormatter == null || mFormatBuilder == null) {
            return "";
        }
        
        int totalSeconds = timeMs / 1000;
        
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
    
    /**
     * 更新UI状态
     * @param state 播放器状态
     */
    public void updateUIState(int state) {
    	// Maps each player state to a center status and a seek bar button status; unlisted states
    	// change nothing.
    	LogUtils.d(TAG, "updateUIState" + state);
        switch (state) {
        	case H5VideoPlayer.PLAYER_STATE_RESETED:
        		mMediaController.getBtnStatus().seekbarBtnStatus = 1;
                LogUtils.d("H5VideoProgressBarController", "H5VideoPlayer.PLAYER_STATE_RESETED");
        		enterLoadingStatus(STATUS_CENTER_UNKNOWN);
        		break;
        	case H5VideoPlayer.PLAYER_STATE_INIT:
        		mMediaController.getBtnStatus().seekbarBtnStatus = 1;
        		if(this.mPlayerController.mShouldShowPlayBtnIfNeeded) {
        			enterLoadingStatus(STATUS_CENTER_INIT_BEFORE);
        		}
        		// In fullscreen, with no play button, a proxy type that isX5OrNative rejects and a
        		// non-local video, loading shows straight away with the sniff text.
        		if (mMediaController.isFullscreen() && 
        				!this.mPlayerController.mShouldShowPlayBtnIfNeeded &&
        				!H5VideoPlayer.isX5OrNative(this.mPlayerController.mCurProxy.getProxyType()) &&
        				!this.mPlayerController.isLocalVideo()) {
        			enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
        			updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, STATUS_CENTER_LOADING_DATA, "");
        		}
        		break;
        	case H5VideoPlayer.PLAYER_STATE_DOWNLOAD_SO:
        		enterLoadingStatus(STATUS_CENTER_DOWNLOADSO);
        		mMediaController.hidePanel();
        		break;

        	case H5VideoPlayer.PLAYER_STATE_LOADING_FIRST_FRAME:
        		updateVideoLoadingViewLoadingFirstFrame();
        		mMediaController.getBtnStatus().seekbarBtnStatus = 1;
        		break;
        		
        	case H5VideoPlayer.PLAYER_STATE_PLAYING:
        		// The same player state maps to pause or play according to the player's actual
        		// isPlaying.
        		if (!mPlayerController.isPlaying()) {
        			onPause();
        		} else {
        			onPlay();
        		}
        		mMediaController.getBtnStatus().seekbarBtnStatus = 0;
        		break;
        	case H5VideoPlayer.PLAYER_STATE_MANUALLY_PAUSED:
        		if (!mPlayerController.isPlaying()) {
        			onPause();
        		}
        		mMediaController.getBtnStatus().seekbarBtnStatus = 0;
        		break;
        	case H5VideoPlayer.PLAYER_STATE_NOMAL_ENDED:
        		enterLoadingStatus(STATUS_CENTER_PAUSE);
        		break;
        	case H5VideoPlayer.PLAYER_STATE_START_PREPARE:
        		mMediaController.restoreControlView();
        		// The 500 ms delay means the init status appears only if preparation has not moved
        		// on by then; removeAllMessage cancels it.
        		mHandler.sendEmptyMessageDelayed(MSG_LOADING_WHEN_START_PREPARE, 500);
        		break;
        	case H5VideoPlayer.PLAYER_STATE_ERROR_RETRY:
        		// 错误显示同时也是面板文字显示.
        		switchErrorUi(mUiErrorType, null, mIsCanNotRetry);
        		break;
        	case H5VideoPlayer.PlAYER_STATE_SHOW_LOADING:
        		enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
        		updateLoadingType(LOADING_TYPE_SNIFF_SRC_URL, STATUS_CENTER_LOADING_DATA, "");
        		break;
        	default:
        		break;
        }
    }

    public void refreshPauseBtn() {
    	// Re-derives play or pause from isPlaying; enterLoadingStatus makes this a no-op when the
    	// status already matches.
    	if (!mPlayerController.isPlaying()) {
			onPause();
		} else {
			onPlay();
		}
    }
    
    void updateVideoLoadingViewLoadingFirstFrame() {
    	// Captured before the transition, which itself leaves mLoadingType unchanged.
    	int loadingType = mLoadingType;
		// Acts only when the player reports state 2. Entering LOADING_DATA schedules the delayed
		// speed text.
		if(mPlayerController.getPlayerState()==2) {
			enterLoadingStatus(STATUS_CENTER_LOADING_DATA);
			// Runs once per wait-to-play phase: the type set below makes later calls skip
			// restarting the simulated percent.
			if(loadingType!=LOADING_TYPE_WAIT_TO_PLAY) {
				int startPrecent = -1;
				// Read after the transition, so it holds the status that directly preceded
				// LOADING_DATA. Coming from library download, the percent resumes at 61; otherwise
				// it resumes at any percent already shown, else -1, which startSeftChangePercent
				// turns into 0.
				if(this.mLoadingLastStatus == STATUS_CENTER_DOWNLOADSO) {
					startPrecent = SO_LOADING_MAX_PERCENT + 1;
				} else if(mLoadingStatusData.loadingPercent>0) {
					startPrecent = mLoadingStatusData.loadingPercent;
				}
				updateLoadingType(LOADING_TYPE_WAIT_TO_PLAY, STATUS_CENTER_LOADING_DATA, null);
				// Stopping first clears pending 100 ms ticks and the started flag, so the restart
				// draws its first value at once.
				stopSeftChangePercent();
                startSeftChangePercent(startPrecent);
            }
		}
    }
    
	/**
	 * 错误UI的统一入口(包括显示error info )
	 */
	public void showErrorInfo(int errType,int errCode,boolean isCanNotRetry) {
		// Only error types 201, 202, 206, 207 and 208 reach the UI; any other type is only logged.
		// Type 201 maps its codes to the data-dir, unzip or update-library kinds, and 202 maps
		// player codes as below.
		LogUtils.d(TAG, "showErrorInfo() errorType="+errType+",errorCode="+errCode+" ,isCanNotRetry="+isCanNotRetry);
		String errorInfo;
		errorInfo = ""+errType;
		errorInfo += ":";
		errorInfo += errCode;
        LogUtils.d(TAG, "showErrorInfo:" + errorInfo);
		if(errType==201) {
			switch (errCode) {
				case 3014:
					switchErrorUi(UI_ERROR_TYPE_DATA_DIR_NOSPACE, null, isCanNotRetry);
					break;
				case 3005:
					switchErrorUi(UI_ERROR_TYPE_UNZIP_SO_FAILED, null, isCanNotRetry);
					break;
				default:
					switchErrorUi(UI_ERROR_TYPE_UPDATE_SO_ERROR, null, isCanNotRetry);
					break;
			}
		}
		if(errType==202) {
            if(errCode==-1005){
                // This toast does not end handling; the code is still mapped below and, if
                // unmatched, ends at the generic playing error.
                mPlayerController.makeText(TBSResources.getString("video_network_error_message"));
            }
            // These two codes and -10202 below all show the not-supported kind.
            if(errCode == -21058 || errCode == -22040){
                switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, errorInfo, isCanNotRetry);
                return;
            }
            // Cache errors pass the raw code as the error type and always allow retry. When hosted
            // with proxy type 2 and a known web URL, playback is left and the page opened instead,
            // except for -21010.
            if (CommonUtils.isCacheError(errCode)) {
                if (VideoManager.getInstance().isQbHost() && mPlayerController.getProxyType() == 2
                        && !TextUtils.isEmpty(mPlayerController.getWebUrl()) && errCode != -21010) {
                    mPlayerController.doExitPlay(false);
                    VideoManager.getInstance().getVideoHost().openUrl(mPlayerController.getWebUrl(), false);
                    return;
                }
                switchErrorUi(errCode, errorInfo, false);
                return;
            }
            // wonder error code define
            if (errCode == -10111 || (errCode <= -10131 && errCode >= -10150)) {
                switchErrorUi(UI_ERROR_TYPE_PLAY_INVALID_URL,
                        errorInfo, isCanNotRetry);
            } else if (errCode == -10202) {
                switchErrorUi(UI_ERROR_TYPE_VIDEO_NOT_SUPPORT, errorInfo, isCanNotRetry);
            } else if (errCode == -10013){
                switchErrorUi(UI_ERROR_TYPE_VIDEO_FILE_INVALID, errorInfo, isCanNotRetry);
            } else if (errCode == -10113 ||
                    errCode == -10108 ||
                    errCode == Integer.MIN_VALUE ||
                    errCode == -10110 ||
                    errCode == -10105 ||
                    errCode == -10107 ||
                    errCode == -10206 ||
                    errCode == -10205) {
                // These codes pass through unchanged as the error type; switchErrorUi has a case
                // for each.
                switchErrorUi(errCode, errorInfo, isCanNotRetry);
            } else {
                switchErrorUi(UI_ERROR_TYPE_ERROR_WHEN_PLAYING,
                        errorInfo, isCanNotRetry);
            }
		}
		if(errType==208) {
			switchErrorUi(UI_ERROR_TYPE_REQ_EPISODES_FAILED, null, false);
		}
		if (errType == 206) {
			switchErrorUi(UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL, null, isCanNotRetry);
		}
		if(errType==207) {
			switchErrorUi(UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD, null, false);
		}
	}
	
	/**
	 * The flags are stored and ERROR is entered before the tips are chosen, so the transition runs
	 * first; it clears the attach text and stops all timers. A repeat error while already in ERROR
	 * skips the transition but still replaces tips and flags. Retry text fills the second line
	 * unless retry is barred, and some kinds overwrite it.
	 */
	private void switchErrorUi(int errorType,String prefix,boolean isCanNotRetry) {
		mPanelView.showBar(true);
		String errorTipsFirst = "";
		String errorTipsSecond = "";
		String errorTipsThird = "";
		String errorTipsFour = "";
		if(!isCanNotRetry) {
			errorTipsSecond = TBSResources.getString("video_download_so_failed_retry");
		}
        this.mUiErrorType = errorType;
        this.mIsCanNotRetry = isCanNotRetry;
        this.mIsNeedRetryDownloadSO  = false;
        this.mIsNeedRetryStartPlay = false;
		enterLoadingStatus(STATUS_CENTER_ERROR);
		// Raw cache codes are tested first. Everything else goes through one switch, where
		// negative raw codes and the 0 to 18 UI kinds share the cases.
		if (CommonUtils.isCacheError(errorType)){
            if (errorType == -21010) {
                errorTipsFirst = TBSResources.getString("video_nonetwork_message");
            } else {
                errorTipsFirst = TBSResources.getString("video_response_error_message");
            }
        } else {
            switch (errorType) {
                // Integer.MIN_VALUE, matching its pass-through in showErrorInfo.
                case -2147483648:
                case -10108:
                case -10107:
                case -10105:
                    errorTipsFirst = TBSResources.getString("video_cannot_play_error_message");
                    break;
                case -10206:
                    errorTipsFirst = TBSResources.getString("video_cp_error_message");
                    break;
                case -10205:
                    errorTipsFirst = TBSResources.getString("video_system_error_message");
                    break;
                case -10113:
                    errorTipsFirst = TBSResources.getString("video_no_memory_error_message");
                    break;
                case -10110:
                    // The same code shows different text depending on current connectivity.
                    if (!(VideoNetworkStatus.getInstance().isNetworkConnected())) {
                        errorTipsFirst = TBSResources.getString("video_nonetwork_message");
                    } else {
                        errorTipsFirst = TBSResources.getString("video_response_error_message");
                    }
                    break;
                case UI_ERROR_TYPE_DATA_DIR_NOSPACE:
                    mIsNeedRetryDownloadSO = true;
                    errorTipsFirst = TBSResources.getString("video_data_dir_no_space");
                    errorTipsSecond = TBSResources.getString("video_no_so_need_retry_download");
                    break;
                case UI_ERROR_TYPE_UNZIP_SO_FAILED:
                    errorTipsFirst = TBSResources.getString("video_download_so_unzip_failed");
                    break;
                case UI_ERROR_TYPE_UPDATE_SO_ERROR:
                    errorTipsFirst = TBSResources.getString("video_get_so_update_failed");
                    this.mIsNeedRetryStartPlay = true;
                    break;
                case UI_ERROR_TYPE_RESPONSE_FAILED:
                    errorTipsFirst = TBSResources.getString("video_response_error_message");
                    break;
                case UI_ERROR_TYPE_VIDEO_FILE_INVALID:
                    errorTipsFirst = TBSResources.getString("video_file_invalid_error_message_left");
                    break;
                case UI_ERROR_TYPE_VIDEO_NOT_SUPPORT:
                    errorTipsFirst = TBSResources.getString("video_format_notsupport_error_message_left");
                    break;
                case UI_ERROR_TYPE_REQ_EPISODES_FAILED:
                    errorTipsFirst = TBSResources.getString("video_request_episode_error");
                    break;
                case UI_ERROR_TYPE_SDCARD_NO_SPACE:
                    errorTipsFirst = TBSResources.getString("video_download_no_space_oneSD_left");
                    errorTipsSecond = TBSResources.getString("video_download_no_space_oneSD_center");
                    errorTipsThird = TBSResources.getString("video_download_no_space_oneSD_right");
                    errorTipsFour = TBSResources.getString("video_download_so_failed_retry");
                    break;
                case UI_ERROR_TYPE_UPDATE_SO_NO_NETWORK:
                    errorTipsFirst = TBSResources.getString("video_download_so_failed_text");
                    break;
                case UI_ERROR_TYPE_LOAD_SO_ERROR:
                    errorTipsFirst = TBSResources.getString("video_load_so_error");
                    break;
                case UI_ERROR_TYPE_NOT_FOUND_VIDEO_URL:
                    errorTipsFirst = TBSResources.getString("video_url_not_found");
                    errorTipsSecond = TBSResources.getString("video_play_from_weburl");
                    break;
                case UI_ERROR_TYPE_NO_SO_NOTSUPPORT:
                    errorTipsFirst = TBSResources.getString("video_no_so_not_support");
                    break;
                case UI_ERROR_TYPE_NO_SO_NEED_DOWNLOAD:
                    // Plugin size in bytes becomes megabytes for the message; for example, 3145728
                    // gives 3.0. When the session reports 0 or less, the fixed 1.63 is used.
                    double sizeInMB = 1.63;
                    WonderPlayerSoSession session = WonderPlayerSoSession.getInstance(mMediaController.getActivityContext());
                    int pluginSize = session.getPluginSize();
                    if (pluginSize > 0) {
                        sizeInMB = (double) pluginSize / (1024 * 1024);
                    }
                    errorTipsFirst = TBSResources.getString("video_no_so_need_download", new Object[]{sizeInMB});
                    errorTipsSecond = TBSResources.getString("video_no_so_need_retry_download");
                    this.mIsNeedRetryDownloadSO = true;
                    break;
                case UI_ERROR_TYPE_ERROR_WHEN_PLAYING:
                    errorTipsFirst = TBSResources.getString("video_unkown_error_message");
                    break;
                case UI_ERROR_TYPE_PLAY_INVALID_URL:
                    if (mPlayerController.isLocalVideo()) {
                        errorTipsFirst = TBSResources.getString("video_unkown_error_message");
                    } else if (!(VideoNetworkStatus.getInstance().isNetworkConnected())) {
                        errorTipsFirst = TBSResources.getString("video_nonetwork_message");
                    } else if (VideoManager.getInstance().isQbHost() && mPlayerController.getProxyType() == 2 && !TextUtils.isEmpty(mPlayerController.getWebUrl())) {
                        mPlayerController.doExitPlay(false);
                        VideoManager.getInstance().getVideoHost().openUrl(mPlayerController.getWebUrl(), false);
                    } else {
                        errorTipsFirst = TBSResources.getString("video_invalid_url_message");
                    }
                    break;
                case UI_ERROR_TYPE_SDCARD_ERROR:
                    errorTipsFirst = TBSResources.getString("video_SDcard_error_message");
                    break;
                case UI_ERROR_TYPE_NO_SDCARD:
                    errorTipsFirst = TBSResources.getString("video_no_SDcard_error_message");
                    break;
                default:
                    break;
            }
        }
		// In hardware mode the four tips are joined into one toast, and the panel error fields
		// keep their earlier values.
		if(mPlayerController.isCurrentHardwareMode()) {
			mMediaController.makeText(errorTipsFirst+errorTipsSecond+errorTipsThird+errorTipsFour);
		} else {
			mLoadingStatusData.errorTipsFirst = errorTipsFirst;
			mLoadingStatusData.errorTipsSecond = errorTipsSecond;
			mLoadingStatusData.errorTipsThird = errorTipsThird;
			mLoadingStatusData.errorTipsFourth = errorTipsFour;
			mPanelView.onLoadingStatusChanged(mLoadingStatusData);
		}
	}
	
	/**
	 * Starts the simulated percent from startPercent, with negatives becoming 0, then resets the
	 * phase and both start times, picks a speed and begins the 100 ms loop. Counted time starts at
	 * 0, so a start of 61 stays put until mCostTime times the rate passes 61.
	 */
	public void startSeftChangePercent(int startPercent) {
        if(startPercent<0){
        	if(mPlayerController.getPlayerType()==IMediaPlayer.PlayerType.QVOD_PLAYER){
        		startPercent = 0;
        	}else{
        		startPercent = START_PERCENT;
        	}
        }
		setPercent(startPercent);
		mLoadingSpeedState	= VIDEO_LOADING_STATE_PHASE0;
		mStartLoadingTime = System.currentTimeMillis();
		mConstStartLoadingTime = mStartLoadingTime;
        //自动推进的进度
		if(VideoNetworkStatus.getInstance().isMobileNetWork()) {
			mCurrProcessRate = 6e-6f;
		} else {
			mCurrProcessRate = 1e-5f;
		}
		mCostTime = 0;
        String url = mPlayerController.mVideoUrl;
		// Streaming schemes take precedence, then non-Wonder players override the base. At 0.05,
		// each 100 ms tick adds 5 percent, so 99 is reached in about 2 seconds; at 0.01 it takes
		// about 10 seconds.
		if(url!=null && 
				(url.toLowerCase().startsWith("rtsp://") || 
				 url.toLowerCase().startsWith("rtmp://") ||
				 url.toLowerCase().startsWith("mms://") ||
				 url.toLowerCase().startsWith("mmsh://") ||
				 url.toLowerCase().startsWith("mmst://"))) { 
			mCurrProcessRate = 0.01f;
		} else if(mPlayerController.getPlayerType() != IMediaPlayer.PlayerType.WONDER_PLAYER) {
			mCurrProcessRate = 0.05f;
		}
		mRefreshTimer.startLoadingPercentSchedule();
	}
	
	public void setPercent(int percent) {
		// Negative values are shown by magnitude, so -30 shows as 30, and anything above 100 shows
		// as 100.
		int realPercent = Math.abs(percent);
		if(realPercent>100) {
			realPercent = 100;
		}
		mLoadingStatusData.loadingPercent = realPercent;
        LogUtils.d(TAG, "setPercent " + realPercent);
		mPanelView.onLoadingStatusChanged(mLoadingStatusData);
	}
    
    /* 
     * Rate每秒更新一次
     */
    protected void updateRateTextUI() {
        // Runs on each 1-second tick while the rate schedule is on, and once when it starts. When
        // the buffer percent is outside 0 to 99, the text is cleared and the rate schedule stops
        // itself.
        int percent = mPlayerController.getBufferPercentage();
        if(percent<0 || percent>=100) {
        	mLoadingStatusData.attachText = "";
        	mRefreshTimer.stopRateSchedule();
        	mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        	return;
        }
        int rate = mPlayerController.getRate();
        LogUtils.d(TAG, "updateRateTextUIRate:" + rate);
        // Speed shows during seek and loading, and during pause only off mobile networks. In any
        // other status the attach text keeps its last value but is pushed again.
        if (mLoadingStatus == STATUS_CENTER_SEEK){
            if (rate > -1) {
            	mLoadingStatusData.attachText = StringUtils.getSpeedString(rate);
            } else {
            	mLoadingStatusData.attachText = "";
            }
        } else if (mLoadingStatus == STATUS_CENTER_PAUSE) {
        	if (!(VideoNetworkStatus.getInstance().isMobileNetWork())){
                if (rate > -1) {
                	mLoadingStatusData.attachText = StringUtils.getSpeedString(rate);
                } else {
                	mLoadingStatusData.attachText = "";
                }
            } else {
            	mLoadingStatusData.attachText = "";
            }
        } else if(mLoadingStatus == STATUS_CENTER_LOADING_DATA){
            if(rate > -1){
            	mLoadingStatusData.attachText = StringUtils.getSpeedString(rate);
            }else{
            	mLoadingStatusData.attachText = "";
            }
        }
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
        
    }

    /**
     * 更新进度条位置与播放时间
     */
    public void updateProgressUI() {
        // Position is in per mille of duration: 30000 of 120000 ms gives 250. The 1000L makes the
        // product long, so long videos cannot overflow int before the division; a duration of 0 or
        // less gives 0.
        int playedTime = mPlayerController.getCurrentPosition();
        int totalTime  = mPlayerController.getDuration();
        double pos;
        if (totalTime > 0) {
            pos = 1000L * playedTime / totalTime;
            setProgress((int) pos);
        } else {
            setProgress(0);
        }
        updateCurrentTimeTextView(playedTime);
    }
    
    protected void updateLoadingPercentUI() {
    	// Losing the network freezes the simulated percent by setting STOP; otherwise only the
    	// wait-to-play type is advanced.
    	if(!VideoNetworkStatus.getInstance().isNetworkConnected()) {
    		stopSeftChangePercent();
    		return;
    	} else {
    		if (mLoadingType!=LOADING_TYPE_WAIT_TO_PLAY) {
    			return;
    		}
    	}
    	mCurrTime = System.currentTimeMillis();
    	// Each tick counts at most 100 ms, so a stalled main thread cannot make the percent jump.
    	mUseTime = Math.min(mCurrTime-mStartLoadingTime, 100);
    	mCostTime += mUseTime;
    	mStartLoadingTime = mCurrTime;
    	// At 0.05 percent per ms, six full ticks give mCostTime 600 and a percent of 30. The shown
    	// value only rises, and this loop never sets 100, so it tops out at 99.
    	int realPercent = (int)(mCostTime*mCurrProcessRate);
    	if(mLoadingStatusData.loadingPercent<realPercent && realPercent < 100) {
    		setPercent(realPercent);
    	}
    	
    	// Within the 100 ms loop, the wait-to-play speed text refreshes at most about once per
    	// second.
    	boolean needUpdateRate = ((mCurrTime-mLastRateUpdateTime)>1000);
    	if(needUpdateRate){
    		updateWaitPlayRageText();
    		mLastRateUpdateTime = mCurrTime;
    	}
    	
        // After a 90 or -2 marker, reaching 99 moves the phase to WAIT; the next
        // setVideoLoadingPercentText call then halts the loop.
        switch (mLoadingSpeedState) {
            case VIDEO_LOADING_STATE_PHASE90:
            case VIDEO_LOADING_STATE_PHASE_ENOUGH:
                if(mLoadingStatusData.loadingPercent >= LOADING_WAIT_TO_PLAY_PHASE99){
                    mLoadingSpeedState = VIDEO_LOADING_STATE_WAIT;
                }
                break;
        	}
    }
    
     
    private String getWaitPlayText() {
    	// Returns the formatted speed, or an empty string when the player reports a negative rate.
    	int rate = mPlayerController.getRate();
        LogUtils.d(TAG, "getWaitPlayText:" + rate);
        mTempStringBuiler.setLength(0);
        String rageStr = "";
        if (rate > -1) {
        	rageStr = StringUtils.getSpeedString(rate);
        }
        mTempStringBuiler.append(rageStr);
        return mTempStringBuiler.toString();
    }
    
    private void updateWaitPlayRageText(){
    	mLoadingStatusData.attachText =  getWaitPlayText();
    	mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }
   
    protected void updateCurrentTimeTextView(int playTime) {
    	// Live streams get no time text. A negative play time keeps the previous played text while
    	// the total is refreshed.
    	if (!mPlayerController.isLiveStreaming()) {
    		if(playTime>-1) {
    			mProgressStatusData.playTime = stringForTime(playTime);
    		}
    		mProgressStatusData.totalTime = stringForTime(mPlayerController.getDuration());
			mPanelView.onProgressStatusChanged(mProgressStatusData);
		}
	}
    
    
    /**
     * 控制条显示
     */
    public void onPanelShow() {
    	// Starts the progress refresh, drawing the current position at once if it was not running.
    	mRefreshTimer.startProgressSchedule();
    }
    
    /**
     * 控制条消失前
     */
    public void onPanelHide() {
        // 只有在小屏下才停止更新, 在全屏下仍然需要更新
        if(!mPlayerController.isFeedsVideo() && !mPlayerController.isFullScreen()) {
        	// Only the progress part stops; the rate loop and the simulated percent carry on.
        	mRefreshTimer.stopProgressSchedule();
        }
    }

    /**
     * Returns with no side effects and no panel push when the status is unchanged. Two transitions
     * are refused outright, PAUSE after COMPLETE and SEEK during PAUSE, and they leave both status
     * fields as they were. INIT_SO from PLAY still changes the status but sets no mode or text.
     */
    public void enterLoadingStatus(int newLoadingStatus) {
    	if(newLoadingStatus == mLoadingStatus) {
            LogUtils.d("H5VideoProgressBarController", "enterLoadingStatus eqal" + newLoadingStatus);
    		return;
    	}
        LogUtils.d("H5VideoProgressBarController", "enterLoadingStatus " + newLoadingStatus);
    	if(newLoadingStatus==STATUS_CENTER_INIT_BEFORE) {
    		this.mLoadingStatusData.loadingMode = 13;
            int baseUiMode ;
            if (!mMediaController.isFullscreen()) {
                baseUiMode = 7;
            } else {
                baseUiMode = 8;
            }
            mPanelView.setUIBaseMode(baseUiMode);
    	} else if(newLoadingStatus==STATUS_CENTER_INIT_SO) {
    		if(this.mLoadingStatus != STATUS_CENTER_PLAY) {
	    		this.mLoadingStatusData.loadingMode = getLoadingMode();
	    		updateLoadingType(LOADING_TYPE_INIT_SO, 
	    				STATUS_CENTER_INIT_SO, null);
    		}
    	} else if(newLoadingStatus == STATUS_CENTER_DOWNLOADSO) {
    		mRefreshTimer.stopRateSchedule();
    		// Resets the percent so the download mapping starts from 0.
    		this.mLoadingStatusData.loadingPercent = 0;
    		this.mLoadingStatusData.loadingMode = getLoadingMode();
        	updateLoadingType(LOADING_TYPE_DOWNLOAD_SO, 
        			STATUS_CENTER_DOWNLOADSO, null);
    	} else if(newLoadingStatus == STATUS_CENTER_LOADING_DATA) {
    		mRefreshTimer.stopRateSchedule();
    		// Speed text waits 3 seconds; the handler rechecks the status and player state when it
    		// runs.
    		mHandler.sendEmptyMessageDelayed(MSG_SHOW_RATE_WHEN_LOADING_FIRST_FRAME, 3000);
    		this.mLoadingStatusData.loadingMode = getLoadingMode();
    	} else if(newLoadingStatus == STATUS_CENTER_PLAY) {
    		// Progress refresh starts and the rate loop and simulated percent stop; this holds
    		// until the next transition.
    		mRefreshTimer.startProgressSchedule();
    		mRefreshTimer.stopRateSchedule();
    		stopSeftChangePercent();
    		updateLoadingType(LOADING_TYPE_UNKNOWN, 
    				STATUS_CENTER_PLAY, null);
            if(mPlayerController.isFeedsVideo() && mPlayerController.getScreenMode() == 101 && !mPanelView.isBarShown()) {
                mPanelView.setBackgroundDrawable(null);
            }
            this.mLoadingStatusData.loadingMode = 10;
            this.mLoadingStatusData.playMode = 16;
    	} else if(newLoadingStatus == STATUS_CENTER_PAUSE) {
    		if(this.mLoadingStatus==STATUS_CENTER_COMPLETE) {
    			return;
    		}
    		// Pause shows speed, subject to startRateSchedule's buffer check, and stops the
    		// progress refresh.
    		mRefreshTimer.startRateSchedule();
    		mRefreshTimer.stopProgressSchedule();
    		stopSeftChangePercent();
            updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_PAUSE, null);
            this.mLoadingStatusData.loadingMode = 13;
            this.mLoadingStatusData.playMode = 17;
    	} else if(newLoadingStatus == STATUS_CENTER_SEEK) {
    		if(this.mLoadingStatus==STATUS_CENTER_PAUSE) {
    			return;
    		}
    		mRefreshTimer.startRateSchedule();
    		// Written directly rather than through setPercent, so the value stays -1 in the
    		// loading data during seek.
    		this.mLoadingStatusData.loadingPercent = -1;
    		this.mLoadingStatusData.loadingMode = getLoadingMode();
    	} else if(newLoadingStatus == STATUS_CENTER_ERROR){
    		mRefreshTimer.stopRateSchedule();
    		mRefreshTimer.stopProgressSchedule();
    		stopSeftChangePercent();
    		updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_ERROR, null);
    		this.mLoadingStatusData.loadingMode = getLoadingErrorMode();
    	} else if(newLoadingStatus == STATUS_CENTER_COMPLETE){
    		stopSeftChangePercent();
            mRefreshTimer.stopProgressSchedule();
    		mRefreshTimer.stopRateSchedule();
    		updateLoadingType(LOADING_TYPE_UNKNOWN, STATUS_CENTER_COMPLETE, null);
    		this.mLoadingStatusData.loadingMode = 13;
    		this.mLoadingStatusData.playMode = 17;
    	} else if(newLoadingStatus ==STATUS_CENTER_UNKNOWN) {
    		this.mLoadingStatusData.loadingMode =  10;
    	}
        // The previous status is kept for updateVideoLoadingPercent and
        // updateVideoLoadingViewLoadingFirstFrame, then the panel receives the combined data.
        mLoadingLastStatus = mLoadingStatus;
        mLoadingStatus = newLoadingStatus;
        mPanelView.onLoadingStatusChanged(mLoadingStatusData);
    }

    /**
     * Stops every loop and marks the timer destroyed, so queued ticks do nothing. Also clears the
     * pending one-off messages and closes the formatter; after this, stringForTime returns empty
     * strings.
     */
    public void destory() {
    	mRefreshTimer.stopRateSchedule();
		mRefreshTimer.stopProgressSchedule();
    	stopSeftChangePercent();
    	mRefreshTimer.destory();
    	removeAllMessage();
        if (null != mFormatter) {
            mFormatter.close();
        	mFormatter = null;
        }
        mFormatBuilder = null;
    }
    
    public void onReset() {
    	// Clears the timers and progress data and pushes the empty progress; the loading status
    	// and its data are kept.
    	mRefreshTimer.stopRateSchedule();
    	mRefreshTimer.stopProgressSchedule();
    	stopSeftChangePercent();
    	removeAllMessage();
        mProgressStatusData.reset();
        mPanelView.onProgressStatusChanged(mProgressStatusData);
    }
    
    public int getErrorType() {
        return mUiErrorType;
    }
    
    public boolean getCanNotRetry() {
        return this.mIsCanNotRetry;
    }
    
    public boolean getIsError() {
    	// True only in ERROR, which switchErrorUi enters.
    	return mLoadingStatus==STATUS_CENTER_ERROR;
    }
    
    public void stopOneSecondTimer() {
    	// The flag makes any later 1-second tick skip re-posting; the pending tick is removed now.
    	this.mPlayerStoped = true;
    	mRefreshTimer.stopOneSecondTimer();
    }
    
    public void startOneSecondTimer() {
    	// Clears the flag; the loop restarts only if a rate or progress schedule is active.
    	this.mPlayerStoped = false;
    	mRefreshTimer.startOneSecondTimer();
    }
    
    private void removeAllMessage() {
        mHandler.removeMessages(MSG_VIDEO_NO_DATA_TIPS);
        mHandler.removeMessages(MSG_UPDATE_VIDEO_LOADING_VIEW_FIRST_FRAME);
        mHandler.removeMessages(MSG_LOADING_WHEN_START_PREPARE);
    }
    
	/**
	 * Main-looper handler running two loops: a single self-reposting 1-second message shared by
	 * the rate and progress schedules, and a 100 ms message for the simulated percent. Flags
	 * decide what each tick does, so one schedule can stop without touching the shared message.
	 */
	private class ProgressRefreshTimer extends Handler {
		private static final int MSG_SCHEDULE_ONE_SCOND = 0x1;   // 每秒刷新网速与进度条
		
		private static final int MSG_SCHEDULE_HUNDRED_MILLISECOND = 0x2;  // 每100ms刷新加载百分比
		private volatile boolean mIsProgressScheduelStart = false;
		private volatile boolean mIsRateScheduelStart = false;
		private volatile boolean mIsLoadingPercentStart = false;
		private volatile boolean mIsDestory = false;

		public ProgressRefreshTimer() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
	        LogUtils.d(TAG, "Video ProgressRefreshTimer msg.what = "+msg.what);
			// After destory, ticks already in the queue return without doing work or re-posting.
			if (mIsDestory) {
				return ;
			}
				
	        if (msg.what == MSG_SCHEDULE_ONE_SCOND) {
	        	if (mIsRateScheduelStart) {
	        		updateRateTextUI();
	        		LogUtils.d(TAG, "updateRateTextUI");
				}
				if (mIsProgressScheduelStart) {
					updateProgressUI();
					LogUtils.d(TAG, "updateProgressUI");
				}

                LogUtils.d(TAG, "MSG_SCHEDULE_ONE_SCOND mPlayerStoped" + mPlayerStoped);
                // Keeps re-posting while the player is not stopped, even when both flags are
                // false, in which case the ticks do nothing.
                if (!mPlayerStoped){
                    Message one_second_msg = this.obtainMessage(MSG_SCHEDULE_ONE_SCOND);
                    this.sendMessageDelayed(one_second_msg, 1000);
                } else {
                    stopOneSecondTimer();
                }
	        	
			} else if (msg.what == MSG_SCHEDULE_HUNDRED_MILLISECOND) {
				// Re-posts only while started; stopLoadingPercentSchedule also removes the pending
				// message.
				if (mIsLoadingPercentStart) {
					updateLoadingPercentUI();
					LogUtils.d(TAG, "MSG_SCHEDULE_HUNDRED_MILLISECOND" + this);
					Message hundred_msg =this.obtainMessage(MSG_SCHEDULE_HUNDRED_MILLISECOND);
					this.sendMessageDelayed(hundred_msg, PROGRESS_POSTDELAY_TIME);
				}
			}
		}
			
		public void startProgressSchedule() {
			if (!mIsProgressScheduelStart) {
				// Draws once at once on the first start instead of waiting a second.
				updateProgressUI();
			}
			this.mIsProgressScheduelStart = true;			
			checkStart();
		}

		public void stopProgressSchedule() {
			this.mIsProgressScheduelStart = false;
			checkStop();
		}

		public void startRateSchedule() {
        	// Never starts while the buffer percent is outside 0 to 99.
        	int percent = mPlayerController.getBufferPercentage();
        	if(percent<0 || percent>=100) {
        		return;
        	}
			if (!mIsRateScheduelStart) {
                updateRateTextUI();
            }
			this.mIsRateScheduelStart = true;
			checkStart();
		}

		public void stopRateSchedule() {
			this.mIsRateScheduelStart = false;
			checkStop();
		}

		public void startLoadingPercentSchedule() {
			// Computes one step at once when not yet running, then posts an immediate tick that
			// begins the 100 ms chain.
			if (!mIsLoadingPercentStart) {
				updateLoadingPercentUI();
			}
			this.mIsLoadingPercentStart = true;
			this.sendEmptyMessage(MSG_SCHEDULE_HUNDRED_MILLISECOND);
		}

		public void stopLoadingPercentSchedule() {
			this.mIsLoadingPercentStart = false;
			this.removeMessages(MSG_SCHEDULE_HUNDRED_MILLISECOND);
		}
		
		private void checkStart() {
			// hasMessages keeps just one 1-second message pending, so repeated starts do not speed
			// the loop up.
			if ((mIsRateScheduelStart || mIsProgressScheduelStart)) {
				if (!this.hasMessages(MSG_SCHEDULE_ONE_SCOND)) {
					Message post_msg = this.obtainMessage(MSG_SCHEDULE_ONE_SCOND);
					this.sendMessage(post_msg);
				}
			}
		}
		
		private void checkStop() {
			// Removes the pending tick only when both schedules are off and the player is stopped;
			// otherwise the loop keeps going.
			if (!mIsRateScheduelStart && !mIsProgressScheduelStart) {
				if (mPlayerStoped) {
                    stopOneSecondTimer();
                }
			}
		}

		public void destory() {
			mIsDestory = true;
			stopOneSecondTimer();
			removeMessages(MSG_SCHEDULE_HUNDRED_MILLISECOND);
		}
        public void startOneSecondTimer() {
            checkStart();
        }
        public void stopOneSecondTimer() {
            removeMessages(MSG_SCHEDULE_ONE_SCOND);
        }
	}
	
	private int getLoadingMode() {
		return 11;
	}
	
	private int getLoadingErrorMode() {
		return 14;
	}

    public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
        // Entering fullscreen with a playing feeds video resets the center status to UNKNOWN, and
        // any fullscreen entry re-pushes the loading data. Progress is redrawn on every mode
        // change.
        if(H5VideoPlayer.isFullScreen(newSceenMode)) {
            if (mPlayerController != null && mPlayerController.isFeedsVideo()) {
            	if(mPlayerController.isPlaying()) {
            		enterLoadingStatus(STATUS_CENTER_UNKNOWN);
            	}
            }
            mPanelView.onLoadingStatusChanged(this.mLoadingStatusData);
        }
        updateProgressUI();
    }
    
	public boolean isVideoCompletion() {
    	return mLoadingStatus == STATUS_CENTER_COMPLETE;
    }
}
