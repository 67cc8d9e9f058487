package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
		IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
		IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener,
		IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener,
		IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener,
		IMediaPlayerInter.ITvkAdvListener {
	private static final String LOGTAG = "H5VideoPlayer";
	private static final String IS_TBS = "isTBS";	
	private static final String IS_PLAYING = "isPlaying";
	private static final String IS_CROSSED = "isCrossed";

	public static final String KEY_GET_IP_URL = "key_get_ip_url";
	public static final String KEY_URL_IP = "key_url_ip";
	/**
	 * Web core status codes. Values 0 and 1 are reported states, and 2 and 3 are requested
	 * actions.
	 */
	public static final int CORE_STATUS_UNKONW = -1;
	public static final int CORE_STATUS_PLAYING = 0;
	public static final int CORE_STATUS_PAUSING = 1;
	public static final int CORE_STATUS_ACTION_PLAY = 2;
	public static final int CORE_STATUS_ACTION_PAUSE = 3;
	static final int ACTIVITY_STATE_CREATE = 1;
	static final int ACTIVITY_STATE_RESUME = 3;
	static final int ACTIVITY_STATE_PAUSE = 4;	
	static final int GET_URL_IP_COMPLETED = 300;

	/**
	 * Upper limit for the number of internal subtitles.
	 */
	static final int INTERNAL_SUBTITLE_MAX = 5;
	/**
	 * Message codes. If they are sent through one Handler, every value in this group and the group
	 * below must stay distinct, or a message will be handled as the wrong kind.
	 */
	static final int MSG_SHOW_ERRORS = 126;
	static final int MSG_SHOW_MAKE_TEXT = 302;
	static final int MSG_ADD_SUBTITLE_VIEW = 132;
	static final int MSG_SHOW_SUBTITLE = 128;
	static final int MSG_SUBTITLE_COUNT = 129;
	static final int SHOWVIDEOVIEW = 211;
	static final int SHOWPLAYERERROR = 213;	
	static final int CREATEPLAYERERROR = 216;
	static final int GETCACHEDFILE = 217;		

	static final int MSG_DOWNLOAD_SO_START = 109;
	static final int MSG_DOWNLOAD_SO_PROGRESS = 110;
	static final int MSG_PREPARE_START = 111;
	static final int MSG_REQUEST_ACTIVE = 114;
	static final int MSG_REQUEST_FULL_SCREEN = 122;
	static final int MSG_UPDATE_PLAYER_STATE = 124;	
	static final int MSG_UPDATE_EPISODE = 125;
	static final int MSG_SHOW_NO_DATA_TIPS = 133;
	static final int MSG_UPDATE_PLAYER_STATE_DELAYED = 134;

	// 当前暂停的类型
	static final int PAUSE_TYPE_NONE = 0;
	static final int PAUSE_TYPE_AUTO = 1;
	static final int PAUSE_TYPE_AUDIO_LOST = 2;
	/**
	 * 100 is kept well apart from the automatic pause types 1 and 2.
	 */
	static final int PAUSE_TYPE_AUDIO_USER = 100;
	
	public static final int TRIGGER_PLAY_MODE_DEFAULT = 0;
	public static final int TRIGGER_PLAY_MODE_AUTO = 1;	// 自动触发播放
	public static final int TRIGGER_PLAY_MODE_CLICK = 2;	// 点击播放

	public static final int PLAYER_MODE_SAME_LAYER_PAGE = 1;
	public static final int PLAYER_MODE_SAME_LAYER_FULLSCREEN = 2;
	public static final int PLAYER_MODE_FORCE_FULLSCREEN = 3;
	public static final int PLAYER_MODE_NATIVE_PAGE = 4;
	
	/**
	 * Three-state flag stored in a byte, so "not yet checked" can be told apart from either
	 * result.
	 */
	private static final byte NOT_INIT = 0;
	private static final byte NOT_IN_BLACK_LIST = 1;
	private static final byte IN_BLACK_LIST = 2;
	
	// 最后请求状态
	private int mCurrentReqCode;
	// 是否正在获取对应模块
	private boolean mIsReqPreparingSo = false;
	// 用户拖动点
	private boolean mSeekByUser;
	// 存储播放起点
	protected int mSaveSeekTime = -1;
	protected int mLastSelectedAudioIdx = -1;
	protected int mLastSelectedSubtitleIdx = -1;
	// 隐藏功能窗口
	public boolean mIsHideByFunctionWindow = false;
	// TBS 是否要恢复View
	private boolean mIsRestoreViewWhenCrossPlayer;
	// Proxy的seek
	private boolean mIsProxySeeked;	
	// 当前缓冲进度
	private int mCurrentBufferPercentage;
	// 缓冲中
	public boolean mPlayerBuffering = false;
	public H5VideoEpisoder mEpisoder = null;		
	public boolean mShouldShowPlayBtnIfNeeded = false;	
	// 当前字幕
	private int mCurSubtitle = -1;
	private int mInTotalSubtitle = 0;
	private int mExTotalSubtitle = 0;
	/**
	 * Holds one of the PAUSE_TYPE_ values and starts at PAUSE_TYPE_NONE.
	 */
	int mPausedType = 0; 
	/**
	 * Holds one of the TRIGGER_PLAY_MODE_ values and starts at TRIGGER_PLAY_MODE_DEFAULT.
	 */
	int mTiggerPlayMode = 0;
	private SubtitleController mSubtitleController = null;
	private IVideoDownloadProxy mVideoDownloadProxy;
	// 视频横竖屏显示
	private int mVideoFrameMode = 2;
	
	/**
	 * Starts at 0, which equals PLAYER_STATE_INIT. Keep the literal matching that constant if
	 * either one changes.
	 */
	public int mPlayerState = 0;
	private int mVideoType = 99;
	// Activity的最简单状态记录
	public int mActivityState = 3;
	// 默认全屏模式记录
	private int mDefaultFullScreenMode = 105;
	public boolean mIsActive;
	boolean mIsShowDlgToConfirm = true;
	// 是否添加视频View到WebView
	public boolean mVideoViewCreate = false;
	private boolean mIsMobileNetToastShow = false;
	/**
	 * Used only as an identity object, so a wake lock can be tied to this player.
	 */
	private Object mWakeLockUser = new Object();
	private String mCacheErrorDes;
	int mErrorCodeBeforeSwitchSys = 0;
	private PlayerClientEnv mPrePlayerClientState;
	
	protected boolean mShouldRetry = false;
	
	private boolean mStartFromRetry = false;
	private boolean mDisableToolsBar;	
	int mRequestType = 1;
	/**
	 * 0 equals NOT_INIT. NOT_IN_BLACK_LIST and IN_BLACK_LIST are set once the check has run.
	 */
	private byte mUrlInBlackList = 0;
	private String mNextVideoUrl;
	
	boolean mPlayStarted;
	int mNetType = 0;

	private boolean mRequestActvieAgain = true;

	private boolean mIsTestHardDecoder = false;
	private long mStartStatTime = -1;

	// 是否为推荐视频
	private boolean mIsFeedsVideo = false;
	private boolean mIsFeedsVideosMode = false;
	private boolean mIsFeedsVideoAdv = false;
	// 是否是内部用户
	private boolean mIsInnerUser = false;
	// 记录推荐视频s的weburl
	private String mFeedsWeburl = "";

	/**
	 * PLAYER_STATE_RESETED is -1 and sits outside the range 0 to 10, so it cannot clash with a
	 * normal state. Value 5 and value 9 are unused.
	 */
	public static final int PLAYER_STATE_INIT = 0; // 初始状态，或者重置状态
	public static final int PLAYER_STATE_DOWNLOAD_SO = 1;
	public static final int PLAYER_STATE_LOADING_FIRST_FRAME = 2; // 视频解码器初始化中
	public static final int PLAYER_STATE_PLAYING = 3;
	public static final int PLAYER_STATE_MANUALLY_PAUSED = 4;	
	public static final int PLAYER_STATE_NOMAL_ENDED = 6; // 正常结束
	public static final int PLAYER_STATE_START_PREPARE = 7; // 开始预播放状态
	public static final int PLAYER_STATE_ERROR_RETRY = 8; // 错误重试
	public static final int PlAYER_STATE_SHOW_LOADING = 10; // 视频加载中
	// 播放器被重置状态
	public static final int PLAYER_STATE_RESETED = -1;
	
	private long mFirstPlayTime = 0;
	private long mPrepareSoStartTime = 0;
	private long mOnSurfaceCreatedTime = 0;
	private long mPlayerCreatedTime = 0;
	private long mFoundStreamTime = 0;
	private long mOnPreparedTime = 0;
	/**
	 * -8888 is the starting value until a so status is set.
	 */
	private int mSoStatus = -8888;
	// 缓存状态信息
	private int mCacheStatusCode = 0;
	private int mCacheErrorCode = 0;
	private int mTextContentCode = 0;	
	// 播放缓存视频时候cdn的下载地址
	private String mCdnUrl = ""; 
	private boolean mIsCdnUrlplay = false;
	// 是否已经统计进入全屏
	private boolean mHasStatFullScreen = false;

	/**
	 * Starts as null rather than an empty list, so code that reads it must check for null.
	 */
	private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
	private VideoVRController mVideoVRController = null;
	private boolean mIsMultiWndShow = false;
	private Bundle mVideoVRParams = null;
	private boolean mDisableSavePlayPosition;
	private boolean mCanFullScreen = true;
	private boolean mIsUseTextureView = false;
	private boolean mHasAutoRatote = false;
	private PreloadStat mPreloadStat = null;
	boolean mShowAcceleratedToast = false;
	private String mVideoId;
	private String mReuseId;
	private boolean mIsWebUgcVideo;
	private String mVideoImageUrl;
	boolean mNotTryUseSystemPlayer = false;
	private boolean mIsCachedFile = false;
	
	private String mLastVideoUrl = null;
	public String mEpisodeUrl = null;
	// 请求单集信息失败
	private boolean mIsReqEpisodeFailed;
	/**
	 * Starts as an empty string rather than null.
	 */
	String mVideoTitle = "";
	String mVideoFrom;
	private boolean mIsCurrentFakeFullscreenMode;
	private String mTenVideoOrgUrl;
	private String mTenVideoJumpUrl;
	private HashMap<String, String> mExtraStatData;
	// wonderplayer播放so
	WonderPlayerSoSession mWonderPlayerSession = null;
	private IVideoExtraAbilityControllerHolder mQbAbilityControllerHolder;
	VideoStatData mVideoStatData;
	VideoLiveStatData mVideoLiveStatData;
	Handler mHandler;

	IVideoScreenControl iScreenModeControl = null;
	IPlayConfirmController iPlayerConfirmController = null;
	private VideoWindowManager mRenderWindowMgr;
	
	private H5VideoSurfaceCreator mH5SurfaceCreator;
	private boolean mDataDirNoSpace = false;
	// 请求创建播放器的token
	private Object mCreatePlayerReqToken;
	private boolean mIsScreenLocked = false;
	private boolean mIsCanPagePlay = true;
	public H5VideoMediaController mMediaController;	
	private boolean mIsCreatingTvkPlayer;
	private boolean mIsTvkAdvShowing;
	private boolean mHasRetryByRefer;
	private int mRetryErrorCode;
	private boolean mIsAbilityHolderInited;
	private Throwable mPluginLoadException;
	// tvk广告的groupid
	private String mTvkAdvGroupId;
	// 是否需要广告
	private boolean mNeedTvkAdv;
	boolean mIsWebViewActive = true;	
	FeatureSupport mFeatureSupport = null;
	boolean mIsVideoFromMttProxy = false;
	boolean mIsCompletioned = false;
	boolean mIsDestroyed = false;
	private boolean mDisableMobileToast = false;
	/**
	 * Holds one of the CORE_STATUS_ values and starts at CORE_STATUS_UNKONW.
	 */
	int mWebCorePlayerStatus = -1;

	private boolean isSurfaceDestroyFromSwithing;
	
	/**
	 * Snapshot of the client environment, kept in mPrePlayerClientState.
	 */
	private static class PlayerClientEnv {
		public boolean mIsWebViewActive; // 全屏和小窗是否激活
		public H5VideoInfo mVideoInfo; // 视频基本信息
		public VideoProxyDefault mProxy;
		public PlayerEnv mPlayerEnv;
		public FeatureSupport mFeatureSupport;
	}
	
	public H5VideoPlayer(Context context) {
		super(context, null);
		
		// The media controller is built first and is handed this object before the remaining
		// helpers exist.
		mMediaController = new H5VideoMediaController(context, this);

		// These helpers get whatever mCurProxy holds once the base constructor returns. The base
		// constructor is given a null second argument, so any later change of proxy is not passed
		// to them by this constructor.
		iScreenModeControl = new VideoScreenControl(mCurProxy, this);
		mVideoStatData = new VideoStatData(mAppContext);
		mSurfaceManager = new VideoSurfaceManager(this, mCurProxy);
		mRenderWindowMgr = new VideoWindowManager(context ,this);
		mH5SurfaceCreator = new H5VideoSurfaceCreator(mCurProxy, this);
		mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
		// Field initializers run after the base constructor, so mFeatureSupport is always null at
		// this point and the episoder receives null here.
		mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);
	}

}
