/*
 * Runs one video session for a web view proxy. play() and playVideoInfo() read an H5VideoInfo and
 * its extras bundle. startPlay() then either prepares the player library or posts SHOWVIDEOVIEW;
 * the surface that follows leads onSurfaceCreated to createPlayer(), and doPlayerCreated()
 * registers this object for every engine callback. onPrepared, onVideoStartShowing, onCompletion
 * and onError then move mPlayerState and refresh the media controller. Background results and most
 * UI updates pass through mHandler on the main looper, which drops every message once mIsDestroyed
 * is set. Play and pause requests go out to the proxy through dispatchPlay and dispatchPause, and
 * mWebCorePlayerStatus records the last request in either direction, while VideoStatData collects
 * timings and error codes that resetPlayer saves.
 */
package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.tencent.common.http.QueenConfig;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.StringUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.AppInfoHolder;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.db.VideoDbUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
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
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.engine.RotateManager;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.ITVKCreatePlayerRequester;
import com.tencent.mtt.video.internal.media.MediaPlayerImpl;
import com.tencent.mtt.video.internal.media.MediaPlayerSelector;
import com.tencent.mtt.video.internal.media.QBTVKPlayerFactory;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.mtt.video.internal.wc.IWonderCacheTaskInter;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;
import com.tencent.tbs.common.resources.TBSResources;
import com.tencent.mtt.settings.PublicSettingManager;
import com.tencent.tbs.common.stat.TBSStatManager;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.List;

@SuppressWarnings("deprecation")
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
		IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
		IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener,
		IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener,
		IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener,
		IMediaPlayerInter.ITvkAdvListener {
	private static final String LOGTAG = "H5VideoPlayer";
	/**
	 * Extras keys read by isCrossedFromTBS, initParams and isCrossedFromSdk. Those methods and
	 * fillVideoInfo use the literal strings, so renaming a value here must be matched there.
	 */
	private static final String IS_TBS = "isTBS";	
	private static final String IS_PLAYING = "isPlaying";
	private static final String IS_CROSSED = "isCrossed";

	/**
	 * Bundle keys of the GET_URL_IP_COMPLETED message that statIp builds and the handler reads.
	 * Both places use the literal strings, so they must stay equal to these values.
	 */
	public static final String KEY_GET_IP_URL = "key_get_ip_url";
	public static final String KEY_URL_IP = "key_url_ip";
	/**
	 * Values of mWebCorePlayerStatus. PLAYING is set when the proxy calls play or playEpisode
	 * runs, and PAUSING when the proxy calls pause(int) or on completion. ACTION_PLAY and
	 * ACTION_PAUSE are set when this player asks the proxy to play or pause. UNKONW lasts only
	 * until the first of these, or until initParams reads isPlaying for a session crossed from the
	 * SDK.
	 */
	public static final int CORE_STATUS_UNKONW = -1;
	public static final int CORE_STATUS_PLAYING = 0;
	public static final int CORE_STATUS_PAUSING = 1;
	public static final int CORE_STATUS_ACTION_PLAY = 2;
	public static final int CORE_STATUS_ACTION_PAUSE = 3;
	/**
	 * Values of mActivityState. Only RESUME and PAUSE are assigned in this class, and PAUSE makes
	 * isVideoWindowInVisible report the video as hidden.
	 */
	static final int ACTIVITY_STATE_CREATE = 1;
	static final int ACTIVITY_STATE_RESUME = 3;
	static final int ACTIVITY_STATE_PAUSE = 4;	
	/**
	 * Message that brings an IP resolved on a background thread in statIp back to the main thread.
	 */
	static final int GET_URL_IP_COMPLETED = 300;

	/**
	 * Same cap as the local MAXSUBTILTLE constant that initSubTitle applies to the inner subtitle
	 * count.
	 */
	static final int INTERNAL_SUBTITLE_MAX = 5;
	/**
	 * Handler message codes. Each is handled in the switch of the handler built in the
	 * four-argument constructor, so the codes must stay distinct from each other and from the
	 * codes below.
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

	/**
	 * Posted by the plugin listener callbacks, which may run off the main thread, so that
	 * mPlayerState and the controller only change on the main looper.
	 */
	static final int MSG_DOWNLOAD_SO_START = 109;
	static final int MSG_DOWNLOAD_SO_PROGRESS = 110;
	static final int MSG_PREPARE_START = 111;
	static final int MSG_REQUEST_ACTIVE = 114;
	static final int MSG_REQUEST_FULL_SCREEN = 122;
	static final int MSG_UPDATE_PLAYER_STATE = 124;	
	static final int MSG_UPDATE_EPISODE = 125;
	static final int MSG_SHOW_NO_DATA_TIPS = 133;
	/**
	 * Sent by updateControlViewDelayed. updateControlView removes any pending one, so an older
	 * delayed state cannot overwrite a newer immediate one.
	 */
	static final int MSG_UPDATE_PLAYER_STATE_DELAYED = 134;

	// 当前暂停的类型
	static final int PAUSE_TYPE_NONE = 0;
	/**
	 * Pause reasons in rising order. autoPauseIfNeed and onAudioFocusLost only raise mPausedType
	 * to AUTO or AUDIO_LOST when it is lower, and onAudioFocusGain resumes only while it is at
	 * most 2. A user pause (100) is therefore never undone by regaining audio focus, and doStart
	 * resets it to NONE.
	 */
	static final int PAUSE_TYPE_AUTO = 1;
	static final int PAUSE_TYPE_AUDIO_LOST = 2;
	static final int PAUSE_TYPE_AUDIO_USER = 100;
	
	/**
	 * Values of mTiggerPlayMode. For proxy types 1 and 6 only CLICK makes isUserActionPlay true,
	 * so AUTO and DEFAULT requests on those proxies only pause the web core.
	 */
	public static final int TRIGGER_PLAY_MODE_DEFAULT = 0;
	public static final int TRIGGER_PLAY_MODE_AUTO = 1;	// 自动触发播放
	public static final int TRIGGER_PLAY_MODE_CLICK = 2;	// 点击播放

	public static final int PLAYER_MODE_SAME_LAYER_PAGE = 1;
	public static final int PLAYER_MODE_SAME_LAYER_FULLSCREEN = 2;
	public static final int PLAYER_MODE_FORCE_FULLSCREEN = 3;
	public static final int PLAYER_MODE_NATIVE_PAGE = 4;
	
	/**
	 * States of mUrlInBlackList. NOT_INIT means the blacklist lookup in isDownloadBlackSite has
	 * not run yet; after the first call the answer is cached for the player's life.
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
	/**
	 * Audio track and subtitle index restored from the last play record by getLastPlayInfoIfNeed;
	 * -1 means nothing was chosen. prepareDataCommon re-applies the audio index and initSubTitle
	 * or setSubtitleCount the subtitle index.
	 */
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
	/**
	 * Episode helper. reset() clears it, reqEpisode asks it for episode data, and retryPlay lets
	 * it retry its own request first.
	 */
	public H5VideoEpisoder mEpisoder = null;		
	/**
	 * Set true by pauseWebCore, and by play for proxy types 1 and 6 when the request was neither a
	 * click nor action 1.
	 */
	public boolean mShouldShowPlayBtnIfNeeded = false;	
	// 当前字幕
	private int mCurSubtitle = -1;
	/**
	 * Number of inner (in-stream) subtitles, capped at 5 by initSubTitle. The external count comes
	 * from setSubtitleCount. Indices 1..mInTotalSubtitle are inner, higher indices external, and 0
	 * means none (see switchSubSource).
	 */
	private int mInTotalSubtitle = 0;
	private int mExTotalSubtitle = 0;
	/**
	 * Current pause reason, one of the PAUSE_TYPE values.
	 */
	int mPausedType = PAUSE_TYPE_NONE; 
	int mTiggerPlayMode = TRIGGER_PLAY_MODE_DEFAULT;
	/**
	 * Created by initSubTitle only when the player library reports it loaded, and released and
	 * nulled by a forced release.
	 */
	private SubtitleController mSubtitleController = null;
	private IVideoDownloadProxy mVideoDownloadProxy;
	// 视频横竖屏显示
	private int mVideoFrameMode = 2;
	
	/**
	 * UI-facing player state, one of the PLAYER_STATE values. Each change is normally followed by
	 * updateControlView so that the media controller picks it up through the handler.
	 */
	public int mPlayerState = PLAYER_STATE_INIT;
	/**
	 * Returned unchanged by getVideoType until the player reaches state 2; 99 is only the starting
	 * value.
	 */
	private int mVideoType = 99;
	// Activity的最简单状态记录
	public int mActivityState = ACTIVITY_STATE_RESUME;
	// 默认全屏模式记录
	private int mDefaultFullScreenMode = 105;
	/**
	 * Set by activePlayer and cleared by deActivePlayer. It gates makeText toasts, the confirm
	 * dialog, requestCreateSurface, automatic resume on audio focus and the reaction to network
	 * changes.
	 */
	public boolean mIsActive;
	/**
	 * While true, isMobileNetBlocked can report mobile data as blocked. It is cleared when the
	 * user agrees to play on mobile data and set again by forced release, cancel paths and
	 * doTriggerPlayCanceled.
	 */
	boolean mIsShowDlgToConfirm = true;
	// 是否添加视频View到WebView
	public boolean mVideoViewCreate = false;
	/**
	 * Keeps the mobile data toast in startPlay to one showing per player instance; reset() does
	 * not clear it.
	 */
	private boolean mIsMobileNetToastShow = false;
	/**
	 * Token that identifies this player to the wake lock manager, so acquireWakeLock and
	 * releaseWakeLock work on the same entry.
	 */
	private Object mWakeLockUser = new Object();
	private String mCacheErrorDes;
	/**
	 * Error that led to the fallback to the system player. statErrorCode reports it in place of
	 * the system player's own code, and saveWdpStatData folds it into mErrorResult.
	 */
	int mErrorCodeBeforeSwitchSys = 0;
	/**
	 * Client saved by replacePlayerClient. Non-null means the player is lent to another client:
	 * canReuse returns false and unmountProxy first tries to return to this client.
	 */
	private PlayerClientEnv mPrePlayerClientState;
	
	/**
	 * True after an error or a forced stop. play() then restarts through startPlay instead of
	 * resuming, and doOnPrepared clears it.
	 */
	protected boolean mShouldRetry = false;
	
	/**
	 * Set by retryPlay for local or cached files on mobile data, or when the data dir was full.
	 * doPrepareSo then does not pass fromPlay as true, and onPluginPrepareFinished clears it.
	 */
	private boolean mStartFromRetry = false;
	private boolean mDisableToolsBar;	
	/**
	 * decidePlayerType always sets this to 1. prepareSoIfNeed, startPlay, SHOWPLAYERERROR and
	 * decideDecodeType compare against it.
	 */
	int mRequestType = 1;
	private byte mUrlInBlackList = NOT_INIT;
	/**
	 * URL of the next video from the extras. doPlayerCreated passes it once to a new player on
	 * Wi-Fi for URLs isTVKVideo accepts, then clears it.
	 */
	private String mNextVideoUrl;
	
	/**
	 * Set when playVideoInfo accepts a URL, and cleared by resetPlayer and pauseWebCore.
	 * playVideoInfo refuses to start while it is set, and the plugin callbacks only post UI
	 * messages while it is set.
	 */
	boolean mPlayStarted;
	/**
	 * Last network type read in onNetWorkChanged. Type 1 triggers the mobile data prompt and stops
	 * preloading, and isMobileNetBlocked checks for it.
	 */
	int mNetType = 0;

	/**
	 * startPlay clears this, so the first start() after startPlay skips its own requestActive call
	 * (startPlay already made one) and sets it again; later starts request activation each time.
	 */
	private boolean mRequestActvieAgain = true;

	/**
	 * Set in onDepInfo when a hardware decode test runs. saveDecodeData then records the decoder
	 * results once and clears it.
	 */
	private boolean mIsTestHardDecoder = false;
	/**
	 * Wall-clock start of the current stats period. startPlay and half-way reports set it, and
	 * saveVideoStatData resets it to -1.
	 */
	private long mStartStatTime = -1;

	// 是否为推荐视频
	private boolean mIsFeedsVideo = false;
	/**
	 * Feeds flags taken from extras equal to "true" in play(). reset() does not clear them, so
	 * they carry over to later videos on the same player.
	 */
	private boolean mIsFeedsVideosMode = false;
	private boolean mIsFeedsVideoAdv = false;
	// 是否是内部用户
	private boolean mIsInnerUser = false;
	// 记录推荐视频s的weburl
	private String mFeedsWeburl = "";

	/**
	 * Values of mPlayerState. isPlayedState treats PLAYING, MANUALLY_PAUSED and NOMAL_ENDED as a
	 * session that has already played.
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
	
	/**
	 * Elapsed-realtime stamps for the profile log. surfacecreate, playercreate, findstream,
	 * onprepared and firstframe are each measured from the previous stamp in this chain, and
	 * mFirstPlayTime is set once per player by play().
	 */
	private long mFirstPlayTime = 0;
	private long mPrepareSoStartTime = 0;
	private long mOnSurfaceCreatedTime = 0;
	private long mPlayerCreatedTime = 0;
	private long mFoundStreamTime = 0;
	private long mOnPreparedTime = 0;
	/**
	 * -8888 until onPluginPrepareFinished reports, then 0 on success or the server code. startPlay
	 * prepares the library whenever this is not 0, and preload does so only while it is still
	 * -8888.
	 */
	private int mSoStatus = -8888;
	// 缓存状态信息
	private int mCacheStatusCode = 0;
	/**
	 * Last cache status judged an error by isErrorCode. It is kept together with its message
	 * (mCacheErrorDes) for saveWdpStatData.
	 */
	private int mCacheErrorCode = 0;
	/**
	 * Last text content code (-21041 to -21043) from onCacheStatusInfo; saveWdpStatData logs it
	 * when it is non-zero.
	 */
	private int mTextContentCode = 0;	
	// 播放缓存视频时候cdn的下载地址
	private String mCdnUrl = ""; 
	/**
	 * True when the URL being played equals the CDN URL from the extras. onError retries through
	 * the CDN only while this is false, so a failure of the CDN URL itself is not retried again.
	 */
	private boolean mIsCdnUrlplay = false;
	// 是否已经统计进入全屏
	private boolean mHasStatFullScreen = false;

	/**
	 * Listeners told about start, pause, completion, seek completion and size changes. Only the
	 * four-argument constructor creates the list.
	 */
	private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
	private VideoVRController mVideoVRController = null;
	/**
	 * Set and cleared by onEnvEvent; while true, isVideoWindowInVisible reports the video as
	 * hidden.
	 */
	private boolean mIsMultiWndShow = false;
	/**
	 * Lower-cased x5-video-vr-* attributes gathered through onMiscCallBack("setVideoAttr");
	 * collectVRParamsFromX5 turns them into integers.
	 */
	private Bundle mVideoVRParams = null;
	/**
	 * True when the extras carry any disableSavePlayPosition string. savePlayedInfo then skips
	 * storing the position.
	 */
	private boolean mDisableSavePlayPosition;
	/**
	 * Cleared when the extras contain any disableFullScreen value and returned by canFullScreen.
	 */
	private boolean mCanFullScreen = true;
	/**
	 * Set when the extras contain useTextureView; isWindowHardwareAccelerated then returns true
	 * without checking the activity.
	 */
	private boolean mIsUseTextureView = false;
	/**
	 * Limits ratoteScreenAuto to one automatic screen switch per video size change;
	 * onVideoSizeChanged and reset clear it.
	 */
	private boolean mHasAutoRatote = false;
	/**
	 * Result of the background preload. doPreload sets it on the main thread, and a forced release
	 * clears it; getPreloadUrl reads its URL.
	 */
	private PreloadStat mPreloadStat = null;
	/**
	 * Armed by playInternal and consumed by onVideoStartShowing, so the accelerated-start toast is
	 * considered once per play.
	 */
	boolean mShowAcceleratedToast = false;
	private String mVideoId;
	/**
	 * Value of the reuseid attribute set through onMiscCallBack("setVideoAttr") and returned by
	 * getReuseId.
	 */
	private String mReuseId;
	private boolean mIsWebUgcVideo;
	private String mVideoImageUrl;
	/**
	 * Stops the SHOWPLAYERERROR fallback to the system player. MSG_SHOW_ERRORS sets it, and a
	 * forced release and a successful plugin preparation clear it.
	 */
	boolean mNotTryUseSystemPlayer = false;
	/**
	 * True while a downloaded copy plays. isLocalOrCachedFile then treats every URL as local,
	 * which changes buffering, mobile data and retry checks.
	 */
	private boolean mIsCachedFile = false;
	
	/**
	 * URL from before the last reset. isVideoChanged and isVideoUrlChanged compare the new URL
	 * against it.
	 */
	private String mLastVideoUrl = null;
	public String mEpisodeUrl = null;
	// 请求单集信息失败
	private boolean mIsReqEpisodeFailed;
	/**
	 * Title cache filled by generateVideoTitleAndFrom, at most 50 characters; statTitle reports
	 * it.
	 */
	String mVideoTitle = "";
	String mVideoFrom;
	/**
	 * Taken from the fakeFullScreen extra or updateVideoInfo. It selects mode 107 for proxy type
	 * 1, hides the inline panel and gives player mode 2.
	 */
	private boolean mIsCurrentFakeFullscreenMode;
	private String mTenVideoOrgUrl;
	private String mTenVideoJumpUrl;
	/**
	 * Extra report parameters parsed from updateExtraInfo. saveVideoStatData adds them to the
	 * profile log, and reset clears them.
	 */
	private HashMap<String, String> mExtraStatData;
	// wonderplayer播放so
	WonderPlayerSoSession mWonderPlayerSession = null;
	/**
	 * Source of extra abilities (confirm dialog, download proxy). initHolder and
	 * initPlayerConfirmController read it lazily.
	 */
	private IVideoExtraAbilityControllerHolder mQbAbilityControllerHolder;
	/**
	 * Per-session playback statistics, saved or reported by saveVideoStatData.
	 */
	VideoStatData mVideoStatData;
	VideoLiveStatData mVideoLiveStatData;
	/**
	 * Main-looper handler; only the four-argument constructor creates it.
	 */
	Handler mHandler;

	IVideoScreenControl iScreenModeControl = null;
	IPlayConfirmController iPlayerConfirmController = null;
	private VideoWindowManager mRenderWindowMgr;
	
	/**
	 * Surface creator used in hardware mode. The four-argument constructor creates it only for
	 * proxy type 1.
	 */
	private H5VideoSurfaceCreator mH5SurfaceCreator;
	/**
	 * Set when the plugin reports 3014. Errors are then shown as type 207, retryPlay marks
	 * mStartFromRetry, and SHOWPLAYERERROR logs -10117 once.
	 */
	private boolean mDataDirNoSpace = false;
	// 请求创建播放器的token
	private Object mCreatePlayerReqToken;
	/**
	 * Last lock state applied by setScreenLockStatus, so repeated calls with the same value do
	 * nothing.
	 */
	private boolean mIsScreenLocked = false;
	/**
	 * Cleared from the isCanPagePlay extra when not in hardware mode. canPagePlay returns false
	 * while it is false, without asking the proxy.
	 */
	private boolean mIsCanPagePlay = true;
	public H5VideoMediaController mMediaController;	
	/**
	 * True between the asynchronous create request and doPlayerCreated. saveVideoStatData then
	 * turns a 3000000 error into 3000008.
	 */
	private boolean mIsCreatingTvkPlayer;
	/**
	 * True from ad action 3 until onPrepared. Play time recording is told whether an ad is
	 * showing, and onScreenChange ignores rotation meanwhile.
	 */
	private boolean mIsTvkAdvShowing;
	/**
	 * Set when the cache reports a refer retry (-21044), with its error code. saveWdpStatData logs
	 * them once and clears the flag.
	 */
	private boolean mHasRetryByRefer;
	private int mRetryErrorCode;
	private boolean mIsAbilityHolderInited;
	/**
	 * Exception from the last plugin preparation. statErrorCode reports it for errors after the
	 * fallback to the system player.
	 */
	private Throwable mPluginLoadException;
	// tvk广告的groupid
	private String mTvkAdvGroupId;
	// 是否需要广告
	private boolean mNeedTvkAdv;
	/**
	 * Cleared by deactive and set by active. isProxyActive needs it together with the proxy's own
	 * active flag, and replacePlayerClient saves and restores it.
	 */
	boolean mIsWebViewActive = true;	
	/**
	 * Feature flags of the current client. playVideoInfo may clear bits from the disableFeature
	 * extra, and replacePlayerClient swaps the whole object.
	 */
	FeatureSupport mFeatureSupport = null;
	boolean mIsVideoFromMttProxy = false;
	/**
	 * True after onCompletion; play, reset and start clear it.
	 */
	boolean mIsCompletioned = false;
	/**
	 * Set by destroy. The handler ignores every message afterwards, and most entry points return
	 * at once.
	 */
	boolean mIsDestroyed = false;
	private boolean mDisableMobileToast = false;
	/**
	 * Last play or pause request between this player and the proxy, one of the CORE_STATUS values.
	 * doOnPrepared only starts playback when it is PLAYING.
	 */
	int mWebCorePlayerStatus = CORE_STATUS_UNKONW;

	/**
	 * Set by onScreenModeChangeBefore when switching from a mode other than 0, and cleared in
	 * onSurfaceCreated once a surface exists again.
	 */
	private boolean isSurfaceDestroyFromSwithing;
	
	/**
	 * Snapshot of the client side (proxy, environment, features, video info and web view flag)
	 * saved by replacePlayerClient and restored by recoverToPreClientState.
	 */
	private static class PlayerClientEnv {
		public boolean mIsWebViewActive; // 全屏和小窗是否激活
		public H5VideoInfo mVideoInfo; // 视频基本信息
		public VideoProxyDefault mProxy;
		public PlayerEnv mPlayerEnv;
		public FeatureSupport mFeatureSupport;
	}
	
	/**
	 * Builds the helper objects only. mHandler, mPlayerCallbacks and mPlayerEnv are created by the
	 * four-argument constructor.
	 */
	public H5VideoPlayer(Context context) {
		super(context, null);
		
		mMediaController = new H5VideoMediaController(context, this);

		iScreenModeControl = new VideoScreenControl(mCurProxy, this);
		mVideoStatData = new VideoStatData(mAppContext);
		mSurfaceManager = new VideoSurfaceManager(this, mCurProxy);
		mRenderWindowMgr = new VideoWindowManager(context ,this);
		mH5SurfaceCreator = new H5VideoSurfaceCreator(mCurProxy, this);
		mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
		mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);
	}

    /**
     * Main constructor. It stores the environment and proxy, builds the helpers, and defines
     * mHandler, through which background threads and listener callbacks reach the main thread. It
     * ends by registering as the environment listener and saving the screen brightness state.
     */
    public H5VideoPlayer(Context ctx, VideoProxyDefault proxy, PlayerEnv playerEnv, FeatureSupport featureSupport) {
        super(ctx, proxy);
        mPlayerEnv = playerEnv;
        mCurProxy = proxy;
        if (mCurProxy.getProxyType() == 1) {
            mH5SurfaceCreator =  new H5VideoSurfaceCreator(mCurProxy, this);
        }
        mFeatureSupport = featureSupport;
        mVideoStatData = new VideoStatData(mAppContext);
        mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
        // 1 when the proxy wraps an actual proxy object, 0 otherwise; setHasProxy can change it
        // later and fillParams reports it.
        mVideoStatData.mHasProxy = (mCurProxy.getActualQProxy() == null) ? 0 : 1;
        mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);
        mSurfaceManager = new VideoSurfaceManager(this, mCurProxy);
        mRenderWindowMgr = new VideoWindowManager(ctx, this);
        iScreenModeControl = new VideoScreenControl(mCurProxy,this);
        mMediaController = new H5VideoMediaController(ctx, this);
        mPlayerCallbacks = new ArrayList<IPlayer.IPlayerCallback>();
        // All handling runs on the main looper. Background work (IP lookup, cached-file lookup,
        // plugin callbacks) changes player state only through messages handled here.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if(mIsDestroyed) {
                    return;
                }
                switch (msg.what) {
                    case MSG_DOWNLOAD_SO_START:
                        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(MSG_DOWNLOAD_SO_START): MaxSize=" + msg.arg1);
                        // A new library download starts: show the download state with 0%.
                        mPlayerState = PLAYER_STATE_DOWNLOAD_SO;
                        mVideoStatData.putJavaLog("PlayerState", mPlayerState);
                        updateControlView();
                        mMediaController.updateSoPercent(0);
                        break;
                    case MSG_DOWNLOAD_SO_PROGRESS: {
                        // Progress can arrive without a start message, so the state is switched
                        // here too before the percentage is shown.
                        if (mPlayerState != PLAYER_STATE_DOWNLOAD_SO) {
                            mPlayerState = PLAYER_STATE_DOWNLOAD_SO;
                            mVideoStatData.putJavaLog("PlayerState", mPlayerState);
                            updateControlView();
                        }
                        mMediaController.updateSoPercent(msg.arg1);
                        break;
                    }
                    case MSG_PREPARE_START:
                        // mPrepareSoStartTime starts the pds interval that startStat logs. The
                        // message is posted with a 1000 ms delay and removed when preparation
                        // finishes, so a short preparation never reaches this state.
                        mPlayerState = PLAYER_STATE_START_PREPARE;
                        mVideoStatData.putJavaLog("PlayerState", mPlayerState);
                        mPrepareSoStartTime = SystemClock.elapsedRealtime();
                        updateControlView();
                        break;
                    case MSG_REQUEST_ACTIVE:
                        VideoManager.getInstance().requestActive(H5VideoPlayer.this);
                        break;
                    case MSG_REQUEST_FULL_SCREEN:
                        if (msg.obj instanceof String) {
                        }
                        break;
                    case MSG_UPDATE_PLAYER_STATE:
                        // arg1 carries the mPlayerState captured when the message was posted, not
                        // the current value.
                        updateUIState(msg.arg1);
                        break;
                    case MSG_UPDATE_EPISODE:
                        if (msg.obj != null && (msg.obj instanceof String)) {
                            // Episode data for the new id from onChaseVideoChanged; non-string
                            // objects are ignored.
                            mEpisoder.updateEpisodeInfoIfNeed((String) msg.obj);
                        }
                        break;
                    case MSG_SHOW_ERRORS: {
                        int type = msg.arg1;
                        int error = msg.arg2;
                        // No free space, or a local file fell back to the system player because the player so failed to load
                        if (mDataDirNoSpace
                                || (CpuInfoUtils.isSupportedCPU()
                                && getWonderPlayerSoSession() != null
                                && !getWonderPlayerSoSession().checkSoLoadOK()
                                && mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER
                                && isLocalOrCachedFile(mVideoUrl))) {
                            // The error type becomes 207 so the controller shows this case, and
                            // the system player is not tried again for this session.
                            type = 207;
                            mNotTryUseSystemPlayer = true;
                        }
                        // canNotRetry tells the controller whether to offer a retry for this error
                        // code.
                        mMediaController.showErrorInfo(type, error, canNotRetry(error));
                        break;
                    }
                    case MSG_SHOW_SUBTITLE: {
                        if (mSubtitleController == null) {
                            break;
                        }

                        if (msg.obj != null && (msg.obj instanceof String)) {
                            String text = (String) msg.obj;
                            mSubtitleController.showTextSubtitle(text);
                        }
                        break;
                    }
                    case MSG_SUBTITLE_COUNT:
                        if (mMediaController != null) {
                        }
                        break;
                    case MSG_ADD_SUBTITLE_VIEW:
                        if (mSubtitleController != null) {
                            mSubtitleController.addSubtitleView();
                        }
                        break;
                    case MSG_SHOW_NO_DATA_TIPS:
                        // The tip only shows while playing. The timer is re-armed every 10000 ms
                        // either way, until onHaveVideoData or reset cancels it or the player
                        // leaves a played state.
                        if(isPlaying()){
                            mMediaController.showNoDataTips();
                        }
                        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS");
                        //清除上一次，重新发消息
                        firedNoDataTimerInstance(10000);//开始检测
                        break;
                    case MSG_UPDATE_PLAYER_STATE_DELAYED:
                        updateUIState(msg.arg1);
                        break;
                    case SHOWVIDEOVIEW:
                        showVideo();
                        break;
                    case SHOWPLAYERERROR: {
                        LogUtils.d("H5VideoPlayer","H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
                        // The fallback only happens once a video view exists, the request type is
                        // 1, and system playback has not been ruled out. mNotTryUseSystemPlayer is
                        // set in the MSG_SHOW_ERRORS branch, which stops a failed so load on a local file from
                        // looping back here.
                        if(mVideoView != null
                                && mRequestType == 1
                                && !mNotTryUseSystemPlayer) {
                            // Example: plugin server code 3 gives -10300 + -3 = -10303. Codes
                            // outside 1..16 leave -10300, except -10299, which is kept as it is.
                            mErrorCodeBeforeSwitchSys = -10300;
                            if(msg.arg2 >= 1 && msg.arg2 <= 16){
                                mErrorCodeBeforeSwitchSys += (-msg.arg2);
                            }
                            if(msg.arg2 == -10299){
                            	mErrorCodeBeforeSwitchSys = -10299;
                            }
                            // A remote URL without network is reported as error 3012 and
                            // no-network code -10110 instead of switching engines.
                            if(!VideoNetworkStatus.getInstance().isNetworkConnected() && !isLocalOrCachedFile(mVideoUrl)) {
                            	mShouldRetry = true;
                            	mErrorCodeBeforeSwitchSys = -10110;
                            	mVideoStatData.statOnError(0, -22003, 0, null);
                            	sendErrorToUI(msg.arg1, 3012);
                            	H5VideoPlayer.super.onError(null, -22003, 3012, null);
                            } else {
                            	// Fallback: switch to the system player, start the stats, and show
                            	// the video again with a new surface.
                            	mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
                            	startStat();
                            	showVideo(IMediaPlayer.DecodeType.UNKNOW, true);
                            	// Example: -10303 with an old mErrorResult of 7 gives 10303 * 100
                            	// + 10 + 7 = 1030317. The last digit of the old value survives,
                            	// and the rest encodes the code.
                            	mVideoStatData.mErrorResult = Math.abs(mErrorCodeBeforeSwitchSys) * 100 + 10 + (mVideoStatData.mErrorResult)%10;
                            }
                        } else {
                        	LogUtils.d("H5VideoPlayer",String.format("H5VideoPlayer::handleMessage(SHOWPLAYERERROR) 2..."));
                            // No fallback allowed: mark for retry and show the plugin error. A
                            // 3014 is logged once as -10117, and the no-space flag is cleared.
                            mShouldRetry = true;
                            if(mDataDirNoSpace && msg.arg2 == 3014){
                            	mDataDirNoSpace = false;
                            	mVideoStatData.statOnError(getCurrentPosition(), -10117, -1, "");
                            }
                            sendErrorToUI(msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    case CREATEPLAYERERROR:
                        // Player creation failed before any engine existed: hide the render view
                        // and show error 201.
                        if (mVideoView != null) {
                            mVideoView.hideRenderWindowView();
                        }
                        sendErrorToUI(201, 1);
                        mShouldRetry = true;
                        break;
                    case GETCACHEDFILE: {
                        // arg1 is 1 when checkCacheFile ran as a pre-check from preload. The found
                        // path is then only stored; 0 plays it at once (null meaning no cached
                        // copy).
                        boolean playNow = msg.arg1 != 1;
                        if (msg.obj instanceof String) {
                            mCachedFile = (String) msg.obj;
                        }
                        if (playNow) {
                            playInternal(mCachedFile);
                        }
                        break;
                    }
                    case GET_URL_IP_COMPLETED:
                        if (mVideoStatData.mIsActive) {
                            Bundle data = msg.getData();
                            String reqUrl = data.getString("key_get_ip_url");
                            String ip = data.getString("key_url_ip");
                            // The URL may have changed since the lookup started. Only an IP for
                            // the current request URL is stored, for both stats records.
                            if (TextUtils.equals(reqUrl, getReqIpUrl())) {
                                mVideoStatData.mIp = ip;
                                mVideoLiveStatData.sCdnNode = ip;
                            } else {
                                LogUtils.d("H5VideoPlayer", "ip is too old,do not stat");
                            }
                        }
                        break;
                    case MSG_SHOW_MAKE_TEXT:
                        makeText((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        mPlayerEnv.setPlayerEnvLisenter(this);
        ScreenBrightnessManager.saveScreenStatus();
        LogUtils.d("H5VideoPlayer", "h5videoplayer create");
    }

    /**
     * Environment this player reports to; replacePlayerClient and recoverToPreClientState can swap
     * it.
     */
    public PlayerEnv getPlayEnv() {
        return mPlayerEnv;
    }

    /**
     * Marks the web view active, even on a destroyed player. Unless the screen mode is 103, it
     * then tries to resume through autoPlayIfNeed.
     */
    public void active() {
        LogUtils.d("taoyong","H5Videoplayer active");

        mIsWebViewActive = true;
        if (mIsDestroyed) {
            return;
        }

        if (iScreenModeControl.getScreenMode() != 103) {
            autoPlayIfNeed();
        }
    }

    /**
     * Marks the web view inactive and pauses if the video is now hidden. Full screen is left for
     * mode 101 unless the view lives in the window manager.
     */
    public void deactive() {
        LogUtils.d("taoyong","H5Videoplayer deactive");

        mIsWebViewActive = false;

        if (mIsDestroyed) {
            return;
        }

        autoPauseIfNeed();
        if (isFullScreen() && !iScreenModeControl.isVideoViewInWm()) {
            switchScreen(101);
        }
    }

    /**
     * Copies the page-level fields of the video info into this player. When mWebUrl is empty it is
     * filled from the videoPageUrl extra first, so later code reading mWebUrl sees that page. The
     * user agent falls back to the host's UA, and the next URL is taken from nextUrl.
     */
    public void initParams(final H5VideoInfo videoInfo) {
        if (videoInfo != null) {
            if (TextUtils.isEmpty(videoInfo.mWebUrl)
                    && videoInfo.mExtraData != null
                    && !TextUtils.isEmpty(videoInfo.mExtraData
                    .getString("videoPageUrl"))) {
                videoInfo.mWebUrl = videoInfo.mExtraData
                        .getString("videoPageUrl");
            }

            mVideoInfo = videoInfo;
            mWebUrl = videoInfo.mWebUrl;
            mUserAgent = videoInfo.mUA != null ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa();
            mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;
            mNextVideoUrl = videoInfo.mExtraData != null ? videoInfo.mExtraData.getString("nextUrl") : null;
            // For a session crossed over from the SDK, the isPlaying extra decides whether the
            // core status starts as PLAYING (0) or PAUSING (1).
            if (isCrossedFromSdk() && videoInfo.mExtraData != null) {
                mWebCorePlayerStatus = videoInfo.mExtraData.getBoolean("isPlaying") ? 0 : 1;
            }


            if (!mIsHardwareMode) {
            }

        }
    }

    /**
     * Writes integer vrType and vrMode into b from the attributes gathered by onMiscCallBack. A
     * missing attribute defaults to normal (0), and so does an unrecognised string. Example: type
     * fullscope-h3d with mode stereo gives vrType 3 and vrMode 2. Nothing is written while no VR
     * attribute was ever set.
     */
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

    /**
     * Runs when a render surface is ready, and acts by mCurrentState. At 2 the existing engine is
     * reattached and resumed when visible and not paused or ended by the user. At 1 nothing
     * happens. Any other state, such as a new or released player, creates an engine through
     * initMediaPlayer.
     */
    @Override
    public void onSurfaceCreated() {

        LogUtils.d("H5VideoPlayer", "important time onSurfaceCreated,mPlayerState:" + mPlayerState+" this = "+this);

        // mDecodeType is set by showVideo. Without it this player never asked for a surface, and a
        // destroyed player ignores the event.
        if (mDecodeType != null && !mIsDestroyed) {
            adjustSubtitleSize();
            // The validity check applies only outside hardware mode; in hardware mode the surface
            // is not checked here.
            if (!isCurrentHardwareMode() && !mSurfaceManager.isSurfaceValid()) {
                LogUtils.d("H5VideoPlayer", "surface is not valid return!");
                return;
            }

            if (mCurrentState == 2) {
                decideDisplayMode();
                if (!isVideoWindowInVisible() && mIsActive) {
                    if (mPlayerState != PLAYER_STATE_MANUALLY_PAUSED && mPlayerState != PLAYER_STATE_NOMAL_ENDED) {
                        doStart();
                    }
                } else {
                    autoPauseIfNeed();
                }
                updateControlView();
            } else if (mCurrentState == 1) {

            } else {
                // surfacecreate is measured from the first play request.
                mOnSurfaceCreatedTime = SystemClock.elapsedRealtime();
                mVideoStatData.putProfileLog("surfacecreate",
                    String.valueOf((mOnSurfaceCreatedTime - mFirstPlayTime)));
                initMediaPlayer();
            }
            // The switch that began in onScreenModeChangeBefore is over once a surface exists
            // again.
            isSurfaceDestroyFromSwithing = false;
        }
    }

    /**
     * Decides whether the accelerated-start toast may apply. It requires the wonder player with a
     * preload larger than 524288 for preload video type 1 or 1566720 for type 0, and a stream that
     * is not live. Any other preload type or missing preload gives false.
     */
    private boolean isUseCacheFile() {
        boolean needLoadFile = false;
        if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mPreloadStat != null) {
            long preloadSize = mPreloadStat.getPreloadSize();
            if (mPreloadStat.getVideoType() == 1) {
                needLoadFile = preloadSize > 524288L;
            } else if (mPreloadStat.getVideoType() == 0) {
                needLoadFile = preloadSize > 1566720L;
            }
        }
        return needLoadFile && !isLiveStreaming();
    }

    /**
     * Subtitle size follows the video view's current size; it is called on surface creation and
     * change.
     */
    void adjustSubtitleSize() {
        if (mVideoView != null && mSubtitleController != null) {
            mSubtitleController.setAdjustSubtitleSize(mVideoView.getWidth(), mVideoView.getHeight());
        }
    }

    /**
     * Marks the session ended and treats the end like a user pause (PAUSE_TYPE_AUDIO_USER), so
     * audio focus changes do not restart it. The wake lock is released and the proxy, controller
     * and callbacks are informed. Exceptions from the controller or callbacks are reported to the
     * host instead of propagating.
     */
    @Override
    public void onCompletion(IMediaPlayerInter mp) {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onCompletion(MediaPlayer)");
        mIsCompletioned = true;
        mPlayerState = PLAYER_STATE_NOMAL_ENDED;
        mPausedType = PAUSE_TYPE_AUDIO_USER;
        mVideoStatData.putJavaLog("PlayerState", 6);
        updateControlView();
        releaseWakeLock();
        mCurProxy.onCompletion();
        mWebCorePlayerStatus = CORE_STATUS_PAUSING;
        if(mSubtitleController!=null){
            mSubtitleController.setPause();
        }
        try {
            mMediaController.onCompletion(this.getWebUrl());

            for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
                cb.onCompletion();
            }
        } catch (Exception e) {
            VideoManager.getInstance().getVideoHost().reportCatchedException(Thread.currentThread(), e, "onCompletion",
                    null);
        }
    }

    /**
     * Releases the entry held under mWakeLockUser for the current activity.
     */
    public void releaseWakeLock() {
        VideoManager.getInstance().getWakeLockManager().releaseWakeLock(mWakeLockUser, getActivity());
    }

    /**
     * Reports an error to the stats. After a fallback to the system player, the earlier code (and
     * the plugin exception, if any) replaces what. For a WonderPlayer the HTTP status (-1 becomes
     * 0), the jump URL and the connection exception are added; otherwise only the exception text
     * is logged.
     */
    private void statErrorCode(IMediaPlayerInter mp, int what, int extra, Throwable e) {
        int error_code = what;
        int http_code = 0;
        String jumpUrl = "";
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
            if (http_code == -1) {
                http_code = 0;
            }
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

    /**
     * Handles an engine error in one of two ways. A feeds video with a CDN URL it is not already
     * playing from is reset and played once more from that URL, returning false. Otherwise the
     * player is released, the error UI shown, the host told about unsupported CPUs, and the base
     * handler run, returning true.
     */
    @Override
    public boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable e) {
        LogUtils.d("vplayerdev", "H5VideoPlayer::onError(" + mp + ") what=" + what + ";extra=" + extra);
        // Errors after a release (state -1) are not counted again.
        if (mCurrentState != -1) {
            statErrorCode(mp, what, extra, e);
        }
        if (isFeedsVideo() && !TextUtils.isEmpty(mCdnUrl) && !mIsCdnUrlplay) {
            // retry once with the CDN url
            H5VideoInfo videoInfo = H5VideoInfo.copy(mVideoInfo);
            videoInfo.mVideoUrl = mCdnUrl;
            videoInfo.mIsForceSniff = false;
            if (mIsInnerUser) {
                VideoManager.getInstance().getVideoHost().showToast("播放失败,错误码：" + what + ";播放失败切换到cdn：" + mCdnUrl,
                    0x0001);
            }
            this.reset();
            play(videoInfo, 1);
        } else {
            // Release first, so the UI and the base handler see a stopped player.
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

    /**
     * Stops the player with a forced release, marks a retry and shows error type 202 (0xca). If
     * this player had just asked a proxy of type 1 or 6 to play, it first asks that proxy to pause
     * so both sides agree.
     */
    public void releaseWhenError(int what) {
        LogUtils.d("H5VideoPlayer", "releaseWhenError = " + what);
        if (isX5OrNative(mCurProxy.getProxyType()) && mWebCorePlayerStatus == CORE_STATUS_ACTION_PLAY) {
            dispatchPause(4);
        }
        stopPlay(true);
        mShouldRetry = true;
        sendErrorToUI(0xca, what);
    }

    /**
     * Moves to the error-retry state and posts MSG_SHOW_ERRORS. Type 208 also marks the episode
     * request as failed, which saveVideoStatData reports in its own record.
     */
    @Override
    public void sendErrorToUI(int what, int extra) {
        mPlayerState = PLAYER_STATE_ERROR_RETRY;
        updateControlView();
        mIsReqEpisodeFailed = what == 208;
        mVideoStatData.putJavaLog("PlayerState", 8);
        mHandler.sendMessage(Message.obtain(mHandler, MSG_SHOW_ERRORS, what, extra));
    }

    /**
     * True while a session handed over with a cache position has not played yet and is not waiting
     * for a retry.
     */
    @Override
    public boolean isCrossingPlayerPending() {
        return !isPlayedState() && !mShouldRetry && isCrossedWonderPlayerFromSdk();
    }

    /**
     * A handed-over session is recognised by a non-negative cache file position in the video info.
     */
    public boolean isCrossedWonderPlayerFromSdk() {
        if (mVideoInfo != null && mVideoInfo.mCacheFilePos >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Reads isCrossed from the extras; mExtraData must be non-null whenever mVideoInfo is set.
     */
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
     * Error codes for which the controller is told that retrying is pointless. -10110 is the
     * no-network code set in SHOWPLAYERERROR, and -22040 the code raised by onPrepared's channel
     * check.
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

    /**
     * Tears down the view side: keeps the window token for a later view, detaches from the window
     * manager, and destroys the controller and the VR controller.
     */
    public void destroyView() {
        if (mVideoView != null)
            mVideoView.setNextWindowToken(true);
        detachFromWm();
        mVideoView = null;
        mMediaController.destory();
        if (mVideoVRController != null) {
            mVideoVRController.destory();
        }
    }

    private boolean isAlertDialogShowing() {
        return iPlayerConfirmController != null && iPlayerConfirmController.isAlertDialogShowing();
    }

    /**
     * Builds the confirm dialog controller lazily from the ability holder; it stays null when no
     * holder was set.
     */
    public void initPlayerConfirmController() {
        initHolder();
        if (iPlayerConfirmController == null) {
            if (mQbAbilityControllerHolder != null) {
                iPlayerConfirmController = (IPlayConfirmController) mQbAbilityControllerHolder.getExtraAbility(IPlayConfirmController.class,
                    this);
            }
        }
    }

    /**
     * Starts playback of mVideoInfo, optionally from a local cached file. It sets the cache flag
     * (a cached file counts as fully buffered), picks the engine and the start position, then
     * either only pauses the web core (a non-user play on proxy types 1 or 6) or settles the
     * preload and calls startPlay. It is synchronized with playVideoInfo, which calls it.
     */
    private synchronized void playInternal(String cachedFile) {
        if (mVideoInfo == null || TextUtils.isEmpty(mVideoInfo.mVideoUrl)) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "important time, playInternal cacheUrl " +cachedFile+" this = "+this);

        mCachedFile = cachedFile;
        mIsCachedFile = mCachedFile != null;
        if (mIsCachedFile) {
            mCurrentBufferPercentage = 100;
        }

        initParams(mVideoInfo);
        mIsCompletioned = false;

        decidePlayerType();
        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::play(String, String)" + ",url:" + mVideoInfo.mVideoUrl);

        if (mVideoInfo.mUA != null) {
            mUserAgent = mVideoInfo.mUA;
        }

        LogUtils.d("H5VideoPlayer", "H5videoPlayer " + "set videoUrl = " + mVideoInfo.mVideoUrl);
        // A positive start position from the proxy is used and sets mIsProxySeeked; otherwise -1.
        mSaveSeekTime = findRealPosition(mVideoInfo);
        if (!isUserActionPlay()) {
            pauseWebCore();
        } else {
            mVideoUrl = mVideoInfo.mVideoUrl;
            mShowAcceleratedToast = true;

            String preloadUrl = getPreloadUrl();
            if (!TextUtils.isEmpty(preloadUrl)) {
                // A preload of another URL is stopped to free the connection. A matching live FLV
                // preload is kept only while it is less than 3000 ms old.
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
        mRequestType = 1;
    }

    /**
     * Preparation is only needed for the wonder player; the system player needs no library.
     */
    private void prepareSoIfNeed() {
        LogUtils.d("H5VideoPlayer","H5VideoPlayer.prepareSoIfNeed()");

        if (mRequestType == 1
            && mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
            doPrepareSo();
        }
    }

    /**
     * Asks the shared library session to prepare with this player as listener. fromPlay is true
     * only for a local or cached file on mobile data or without network, and not during a retry.
     */
    private void doPrepareSo() {
        LogUtils.d("H5VideoPlayer","H5VideoPlayer.doPrepareSo()");
        boolean fromPlay = false;
        if (isLocalOrCachedFile(mVideoUrl)
            && (isMobileNetWork() || !VideoNetworkStatus.getInstance().isNetworkConnected())
            && !mStartFromRetry) {
            fromPlay = true;
        }
        getWonderPlayerSoSession().prepareSoSessionIfNeed(this, fromPlay);
    }

    /**
     * A destroyed player never takes the wake lock again.
     */
    public void acquireWakeLock() {
        LogUtils.d("H5VideoPlayer", "acquireWakeLock " + "mIsDestroyed = " + mIsDestroyed);
        if (!mIsDestroyed) {
            VideoManager.getInstance().getWakeLockManager().acquireWakeLock(mWakeLockUser, getActivity());
        }
    }

    /**
     * Creates the render view on first use. Before the view is attached it applies the frame mode
     * (5 for UGC videos), and for handed-over sessions it hides the poster and clears the
     * background.
     */
    void initViews() {
        LogUtils.d("H5VideoPlayer", "initViews begin");
        if (mVideoView == null) {
            mVideoView = new WonderVideoView(VideoManager.getInstance().getApplicationContext(), this);
        }

        if (!mVideoView.isStartAttachToTree()) {
            if (mIsWebUgcVideo) {
                mVideoFrameMode = 5;
            }
            mVideoView.setFrameMode(mVideoFrameMode);
        }

        if (!mVideoView.isStartAttachToTree() && isCrossedWonderPlayerFromSdk()) {
            mVideoView.hidePoster();
            mVideoView.setBackgroundColor(0);
        }

        LogUtils.d("H5VideoPlayer", "initViews begin2");
        LogUtils.d("H5VideoPlayer", "initViews end ");
    }

    /**
     * Proxies other than types 1 and 6 always count as user action. For those two only an explicit
     * click trigger does.
     */
    protected boolean isUserActionPlay() {
        return !isX5OrNative(mCurProxy.getProxyType()) || mTiggerPlayMode == TRIGGER_PLAY_MODE_CLICK;
    }

    private void detachFromWm() {
        iScreenModeControl.detachFromWm();
    }

    /**
     * Stops output at two strengths. With force, and an engine not yet released, the position is
     * saved unless live, the stats filled, subtitles released and the engine reset and dropped,
     * with mCurrentState set to -1. Without force only the display is detached and subtitles
     * paused, keeping the engine for a later surface. Both paths release the surface.
     */
    public void release(boolean force) {
    	releaseWakeLock();
    	LogUtils.d("H5VideoPlayer","release releaseWakeLock");
        if(iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();
        if (mPlayer != null) {
            // The wonder player is paused first, so its position is stable for the save below.
            if (isWonderPlayer()) {
                doPause();
                mMediaController.onPause();
                for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
                    cb.onPause();
                }
            }
            saveDecodeData();

            if (force && mCurrentState != -1) {
                savePlayedInfo();

                int currentPosition = getCurrentPosition();
                if(!isLiveStreaming()) {
                	mSaveSeekTime = currentPosition;
                }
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

                // The next session must ask again on mobile data and may try the system player
                // fallback again.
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
            
            // Cleared so that doOnPrepared and start know no surface is attached.
            mIsOnSurfaceAvailable = false;
        }
        // 收集播放时间
        mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
    }

    /**
     * Fills play time, video id and, for the wonder player, download and cache figures into the
     * stats. The last digit of mErrorResult is replaced by the proxy type, and everything above
     * seven digits by the decode type. Example: 1030317 with proxy type 1 becomes 1030311; with
     * extravalue 2 it then becomes 2 * 10000000 + 1030311 = 21030311.
     */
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
            // Runs only while the code is 3000000; onVideoStartShowing sets it to 0, so a session
            // that showed a frame skips this. Cache status -21022 maps to the cache error or
            // 3000004, -21023 to 3000005, and anything else to the cache error or 3000006.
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
                   // The cache status takes the place of the HTTP status in this case.
                   mVideoStatData.mHttpStatus = mCacheStatusCode;
                }

                LogUtils.d("H5VideoPlayer", "mVideoStatData.mPlayerErrorCode = " + mVideoStatData.mPlayerErrorCode);
            }
            if(mHasRetryByRefer) {
                mHasRetryByRefer = false;
                mVideoStatData.putProfileLog("referRetry", "" + mRetryErrorCode);
            }
            
            if(mTextContentCode != 0)
            	mVideoStatData.putProfileLog("textContent", "" + mTextContentCode);
            
            // The connection time is filled only once per record; -1 means not yet set.
            if (mVideoStatData.mDataFlowTime == -1)
                mVideoStatData.mDataFlowTime = mPlayer.getConnTime();
        } else {
        	// Without the wonder player, the library status is logged instead of download data.
        	mVideoStatData.putProfileLog("pluginStatus", "" + mSoStatus);
        }

        // The engine's own play time replaces the position stored above.
        if (mPlayer != null) {
            mVideoStatData.mPlayTime = mPlayer.getPlayTime();
        }

        mVideoStatData.mErrorResult = mVideoStatData.mErrorResult / 10 * 10 + mCurProxy.getProxyType();
        if (mDecodeType != null) {
            mVideoStatData.mErrorResult = mDecodeType.getExtravalue() * 10000000 + mVideoStatData.mErrorResult
                    % 10000000;
        }
    }

    /**
     * Records the results of a hardware decode test once, after onDepInfo armed it and while a
     * surface is attached. Empty values are logged as "0".
     */
    private void saveDecodeData() {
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

    
    /**
     * No inline panel in fake full-screen mode.
     */
    @Override
	public View getInlinePanel() {
		return mIsCurrentFakeFullscreenMode ? null : mMediaController.getInlinePanel();
	}

    
    @Override
	public FrameLayout getFakeFullScreenPanel() {
		return mMediaController.getFakeFullScreenPanel();
	}

    /**
     * The wonder player is paused even when it does not report playing.
     */
    public void doPause() {
        if (isPlaying() || isWonderPlayer()) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause(20)");
            mPlayer.pause();
        }
    }

    
    /**
     * State -1 is what a forced release sets.
     */
    public boolean isReleased() {
    	return mCurrentState == -1;
    }

	/**
	 * Registers this object for every engine callback before the base class prepares, so no early
	 * event is missed. It also stamps playercreate relative to surface creation.
	 */
	@Override
	public void prepareDataAndDisplayMode() throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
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

	
	/**
	 * Re-applies the last chosen audio track, then prepares through the base class and records the
	 * source URL. mVarIndex is reset to -1 even if preparation throws, so a variant index set by
	 * onUpdateSurface is used for one preparation only.
	 */
	@Override
	public void prepareDataCommon() throws IllegalArgumentException, SecurityException, IllegalStateException,
			IOException {
		LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::prepareDataCommon()");

        if (mPlayer != null) {
            try {

                if (mLastSelectedAudioIdx != -1)
                    setAudioTrack(mLastSelectedAudioIdx);

                super.prepareDataCommon();

                mVideoStatData.mSourceUrl = mVideoUrl;
                mVideoLiveStatData.sVideoUrl = mVideoUrl;
            } finally {
                mVarIndex = -1;
            }
        }
	}

	
    /**
     * Picks the full-screen mode from the video size. VR mode forces 102; a video wider than tall
     * gives the landscape mode, taller than wide the portrait mode, and a square or unknown size
     * gives -1. Example: 1920x1080 gives 102, or 107 in fake full screen on proxy type 1.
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

    
    /**
     * Handles the end of preparation. If an ad was showing, its play time is closed first. The
     * wonder player logs onprepared relative to stream discovery, other engines relative to engine
     * creation. doOnPrepared then decides on seek and start.
     */
    @Override
    public void onPrepared(IMediaPlayerInter mp) {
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
        	// For one channel id, HEVC content is turned into error -22040, which canNotRetry
        	// marks as not retryable.
        	if ("72264".equals(channelId) && "video/hevc".equals(getData(2))) {
        		onError(mPlayer, -22040, 0, null);
        		return ;
        	}

          mVideoStatData.putProfileLog("onprepared", String.valueOf(mOnPreparedTime - mFoundStreamTime));
      } else {
          mVideoStatData.putProfileLog("onprepared", String.valueOf(mOnPreparedTime - mPlayerCreatedTime));
      }
        LogUtils.d("taoyong", "onPrepared");

        doOnPrepared(mp);
        mMediaController.onPrepared();
    }

    /**
     * Sets up subtitles once per engine. It reads the inner count from engine data 6 (non-numeric
     * counts as 0), caps it at 5 and selects the first, and builds the controller when the library
     * is loaded, with the file itself as source for local files. A saved inner choice is then
     * restored. Example: a reported count of 8 becomes 5 and mCurSubtitle 1.
     */
    public void initSubTitle() {
    	
    	LogUtils.d("H5VideoPlayer", "initSubTitle begin");
    	final int MAXSUBTILTLE = 5;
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
    				mHandler.removeMessages(MSG_ADD_SUBTITLE_VIEW);
    				mHandler.sendEmptyMessage(MSG_ADD_SUBTITLE_VIEW);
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
    		
    		// A saved index within the inner range (or 0 for none) is restored; external choices
    		// wait for setSubtitleCount.
    		if(mLastSelectedSubtitleIdx >= 0 && mLastSelectedSubtitleIdx <= mInTotalSubtitle && mInTotalSubtitle > 0) {
    			switchSubSource( mLastSelectedSubtitleIdx);
    		}
    	}
    	
    	LogUtils.d("H5VideoPlayer", "initSubTitle end");
    }

    
	/**
	 * Stores the title for stats as UTF-8 bytes after removing '|' and spaces; a title that is
	 * empty before or after that is not stored. Example: "A | B" becomes "AB".
	 */
	private void statTitle(VideoStatData vsd){
		String title = mVideoTitle;
        if (TextUtils.isEmpty(title)) {
			return;
		}
        title = title.replace("|", "");
        title = title.replaceAll(" ", "");
        if (TextUtils.isEmpty(title)) {
			return;
		}
        try {
            vsd.mTitle = title.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            vsd.mTitle = title.getBytes();
        }
	}

    
    /**
     * Tracks buffering (701 start, 702 end), the loading percentage (790, where 90 stamps stream
     * discovery) and the mobile data prompt (810). Any other code pauses while the screen mode is
     * 101 and page play is not allowed. Code 700 is also passed on to the proxy.
     */
    @Override
    public boolean onInfo(IMediaPlayerInter mp, int what, int extra) {
    	super.onInfo(mp, what, extra);
        LogUtils.d("H5VideoPlayer", "J H5VideoIsolateView::onInfo()");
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

        if (what == 700) {
            LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::onInfo() 700 to proxy extra = " + extra);
            mCurProxy.onInfo(what, extra);
		}
        return false;
    }

	
	/**
	 * Leaves full screen through the rotation manager unless full screen is the environment's
	 * standard one.
	 */
	public void restoreScreen() {
        LogUtils.d("H5VideoPlayer", "J H5videoPlayer::restoreScreen(): mScreenControl.getScreenMode()=" + iScreenModeControl.getScreenMode());
        if(!isStandardFullScreen()) {
            RotateManager.getInstance().exitFullScreen(getPlayerId(), mPlayerEnv);
        }
    }

	
    /**
     * Public entry point. Mode 103 is ignored unless DeviceUtils.isAlertWindowOpen reports true,
     * and 108 is turned into the default full-screen mode before switching.
     */
    public void switchScreen(int mode) {
    	if(mode == 103 && !DeviceUtils.isAlertWindowOpen(mAppContext)){
    		return;
    	}
    	if (mode == 108) {
    		mode = getDefaultFullscreenMode();
    	}
		switchScreen(mode, false, false);
	}

	
    /**
     * Switches through the screen control. In VR mode only 101 and 102 are allowed, with 104 and
     * 105 mapped to 102. The proxy may veto the switch first. For moves between 101 and 106, or
     * into or out of the activity decor view, the view keeps its surface during the switch and the
     * flag is cleared afterwards. The VR controller hears only a real change.
     */
    private void switchScreen(int mode, final boolean isSwitchfullScreenPending, boolean ignoreAlreadySameScreenMode) {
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
        if (mCurProxy.onScreenModeChangeBefore(fromMode, mode)) {
 	       return;
		}
        preventFromDestroy = fromMode == 101 && mode == 106
        		|| fromMode == 106 && mode == 101
        		|| isPageToFullScreenDecorView(fromMode, mode)
        		|| isFullScreenDecorViewToPage(fromMode, mode);
        if ((preventFromDestroy || isVRMode()) && mVideoView != null) {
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
    	if (mVideoVRController != null && toMode != fromMode) {
    		mVideoVRController.onScreenModeChanged(toMode);
    	}
    	LogUtils.d("H5VideoPlayer", "switchScreen end");
    }

	/**
	 * True when moving from 106, or from 101 without hardware mode, into a full-screen mode while
	 * an activity decor view exists.
	 */
	private boolean isPageToFullScreenDecorView(int fromMode, int toMode){
		return 	(fromMode == 106 || (fromMode == 101 && !isSupportHardwareMode())) && (isFullScreen(toMode) && getViewContainer() != null);
	}

	/**
	 * True when moving into 106, or into 101 without hardware mode, while the view is in the
	 * activity decor view.
	 */
	private boolean isFullScreenDecorViewToPage(int fromMode, int toMode){
		return (toMode == 106 || (toMode == 101 && !isSupportHardwareMode())) && iScreenModeControl.isVideoViewInActivityDecorView();
	}

	
	public boolean supportGoToMyVideo() {
		return VideoManager.getInstance().getVideoHost().supportGoToMyVideo();
	}

    public boolean featureSupport(long feature) {
        return mFeatureSupport.support(feature);
    }

	/**
	 * Playing is always requested through the proxy; notifyProxyPlay records ACTION_PLAY.
	 */
	public void dispatchPlay(int actionFrom) {
        LogUtils.d("H5VideoPlayer","mIsWebCorePlayerPlaying =" + mWebCorePlayerStatus + ",mCurrentState = " + mCurrentState);
        notifyProxyPlay(actionFrom);
        
    }

	/**
	 * Pauses locally first (as a user pause when actionFrom is 1), then asks the proxy to pause,
	 * recording ACTION_PAUSE.
	 */
	public void dispatchPause(int actionFrom) {
		LogUtils.d("H5VideoPlayer", "dispatchPause,isUserAction = " + actionFrom);
		mWebCorePlayerStatus = CORE_STATUS_ACTION_PAUSE;
		pause(false, actionFrom == 1);
		notifyProxyPause(actionFrom);
	}

    public void notifyProxyPause(int actionFrom) {
		mWebCorePlayerStatus = CORE_STATUS_ACTION_PAUSE;
    	mCurProxy.dispatchPause(actionFrom);
    }

	
    public void notifyProxyPlay(int actionFrom) {
		mWebCorePlayerStatus = CORE_STATUS_ACTION_PLAY;
    	mCurProxy.dispatchPlay(actionFrom);
    }

    /**
     * Null when there is no engine or the engine returns something other than a string array.
     */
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

    /**
     * Returns the cached duration once it is positive. Otherwise the engine is asked only in state
     * 2 and the answer cached; the result is -1 when unknown or when the engine throws.
     */
    @Override
    public int getDuration() {
        int duration = -1;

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

    /**
     * 0 unless the engine is in state 2; exceptions from the engine also give 0.
     */
    @Override
    public int getCurrentPosition() {
        int position = 0;

        if (mCurrentState == 2 && mPlayer != null) {
            try {
                position = mPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /**
     * Does not touch mPlayer: it records whether the user asked and sends the position with the
     * duration to the proxy. seek(int) is the method here that calls mPlayer.seekTo, and it reads
     * and clears mSeekByUser.
     */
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

    /**
     * Returns the player to a blank state for a new video. It stops playback with a forced
     * release, cancels the no-data timer and clears URL, size, duration, cache and per-video
     * flags. mLastVideoUrl keeps the old URL for isVideoChanged. Clearing mCreatePlayerReqToken
     * makes doPlayerCreated ignore any pending asynchronous creation.
     */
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

        mLastVideoUrl = mVideoUrl;
        mVideoUrl = null;
        mVideoInfo = null;
        mWebUrl = null;
        mTiggerPlayMode = TRIGGER_PLAY_MODE_DEFAULT;

        mEpisoder.reset();

        mIsRestoreViewWhenCrossPlayer = false;
        mVideoWidth = 0;
        mVideoHeight = 0;
        // -1 makes getDuration ask the next engine.
        mDuration = -1;
        mVideoId = null;
        mIsReqEpisodeFailed = false;
        mIsHideByFunctionWindow = false;

        mHasAutoRatote = false;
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
        // Each video gets fresh live stats; the old object was already reported by resetPlayer.
        mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
        mVideoImageUrl = null;
        if (mExtraStatData != null) {
            mExtraStatData.clear();
        }
    }

    /**
     * Stops the engine and saves the finished session's stats through saveVideoStatData(false). It
     * then clears the hardware decode listener, the cache manager, VR state and the surface
     * manager. mPlayStarted is cleared, so playVideoInfo accepts a new start.
     */
    protected void resetPlayer() {
        LogUtils.d("playerdev", "resetPlayer");
        mVideoLiveStatData.onReset();
        stopPlay(true);
        mMediaController.onReset();
        if (isFeedsVideo()) {
            mMediaController.resetPanel();
        }

        mPlayStarted = false;
        mPlayerState = PLAYER_STATE_RESETED;
        mVideoStatData.putJavaLog("PlayerState", mPlayerState);
        updateControlView();
        saveVideoStatData(false);

        MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
        VideoManager.getInstance().getWonderCacheManager().clear();
        if (mVideoVRController != null) {
            mVideoVRController.reset();
        }

        mSurfaceManager.reset();
    }

    /**
     * Writes stats for the current session. With isHalfWayReport false the record is saved. With
     * true, decode and engine data are filled in, partial data reset and a new period started now,
     * so one long session can report several times. If stats never became active, a separate
     * record is saved for a failed episode request or a pending library preparation; true is
     * returned on the first two paths.
     */
    public boolean saveVideoStatData(boolean isHalfWayReport) {
        boolean bSaved = false;

        // reset stat timer
        mStartStatTime = -1;

        if (mVideoStatData.mIsActive) {
            // A session still waiting for an asynchronous engine reports 3000008 instead of
            // 3000000.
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

                // On an error, connect time and time since engine creation are logged, plus the
                // jump and original URLs, each once.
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

                // Records the decode type setting of the library session, not the type the engine
                // chose.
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

            if (!isHalfWayReport) {
                mVideoStatData.save();
            } else {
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

    /**
     * Numbers the display mode for stats, checked in this order: 2 fake full screen, 1 hardware
     * mode, 3 page play not allowed, 4 otherwise.
     */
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

    /**
     * Writes the app version name into the stats record, replacing any earlier value.
     */
    private void putVersionName() {
        mVideoStatData.removeJavaLog("versionName");
        if (!mVideoStatData.hasJavaLog("versionName")) {
            LogUtils.d("H5VideoPlayer", "PackageUtils.getMttVersionName = " + PackageUtils.getMttVersionName());
            mVideoStatData.putJavaLog("versionName", PackageUtils.getMttVersionName());
        }
    }

    // destroy all resource
    private void destroy() {
        // Final teardown, run once per player. It saves episode data, pauses a playing core on
        // proxy type 3, stops the library download, drops pending start messages, resets the
        // engine, destroys the view, restores rotation and screen, and unregisters from the
        // manager, proxy and environment.
        LogUtils.d("H5VideoPlayer", "destroy()");
        mDataDirNoSpace = false;
        mEpisoder.setIsLiving(isLiveStreaming());
        mEpisoder.requestEpisodesIfNeed(mEpisodeUrl);
        // Set before resetPlayer, so the handler drops any message posted during teardown.
        mIsDestroyed = true;

        if (mCurProxy.getProxyType() == 3 && mWebCorePlayerStatus == CORE_STATUS_PLAYING) {
            pauseWebCore();
        }

        if (mWonderPlayerSession != null)
            mWonderPlayerSession.stopDownloadPlugin(this, false);

        // Pending start and download messages would otherwise show stale states.
        mHandler.removeMessages(MSG_PREPARE_START);
        mHandler.removeMessages(SHOWVIDEOVIEW);
        mHandler.removeMessages(MSG_DOWNLOAD_SO_START);
        mHandler.removeMessages(MSG_DOWNLOAD_SO_PROGRESS);

        resetPlayer();

        destroyView();
        restoreRotate(getPlayerId());
        restoreScreen();
        VideoManager.getInstance().destroyVideoPlayer(this);
        mCurProxy.onPlayerDestroyed(this);
        mPlayerEnv.setPlayerEnvLisenter(null);
        statThrdCallLogin();
    }

    /**
     * Only SDK mode and environment type 2 report the call to the host.
     */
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
        // Local or cached files report 100 even before any buffering callback.
        if (mCurrentBufferPercentage == 0) {
            if (isLocalOrCachedFile(mVideoUrl)) {
                mCurrentBufferPercentage = 100;
            }
        }
        return mCurrentBufferPercentage;
    }

    /**
     * False when there is no engine.
     */
    @Override
    public boolean isLiveStreaming() {
        return (mPlayer != null && mPlayer.isLiveStreaming());
    }

    /**
     * Handles the first shown frame. It logs firstframe and the download rate since engine
     * creation, moves to PLAYING, clears the error code to 0, sets up the panel and subtitles (not
     * for URLs isTVKVideo accepts), takes the wake lock and requests activation. Example for
     * firstrate: 2000000 downloaded over 4000 ms gives 2000000 * 1000 / 4000 = 500000 per second.
     */
    @Override
    public void onVideoStartShowing(IMediaPlayerInter mp) {
        super.onVideoStartShowing(mp);
        long consumeTime = SystemClock.elapsedRealtime() - mPlayerCreatedTime;

        mVideoStatData.putProfileLog("firstframe",
                String.valueOf(SystemClock.elapsedRealtime() - mOnPreparedTime));

        if (mPlayer != null && consumeTime > 0) {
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

        mPlayerState = PLAYER_STATE_PLAYING;

        updateControlView();

        mVideoStatData.statConnectTime();
        // 0 marks the session as having shown a frame; saveWdpStatData only refines the code while
        // it is 3000000.
        mVideoStatData.mPlayerErrorCode = 0;
        if (mVideoStatData.mDataFlowTime == -1 && mPlayer != null) {
            mVideoStatData.mDataFlowTime = mPlayer.getConnTime();
        }

        // 兜底逻辑
        LogUtils.d("H5VideoPlayer", "getCurrentPosition1 = " + getCurrentPosition());
        // The accelerated-start toast needs Wi-Fi, a large enough preload and, 200 ms later, a
        // position still below 1000.
        if (mShowAcceleratedToast && isUseCacheFile() && VideoNetworkStatus.getInstance().isWifiMode()) {
            mShowAcceleratedToast = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d("H5VideoPlayer", "getCurrentPosition2 = " + getCurrentPosition());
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

        // Full-screen entry is counted once per player by statFullScreenEntered.
        if(isFullScreen()) {
            statFullScreenEntered();
        }

        if (mVideoVRController != null) {
            mVideoVRController.onVideoStartShowing();
        }
    }

    /**
     * Retries after an error. mStartFromRetry is set for a local or cached file on mobile data
     * when the system player is in use or the fallback is blocked, and whenever the data dir was
     * full; doPrepareSo reads it. If the episoder does not retry its own request, the proxy is
     * asked to play.
     */
    public void retryPlay(boolean needReset) {
        mStartFromRetry = false;
        if ((mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER || (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER && mNotTryUseSystemPlayer)) &&
                CpuInfoUtils.isSupportedCPU() &&
                isLocalOrCachedFile(mVideoUrl) && isMobileNetWork()) {
            mStartFromRetry = true;
        }

        if (mDataDirNoSpace) {
            mStartFromRetry = true;
        }

        if (needReset) {
            reset();
        }
        if (!mEpisoder.retryReqEpisode()) {
            notifyProxyPlay(1);
        }
    }

    /**
     * Feature 1024 turns the mobile data prompt on.
     */
    boolean shouldAskWhenMobileNetwork() {
        return mFeatureSupport.support(1024L);
    }

    /**
     * Begins a play attempt. It starts a preload for remote videos, resets stats and retry state,
     * requests activation for user-started play outside a prefetch page, and shows the mobile data
     * toast once. Then it either prepares the player library or posts SHOWVIDEOVIEW, and ends by
     * loading the ability holder and requesting episode data.
     */
    public void startPlay() {
        LogUtils.d("playerdev", "startPlay");
        if (mPreloadStat == null && !isLocalVideo()) {
            doPreload(mVideoInfo);
        }
        mVideoLiveStatData.onStartPlay();
        mStartStatTime = System.currentTimeMillis();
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
            // Example: mSoStatus -8888 (never prepared) with the wonder player prepares first.
            // After onPluginPrepareFinished sets it to 0, the next startPlay goes straight to
            // showVideoInMsg.
            mIsReqPreparingSo = true;
            doPrepareSo();
        } else {
            showVideoInMsg();
        }

        initHolder();

        reqEpisode(mVideoInfo);
    }

    /**
     * Posts SHOWVIDEOVIEW, which runs the private showVideo(). onHwDecodeAvailable resends the
     * message at once when the decoder reset ends, so the wait can end before 3000 ms.
     */
    private void showVideoInMsg() {
        Message msg = mHandler.obtainMessage(SHOWVIDEOVIEW);
        // hardware decoder is being reset: wait for it, or retry after a delay
        if(MediaPlayerImpl.isResetingHw()) {
            MediaPlayerImpl.registHwDecodeAvailableListener(this);
            mHandler.sendMessageDelayed(msg, 3000);
        } else {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Pauses through the proxy and returns the UI to the initial state with a play button.
     * mPlayStarted is cleared, so the next play starts a new session.
     */
    protected  void pauseWebCore() {
        dispatchPauseWebCore();
        mPlayerState = PLAYER_STATE_INIT;
        mVideoStatData.putJavaLog("PlayerState", 0);
        mShouldShowPlayBtnIfNeeded = true;
        mPlayStarted = false;
        updateControlView();
    }

    protected void dispatchPauseWebCore() {
        LogUtils.d("H5VideoPlayer", "dispatchPauseWebCore");
        // Before preparation the proxy is also sent a seek to 1 with the current duration.
        if (mCurrentState < 2) {
            mCurProxy.dispatchSeek(1, getDuration());
        }
        notifyProxyPause(1);
    }

    /**
     * Records the decode type and asks the surface manager for a surface; onSurfaceCreated
     * continues once it exists. A null type only unregisters the hardware decode listener.
     */
    public void showVideo(IMediaPlayer.DecodeType decodeType, boolean detroyOldSurface) {
        LogUtils.d("H5VideoPlayer", String.format("H5VideoPlayer.showVideo decodeType = %s, destroyOldSurface = %s",
                decodeType ,detroyOldSurface));
        mVideoStatData.putJavaLog("PlayerState", 14);
        MediaPlayerImpl.unRegistHwDecodeAvailableListener(this);
        if (decodeType != null) {
            mDecodeType = decodeType;
            mSurfaceManager.requestCreateSurface(decodeType, detroyOldSurface, isCanVRMode());
        }
    }

    /**
     * Starts the stats record unless the session was handed over from the SDK. pds is the time
     * since MSG_PREPARE_START was handled, logged only if that happened.
     */
    void startStat() {
        if (!isCrossedFromSdk()) {
            mVideoStatData.mSourceUrl = mVideoUrl;
            mVideoStatData.mIsActive = true;
            mVideoStatData.statStartTime(mStartStatTime);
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
     * Resolves the IP of the request host once per stats record. It is skipped for URLs isTVKVideo
     * accepts, local files (mFrom 1 or isLocalVideo) and when an IP is already known.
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
                            msg.what = GET_URL_IP_COMPLETED;
                            H5VideoPlayer.this.mHandler.sendMessage(msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Sets the stats source code, first match wins: 9 UGC, 8 feeds list mode, 7 feeds, 6
     * environment type 4, 5 environment type 5, 4 SDK, 2 third-party call, 1 local file, 3
     * otherwise.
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

    /**
     * Uses the engine's jump URL when it has one, else mVideoUrl.
     */
    String getReqIpUrl() {
        return mPlayer != null ? (TextUtils.isEmpty(mPlayer.getJumpUrl(null)) ? mVideoUrl : mPlayer.getJumpUrl(null)) : mVideoUrl;
    }

    /**
     * Starts playback when an engine exists and the play counts as user action. Without a surface
     * it only marks PLAYING and requests activation when the core asked to play. With a surface it
     * pauses instead inside a prefetch page. Otherwise, when prepared, not playing and not held
     * back by the mobile prompt (system player only), it starts, seeking to the current position
     * first while mobile data is blocked.
     */
    private void start() {
        LogUtils.d("H5VideoPlayer", "start()");
        if (mPlayer != null && isUserActionPlay()) {
            if (!mIsOnSurfaceAvailable) {
                // no surface yet: mark as playing and ask to become the active player
                if (mWebCorePlayerStatus == CORE_STATUS_PLAYING) {
                    mPlayerState = PLAYER_STATE_PLAYING;
                    mVideoStatData.putJavaLog("PlayerState", 3);
                    VideoManager.getInstance().requestActive(this);
                }
            } else {
                LogUtils.d("H5VideoPlayer", "h5videoplayer start this: " + this + " mCurProxy.isInPrefetchPage() "
                        + mCurProxy.isInPrefetchPage());
                if (mCurProxy.isInPrefetchPage()) {
                    dispatchPause(1);
                } else if (mCurrentState == 2 && !isPlaying()
                        && (mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER || !pauseWithAskWhenMobielNet(true))) {
                    if (isMobileNetBlocked()) {
                        seekTo(getCurrentPosition(), false);
                    }
                    mPlayer.setOnVideoStartShowingListener(this);
                    if (mRequestActvieAgain) {
                        VideoManager.getInstance().requestActive(this);
                    } else {
                        mRequestActvieAgain = true;
                    }
                    doStart();
                    LogUtils.d("H5VideoPlayer", "start acquireWakeLock");
                    mPlayerState = PLAYER_STATE_PLAYING;
                    mVideoStatData.putJavaLog("PlayerState", 3);
                    // A wonder player that has no size yet refreshes the UI now, because no size
                    // callback has done so.
                    if (isWonderPlayer() && (mPlayer.getVideoHeight() == 0 || mPlayer.getVideoWidth() == 0)) {
                        updateControlView();
                    }
                    mIsCompletioned = false;
                    mPlayerBuffering = false;
                }
            }
        }
    }

    /**
     * Starts the engine and the side effects of playing: audio focus, proxy notice, the pause
     * reason reset to NONE, the wake lock, full screen if needed, external subtitles, controller,
     * stats and callbacks.
     */
    protected void doStart() {
        VideoManager.getInstance().requestAudioFocus();
        if (mPlayer != null) {
            mPlayer.start();
        }
        mCurProxy.onPlayed();
        mPausedType = PAUSE_TYPE_NONE;
        LogUtils.d("H5VideoPlayer", "mPlayer.start : isPlaying=" + isPlaying());
        acquireWakeLock();
        if (isFullScreen()) {
            LogUtils.d("H5VideoPlayer", "doStart requestFullscreen");
            requestFullScreenIfNeed();
        }
        // Only external subtitles (index above the inner count) are driven by the controller.
        if (mSubtitleController != null && mCurSubtitle > mInTotalSubtitle) {
            mSubtitleController.setPlay();
        }
        mMediaController.onStart();
        mVideoStatData.recordRealStartTime(mIsTvkAdvShowing);
        mVideoLiveStatData.onStart();
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
            cb.onStart();
        }
    }

    /**
     * Full screen is requested through the rotation manager unless the environment's full screen
     * is the standard one.
     */
    public void requestFullScreenIfNeed() {
        if (!isStandardFullScreen()) {
            RotateManager.getInstance().requestFullscreen(getPlayerId(), mPlayerEnv);
        }
    }

    /**
     * Shows 1..100 as buffering progress. The proxy gets Loading for 1..99 and Loaded for 0 and
     * 100. Example: 100 is shown and reported Loaded; 0 is not shown but is reported Loaded.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayerInter mp, int percent) {
        LogUtils.d("H5VideoPlayer", "onBufferingUpdate :" + percent);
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

    /**
     * Pauses playback and notifies everyone. Downloading pauses before the engine when asked or
     * inactive, and again after it in those cases and on mobile data for remote files. A user
     * pause, or any pause of the system player, moves to MANUALLY_PAUSED with
     * PAUSE_TYPE_AUDIO_USER. Proxy, controller and callbacks are told even when no engine is
     * prepared.
     */
    private void pause(boolean isStopDownload, boolean pausedByUser) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::pause()");
        if (isPlaying()) {
            mVideoLiveStatData.onPause();
        }
        if (mPlayer != null && mCurrentState == 2) {
            if (mSubtitleController != null) {
                mSubtitleController.setPause();
            }
            if (isStopDownload || !mIsActive) {
                pauseDownload(isMobileNetBlocked());
            }
            doPause();
            if (isStopDownload || !mIsActive || isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)) {
                pauseDownload(isMobileNetBlocked());
            }
            LogUtils.d("H5VideoPlayer", "pause releaseWakeLock,mUserPauseAction:" + pausedByUser);
            if (pausedByUser || mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
                mPlayerState = PLAYER_STATE_MANUALLY_PAUSED;
                mVideoStatData.putJavaLog("PlayerState", 4);
                mPausedType = PAUSE_TYPE_AUDIO_USER;
            }
            updateControlView();
        }
        mCurProxy.onPaused();
        releaseWakeLock();
        mMediaController.onPause();
        restoreViewWhenCrossPlayer();
        mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
            cb.onPause();
        }
    }

    /**
     * Runs once per session for a handed-over player, refreshing the UI and restoring the view
     * after the window change.
     */
    public void restoreViewWhenCrossPlayer() {
        if (!mIsRestoreViewWhenCrossPlayer && isCrossedWonderPlayerFromSdk()) {
            mIsRestoreViewWhenCrossPlayer = true;
            updateControlView();
            iScreenModeControl.restoreViewAfterChangeWnd();
        }
    }

    /**
     * The system player is always fully released and, if inactive, marked for retry. Other engines
     * keep running (display detached) when prepared and are fully released otherwise.
     */
    @Override
    public void onSurfaceDestroyed() {
        LogUtils.d("H5VideoPlayer", "onSurfaceDestroyed");
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            release(true);
            if (!mIsActive) {
                mShouldRetry = true;
            }
        } else {
            release(mCurrentState != 2);
        }
    }

    /**
     * Classified only while prepared: engine data 1 equal to mpegts gives M3U8, else a live stream
     * gives M3U8LIVE, else MP4. Outside state 2 the last value is returned (99 at first).
     */
    public int getVideoType() {
        if (mCurrentState == 2) {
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
                // External subtitles restart their timing after a seek; errors here are only
                // logged.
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

    /**
     * Data is flowing again: cancel the no-data tip timer.
     */
    @Override
    public void onHaveVideoData(IMediaPlayerInter mp) {
        mMediaController.onHaveVideoData();
        cancelNoDataTimerInstance();
        mVideoLiveStatData.onVideoHaveData();
        mCurProxy.invokeWebViewClientMiscCallBackMethod("onHaveVideoData", null);
    }

    /**
     * Arms a 5000 ms timer. If data does not return, MSG_SHOW_NO_DATA_TIPS shows a tip and repeats
     * every 10000 ms.
     */
    @Override
    public void onNoVideoData(IMediaPlayerInter mp) {
        mMediaController.updateUIState(mPlayerState);
        mMediaController.onNoVideoData(isLocalOrCachedFile(mVideoUrl));
        firedNoDataTimerInstance(5000);
        mVideoLiveStatData.onNoVideoData();
        mCurProxy.invokeWebViewClientMiscCallBackMethod("onNoVideoData", null);
    }

    public void dispatchTouchEvent(MotionEvent ev) {
        mCurProxy.dispatchTouchEvent(ev);
    }

    /**
     * Acts only on a real change, and clears mHasAutoRatote so the new size may rotate the screen
     * once.
     */
    @Override
    public void onVideoSizeChanged(IMediaPlayerInter mp, int width, int height) {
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

    /**
     * Passes the size and sample aspect ratio from engine data 7 to the view, then picks 102 for
     * landscape and 104 for portrait from the stored size. Example: "4:3" gives sarX 4 and sarY 3;
     * a string without a colon leaves both 0; "4:x" keeps sarX 4 and sarY 0.
     */
    private int getFullScreenModeByVideoSize(IMediaPlayerInter mp, int width, int height) {
        int toWhichScreen = -1;
        if (mVideoView != null && mp != null && isWonderPlayer()) {
            // sample aspect ratio reported as "x:y"
            int sarX = 0;
            int sarY = 0;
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

    /**
     * Only in full screen, and at most once per size change, does a new size switch to its
     * matching mode.
     */
    private void ratoteScreenAuto(IMediaPlayerInter mp, int width, int height) {
        if (!mHasAutoRatote) {
            mHasAutoRatote = true;
            if (isFullScreen()) {
                int toWhichScreen = getFullScreenModeByVideoSize(mp, width, height);
                if (toWhichScreen != -1 && toWhichScreen != getScreenMode()) {
                    switchScreen(toWhichScreen);
                }
            }
        }
    }

    public int getVideoID() {
        return (int) getStatVideoId();
    }

    /**
     * Feeds videos use the videoid extra (0 if it cannot be parsed). Others use the database id of
     * the episode's drama, cast to int. 0 when nothing is known.
     */
    public long getStatVideoId() {
        long videoId;
        if (mIsFeedsVideo && mVideoInfo != null && !TextUtils.isEmpty(mVideoInfo.mExtraData.getString("videoid"))) {
            videoId = StringUtils.parseLong(mVideoInfo.mExtraData.getString("videoid"), 0L);
        } else {
            H5VideoEpisodeInfo info = getEpisodeInfo();
            videoId = 0L;
            if (info != null) {
                videoId = (int) VideoDbUtils.getVideoId(info.mDramaId);
            }
            if (videoId == 0L) {
                videoId = 0L;
            }
        }
        return videoId;
    }

    /**
     * The local flag, cleared by the isCanPagePlay extra, is checked first; only when it allows
     * page play does the proxy decide.
     */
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

    /**
     * Trims the URL before the local check; an empty URL is never local.
     */
    @Override
    public boolean isLocalVideo() {
        return !TextUtils.isEmpty(mVideoUrl) && isLocalOrCachedFile(mVideoUrl.trim());
    }

    /**
     * Besides the excluded protocols, this also needs feature 1, episode info, and either a remote
     * URL or a local URL whose page URL is a different non-empty value.
     */
    public boolean canDownloadVideo() {
        // streaming protocols and TVK videos can't be downloaded
        return mFeatureSupport.support(1L) && mEpisoder.getEpisodeInfo() != null && !TextUtils.isEmpty(mVideoUrl)
                && (!FileUtils.isLocalFile(mVideoUrl.trim())
                || !TextUtils.equals(mVideoUrl, mWebUrl) && !TextUtils.isEmpty(mWebUrl))
                && !mVideoUrl.toLowerCase().startsWith("rtsp://") && !mVideoUrl.toLowerCase().startsWith("rtmp://")
                && !mVideoUrl.toLowerCase().startsWith("mms://") && !mVideoUrl.toLowerCase().startsWith("mmsh://")
                && !mVideoUrl.toLowerCase().startsWith("mmst://") && !isTVKVideo(mVideoUrl);
    }

    /**
     * Saves the played position, tells the engine, hides a hardware-decoded view while prepared,
     * and in hardware mode releases through onSurfaceDestroyed.
     */
    public void deActivePlayer() {
        savePlayedInfo();
        mIsActive = false;
        if (mPlayer != null) {
            mPlayer.onActiveChanged(mIsActive);
        }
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

    /**
     * Stores the position only while active, with a position above 0 and a duration above 90000,
     * not for URLs isTVKVideo accepts, and not when disabled by the extras.
     */
    public void savePlayedInfo() {
        if (mIsActive && getCurrentPosition() > 0 && getDuration() > 90000 && !isTVKVideo(mVideoUrl)) {
            if (!mDisableSavePlayPosition) {
                mEpisoder.saveLastPlayInfoIfNeed();
            }
        }
    }

    /**
     * Feature 32768 destroys the player outright; otherwise doExitPlay keeps it as long as the
     * proxy allows.
     */
    public void doUserCloseAction(boolean forceClose) {
        if (mFeatureSupport.support(32768L))
        {
            destroy();
            mPlayerEnv.onPlayerExited();
        } else {
            doExitPlay(forceClose);
        }
    }

    /**
     * Closes the player UI. A proxy outside types 1 and 6 that cannot play in the page destroys
     * the player. Otherwise playback is paused, full screen and modes 103, 106 and 107 return to
     * 101, and with isAlive the engine is released while keeping the window token. The environment
     * is told in every case.
     */
    public void doExitPlay(boolean isAlive) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("doExitPlay ").append(this.mCurProxy.getProxyType()).toString());
        if (!isX5OrNative(this.mCurProxy.getProxyType()) && !this.mCurProxy.canPagePlay()) {
            destroy();
        } else {
            dispatchPause(1);
            if (this.mWebCorePlayerStatus != CORE_STATUS_PLAYING && !this.mIsActive) {
                pause(true, true);
            }
            if (this.iScreenModeControl.getScreenMode() == 103 || isFullScreen() || getScreenMode() == 106 || this.iScreenModeControl.getScreenMode() == 107) {
                switchScreen(101);
                VideoManager.getInstance().getVideoHost().onPlayerCountChanged(VideoManager.getInstance().getVideoPlayerList().size());
            }
            if (isAlive) {
                if (this.mVideoView != null) {
                    this.mVideoView.setNextWindowToken(true);
                }
                release(true);
            }
        }
        this.mPlayerEnv.onPlayerExited();
    }

    public void moveTaskBackground() {
        LogUtils.d("H5VideoPlayer", "moveTaskBackground");
        this.mPlayerEnv.reqMoveTaskBackground();
    }

    public View getVideoView() {
        return this.mVideoView;
    }

    /**
     * True for a pause by either side (PAUSING or ACTION_PAUSE).
     */
    public boolean isWebCorePaused() {
        return this.mWebCorePlayerStatus == CORE_STATUS_PAUSING || this.mWebCorePlayerStatus == CORE_STATUS_ACTION_PAUSE;
    }

    /**
     * Pause called by the proxy; actions 1 and 3 count as user pauses.
     */
    public void pause(int actionFrom) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("important time pause() from proxy ").append(actionFrom).append(" this = ").append(this).toString());
        if (!this.mIsDestroyed) {
            this.mWebCorePlayerStatus = CORE_STATUS_PAUSING;
            pause(false, actionFrom == 1 || actionFrom == 3);
        }
    }

    /**
     * Proxy entry point for playing videoInfo. It reads flags from the extras and handles feeds
     * options. A URL without forced sniffing is then played, resumed or held; an info without a
     * URL but with a new page URL opens that page instead. mPlayStarted and isPlayedState tell an
     * existing session from a new one.
     */
    public void play(final H5VideoInfo videoInfo, int actionFrom) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("important time, play(final H5VideoInfo videoInfo)  play from proxy  this = ").append(this).toString());
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("actionFrom ").append(actionFrom).toString());
        if (!this.mIsDestroyed && videoInfo != null) {
            if (this.mFirstPlayTime == 0) {
                this.mFirstPlayTime = SystemClock.elapsedRealtime();
            }
            // Any non-empty value disables position saving.
            this.mDisableSavePlayPosition = !TextUtils.isEmpty(videoInfo.mExtraData.getString("disableSavePlayPosition"));
            this.mDisableToolsBar = videoInfo.mExtraData.getBoolean("disableToolsBar", false);
            if (this.mCurrentState == 2) {
                initControlPanel();
            }
            this.mMediaController.setCanShowControlPannel(!this.mDisableToolsBar);
            // Normalises the URL and the screen mode before anything compares them.
            resolveVideoInfoParams(videoInfo);
            if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("videoTitle"))) {
                videoInfo.mWebTitle = videoInfo.mExtraData.getString("videoTitle");
            }
            if (videoInfo.mExtraData != null && !TextUtils.isEmpty(videoInfo.mExtraData.getString("isFeedsVideo")) && videoInfo.mExtraData.getString("isFeedsVideo").equals("true")) {
                // A feeds request arriving while the current info has no URL resets first, when
                // the new one has a URL.
                if (!(this.mVideoInfo == null || !TextUtils.isEmpty(this.mVideoInfo.mVideoUrl) || videoInfo == null)) {
                    if (!TextUtils.isEmpty(videoInfo.mVideoUrl)) {
                        reset();
                    }
                }
                this.mIsFeedsVideo = true;
                if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("isFeedsVideosMode")) && videoInfo.mExtraData.getString("isFeedsVideosMode").equals("true")) {
                    this.mIsFeedsVideosMode = true;
                }
                if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("isFeedsVideoAdv")) && videoInfo.mExtraData.getString("isFeedsVideoAdv").equals("true")) {
                    this.mIsFeedsVideoAdv = true;
                }
                if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("muteplay")) && videoInfo.mExtraData.getString("muteplay").equals("true")) {
                    setVolume(0.0f, 0.0f);
                } else {
                    setVolume(1.0f, 1.0f);
                }
                if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("videoAutoPlay")) && videoInfo.mExtraData.getString("videoAutoPlay").equals("true")) {
                    this.mVideoStatData.mIsFeedsAutoplay = true;
                }
                if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("videoIType"))) {
                    // Integer.parseInt throws on a non-numeric videoIType.
                    int videoIType = Integer.parseInt(videoInfo.mExtraData.getString("videoIType"));
                    this.mVideoStatData.mVideoIType = videoIType;
                }
                if (TextUtils.isEmpty(videoInfo.mExtraData.getString("videoCdnUrl"))) {
                    this.mCdnUrl = "";
                } else {
                    this.mCdnUrl = videoInfo.mExtraData.getString("videoCdnUrl");
                    LogUtils.d("videodbg", new StringBuilder().append("play mCdnUrl:").append(this.mCdnUrl).toString());
                }
                // Playing straight from the CDN URL sets mIsCdnUrlplay, which stops onError from
                // retrying on it.
                if (videoInfo == null || TextUtils.isEmpty(videoInfo.mVideoUrl) || !this.mCdnUrl.equals(videoInfo.mVideoUrl)) {
                    this.mIsCdnUrlplay = false;
                } else {
                    this.mIsCdnUrlplay = true;
                }
                if (this.mIsInnerUser) {
                    if (TextUtils.isEmpty(videoInfo.mVideoUrl)) {
                        makeText(new StringBuilder().append("开始播放,页面地址: ").append(videoInfo.mWebUrl).toString());
                    } else if (isTVKVideo(videoInfo.mVideoUrl)) {
                        makeText(new StringBuilder().append("开始播放V+视频: ").append(videoInfo.mVideoUrl).toString());
                    } else {
                        makeText(new StringBuilder().append("开始播放,播放地址: ").append(videoInfo.mVideoUrl).toString());
                    }
                }
            }
            if (!TextUtils.isEmpty(videoInfo.mVideoUrl) && !videoInfo.mIsForceSniff) {
                // An automatic request (action 3, not clicked) for the same URL in mode 101
                // without page play only pauses the web core again, once the core status is known.
                if (this.mWebCorePlayerStatus != CORE_STATUS_UNKONW && getScreenMode() == 101 && !canPagePlay() && actionFrom == 3 && !videoInfo.mHasClicked && this.mVideoInfo != null && TextUtils.equals(videoInfo.mVideoUrl, this.mVideoInfo.mVideoUrl)) {
                    LogUtils.d("H5VideoPlayer", "pending webcoreplaying");
                    dispatchPauseWebCore();
                } else {
                    LogUtils.d("H5VideoPlayer", new StringBuilder().append("OldplayVideoUrl ").append(this.mVideoInfo != null ? this.mVideoInfo.mVideoUrl : "").toString());
                    LogUtils.d("H5VideoPlayer", new StringBuilder().append("playVideoUrl ").append(videoInfo.mVideoUrl).toString());
                    this.mWebCorePlayerStatus = CORE_STATUS_PLAYING;
                    // Stores the current hardware mode, so playVideoInfo can force the screen
                    // switch when it changes.
                    videoInfo.mExtraData.putBoolean("preHardwareAccelerated", this.mIsHardwareMode);
                    LogUtils.d("H5VideoPlayer", new StringBuilder().append("XXX,play from proxy,mPlayerState:").append(this.mPlayerState).toString());
                    if (this.mCurProxy.isInPrefetchPage()) {
                        LogUtils.d("H5VideoPlayer", "mCurProxy.isInPrefetchPage(), dispatchPause");
                        dispatchPause(2);
                    } else if (!this.mPlayerEnv.canPlay()) {
                        dispatchPause(2);
                    } else if (videoInfo == null || !isVideoWindowInVisible() || videoInfo.mScreenMode != 101) {
                        // A different URL needs a reset. Proxy type 2 does the reset and the new
                        // play on the handler after this call returns, with mPlayStarted set so
                        // that no other start slips in before then.
                        if (this.mVideoInfo != null && !TextUtils.isEmpty(this.mVideoInfo.mVideoUrl) && !TextUtils.isEmpty(videoInfo.mVideoUrl) && !TextUtils.equals(videoInfo.mVideoUrl, this.mVideoInfo.mVideoUrl)) {
                            if (this.mCurProxy.getProxyType() == 2) {
                                showPosterIfNeed();
                                this.mPlayStarted = true;
                                final H5VideoInfo videoInfo2 = videoInfo;
                                this.mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        H5VideoPlayer.this.reset();
                                        H5VideoPlayer.this.mCurProxy.setVideoInfo(videoInfo2);
                                        H5VideoPlayer.this.playVideoInfo(videoInfo2);
                                    }
                                });
                                return;
                            }
                            reset();
                        }
                        if (isX5OrNative(this.mCurProxy.getProxyType())) {
                            // A click or action 1 marks the play as user action for proxy types 1
                            // and 6.
                            if (videoInfo.mHasClicked || actionFrom == 1) {
                                this.mTiggerPlayMode = TRIGGER_PLAY_MODE_CLICK;
                            } else {
                                this.mShouldShowPlayBtnIfNeeded = true;
                            }
                        }
                        // An existing session: after an error it restarts through startPlay; while
                        // prepared it switches mode and starts unless a dialog is showing, or
                        // pauses again when hidden outside SDK mode.
                        if (this.mPlayStarted || isPlayedState()) {
                            if (this.mShouldRetry) {
                                LogUtils.d("H5VideoPlayer", "mShouldRetry play");
                                startPlay();
                                if (shouldSwitchScreenMode(videoInfo.mScreenMode)) {
                                    switchScreen(videoInfo.mScreenMode);
                                }
                            } else if (this.mCurrentState == 2) {
                                if (isSdkMode() || !isVideoWindowInVisible()) {
                                    if (shouldSwitchScreenMode(videoInfo.mScreenMode)) {
                                        switchScreen(videoInfo.mScreenMode);
                                    }
                                    if (!isAlertDialogShowing()) {
                                        start();
                                    }
                                    if (this.mPlayerEnv.isAppBackground() && isFullScreen() && isThrdCall()) {
                                        reqMoveTaskFg();
                                    }
                                } else {
                                    dispatchPause(2);
                                }
                            }
                        } else {
                            LogUtils.d("H5VideoPlayer", "play new videoUrl");
                            playVideoInfo(videoInfo);
                        }
                    } else {
                        LogUtils.d("H5VideoPlayer", "play, dispatchPause");
                        dispatchPause(2);
                    }
                }
            } else if (!TextUtils.isEmpty(videoInfo.mWebUrl) && (this.mVideoInfo == null || !TextUtils.equals(this.mVideoInfo.mWebUrl, videoInfo.mWebUrl))) {
                reset();
                this.mVideoInfo = videoInfo;
                VideoManager.getInstance().getVideoHost().openUrl(videoInfo.mWebUrl, false);
            }
        }
    }

    /**
     * Compares the web view's root with the activity decor root. Without a web view or activity it
     * falls back to comparing the proxy's context with the one given.
     */
    private boolean isActivityForeground(Context currentContext) {
        Object curWebView = this.mCurProxy.invokeWebViewClientMiscCallBackMethod("getWebView", null);
        View root = null;
        if (currentContext instanceof Activity) {
            root = ((Activity) currentContext).getWindow().getDecorView();
        }
        if (!(curWebView instanceof View) || root == null) {
            return this.mCurProxy.getContext() == currentContext;
        } else {
            return ((View) curWebView).getRootView() == root.getRootView();
        }
    }

    public void resolveVideoInfoParams(H5VideoInfo vi) {
        if (!(vi == null || TextUtils.isEmpty(vi.mVideoUrl))) {
            if (vi.mVideoUrl.startsWith("file://")) {
                vi.mVideoUrl = vi.mVideoUrl.substring(7);
            }
            if (!this.mFeatureSupport.support(8192) && vi.mVideoUrl.startsWith("content:")) {
                vi.mVideoUrl = CommonUtils.getPath(vi.mVideoUrl);
            }
        }
        if (vi != null && vi.mScreenMode == 100) {
            vi.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
        }
    }

    /**
     * Hardware mode counts only in screen modes 101 and 107.
     */
    @Override
    public boolean isCurrentHardwareMode() {
        if (!isSupportHardwareMode() || !(getScreenMode() == 101 || getScreenMode() == 107)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSupportHardwareMode() {
        return this.mIsHardwareMode;
    }

    /**
     * Starts a new session from videoInfo once per mPlayStarted cycle. A handed-over session first
     * moves its cache into this host's cache dir. Extras set many session options. The screen is
     * switched (forced if hardware mode changed), then playback starts directly, with the stored
     * cached file for proxy type 1, or after a background lookup of a cached file.
     */
    public synchronized void playVideoInfo(H5VideoInfo videoInfo) {
        int fallbackMode;
        LogUtils.d("videodbg", new StringBuilder().append("XXX,playVideoInfo:").append(this.mPlayStarted).toString());
        if (videoInfo != null && videoInfo.mVideoUrl != null && !this.mPlayStarted) {
            if (isCrossedFromSdk() || isCrossedFromTBS()) {
                String curVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
                if (!(videoInfo.mCacheFilePos == -1 || TextUtils.isEmpty(videoInfo.mVideoCachePath) || videoInfo.mVideoCachePath.equals(curVideoCacheDir))) {
                    ((WonderCacheManager) VideoManager.getInstance().getWonderCacheMgr()).transferCache(videoInfo.mVideoUrl, videoInfo.mVideoCachePath, curVideoCacheDir, videoInfo.mCacheFilePos);
                }
            }
            this.mVideoInfo = videoInfo;
            this.mIsCurrentFakeFullscreenMode = videoInfo.mExtraData.getBoolean("fakeFullScreen");
            if (this.mIsCurrentFakeFullscreenMode) {
                TBSStatManager.getInstance().userBehaviorStatistics("AWSP005");
            }
            if (this.mVideoInfo.mExtraData != null && this.mVideoInfo.mExtraData.getBoolean("isFromSniff")) {
                this.mVideoStatData.mSniff = 2;
            }
            if (this.mVideoInfo.mExtraData != null && !TextUtils.isEmpty(this.mVideoInfo.mExtraData.getString("videoPageUrl"))) {
                this.mFeedsWeburl = this.mVideoInfo.mExtraData.getString("videoPageUrl");
            }
            if (this.mVideoInfo.mExtraData != null && !TextUtils.isEmpty(this.mVideoInfo.mExtraData.getString("videoImageUrl"))) {
                this.mVideoImageUrl = this.mVideoInfo.mExtraData.getString("videoImageUrl");
            }
            this.mCanFullScreen = true;
            if (!(this.mVideoInfo.mExtraData == null || this.mVideoInfo.mExtraData.get("disableFullScreen") == null)) {
                this.mCanFullScreen = false;
            }
            this.mIsUseTextureView = false;
            if (!(this.mVideoInfo.mExtraData == null || this.mVideoInfo.mExtraData.get("useTextureView") == null)) {
                this.mIsUseTextureView = true;
            }
            if (!(this.mVideoInfo.mExtraData == null || this.mVideoInfo.mExtraData.get("disableFeature") == null)) {
                int disableFeature = this.mVideoInfo.mExtraData.getInt("disableFeature");
                this.mFeatureSupport.clearFeatrueFlag(disableFeature);
            }
            if (this.mVideoInfo.mExtraData != null && this.mVideoInfo.mExtraData.getBoolean("isWebUgcVideo", false)) {
                this.mIsWebUgcVideo = true;
            }
            if (this.mVideoInfo.mExtraData != null) {
                this.mNeedTvkAdv = TextUtils.equals(this.mVideoInfo.mExtraData.getString("needTvkAdv"), "true");
            }
            if (this.mVideoInfo.mExtraData != null) {
                this.mDisableMobileToast = TextUtils.equals(this.mVideoInfo.mExtraData.getString("disableMobileToast"), "true");
            }
            if (this.mVideoInfo.mExtraData != null) {
                this.mTvkAdvGroupId = this.mVideoInfo.mExtraData.getString("tvkAdvGroupId");
            }
            int screenMode = this.mVideoInfo.mScreenMode;
            // A play that is not user action always starts in mode 101.
            if (!isUserActionPlay()) {
                screenMode = 101;
            }
            boolean preHardwareMode = this.mVideoInfo.mExtraData.getBoolean("preHardwareAccelerated");
            this.mIsHardwareMode = this.mVideoInfo.mExtraData.getBoolean("isHardwareAccelerated");
            this.mIsX5CoreVR = videoInfo.mExtraData.getBoolean("isVR");
            if (this.mIsHardwareMode) {
                this.mIsCanPagePlay = true;
            } else {
                this.mIsCanPagePlay = this.mVideoInfo.mExtraData.getBoolean("isCanPagePlay", true);
            }
            int fullscreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
            if (isFullScreen(screenMode)) {
                fallbackMode = screenMode;
            } else {
                fallbackMode = fullscreenMode;
            }
            // Example: screen mode 104 gives fallback 104, mode 101 gives the host default, and an
            // explicit defaultFullScreenMode extra wins over both.
            this.mDefaultFullScreenMode = this.mVideoInfo.mExtraData.getInt("defaultFullScreenMode", fallbackMode);
            if (!this.mCurProxy.isInPrefetchPage()) {
                switchScreen(screenMode, false, preHardwareMode != this.mIsHardwareMode);
            }
            this.mPlayStarted = true;
            this.mIsCachedFile = false;
            // Cached-file lookup applies only to environment type 1 with a download proxy and a
            // URL that isTVKVideo rejects.
            if (isTVKVideo(this.mVideoInfo.mVideoUrl) || this.mPlayerEnv.getPlayerEnvType() != 1 || this.mVideoDownloadProxy == null) {
                playInternal(null);
            } else if (this.mCurProxy.getProxyType() == 1) {
                playInternal(this.mCachedFile);
            } else {
                checkCacheFile(false);
            }
        } else {
            LogUtils.d("H5VideoPlayer", "playVideoInfo return");
        }
    }

    /**
     * Releases the engine and hides the render view; ext selects the forced release.
     */
    void stopPlay(boolean ext) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("stopPlay:").append(ext).toString());
        release(ext);
        if (this.mVideoView != null) {
            this.mVideoView.hideRenderWindowView();
        }
    }

    /**
     * Returns the proxy's start position when positive and marks it as a proxy seek; otherwise -1.
     */
    public int findRealPosition(H5VideoInfo vi) {
        int currentPostion = -1;
        int startPos = vi != null ? vi.mPostion : 0;
        if (startPos > 0) {
            currentPostion = startPos;
            this.mIsProxySeeked = true;
        }
        return currentPostion;
    }

    @Override
    public int getScreenMode() {
        return this.iScreenModeControl.getScreenMode();
    }

    /**
     * Detaches from the current proxy. A lent player returns to its previous client and stops here
     * unless that client's proxy is destroyed. Otherwise an unused preload is stopped, types 2 and
     * 3 destroy the player, and types 1 and 6 move to the service player in SDK mode, switch proxy
     * while the view is in the window manager, or destroy.
     */
    public void unmountProxy() {
        LogUtils.d("H5VideoPlayer", "unmountProxy");
        if (recoverToPreClientState()) {
            return;
        }
        String url = getPreloadUrl();
        if (!TextUtils.isEmpty(url)) {
            H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
            // The preload is kept when this player uses the wonder player, or when the current
            // player plays the preloaded URL.
            boolean showWonderPlayerLoading = isWonderPlayer() || (player != null && url.equals(player.getVideoUrl()));
            if (!showWonderPlayerLoading) {
                stopPreloadVideo();
            }
        }
        if (mCurProxy.getProxyType() == 3) {
            destroy();
        }
        if (isX5OrNative(mCurProxy.getProxyType())) {
            if (isSdkMode()) {
                switchToServicePlayer();
            } else {
                if (iScreenModeControl.isVideoViewInWm()) {
                    switchProxy();
                } else {
                    destroy();
                }
            }

        } else if (mCurProxy.getProxyType() == 2) {
            destroy();
        }
    }

    protected void switchProxy() {
        // The host performs the proxy switch; afterwards the web view flag follows the new proxy.
        VideoManager.getInstance().getVideoHost().reqSwitchProxy(this,mVideoInfo);
        mIsWebViewActive = mCurProxy.isActive();
    }

    @Override
    public boolean isCanAttachVideoToWebView() {
        return VideoManager.getInstance().getVideoHost().isCanAttachVideoToWebView(mCurProxy);
    }

    /**
     * Performs the actual seek once prepared and a surface exists; before that the position goes
     * to mSaveSeekTime for doOnPrepared. A user seek while paused on mobile data, after
     * confirmation, resumes downloading, and any user seek while paused asks the proxy to play.
     */
    public void seek(int pos) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seek(): mCurrentState=" + mCurrentState + " ,pos=" + pos);
        if (mIsDestroyed || pos < 0 || mPlayer == null) {
            return;
        }
        if (mCurrentState == 2) {
            if (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)
                && !mIsShowDlgToConfirm && mSeekByUser && !isPlaying()) {
                resumeDownload(false);
            }
            if (mIsOnSurfaceAvailable) {
                mPlayer.seekTo(pos);
            }
            if (mSeekByUser) {
                mSeekByUser = false;
                if (!isPlaying()) {
                    dispatchPlay(1);
                    if (isX5OrNative(mCurProxy.getProxyType())) {
                        LogUtils.d("H5VideoPlayer", "seek seekTo pos=" + pos);
                        // Proxy types 1 and 6 also get the position sent to the proxy, with the
                        // user flag off.
                        seekTo(pos, false);
                    }
                }
            }
        } else {
            mSaveSeekTime = pos;
        }
    }

    public boolean isPlayedState() {
        return mPlayerState == PLAYER_STATE_PLAYING || mPlayerState == PLAYER_STATE_NOMAL_ENDED || mPlayerState == PLAYER_STATE_MANUALLY_PAUSED;
    }

    /**
     * Needs feature 256, a non-standard full screen and no VR. In SDK mode or environment type 5
     * the check result of SmallWindowFeature.isQbAppInstalled is also needed.
     */
    public boolean supportLiteWnd() {
        return mFeatureSupport.support(256L) && !isStandardFullScreen() && !isVRMode()
            && (isSdkMode() || mPlayerEnv.getPlayerEnvType() == 5 ? SmallWindowFeature.isQbAppInstalled(VideoManager.getInstance()
                .getApplicationContext()) : true);
    }

    /**
     * Only a session that has already played may move into the small window.
     */
    public boolean canLiteModePlay() {
        return supportLiteWnd() && isPlayedState();
    }

    /**
     * Called when the engine changes type or decoder. It records the new type and variant and
     * rebuilds the surface for the new decode type. For the system player it stores what as the
     * fallback code and folds it into mErrorResult with the same formula as SHOWPLAYERERROR.
     */
    @Override
    public void onUpdateSurface(IMediaPlayer.PlayerType pType, int toType, int what, int varIndex) {
        mVideoStatData.putJavaLog("PlayerState", 15);
        mPlayerType = pType;
        IMediaPlayer.DecodeType type = IMediaPlayer.DecodeType.valueOf(toType);
        mMediaController.onReset();

        mVarIndex = varIndex;
        LogUtils.d("H5VideoPlayer", "onUpdateSurface toType = " + toType + ", mVideoView=" + mVideoView);
        if (mVideoView != null) {
            try {
                showVideo(type, true); // 重建 surface
            } catch (Exception e) {
                onError(null, -22006, 0, e);
                return;
            }
        }
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            mErrorCodeBeforeSwitchSys = what;
            mVideoStatData.mErrorResult = Math.abs(mErrorCodeBeforeSwitchSys) * 100 + 10 + mVideoStatData.mErrorResult % 10;
        }
        mVideoStatData.statInfo(mPlayer, type);
    }

    /**
     * Marks a pause only for the activity that holds the video, then pauses if the video is now
     * hidden.
     */
    public void onActivityPause(Activity activity) {
        LogUtils.d("H5VideoPlayer", "onActivityPause");
        if (isVideoViewMountedActivtiy(activity)) {
            mActivityState = ACTIVITY_STATE_PAUSE;
        }
        doPauseWhenWindowInVisible();

        if (mActivityState == ACTIVITY_STATE_PAUSE && mVideoVRController != null) {
            mVideoVRController.notifyActivityPause(activity);
        }
    }

    private void doPauseWhenWindowInVisible() {
        // 只在视频控件处于不可见时暂停视频播放
        if (isVideoWindowInVisible()) {
            autoPauseIfNeed();
        }
    }

    public void onCallRingPause() {
        if (mIsDestroyed) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "onCallRingPause");
        doPause();
        mMediaController.onPause();
        dispatchPause(1);
        mVideoStatData.recordRealPlayTime(mIsTvkAdvShowing);
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
            cb.onPause();
        }
    }

    /**
     * Tells the page whether the player can show video now, as the ready flag.
     */
    private void notifyPlayerEnvReadyEvent() {
        LogUtils.d("H5VideoPlayer", "notifyPlayerEnvReadyEvent() called" + " isReady = " + !isVideoWindowInVisible());
        Bundle bundle = new Bundle();
        bundle.putBoolean("ready", !isVideoWindowInVisible());
        mCurProxy.invokeWebViewClientMiscCallBackMethod("onPlayerEnvReady", bundle);
    }

    /**
     * Pauses only a prepared engine with a surface while hidden, and raises the pause reason to
     * AUTO.
     */
    public void autoPauseIfNeed() {
        notifyPlayerEnvReadyEvent();
        if (mIsOnSurfaceAvailable && mCurrentState == 2 && isVideoWindowInVisible()) {
            dispatchPause(2);

            if (mPausedType < PAUSE_TYPE_AUTO) {
                mPausedType = PAUSE_TYPE_AUTO;
            }
        }
    }

    /**
     * Handles activity resume. Feature 128 in the foreground with mode 103 enters full screen; a
     * pending full-screen switch is completed and marked as coming from background. A 500 ms
     * delayed invalidate redraws a window-manager view. Playback, rotation and VR are then
     * restored for the video's own activity.
     */
    public void onActivityResume(final Context context, boolean isActivityForground) {
        LogUtils.d("H5VideoPlayer", "onActivityResume");
        if (context != null) {
            boolean isPortraitFullscreen = false;
            if (mFeatureSupport.support(128L) && isActivityForground)
                isPortraitFullscreen = true;

            if (iScreenModeControl.getScreenMode() == 103 && isPortraitFullscreen)
                this.switchScreen(getDefaultFullscreenMode(), true, false);
            else if (iScreenModeControl.isSwitchFullScreenPending()) {
                this.switchScreen(getDefaultFullscreenMode(), true, false);
                iScreenModeControl.setIsFullScreenFromBackground(true);
            }
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null) {
                    if (iScreenModeControl.isVideoViewInWm()) {
                        mVideoView.invalidate();
                    }
                }
            }
        }, 500);
        boolean isVideoActivity = isVideoViewMountedActivtiy(context != null ? context : mPlayerEnv.getContext());
        if (isVideoActivity) {
            mActivityState = ACTIVITY_STATE_RESUME;
        }

        if (isVideoActivity || iScreenModeControl.getScreenMode() == 103 || isSdkMode()) {
            if (!mIsHideByFunctionWindow) {
                autoPlayIfNeed();
            }
        }
        if (isVideoActivity && isFullScreen()) {
            mPlayerEnv.resumePlayerRotateStatus();
        }
        if (mActivityState == ACTIVITY_STATE_RESUME && mVideoVRController != null) {
            mVideoVRController.notifyActivityResume();
        }
    }

    /**
     * Proxy types 1 and 6 with the view outside the window manager compare web view roots; a
     * window-manager view asks the screen control.
     */
    boolean isVideoViewMountedActivtiy(Context context) {
        if (isX5OrNative(mCurProxy.getProxyType()) && !iScreenModeControl.isVideoViewInWm()) {
            return isActivityForeground(context);
        } else if (iScreenModeControl.isVideoViewInWm()) {
            return isVideoActivity(context);
        }
        return false;
    }

    /**
     * Resumes through the proxy only for a started session that was neither paused by the user nor
     * ended.
     */
    public void autoPlayIfNeed() {
        notifyPlayerEnvReadyEvent();
        LogUtils.d("H5VideoPlayer", "mActivityState : " + mActivityState);
        if (!isVideoWindowInVisible()) {
            LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible mPlayerState  : " + mPlayerState);
            if (mPlayerState != PLAYER_STATE_MANUALLY_PAUSED && mPlayerState != PLAYER_STATE_NOMAL_ENDED && mPlayStarted) {
                dispatchPlay(2);
            }
        }
    }

    /**
     * A showing keyguard always counts as hidden; apart from that, mode 103 always counts as
     * visible.
     */
    boolean isVideoWindowInVisible() {
        LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible : ");
        if (VideoManager.getInstance().isKeguardShowing()) {
            LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible isKeguardShowing! ");
            return true;
        }
        if (getScreenMode() == 103) {
            return false;
        }

        LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible mIsWebViewActive  : " + mIsWebViewActive);
        LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible mActivityState  : " + mActivityState);
        LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible mActivityState  : " + mIsHideByFunctionWindow);
        return mIsMultiWndShow || !isProxyActive() // 如果视频所在Webview Hide中
            || mActivityState == ACTIVITY_STATE_PAUSE // 视频所在Activty处于暂停状态中
            || mIsHideByFunctionWindow; // 被功能窗口遮挡
    }

    /**
     * In full screen outside SDK mode the proxy counts as active even when its web view is not.
     */
    boolean isProxyActive() {
        int screenMode = getScreenMode();
        if (screenMode == 103) {
            return true;
        }
        boolean isActive = true;
        if (isSdkMode()) {
            isActive = mCurProxy.isActive() && mIsWebViewActive;
        } else {
            isActive =
                isFullScreen(screenMode) || (mCurProxy.isActive() && mIsWebViewActive);
        }
        return isActive;
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    /**
     * The current position is saved first, so a later preparation resumes there.
     */
    @Override
    public void releaseVideo(int playerType, boolean force) {
        mSaveSeekTime = getCurrentPosition();
        LogUtils.d("H5VideoPlayer", "mSaveSeekTime = " + mSaveSeekTime);
        if (IMediaPlayer.PlayerType.SYSTEM_PLAYER.value() == playerType) {
            stopPlay(force);
            mShouldRetry = true;
        } else if (IMediaPlayer.PlayerType.WONDER_PLAYER.value() == playerType) {
            if (mVideoView != null) {
                mVideoView.setNextWindowToken(true);
            }
            release(force);
        }
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return mPlayer == null ? IMediaPlayer.PlayerType.UNKNOW : mPlayer.getPlayerType();
    }

    /**
     * Restores the view after the window change, then pauses a prepared engine that has a surface.
     */
    public void onScreenOff() {
        LogUtils.d("H5VideoPlayer", "onScreenOff");
        iScreenModeControl.restoreViewAfterChangeWnd();
        if (mIsOnSurfaceAvailable && mCurrentState == 2) {
            dispatchPause(2);
        }
    }

    public void onScreenOn() {
        LogUtils.d("H5VideoPlayer", "onScreenOn");
        autoPlayIfNeed();
    }

    /**
     * Toasts appear only for the active player.
     */
    public void makeText(String msg) {
        if (mIsActive) {
            mMediaController.makeText(msg);
        }
    }

    /**
     * Returns to mode 101; if the environment does not handle the back press, a task that came
     * from the background goes back there.
     */
    public void onBackPressed() {
        if (mIsDestroyed) {
            return;
        }
        mVideoStatData.putJavaLog("PlayerState", 11);
        switchScreen(101);
        if (!mPlayerEnv.handleBackPress()) {
            moveTaskBgIfFromBackGround();
        }
    }

    /**
     * Only a full screen reached from the background returns to the background, and the flag is
     * cleared.
     */
    protected void moveTaskBgIfFromBackGround() {
        // 如果是从后台切到全屏，则执行切回后台操作
        if (iScreenModeControl.isFullScreenFromBackground()) {
            moveTaskBackground();
            iScreenModeControl.setIsFullScreenFromBackground(false);
        }
    }

    /**
     * Shows the render view on the change from inactive to active and, in hardware mode without a
     * surface, requests one.
     */
    public void activePlayer() {
        boolean wasActive = mIsActive;

        mIsActive = true;
        if (mPlayer != null) {
            mPlayer.onActiveChanged(mIsActive);
        }

        if (mVideoView != null) {
            if (!wasActive) {
                mVideoView.showRenderWindowView();
            }
        }

        if (isCurrentHardwareMode() && !wasActive && !mIsOnSurfaceAvailable) {
            LogUtils.d("H5VideoPlayer", "activePlayer requestCreateSurface: mDecodeType = " + mDecodeType);
            requestCreateSurface();
        }
    }

    public void onApplicationStop() {
        iScreenModeControl.putLiteWndToRightSize();
    }

    /**
     * Resumes only when the activity is active, a prepared engine has a surface, the player is
     * active, the pause was not by the user, and the app is in the foreground or in mode 103.
     */
    public void onAudioFocusGain() {
        if (VideoManager.getInstance().isActivityActived() && mIsOnSurfaceAvailable && mCurrentState == 2 && mIsActive && !mIsDestroyed
            && mPausedType <= 2
            && (!mPlayerEnv.isAppBackground() || (getScreenMode() == 103))) {
            dispatchPlay(2);
        }
    }

    public void onAudioFocusLost() {
        // 记录因音频焦点丢失而暂停
        if (mPausedType < PAUSE_TYPE_AUDIO_LOST) {
            mPausedType = PAUSE_TYPE_AUDIO_LOST;
        }
        dispatchPause(2);
    }

    /**
     * Copies the current video's extras into the episode info on each call, so values from
     * mVideoInfo overwrite keys of the same name there.
     */
    public H5VideoEpisodeInfo getEpisodeInfo() {
        H5VideoEpisodeInfo epsInfo = mEpisoder.getEpisodeInfo();
        if (epsInfo != null) {
            if (epsInfo.mExtraData == null) {
                epsInfo.mExtraData = new Bundle();
            }
            if (mVideoInfo != null && mVideoInfo.mExtraData != null) {
                epsInfo.mExtraData.putAll(mVideoInfo.mExtraData);
            }
        }
        return epsInfo;
    }

    public void setEpisodeInfo(H5VideoEpisodeInfo data) {
        mEpisoder.setEpisode(data);
    }

    /**
     * Needs feature 8 and episode info with episodes.
     */
    public boolean hasEpisodes() {
        boolean has = false;
        if (mFeatureSupport.support(8L)) {
            H5VideoEpisodeInfo epsInfo = getEpisodeInfo();
            has = epsInfo != null && epsInfo.hasEpisodes();
        }
        return has;
    }

    public boolean isShowEpisodesButton() {
        if (mFeatureSupport.support(8L)) {
            H5VideoEpisodeInfo info = getEpisodeInfo();
            return info != null && info.hasEpisodes();
        }
        return false;
    }

    public String getVideoFromSp() {
        generateVideoTitleAndFrom();
        return mVideoFrom;
    }

    @Override
    public String getVideoTitle() {
        generateVideoTitleAndFrom();
        return mVideoTitle;
    }

    /**
     * Picks a title by priority: local file name; page title (at most 50 characters, suffix
     * removed); episode title; drama name with episode number; host of the page or video URL; the
     * no-title string. mVideoFrom comes from episode info or fillVideoFromByWebUrl. Example: a
     * 60-character page title keeps its first 50 characters.
     */
    @Override
    public void generateVideoTitleAndFrom() {
        if (mVideoUrl == null) {
            return;
        }
        if (FileUtils.isLocalFile(mVideoUrl)) {
            // 取出本地文件名作为标题
            mVideoTitle = FileUtils.getFileName(mVideoUrl);
        } else {
            String webTitle = mVideoInfo != null ? mVideoInfo.mWebTitle : "";
            if (!TextUtils.isEmpty(webTitle)) {
                mVideoTitle = webTitle;
                if (mVideoTitle.length() > 50) {
                    // 防止标题过长
                    mVideoTitle = mVideoTitle.substring(0, 50);
                }
                mVideoTitle = CommonUtils.removeSuffix(mVideoTitle);
                fillVideoFromByWebUrl();
            } else {
                H5VideoEpisodeInfo epsInfo = mEpisoder.getEpisodeInfo();
                if (epsInfo == null) {
                    if (!TextUtils.isEmpty(webTitle)) {
                        mVideoTitle = webTitle;
                    } else {
                        if (!TextUtils.isEmpty(mWebUrl)) {
                            mVideoTitle = UrlUtils.getHost(mWebUrl);
                        } else if (!TextUtils.isEmpty(mVideoUrl)) {
                            mVideoTitle = UrlUtils.getHost(mVideoUrl);
                        }

                        if (TextUtils.isEmpty(mVideoTitle)) {
                            mVideoTitle = TBSResources.getString("video_no_title");
                        }
                    }
                    if (!TextUtils.isEmpty(mVideoTitle) && mVideoTitle.length() > 50) {
                        // 防止标题过长
                        mVideoTitle = mVideoTitle.substring(0, 50);
                    }
                    mVideoTitle = CommonUtils.removeSuffix(mVideoTitle);
                    fillVideoFromByWebUrl(); // 根据网址填充来源
                } else {
                    if (!TextUtils.isEmpty(epsInfo.mTitle)) {
                        mVideoTitle = epsInfo.mTitle;
                        mVideoFrom = epsInfo.mVideoFrom;
                        fillVideoFromByWebUrl();
                    } else {
                        if (!TextUtils.isEmpty(epsInfo.mDramaName)) { // 设置播放标题
                            if (epsInfo.hasEpisodes()) {
                                mVideoTitle =
                                    epsInfo.mDramaName + " " + TBSResources.getString("video_title_episode_no_prefix") + epsInfo.mSubId
                                        + TBSResources.getString("video_title_episode_no_surfix");
                            } else {
                                mVideoTitle = epsInfo.mDramaName;
                            }
                            mVideoFrom = epsInfo.mVideoFrom;
                        } else if (!TextUtils.isEmpty(webTitle)) {
                            mVideoTitle = webTitle;
                        } else {
                            mVideoTitle = TBSResources.getString("video_no_title");
                        }
                        if (!TextUtils.isEmpty(mVideoTitle) && mVideoTitle.length() > 50) {
                            // 防止标题过长
                            mVideoTitle = mVideoTitle.substring(0, 50);
                        }
                        fillVideoFromByWebUrl();
                    }
                }
            }
        }
    }

    public void fillVideoFromByWebUrl() {
        LogUtils.d("H5VideoPlayer", "getVideoFromByWebUrl mWebUrl = " + mWebUrl);
        if (TextUtils.isEmpty(mVideoFrom)) {
            if (!TextUtils.isEmpty(mWebUrl) && !mWebUrl.startsWith("qb://home")) {
                mVideoFrom = UrlUtils.getHost(mWebUrl);
                String siteName = getVideoSiteName(mVideoFrom);
                if (!TextUtils.isEmpty(siteName)) {
                    mVideoFrom = siteName;
                }
            } else {
                mVideoFrom = TBSResources.getString("video_unknown");
            }
        }
    }

    /**
     * Creates the controller's view content once per view, unless the toolbar is disabled outside
     * full screen.
     */
    public void initControlPanel() {
        if (!mDisableToolsBar || isFullScreen()) {
            if (mVideoView != null && !mVideoViewCreate) {
                mMediaController.onVideoViewCreate();
                mVideoViewCreate = true;
            }
        }
    }

    /**
     * Replays a new URL for proxy types 2 and 6 from a copy of the current info; other proxy types
     * are ignored.
     */
    void doPlayVideoUrl(String videoUrl, String curUA, int screenMode) {
        if (TextUtils.isEmpty(videoUrl))
            return;

        LogUtils.d("H5VideoPlayer", "hasNewData mVideoUrl= " + videoUrl);
        boolean isX5Type = false;
        if (mCurProxy.getProxyType() == 2 || mCurProxy.getProxyType() == 6)
            isX5Type = true;

        if (isX5Type) {
            H5VideoInfo videoInfo = null;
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

    /**
     * Rotating to landscape while in 101 or 106, active, visible, attached and not paused by the
     * core enters the default full-screen mode. Landscape while paused in 106 returns to 101.
     * Ignored during ads and when the activity is locked to landscape.
     */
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
        if (isLandscape
                && (iScreenModeControl.getScreenMode() == 101 || iScreenModeControl
                        .getScreenMode() == 106) && isActive && !isMultWindowShowing && mCurProxy.isVisible()
                        && mWebCorePlayerStatus != CORE_STATUS_PAUSING && isVideoAttatched() && mIsWebViewActive) {
            int defaultScreentMode = getDefaultFullscreenMode();
            switchScreen(defaultScreentMode);
        }

        if (isLandscape && iScreenModeControl.getScreenMode() == 106
                && (mWebCorePlayerStatus == CORE_STATUS_PAUSING || mWebCorePlayerStatus == CORE_STATUS_ACTION_PAUSE)) {
            switchScreen(101);
        }
    }

    private boolean isVideoAttatched() {
        return isCurrentHardwareMode() || (mVideoView != null && mVideoView.isShown());
    }

    /**
     * In full screen, unless the core paused, the rotation state is restored after a configuration
     * change.
     */
    public void onConfigurationChanged(int newConfig) {
        if (isFullScreen()) {
            if (mWebCorePlayerStatus != CORE_STATUS_PAUSING) {
                // 如果是全屏模式资源还原playrotate属性
                mPlayerEnv.resumePlayerRotateStatus();
            }
        }

        iScreenModeControl.revertLiteWndIfNeed();

        mMediaController.onConfigurationChanged(newConfig);
    }

    /**
     * Identity string of this instance, used as the owner key for rotation requests.
     */
    public String getPlayerId() {
        return toString();
    }

    /**
     * Creates the engine for the current URL. Each call makes a new request token, and
     * doPlayerCreated accepts only the result carrying the latest one. URLs isTVKVideo accepts are
     * created asynchronously by the factory; others are created synchronously by
     * MediaPlayerSelector, with -22004 reported when no engine results.
     */
    public void createPlayer() {
        LogUtils.d("H5VideoPlayer", "H5VideoIsolateView::init()");

        IMediaPlayerInter mediaPlayer = null;
        Throwable lastError = null;
        Object creatPlayerReqToken = mCreatePlayerReqToken = new Object();

        if (isTVKVideo(mVideoUrl)) {
            updateControlViewDelayed(1000);
            final IMediaPlayer.PlayerType playerType = mPlayerType;
            final IMediaPlayer.DecodeType decodeType = mDecodeType;
            final Object createPlayerReqToken = mCreatePlayerReqToken;
            mIsCreatingTvkPlayer = true;
            QBTVKPlayerFactory.getInstance().reqCreatePlayer(new ITVKCreatePlayerRequester() {

                @Override
                public void onTVKPlayerCreated(Object player, Throwable lastError, int errorType, int errorCode) {
                    IMediaPlayerInter mediaPlayer = null;
                    if (player != null && player instanceof IMediaPlayerInter)
                        mediaPlayer = (IMediaPlayerInter) player;
                    // The factory's error code (plugin failure or -22007) is the error reported when
                    // no player was produced.
                    doPlayerCreated(mediaPlayer, lastError, createPlayerReqToken, errorType, errorCode);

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

    /**
     * Accepts a new engine. Stale or post-destroy results are dropped, and a missing engine
     * becomes onError with errorCode. For URLs isTVKVideo accepts, ad settings, network info and
     * (on Wi-Fi) the next URL are passed through misCallMothed. Volume and stats are then applied
     * and preparation starts; a failure there is reported as -22005. Success moves to
     * LOADING_FIRST_FRAME.
     */
    private void doPlayerCreated(final IMediaPlayerInter mediaPlayer, final Throwable lastError, final Object creatPlayerReqToken, final int decodeMode, int errorCode) {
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
            mPlayer.misCallMothed(202, bundle);

            bundle = new Bundle();
            VideoManager.getInstance().getVideoHost().callHostFunction("getNetInfo", bundle);
            mPlayer.misCallMothed(204, bundle);
            if (VideoNetworkStatus.getInstance().isWifiMode() && isTVKVideo(mNextVideoUrl) && mPlayer != null) {
                bundle = new Bundle();
                bundle.putString("url", mNextVideoUrl);
                mPlayer.misCallMothed(201, bundle);
                mNextVideoUrl = null;
            }
        }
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
        mPlayerState = PLAYER_STATE_LOADING_FIRST_FRAME;
        updateControlViewDelayed(1000);
        mVideoStatData.putJavaLog("PlayerState", 2);
    }

    /**
     * Stats about the engine; the library version is logged once per record.
     */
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

    /**
     * Device info and the resume point are gathered before the engine is created, so preparation
     * can use mSaveSeekTime.
     */
    void initMediaPlayer() {
        LogUtils.d("jsmith", "initMideaPlayer");
        this.statDeviceInfo();
        this.getLastPlayInfoIfNeed();
        createPlayer();
    }

    /**
     * CPU and system versions are written once per record.
     */
    private void statDeviceInfo() {
        if (!mVideoStatData.hasJavaLog("cpuversion"))
            mVideoStatData.putJavaLog("cpuversion", CpuInfoUtils.getCPUType());
        if (!mVideoStatData.hasJavaLog("RON"))
            mVideoStatData.putJavaLog("RON", DeviceUtils.getSysVersion());
        mVideoLiveStatData.sBuildDisplay = DeviceUtils.getSysVersion();
    }

    /**
     * Finds the resume point when none is set. A changed URL on proxy types 1 and 6 starts at 0.
     * Otherwise the cached value is used, or on a cache miss the episode database, which then
     * fills the cache.
     */
    private void getLastPlayInfoIfNeed() {
        LogUtils.d("H5VideoPlayer", "getLastPlayTimeIfNeed mSaveSeekTime =" + mSaveSeekTime);
        if (mSaveSeekTime > 0)
            return;

        setEpisodeUrl(mVideoInfo);
        if (!isTVKVideo(mVideoUrl)) {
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

    /**
     * The next play must confirm on mobile data again.
     */
    void doTriggerPlayCanceled() {
        mIsShowDlgToConfirm = true;
        pauseWebCore();
    }

    /**
     * Captures the current state in arg1 now; updateControlView cancels the message if the state
     * changes first.
     */
    void updateControlViewDelayed(long delayMillis) {
        mHandler.sendMessageDelayed(Message.obtain(mHandler, MSG_UPDATE_PLAYER_STATE_DELAYED, mPlayerState, -1), delayMillis);
    }

    /**
     * UGC videos ignore updates while loading the first frame.
     */
    @Override
    public void updateControlView() {
        LogUtils.d("H5VideoPlayer", "updateControlView mPlayerState = " + mPlayerState);
        if (mIsWebUgcVideo && mPlayerState == PLAYER_STATE_LOADING_FIRST_FRAME) {
            LogUtils.w("H5VideoPlayer", "updateControlView ugc do not process updateUi from episoder before first frame.");
            return;
        }

        mHandler.removeMessages(MSG_UPDATE_PLAYER_STATE_DELAYED);
        mHandler.sendMessage(Message.obtain(mHandler, MSG_UPDATE_PLAYER_STATE, mPlayerState, -1));
    }

    /**
     * Entering state 2 (loading the first frame) in a started session takes the wake lock.
     */
    public void updateUIState(int playerState) {
        initControlPanel();
        if (mPlayStarted && playerState == 2)
            acquireWakeLock();
        mMediaController.updateUIState(playerState);
    }

    public void updateVRMode() {
        mMediaController.updateVRState();
    }

    /**
     * Only the active player shows the dialog, and any earlier dialog is dismissed first.
     */
    private void showPlayConfirmMttDlg() {
        if (!mIsActive)
            return;

        initPlayerConfirmController();

        if (iPlayerConfirmController != null)
            iPlayerConfirmController.dismiss();
        if (iPlayerConfirmController != null)
            iPlayerConfirmController.showConfirmDlg(3, "");
    }

    /**
     * While the mobile data confirmation has not expired, play continues without a dialog;
     * otherwise dialog 2 is shown unless it is already visible.
     */
    private void showContinuePlayConfirmMttDlg() {
        if (iPlayerConfirmController != null && iPlayerConfirmController.isShowing(2))
            return;

        initPlayerConfirmController();

        final boolean playingAtWifi = VideoManager.getInstance().is2g3gConfirmExpired();
        if (!playingAtWifi) {
            mIsShowDlgToConfirm = false;
            resumeDownload(true);
            dispatchPlay(1);
            return;
        }

        if (iPlayerConfirmController != null && !iPlayerConfirmController.isShowing(2))
            iPlayerConfirmController.showConfirmDlg(2, "");
    }

    /**
     * Redraws the window-manager view on the main thread.
     */
    public void refreshCtrl() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVideoView != null && iScreenModeControl.isVideoViewInWm())
                    mVideoView.invalidate();
            }
        });
    }

    /**
     * Local files are never shared; remote ones need feature 4.
     */
    public boolean canShare() {
        if (FileUtils.isLocalFile(mVideoUrl)) {
            return false;
        }

        return mFeatureSupport.support(4L);
    }

    /**
     * Download stays disabled until the engine is prepared.
     */
    public boolean shouldDownloadDisable() {
        return mCurrentState < 2;
    }

    /**
     * The lookup runs once: a blacklisted page or a URL CommonUtils marks as not downloadable is
     * cached as IN_BLACK_LIST.
     */
    public boolean isDownloadBlackSite() {
        if (mUrlInBlackList == NOT_INIT)
            mUrlInBlackList = (!isUrlInBackList(mWebUrl) && !CommonUtils.isDisableDownload(mVideoUrl)) ? NOT_IN_BLACK_LIST
                    : IN_BLACK_LIST;
        return mUrlInBlackList == IN_BLACK_LIST;
    }

    /**
     * Check whether the site is in the host's blacklist that prohibits offline caching
     */
    protected boolean isUrlInBackList(String url) {
        return VideoManager.getInstance().getVideoHost().isUrlInBackList(url, mVideoUrl);
    }

    /**
     * -1 without an engine.
     */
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
        // Example: an https URL passes the http prefix test, while an rtsp URL returns at once.
        // Mobile data and an active proxy also stop preloading. Afterwards the engine is decided
        // again and, if the library was never prepared, preparation starts.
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
        decidePlayerType(); // videoinfo has been changed, mPlayerType may be changed.
        if (mSoStatus == -8888) {
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer.preload() prepareSoIfNeed");
            prepareSoIfNeed();
        }
    }

    /**
     * Looks up the downloaded file off the main thread and puts the result at the front of the
     * handler queue. GETCACHEDFILE plays it unless isPreCheck.
     */
    private void checkCacheFile(final boolean isPreCheck) {
        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                Message msg = mHandler.obtainMessage(GETCACHEDFILE);
                String ret = mVideoDownloadProxy.getLocalFilePath(mVideoUrl);
                msg.obj = ret;
                msg.arg1 = (isPreCheck ? 1 : 0);
                mHandler.sendMessageAtFrontOfQueue(msg);
            }
        });
    }

    /**
     * Starts a background preload, skipped for URLs isTVKVideo accepts and for the URL already
     * preloaded; a preload of another URL is stopped first.
     */
    private void doPreload(final H5VideoInfo info) {
        if (isTVKVideo(mVideoUrl))
            return;

        String preUrl = getPreloadUrl();
        if (!TextUtils.isEmpty(preUrl)) {
            if (preUrl.equals(info.mVideoUrl))
                return;
            stopPreloadVideo();
        }
        generateHeaders(info);
        // Headers are copied, so the background thread does not share the live map.
        final HashMap<String, String> headers = (mHeaders != null && mHeaders.size() > 0) ? new HashMap<String, String>(mHeaders) : null;

        VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {

            @Override
            public void run() {
                final PreloadStat preloadStat = PreloadManager.getInstance().preloadVideo(info.mVideoUrl, headers);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result keeps the earlier preload state.
                        if (preloadStat != null)
                            mPreloadStat = preloadStat;
                    }
                });
            }
        });
    }

    private void cancelNoDataTimerInstance() {
        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS cancelNoDataTimerInstance");
        mHandler.removeMessages(MSG_SHOW_NO_DATA_TIPS);
    }

    /**
     * Only a session that has played gets the no-data timer; re-arming cancels the previous one.
     */
    private void firedNoDataTimerInstance(int delayMillis) {
        if (!isPlayedState()) {
            return;
        }
        cancelNoDataTimerInstance();
        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS sendEmptyMessageDelayed");
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_NO_DATA_TIPS, delayMillis);
    }

    /**
     * Only proxy types 1 and 6 with a known earlier URL count a new URL as a changed video.
     */
    private boolean isVideoChanged() {
        boolean bChange = isX5OrNative(mCurProxy.getProxyType()) && mLastVideoUrl != null
                && !TextUtils.equals(mLastVideoUrl, mVideoUrl);
        return bChange;
    }

    public boolean isVideoUrlChanged() {
        return !TextUtils.equals(mLastVideoUrl, mVideoUrl);
    }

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
		return isX5OrNative(mCurProxy.getProxyType())
			? false
			: VideoManager.getInstance().getVideoHost().isPlayerInMyVideo(iScreenModeControl.getVideoDecorView());
	}

	/**
	 * While a cached file plays, every URL counts as local.
	 */
	boolean isLocalOrCachedFile(String url)
    {
        return mIsCachedFile || FileUtils.isLocalFile(url);
    }

    /**
     * Pauses the engine's cache task and reports Idle to the proxy.
     */
    public void pauseDownload(boolean networkchanged)
    {
        if(mPlayer != null) {
            mPlayer.pauseCacheTask(networkchanged);
            mCurProxy.onNetworkStateChanged(VideoProxyDefault.NetworkState.Idle);
        }
    }

    /**
     * Live streams and other engines keep their own download behaviour.
     */
    public void resumeDownload(boolean ignorNetworkChanged)
    {
        if(!isLiveStreaming() && isWonderPlayer())
        {
            mPlayer.resumeCacheTask(ignorNetworkChanged);
        }
    }

	/**
	 * Only values 1 to 4 change the frame mode; other values and a missing view are ignored. Each
	 * value logs its own statistic key.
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

    /**
     * Stores the code, so restoreRotate can pass it back for feeds videos.
     */
    public void requestRotate(String playerId, int reqCode)
    {
        if (!isStandardFullScreen()) {
            mCurrentReqCode = reqCode;
            RotateManager.getInstance().requestRotate(getPlayerId(), reqCode, mPlayerEnv);
        }
    }

    /**
     * Feeds videos still shown in an active web view pass their last rotate code as forceReqCode;
     * others pass -1.
     */
    public void restoreRotate(String playerId)
    {
        if (!isStandardFullScreen()) {
            int forceReqCode = -1;
            if (mIsFeedsVideo && mCurProxy.isActive() && mIsWebViewActive)
                forceReqCode = mCurrentReqCode;
            RotateManager.getInstance().exitLandRotate(getPlayerId(), mPlayerEnv, forceReqCode);
        }
    }

    public void onChaseVideoChanged(String videoId)
    {
        // Posted so the episode update runs on the main thread.
        Message msg = mHandler.obtainMessage(MSG_UPDATE_EPISODE);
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

    /**
     * Feeds videos use the page URL from the extras; an empty result is returned as "".
     */
    public String getRecommendUrl()
    {
        String reqWebUrl;
        //for feeds
        if (isFeedsVideo())
            reqWebUrl = mFeedsWeburl;
        else {
            reqWebUrl = mWebUrl;
        }

        return TextUtils.isEmpty(reqWebUrl) ? "" : reqWebUrl;
    }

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

    public void showPosterIfNeed()
    {
        if (mVideoView != null && getViewContainer() == null)
            mVideoView.showPoster();
    }

	/**
	 * Screen mode 0 is replaced by the default full-screen mode.
	 */
	protected void fillParams(H5VideoEpisodeInfo episodeInfo, boolean fromDlna)
	{
		if (episodeInfo.mExtraData == null)
			episodeInfo.mExtraData = new Bundle();
		episodeInfo.mExtraData.putInt("hasProxy", mVideoStatData.mHasProxy);
		episodeInfo.mExtraData.putInt("screenMode",
				iScreenModeControl.getScreenMode() == 0
					? getDefaultFullscreenMode()
					: iScreenModeControl.getScreenMode());
		episodeInfo.mExtraData.putInt("frameMode", mVideoFrameMode);
	}

	/**
	 * Plays an episode in mode 102 through doPlayVideoUrl, so only proxy types 2 and 6 act on it.
	 */
	public void playEpisode(H5VideoEpisodeInfo episodeInfo)
	{
		if (episodeInfo != null)
		{
			mWebCorePlayerStatus = CORE_STATUS_PLAYING;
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
	 * Keeps device rotation in step with the new screen mode. Entering full screen requests full
	 * screen and rotate code 2, 3 or 4; leaving for 101 or 103 restores rotation and screen; 107
	 * uses requestRotateForFakeFullScreen. The environment, proxy, night-mode brightness, stats
	 * and controller are then updated.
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

        // In night mode a full-screen window is dimmed to brightness 0.1.
        if (getScreenMode() == 102 ||
                getScreenMode() == 104) {
            Activity activity = getActivity();
            if (activity != null && VideoManager.getInstance().getVideoHost().isNightMode())
                RotateManager.setWindowBrightness(activity.getWindow(), 0.1f);
        }

        // Counts full-screen entry only when coming from a non-full-screen mode.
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
     * Fake full screen asks for code 3, or 7 for VR content from the core.
     */
    private void requestRotateForFakeFullScreen()
    {
        if (!isX5CoreVR())
            requestRotate(getPlayerId(), 3);
        else
            requestRotate(getPlayerId(), 7);
    }

    /**
     * Counted once per player instance.
     */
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
        // Marks the surface loss that follows as part of a switch; a switch from mode 0 is not
        // marked.
        if (oldScreenMode != 0)
            isSurfaceDestroyFromSwithing = true;
        mPlayerEnv.onPlayScreenModeChangeBefore(oldScreenMode, toWhichScreen);
	}

    @Override
    public boolean isActive() {
        return mIsActive;
    }

    /**
     * Leaving mode 103 for full screen needs the host's permission; other switches are always
     * allowed.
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

    /**
     * Reacts to a network change. On type 1 preloading stops while mobile prompts are on, and an
     * active remote video either pauses with the prompt or pauses downloading with a toast. On
     * type 2 the wonder player resumes downloading.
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
                    // The wonder player on a non-live stream only pauses downloading without the
                    // dialog; the system player and live streams also pause and ask.
                    handled = pauseWithAskWhenMobielNet(
                            mPlayerType != IMediaPlayer.PlayerType.SYSTEM_PLAYER && !isLiveStreaming() ? false : true);
                }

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
		// Returns true when mobile data is blocked, after pausing the download and, if asked,
		// pausing playback and asking the user.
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

    /**
     * Local videos are never blocked; remote ones are blocked on network type 1 with prompts on
     * and no confirmation yet.
     */
    public boolean isMobileNetBlocked()
    {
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

    /**
     * If the environment does not take the small window, a task that came from the background goes
     * back there.
     */
    public void onEnterLiteWnd()
	{
        if (!mPlayerEnv.handleEnterLiteWnd())
            moveTaskBgIfFromBackGround();
	}

    public ViewGroup.LayoutParams getLiteWndParams()
	{
		return mVideoView.getLayoutParams();
	}

    /**
     * Ignored while waiting for a retry or downloading the library.
     */
    public void changeLiteWndBegin() {
        if (!mShouldRetry && mPlayerState != PLAYER_STATE_DOWNLOAD_SO)
            iScreenModeControl.changeLiteWndBegin();
    }

    /**
     * "" when nothing is preloaded.
     */
    public String getPreloadUrl()
    {
        return mPreloadStat != null ? mPreloadStat.getUrl() : "";
    }

    public int getPlayerState()
    {
        return mPlayerState;
    }

	public void setTriggerMode(int triggerPlayModeClick)
	{
		mTiggerPlayMode = triggerPlayModeClick;
	}

	public int getRequestType()
	{
		return mRequestType;
	}

	public boolean isPlayStarted()
	{
		return mPlayStarted;
	}

	public boolean isCompletion()
	{
		return mIsCompletioned;
	}

	public boolean isVideoFromMttProxy() {
		return mIsVideoFromMttProxy;
	}

    /**
     * Creates the shared session on first use.
     */
    public WonderPlayerSoSession getWonderPlayerSoSession()
    {
        return mWonderPlayerSession != null ? mWonderPlayerSession :
                (mWonderPlayerSession = WonderPlayerSoSession.getInstance(mAppContext));
    }

    /**
     * Index 1 records the confirmation time, so later prompts can be skipped until it expires.
     * Playback then resumes downloading, seeks in place for non-live streams, and asks the proxy
     * to play.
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

    /**
     * Replaces any pending subtitle text, so only the newest is shown.
     */
    public void showSubtitle(String text) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_SUBTITLE);
            Message msg = mHandler.obtainMessage(MSG_SHOW_SUBTITLE);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Stores the external count. Without inner subtitles the given current index is taken and the
     * view added. A saved choice that is external (above the inner count) or none (0) is applied
     * here.
     */
    public void setSubtitleCount(int total, int cur) {
        mExTotalSubtitle = total;
        if (mInTotalSubtitle <= 0) {
            mCurSubtitle = cur;
            if (mHandler != null) {
                mHandler.removeMessages(MSG_ADD_SUBTITLE_VIEW);
                mHandler.sendEmptyMessage(MSG_ADD_SUBTITLE_VIEW);
            }
        }
        if (mLastSelectedSubtitleIdx > mInTotalSubtitle || mLastSelectedSubtitleIdx == 0)
            switchSubSource(mLastSelectedSubtitleIdx);
    }

    public int getTotalSubtitles() {
        return mInTotalSubtitle + mExTotalSubtitle;
    }

    public int getInTotalSubtitles() {
        return mInTotalSubtitle;
    }

    public int getExTotalSubtitles() {
        return mExTotalSubtitle;
    }

    public int getCurSubtitle() {
        return mCurSubtitle;
    }

    /**
     * set sub source for player
     *
     * @param subSourceIdx 1-mInTotalSubtitle(Inner subtitle ); mInTotalSubtitle+1 - mInTotalSubtitle + mExTotalSubtitle(external Ex subtitle); 0 for none
     * @return new index
     */
    public int switchSubSource(int subSourceIdx) {
        // Example with 2 inner and 3 external: choosing 4 turns off the inner stream if one was on
        // and selects external 4 - 2 = 2; choosing 2 selects stream index 1; choosing 0 turns both
        // off. An unchanged index, or a switch that lacks its engine or controller, leaves
        // mCurSubtitle as it was.
        if (mCurSubtitle != subSourceIdx && subSourceIdx == 0) {
            mCurSubtitle = subSourceIdx;
            if (mPlayer != null) {
                mPlayer.setSwitchStream(3, -1);
                showSubtitle("");
            }
            if (mSubtitleController != null) {
                mSubtitleController.switchSubtitle(-1);
            }
        } else if (mCurSubtitle != subSourceIdx && subSourceIdx <= mInTotalSubtitle) {
            if (mPlayer != null) {
                if (mCurSubtitle > mInTotalSubtitle && mSubtitleController != null) {
                    mSubtitleController.switchSubtitle(-1);
                }
                mCurSubtitle = subSourceIdx;
                mPlayer.setSwitchStream(3, subSourceIdx - 1);
            }
        } else if (mCurSubtitle != subSourceIdx && subSourceIdx > mInTotalSubtitle) {
            if (mSubtitleController != null) {
                if (mCurSubtitle <= mInTotalSubtitle && mPlayer != null) {
                    mPlayer.setSwitchStream(3, -1);
                }
                mCurSubtitle = subSourceIdx;
                mSubtitleController.switchSubtitle(subSourceIdx - mInTotalSubtitle);
            }
        }
        return mCurSubtitle;
    }

    public boolean canSubtitle() {
        return getTotalSubtitles() > 0;
    }

    public void removeSubtitleView() {
        if (mSubtitleController != null)
            mSubtitleController.removeSubtitleView();
    }

    /**
     * Replaces any pending toast text.
     */
    public void sendMakeText(String text) {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_SHOW_MAKE_TEXT);
            Message msg = mHandler.obtainMessage(MSG_SHOW_MAKE_TEXT);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    public int getVideoFrameMode() {
        return mVideoFrameMode;
    }

    /**
     * 0 without an engine or when engine data 4 is not a number.
     */
    public int getFrameRate() {
        int frameRate = 0;
        if (mPlayer != null) {
            try {
                frameRate = Integer.parseInt(mPlayer.getData(4));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return frameRate;
    }

    public void onAppExit() {
        if (isSdkMode()) {
            switchToServicePlayer();
        }
    }

    /**
     * In mode 103 the session is handed to the service player with its position, cache position
     * and window layout; the player is destroyed in every case.
     */
    public void switchToServicePlayer() {
        Log.d("onAppExit", "switchToServicePlayer");
        if (getScreenMode() == 103
                && mVideoInfo != null) {
            H5VideoInfo h5Inof = H5VideoInfo.copy(mVideoInfo);
            fillVideoInfo(h5Inof);
            h5Inof.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
            h5Inof.mScreenMode = 103;
            VideoConcurrentMgr.getIntance().switchServicePlay(h5Inof);
        }
        destroy();
    }

    /**
     * Adds to h5Inof what another player needs to continue: backup URL, playing flag, crossed
     * flag, cache read position, current position and, for a window-manager view, the window
     * position and size.
     */
    public void fillVideoInfo(H5VideoInfo h5Inof) {
        if (h5Inof != null) {
            long cachePos = -1;
            if (mPlayer != null) {
                cachePos = mPlayer.getCacheReadPosition();
            }

            String backupUrl = h5Inof.mExtraData.getString("backupUrl");
            if (!TextUtils.isEmpty(backupUrl)){
                h5Inof.mVideoUrl = backupUrl;
            }
            LogUtils.d("H5VideoPlayer", "getCachePosition : " + cachePos);

            h5Inof.mExtraData.putBoolean("isPlaying", isPlaying());
            h5Inof.mExtraData.putBoolean("isCrossed", true);
            h5Inof.mCacheFilePos = cachePos;
            h5Inof.mPostion = getCurrentPosition();

            ViewGroup.LayoutParams vParams = mVideoView.getLayoutParams();
            if (vParams instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams liteWndParams = (WindowManager.LayoutParams) vParams;
                if (liteWndParams != null) {
                    h5Inof.mLiteWndPosX = liteWndParams.x;
                    h5Inof.mLiteWndPosY = liteWndParams.y;
                    h5Inof.mLiteWndWidth = liteWndParams.width;
                    h5Inof.mLiteWndHeight = liteWndParams.height;
                }
            }
        }
    }

    public void onVideoSizeChanged(final int width, final int height) {
        mMediaController.onPageVideoSizeChanged(width, height);
    }

    /**
     * Dispatches named requests from the page or host. It returns a value for isTvkAdvPlaying,
     * isPlayerReused and getPannelView, and null otherwise.
     */
    public Object onMiscCallBack(String key, Bundle bundle) {
        LogUtils.d("H5VideoPlayer",
                "onMiscCallBack() called with: " + "method = [" + key + "]" + ", bundle = [" + bundle + "]");
        if ("updateVideoInfo".equals(key)) {
            mIsCurrentFakeFullscreenMode = bundle.getBoolean("fakeFullScreen");
            mIsHardwareMode = bundle.getBoolean("isHardwareAccelerated");
            mIsX5CoreVR = bundle.getBoolean("isVR");
        } else if ("setVideoAttr".equals(key)) {
            String attrName = bundle.getString("key");
            String attrValue = bundle.getString("value");
            if (attrName != null)
                attrName = attrName.toLowerCase();
            if (attrName != null && attrName.startsWith("x5-video-vr-")) {
                if (attrValue != null)
                    attrValue = attrValue.toLowerCase();
                if (mVideoVRParams == null)
                    mVideoVRParams = new Bundle();
                if (attrValue != null)
                    mVideoVRParams.putString(attrName, attrValue);
            } else if ("reuseid".equals(attrName)) {
                mReuseId = attrValue;
            }
        } else if (TextUtils.equals("realTimeStat", key)) {
            saveVideoStatData(true);
        } else if (TextUtils.equals("isTvkAdvPlaying", key)) {
            return Boolean.valueOf(mIsTvkAdvShowing);
        } else if ("isPlayerReused".equals(key)) {
            return mPrePlayerClientState != null;
        } else if (TextUtils.equals("destroyPlayer", key)) {
            destroy();
        } else if (TextUtils.equals("download", key)) {
            if (!isDownloadBlackSite())
                mMediaController.requestDonwload(bundle);
            else
                makeText("\u7248\u6743\u9650\u5236\uff0c\u6682\u4e0d\u652f\u6301\u4e0b\u8f7d");
        } else if (TextUtils.equals("updateExtraInfo", key)) {
            if (bundle != null) {
                String videoName = bundle.getString("videoName");
                if (mVideoInfo != null) {
                    mVideoInfo.mWebTitle = videoName;
                }

                String extraReportVideoInfo = bundle.getString("extraReportVideoInfo");
                if (!TextUtils.isEmpty(extraReportVideoInfo)) {
                    // The string is put after a URL prefix so getUrlParam parses it as a query.
                    // Example: "a=1&b=2" yields a=1 and b=2.
                    extraReportVideoInfo = "http://fakehost?" + extraReportVideoInfo;
                    Map<String, String> params = UrlUtils.getUrlParam(extraReportVideoInfo);
                    LogUtils.d("H5VideoPlayer",
                            "onMiscCallBack() " + "extraReportVideoInfo" + " = " + extraReportVideoInfo + ", "
                                    + "params.size" + " = " + params.size() + ", " + "params" + " = " + params);
                    if (params != null && params.size() > 0) {
                        if (mExtraStatData == null)
                            mExtraStatData = new HashMap<>();
                        mExtraStatData.putAll(params);
                    }
                }

                String videoImageUrl = bundle.getString("videoImageUrl");
                if (!TextUtils.isEmpty(videoImageUrl) && !TextUtils.equals(mVideoImageUrl, videoImageUrl)) {
                    mVideoImageUrl = videoImageUrl;
                    mEpisoder.setPosterUrl(mVideoImageUrl);
                }
                mEpisoder.updateDramaName();
            }
        } else if ("onKeyDownvolume".equals(key)) {
            // The key event is rebuilt from the bundle and handed to the controller.
            int keycode = bundle.getInt("keycode");
            int action = bundle.getInt("action");
            KeyEvent event = new KeyEvent(action, keycode);
            mMediaController.onFeedsKey(null, keycode, event);
        } else if ("userPlay".equals(key)) {
            // A user play sets both mute values to 1.0, which reloadVolume later applies.
            VideoSettingManager.getInstance().setMuteLeft(1.0f);
            VideoSettingManager.getInstance().setMuteRight(1.0f);
        } else if ("setHasTitle".equals(key)) {
            int hastitle = bundle.getInt("hasTitle");
            VideoSettingManager.getInstance().setHasTitle(hastitle == 1 ? true : false);
        } else if ("getPannelView".equals(key)) {
            return mMediaController.mPanelView;
        } else if ("setInComment".equals(key)) {
            int hastitle = bundle.getInt("inComment");
            VideoSettingManager.getInstance().setInComment(hastitle == 1 ? true : false);
            if (hastitle == 1) {
                if (mMediaController != null)
                    if (mMediaController != null && mMediaController.mPanelView != null
                            && mMediaController.mPanelView.mTopBarContainer != null)
                        mMediaController.mPanelView.mTopBarContainer.setVisibility(View.GONE);
            }
        }
        return null;
    }

    public boolean isSwitchFullScreenPending() {
        return iScreenModeControl.isSwitchFullScreenPending();
    }

    public boolean isMobileNetWork() {
        return VideoNetworkStatus.getInstance().isMobileNetWork() && !QueenConfig.isQueenEnable() ;
    }

    
    public boolean isQueenMobileNetWork() {
        return VideoNetworkStatus.getInstance().isMobileNetWork() && QueenConfig.isQueenEnable() ;
    }

    public void setVideoProxy(VideoProxyDefault videoProxy) {
        mCurProxy = videoProxy;
    }

    public void setHasProxy(int hasProxy) {
        mVideoStatData.mHasProxy = hasProxy;
    }

    public void setExtraAbilityHolder(IVideoExtraAbilityControllerHolder holder) {
        mQbAbilityControllerHolder = holder;
    }

    public void onCustomViewHidden() {
        iScreenModeControl.onCustomViewHidden(getRenderWindowView());
    }

    /**
     * Lends this player to another client. The current proxy, environment, features, info and web
     * view flag are saved, the listeners moved to the new client, and the view kept from losing
     * its surface during the swap. Only one earlier client is kept.
     */
    public void replacePlayerClient(Context context, VideoProxyDefault videoProxy, H5VideoInfo videoInfo,
                                    PlayerEnv playerEnv, FeatureSupport featureSupp) {
        mPrePlayerClientState = new PlayerClientEnv();
        mPrePlayerClientState.mProxy = mCurProxy;
        mPrePlayerClientState.mPlayerEnv = mPlayerEnv;
        mPrePlayerClientState.mFeatureSupport = mFeatureSupport;
        mPrePlayerClientState.mVideoInfo = mVideoInfo;
        mPrePlayerClientState.mIsWebViewActive = mIsWebViewActive;

        mVideoView.setPreventFromSurfaceDestroy(true);

        mPlayerEnv.setPlayerEnvLisenter(null);
        mIsWebViewActive = true;
        iScreenModeControl.setVideoProxy(videoProxy);
        mCurProxy.setVideoPlayer(null);
        mCurProxy = videoProxy;
        mPlayerEnv = playerEnv;
        mFeatureSupport = featureSupp;
        mVideoInfo = videoInfo;
        mPlayerEnv.setPlayerEnvLisenter(this);

        mVideoView.setPreventFromSurfaceDestroy(false);
    }

    /**
     * Restores the saved client and reconnects listeners. It returns true only when a client was
     * saved and its proxy is not destroyed.
     */
    public boolean recoverToPreClientState() {
        boolean isOK = false;
        if (mPrePlayerClientState != null) {
            mVideoView.setPreventFromSurfaceDestroy(true);

            mCurProxy.setVideoPlayer(null);
            mPlayerEnv.setPlayerEnvLisenter(null);

            mIsWebViewActive = mPrePlayerClientState.mIsWebViewActive;
            iScreenModeControl.setVideoProxy(mPrePlayerClientState.mProxy);
            mCurProxy = mPrePlayerClientState.mProxy;
            mPlayerEnv = mPrePlayerClientState.mPlayerEnv;
            mFeatureSupport = mPrePlayerClientState.mFeatureSupport;
            mVideoInfo = mPrePlayerClientState.mVideoInfo;
            mCurProxy.setVideoPlayer(this);
            mPlayerEnv.setPlayerEnvLisenter(this);

            mVideoView.setPreventFromSurfaceDestroy(false);

            mPrePlayerClientState = null;
            isOK = !mCurProxy.isDestroyed();
        }
        return isOK;
    }

    public String getReuseId() {
        return mReuseId;
    }

    public boolean canReuse() {
        return mPrePlayerClientState == null;
    }

    /**
     * Feature 2048 or the environment makes full screen the standard one, so rotation requests are
     * skipped.
     */
    @Override
    public boolean isStandardFullScreen() {
        return mFeatureSupport.support(2048L) || mPlayerEnv.isStandardFullScreen();
    }

    /**
     * The page may handle the cancel itself by returning true from mobileNetCancelPlay. Otherwise
     * a prepared player pauses and an unprepared one exits.
     */
    public void onContinuePlayCanceled() {
        Object ret = mCurProxy.invokeWebViewClientMiscCallBackMethod("mobileNetCancelPlay", null);
        if (ret instanceof Boolean && ((Boolean)ret).booleanValue()) {
            return;
        }
        mIsShowDlgToConfirm = true;
        if (mCurrentState >= 2) {
            dispatchPause(1);
        } else {
            doExitPlay(false);
        }
    
    }

    /**
     * Index 0 restarts and index 2 cancels; the dialog time is saved either way.
     */
    public void onPlayConfirmed(int index) {
        LogUtils.d(
                "BubbleD",
                "H5VideoPlayer.onPlayConfirmed index = %s", index);

        if (index == 0)
            restartPlay();
        else if (index == 2)
            onPlayCanceled();
        VideoSettingManager.getInstance().saveShowWifiDlgTime(System.currentTimeMillis());
    }

    /**
     * Confirmed by the user, so the mobile prompt is skipped.
     */
    protected void restartPlay() {
        mIsShowDlgToConfirm = false;
        startPlay();
        acquireWakeLock();
    }

    /**
     * The page may take over the cancel; otherwise playback stops and the web core is paused.
     */
    public void onPlayCanceled() {
        Object ret = mCurProxy.invokeWebViewClientMiscCallBackMethod("mobileNetCancelPlay", null);
        if (ret instanceof Boolean && ((Boolean)ret).booleanValue()) {
            return;
        }
        stopPlay(false);
        doTriggerPlayCanceled();
    }

    @Override
    public boolean isSdkMode() {
        return mPlayerEnv.getPlayerEnvType() == 3;
    }

    boolean isThrdCall() {
        return mPlayerEnv.getPlayerEnvType() == 2;
    }

    /**
     * The decor view of the current activity, or null without an activity.
     */
    @Override
    public ViewGroup getViewContainer() {
        ViewGroup viewContainer = null;
        Activity activity = getActivity();
        if (activity != null) {
            final Window window = activity.getWindow();
            ViewGroup winDecorView = null;
            try {
                winDecorView = (ViewGroup) window.getDecorView();
            } catch (Exception e) {
                
            }
            if (winDecorView instanceof ViewGroup) {
                viewContainer = winDecorView;
            }
            if (mPlayerEnv.getPlayerEnvType() == 1) {
            }
        }
        return viewContainer;
    }

    /**
     * SDK mode prefers the proxy's context; otherwise, or when that is not an activity, the
     * environment's context.
     */
    @Override
    public Activity getActivity() {
        Activity curActivty = null;
        LogUtils.d("H5VideoPlayer",
                String.format("H5VideoPlayer.getActivity isSdkMode = %s, mCurProxy.getContext = %s," +
                                " mPlayerEnv.getContext() = %s", isSdkMode(),
                        mCurProxy.getContext(), mPlayerEnv.getContext()));
        Context ctx = null;
        if (isSdkMode()) {
            ctx = mCurProxy.getContext();
        }
        if (!(ctx instanceof Activity)) {
            ctx = mPlayerEnv.getContext();
        }
        if (ctx instanceof Activity) {
            curActivty = (Activity) ctx;
        }
    
        LogUtils.d("H5VideoPlayer", "curActivty = " + ctx);
        return curActivty;
    }

    public boolean isVideoActivity(Context context){
        return iScreenModeControl.isVideoActivity(context);
    }

    public boolean isVideoViewInActivityWm() {
        return iScreenModeControl.isVideoViewInActivityWm();
    }

    public void setGestrueDispatcher(VideoGestureDispatcher mGestureDispatcher) {
        iScreenModeControl.setGestrueDispatcher(mGestureDispatcher);
    }

    /**
     * Proxy type 2 adds to the render window view; other types add to the video view.
     */
    public void addView(View view, ViewGroup.LayoutParams rootlayout) {
        if (mCurProxy.getProxyType() == 2) {
            ((ViewGroup)getRenderWindowView()).addView(view, rootlayout);
        } else {
            if (mVideoView != null)
                mVideoView.addView(view, rootlayout);
        }
    }

    public void removeView(View view) {
        if (mVideoView != null)
            mVideoView.removeView(view);
    }

    public IVideoWebViewProxy getVideoWebViewProxy() {
        return mCurProxy.getH5VideoWebViewProxy();
    }

    /**
     * Lower-cases the URL and matches host fragments in order; the first match picks a site name
     * string, and no match returns null.
     */
    public String getVideoSiteName(String currentUrl) {

        if (TextUtils.isEmpty(currentUrl)) {
            return null;
        }

        String site = null;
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

    /**
     * Only modes 102, 104 and 105 count as full screen; 107 does not.
     */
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

    /**
     * A size-based mode wins; the stored default is used when the size gives -1.
     */
    public int getDefaultFullscreenMode() {
        int newFullScreen = this.getFullScreenModeByVideoSize();
        if (newFullScreen == -1) {
            return mDefaultFullScreenMode;
        } else {
            return newFullScreen;
        }
    }

    public Object invokeWebViewClientMiscCallBackMethod(String methodName, Bundle data) {

        return this.mCurProxy.invokeWebViewClientMiscCallBackMethod(methodName, data);
    }

    /**
     * Locking in modes 105 or 102 requests rotate code 6 when the display is wider than tall, else
     * 3. Unlocking requests 4 for 105 and 2 for 102. Calls with the current value do nothing.
     */
    @SuppressWarnings("deprecation")
    public void setScreenLockStatus(boolean isLock) {
        if (mIsScreenLocked != isLock) {
            if (getScreenMode() == 105 || getScreenMode() == 102) {
                if (isLock) {
                    if (DeviceUtils.getWidth(mPlayerEnv.getContext()) > DeviceUtils.getHeight(mPlayerEnv.getContext())) {
                        if (getActivity() != null) {
                            getActivity().getWindowManager().getDefaultDisplay().getRotation();
                        }
                        requestRotate(getPlayerId(), 6);
                    } else {
                        requestRotate(getPlayerId(), 3);
                    }
                } else {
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

    /**
     * Keyguard status is refreshed before the pause logic, which reads it.
     */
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

    /**
     * Environment type 5 closes only in full screen; types 1 and 2 always close with their video
     * activity.
     */
    public void onDestroy(Activity activity) {
        if (!mIsDestroyed && isVideoActivity(activity)) {
            if (mPlayerEnv.getPlayerEnvType() == 5) {
                if (isFullScreen()) {
                    doUserCloseAction(false);
                }
            } else if (mPlayerEnv.getPlayerEnvType() == 1 || mPlayerEnv.getPlayerEnvType() == 2) {
                doUserCloseAction(false);
            }
        }

    }

    @Override
    public int getVideoWidth() {
        return mPlayer != null ? this.mPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mPlayer != null ? this.mPlayer.getVideoHeight() : 0;
    }

    public void onSurfaceTextureCreated(Object surfaceTexture) {
        mH5SurfaceCreator.onSurfaceTextureCreated(surfaceTexture);
    }

    /**
     * Resumes only while the activity is resumed; full screen also restores rotation.
     */
    public void onFunctionWindowViewShow() {
        if (mIsDestroyed) {
            return;
        }
        LogUtils.d("H5VideoPlayer", "onFunctionWindowViewShow");
        mIsHideByFunctionWindow = false;
        if (this.mActivityState == ACTIVITY_STATE_RESUME) {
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
        mIsHideByFunctionWindow = true;
        autoPauseIfNeed();
    }

    /**
     * Multi-window showing hides the video and pauses it; hiding it resumes playback.
     */
    public void onEnvEvent(String event, Bundle data) {
        if ("onMultiWndShow".equals(event)) {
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

    /**
     * Shows the poster and defers reset and play to the handler, skipped if destroyed meanwhile.
     */
    private void playEpisodePost(final H5VideoEpisodeInfo info) {
        showPosterIfNeed();
        mHandler.post(new Runnable() {
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                reset();
                playEpisode(info);
            }
        });
    }

    /**
     * Handles codec details. Third-party calls are ignored. AVC and HEVC are reported to the host
     * and may run a hardware decode test while the stored test count is positive; otherwise the
     * codec data is logged once.
     */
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
        boolean testHardDecode = (codingFormat.equals("video/avc") || codingFormat.equals("video/hevc") ? true : false);
        Bundle bd = new Bundle();
        bd.putString("codingformat", (testHardDecode ? codingFormat : "other"));
        VideoManager.getInstance().getVideoHost().callHostFunction("putVideoInfoToRQD", bd);

        if (!testHardDecode) {
            return;
        }

        // remaining hardware decode test count; counts down each time a test runs
        int testCnt = -1;
        if (codingFormat.equals("video/avc")) {
            if (mDecodeType.h264IsMC()) {
                testCnt = VideoSettingManager.getInstance().getVideoMCDecodeCmd(codingFormat);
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
        // No test left: log the codec data once and send the pre-report.
        if (testCnt < 1) {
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
        // Example: "a,b,c,d,e,f,g" sets PR to a, LE to b through LH to f; the seventh field is
        // dropped.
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
        mVideoStatData.putJavaLog("wdpdecoder", codecStatData);
    }

    public long getStartPlaytime() {
        return mStartStatTime;
    }

    /**
     * Sends the current engine details to the host; version and ROM are added only when the
     * library version is known.
     */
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

    /**
     * Sends empty values, so the host drops the earlier details.
     */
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

    /**
     * Returns the requested detail as text; unknown types and exceptions give "".
     */
    public String getValue(int type) {
        try {
            switch (type) {
            case 1:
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

    /**
     * Only proxy types 1 and 6, user-triggered plays, and a real change of mode switch the screen.
     */
    private boolean shouldSwitchScreenMode(int newScreenMode) {
        if (isX5OrNative(getProxyType()) && newScreenMode != 100 && getScreenMode() != newScreenMode && isUserActionPlay()) {
            return true;
        }

        return false;
    }

    /**
     * True when playing, or while an engine is created but not yet prepared (states 0 and 1).
     */
    public boolean hasRuningPlayer() {
        boolean hasRuning = false;
        if (!isDestroyed()) {
            if (isPlayedState()) {
                hasRuning = (this.mPlayerState == PLAYER_STATE_PLAYING) ? true : false;
            } else if (mCurrentState >= 0 && mCurrentState < 2) {
                hasRuning = true;
            }
        }
        return hasRuning;
    }

    /**
     * Proxy types 1 and 6 share the core-driven play and pause rules.
     */
    public static boolean isX5OrNative(int proxyType) {
        return proxyType == 1 || proxyType == 6;
    }

    /**
     * Logs the time since engine creation once, then clears the stamp.
     */
    private void recodeNoPlayTime() {
        if (mPlayerCreatedTime > 0) {
            long deltaTime = SystemClock.elapsedRealtime() - mPlayerCreatedTime;
            mVideoStatData.putProfileLog("nopdd", String.valueOf(deltaTime));
            mPlayerCreatedTime = 0;
        }
    }

    /**
     * Stops the preload off the main thread.
     */
    public void stopPreloadVideo() {
        final String url = getPreloadUrl();
        if (!TextUtils.isEmpty(url)) {
            VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                public void run() {
                    PreloadManager.getInstance().stopPreloadVideo(url);
                }
            });
        }
    }

    /**
     * Applies the left and right values held by VideoSettingManager to the engine.
     */
    public void setVolume(float leftVolume, float rightVolume) {
        reloadVolume();
    }

    /**
     * Reads the current mute values from the settings manager.
     */
    public void reloadVolume() {
        if (mPlayer != null) {
            mPlayer.setVideoVolume(VideoSettingManager.getInstance().getMuteLeft(), VideoSettingManager.getInstance().getMuteRight());
        }
    }

    /**
     * Only the wonder player gets a decode type: software for UGC or hardware mode when the
     * session asks for it, else the device default.
     */
    private IMediaPlayer.DecodeType decideDecodeType() {
        mDecodeType = IMediaPlayer.DecodeType.UNKNOW;
        if (mPlayerType == IMediaPlayer.PlayerType.WONDER_PLAYER) {
            if (mIsWebUgcVideo || (isCurrentHardwareMode() == true && getWonderPlayerSoSession().isSameLayerSW(mRequestType) == true)) {
                mDecodeType = IMediaPlayer.DecodeType.SW_SW;
            } else {
                mDecodeType = MediaPlayerImpl.getPlayerDecodeType(mAppContext);
            }
        }
        return mDecodeType;
    }

    /**
     * Starts stats, picks the decode type, and requests a new surface.
     */
    private void showVideo() {
        LogUtils.d("H5VideoPlayer", "showVideo begin");

        startStat();

        IMediaPlayer.DecodeType dt = decideDecodeType();
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer.showVideo mDecodeType = " + dt);
        showVideo(dt, true);

        LogUtils.d("H5VideoPlayer", "showVideo end");
    }

    /**
     * Sends the delayed show-video message right away when the decoder becomes free.
     */
    @Override
    public void onHwDecodeAvailable() {
        LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable");
        // resend the pending show-video message right away
        if (mHandler.hasMessages(SHOWVIDEOVIEW)) {
            LogUtils.d("H5VideoPlayer", "onHwDecodeAvailable has SHOWVIDEOVIEW msg");
            mHandler.removeMessages(SHOWVIDEOVIEW);
            mHandler.sendEmptyMessage(SHOWVIDEOVIEW);
        }
    }

    /**
     * Runs once: hands the ability holder to the controller and gets the download proxy.
     */
    private void initHolder() {
        if (mIsAbilityHolderInited == false) {
            mIsAbilityHolderInited = true;
            this.mMediaController.setQbAbilityHolder(mQbAbilityControllerHolder);
            if (mVideoDownloadProxy == null && mQbAbilityControllerHolder != null) {
                mVideoDownloadProxy = (IVideoDownloadProxy) mQbAbilityControllerHolder.getExtraAbility(IVideoDownloadProxy.class, null);
            }
        }
    }

    /**
     * mFromWhere 2 keys episodes by video URL, otherwise by page URL; a missing page URL falls
     * back to the video URL.
     */
    private void setEpisodeUrl(H5VideoInfo videoInfo) {
        if ((videoInfo.mFromWhere == 2)) {
            mEpisodeUrl = videoInfo.mVideoUrl;
        } else {
            mEpisodeUrl = videoInfo.mWebUrl;
        }
        if (mEpisodeUrl == null) {
            mEpisodeUrl = videoInfo.mVideoUrl;
        }
    }

    /**
     * Only user-triggered plays request episode data and the poster.
     */
    public void reqEpisode(H5VideoInfo videoInfo) {
        setEpisodeUrl(mVideoInfo);
        if (videoInfo.mFromWhere == 2) {
            mIsVideoFromMttProxy = true;
        }
        if (isUserActionPlay()) {

            mEpisoder.requestEpisodes(mEpisodeUrl);
            mEpisoder.setPosterUrl(mVideoImageUrl);
        }
    }

    /**
     * Example: -21050 sets both the status and the error code; -21022 sets the status only; -21044
     * records a refer retry without touching the status.
     */
    @Override
    public void onCacheStatusInfo(int errorCode, String msg, Bundle msgExt) {
        LogUtils.d("H5VideoPlayer", "onCacheStatusInfo = " + errorCode);
        switch (errorCode) {
            case -21041:
            case -21042:
            case -21043:
                mTextContentCode = errorCode;
                break;
            case -21044:
                mHasRetryByRefer = true;
                if (null != msgExt) {
                    mRetryErrorCode = msgExt.getInt("errorCode");
                }
                LogUtils.d("H5VideoPlayer", "mRetryErrorCode = " + mRetryErrorCode);
                break;
            case 0:
                break;
            default:
                mCacheStatusCode = errorCode;
                break;
        }
        if (isErrorCode(mCacheStatusCode)) {
            mCacheErrorDes = msg;
            mCacheErrorCode = mCacheStatusCode;
        }
    }

    /**
     * These codes and 0 count as normal cache states; every other code is an error.
     */
    public static boolean isErrorCode(int errorCode) {
        boolean isError = true;
        switch (errorCode) {
            case -21022:
            case -21023:
            case -21035:
            case -21036:
            case -21044:
            case 0:
                isError = false;
                break;
            default:
                break;
        }
        return isError;
    }

    /**
     * Also turns on inner user mode, which shows diagnostic toasts.
     */
    public void showCacheStatusCode() {
        makeText("CacheErrorCode : " + mCacheErrorCode + ",CacheStatus: " + mCacheStatusCode + ",Speed:" + getRate() / 1000 + "K/s");
        mIsInnerUser = true;
    }

    /**
     * Only a started session shows download progress.
     */
    public void onPluginDownloadProgress(String extData, int serverCode, int progress) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadProgress  progress = " + progress + "%");
            Message message = mHandler.obtainMessage(MSG_DOWNLOAD_SO_PROGRESS);
            message.arg1 = progress;
            message.sendToTarget();
        }
    }

    public void onPluginDownloadStart(String extData, int totalSize) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadStart  totalSize = " + totalSize);
            Message message = mHandler.obtainMessage(MSG_DOWNLOAD_SO_START);
            message.arg1 = totalSize;
            message.sendToTarget();
        }
    }

    /**
     * Handles the end of library preparation. Success clears the fallback and space flags and
     * shows the video; failure sends SHOWPLAYERERROR with type 201 and the server code, and 3014
     * marks the data dir as full. UI follows only for a started session.
     */
    public void onPluginPrepareFinished(String extData, QBPluginItemInfo data,
                                        int status, int serverCode, Throwable exceptionThrowable) {
        LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareFinished status = " + status + " errorCode = " + serverCode);
        WonderPlayerSoSession.getInstance(mAppContext).removeListener(this);
        mPluginLoadException = exceptionThrowable;
        mIsReqPreparingSo = false;
        mStartFromRetry = false;
        mSoStatus = (status == 0 ? status : serverCode);
        // Removes the delayed MSG_PREPARE_START, so a preparation finishing within 1000 ms never
        // shows the prepare state.
        mHandler.removeMessages(MSG_PREPARE_START);
        if (mPlayStarted) {
            if (status == 0) {
                mNotTryUseSystemPlayer = false;
                mDataDirNoSpace = false;
                showVideoInMsg();
            } else {
                // 3014: no space left in the data directory
                if (serverCode == 3014) {
                    mDataDirNoSpace = true;
                }
                Message message = mHandler.obtainMessage(SHOWPLAYERERROR);
                message.arg1 = 201;
                message.arg2 = serverCode;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Delayed by 1000 ms, so a short preparation does not show the state.
     */
    public void onPluginPrepareStart(String extData) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareStart ");
            Message message = mHandler.obtainMessage(MSG_PREPARE_START);
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    public boolean isSameLayerFullScreen() {
        return mIsCurrentFakeFullscreenMode;
    }

    /**
     * Fake full screen on proxy type 1 uses 107 instead of 102.
     */
    public int geLandscapeFullScreenMode() {
        int mode = 102;
        if (mIsCurrentFakeFullscreenMode && (mCurProxy.getProxyType() == 1)) {
            mode = 107;
        }
        return mode;
    }

    /**
     * Fake full screen on proxy type 1 uses 107 instead of 104.
     */
    public int getPortraitFullScreenMode() {
        int mode = 104;
        if (mIsCurrentFakeFullscreenMode && (mCurProxy.getProxyType() == 1)) {
            mode = 107;
        }
        return mode;
    }

    /**
     * Passes the bitrate from engine data 0 (-1 if unreadable) and buffer bounds to the cache
     * task. CDN play uses cloud values (default 10 and 50), Wi-Fi uses 0 and 360000, and otherwise
     * the manager defaults apply. UGC videos skip this.
     */
    private void setVideoBiteRate() {
        if (!mIsWebUgcVideo) {
            int bitrate = -1;
            try {
                String bitratestr = mPlayer.getData(0);
                bitrate = Integer.parseInt(bitratestr);
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                int minBuf = VideoManager.getInstance().getVideoMinBuffSize();
                int maxBuf = VideoManager.getInstance().getVideoMaxBuffSize();
                if (mIsCdnUrlplay) {
                    //cdn播放时使用云控的最小/最大buffer，默认分别为10和50
                    minBuf = PublicSettingManager.getInstance().getCloudSwitch("FEEDS_CDN_MIN_BUFFER", 10);
                    maxBuf = PublicSettingManager.getInstance().getCloudSwitch("FEEDS_CDN_MAX_BUFFER", 50);
                } else if (VideoNetworkStatus.getInstance().isWifiMode()) {
                    minBuf = 0;
                    maxBuf = 6 * 60 * 1000;
                }

                final int finalBitrate = bitrate;
                final int finalMinBuf = minBuf;
                final int finalMaxBuf = maxBuf;
                VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                    @Override
                    public void run() {
                        IWonderCacheTaskInter wcTask = VideoManager.getInstance().getWonderCacheManager().findWonderCacheTask(mVideoUrl);
                        if (wcTask != null) {
                            wcTask.setVideoRate(finalBitrate, finalMinBuf, finalMaxBuf);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared after-prepare work for real preparation and ad start. It sets the bitrate, clears the
     * retry flag, records stats, applies the resume point and resolves the IP. With a surface, it
     * starts only when the core asked to play and page play allows it; otherwise it holds as a
     * user pause.
     */
    private void doOnPrepared(IMediaPlayerInter mp) {
        super.onPrepared(mp);
        setVideoBiteRate();
        mShouldRetry = false;
        IMediaPlayer.DecodeType dt = IMediaPlayer.DecodeType.UNKNOW;
        if (mPlayer != null) dt = mPlayer.getCurPlayerDecodeType();
        mVideoStatData.statOnPrepared(this, mp, mVideoWidth, mVideoHeight, dt);
        mVideoLiveStatData.statOnPrepared(this, mp, mVideoWidth, mVideoHeight, dt);
        LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime
                + ";mIsProxySeeked=" + mIsProxySeeked);
        // A start position from the proxy is applied locally through seek; a restored one is sent
        // to the proxy through seekTo.
        if (mSaveSeekTime > 0) {
            if (mIsProxySeeked) {
                seek(mSaveSeekTime);
            } else {
                LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime);
                seekTo(mSaveSeekTime, false);
            }
        }
        statIp();
        if (!mIsOnSurfaceAvailable) {// release been called,no need to do this anymore
            LogUtils.d("H5VideoPlayer", "H5VideoPlayer::onPrepared(), mReleased = true, return");
        } else {
            if (getScreenMode() == 101
                    && !canPagePlay()) {
                pause(false, true);
            } else if (mWebCorePlayerStatus != CORE_STATUS_PLAYING) { // only start to play if webcore
                // playerstate is play
                pause(false, true);
            } else {
                start();
            }
            // An inactive activity pauses through the proxy even after starting.
            if (!VideoManager.getInstance().isActivityActived()) {
                dispatchPause(2);
            }
            doPauseWhenWindowInVisible();
        }

    }

    public String getFeedsWeburl() {
        return this.mFeedsWeburl;
    }

    /**
     * Stats and volume are applied as soon as the engine reports it was created.
     */
    @Override
    public void onMediaPlayerCreated() {
        statWdpInfo();
        reloadVolume();
    }

    /**
     * Only the active player with a known decode type requests a surface.
     */
    @Override
    public void requestCreateSurface() {
        LogUtils.d("H5VideoPlayer", "requestCreateSurface: mDecodeType = " + mDecodeType);
        if (mIsActive && mDecodeType != null) {
            mSurfaceManager.requestCreateSurface(mDecodeType, false, isCanVRMode());
        }
    }

    /**
     * Any default mode other than 102, including 104, 105 and 107, counts as portrait.
     */
    public boolean isVideoPortraitMode() {
        return getDefaultFullscreenMode() != 102;
    }

    /**
     * "" without an engine.
     */
    public String getData(int key) {
        return (mPlayer != null) ? mPlayer.getData(key) : "";
    }

    /**
     * Handles ad events. Action 6 is forwarded to the page; 3 marks the ad as showing and runs
     * doOnPrepared; 4 enters full screen; 5 returns to 101. Every action other than 6 refreshes
     * the UI and the controller.
     */
    @Override
    public void onTvkAdvEvent(int action, Bundle msg) {
        LogUtils.d("H5VideoPlayer", "onAdvEvent=" + action);

        if (mIsDestroyed)
            return;

        if (action == 6) {
            mCurProxy.invokeWebViewClientMiscCallBackMethod(null, msg);

        } else {
            if (action == 3) {
                if (mPlayer == null) return;
                mIsTvkAdvShowing = true;
                doOnPrepared(mPlayer);
            } else if (action == 4) {
                switchScreen(getDefaultFullscreenMode());
            } else if (action == 5) {
                switchScreen(101);
            }
            updateControlView();
            mMediaController.onTvkAdvEvent(action, msg);//to process in ControlPanel
        }
    }

    public ILiteWndGestureEventHandler getLiteWndGestureEventHandler() {
        return iScreenModeControl.getLiteWndGestureEventHandler();
    }

    public View getRenderWindowView() {
        return mRenderWindowMgr.getRenderWindowView();
    }

    @Override
    public void setNextWindowToken(boolean bSwitch) {

        if (mVideoView != null) {

            mVideoView.setNextWindowToken(bSwitch);
        }
    }

    public void addPlayerCallbacks(IPlayer.IPlayerCallback callback) {
        mPlayerCallbacks.add(callback);
    }

    public boolean isX5CoreVR() {
        return mIsX5CoreVR;
    }

    /**
     * False without a VR controller.
     */
    public boolean isVRMode() {
        if (mVideoVRController == null) {
            return false;
        }
        return mVideoVRController.isVRMode();
    }

    public boolean isCanVRMode() {
        if (mVideoVRController == null) {
            return false;
        }
        return mVideoVRController.isCanVRMode();
    }

    /**
     * @return false if there is no VR controller or the switch failed.
     */
    public boolean switchVRMode(int mode) {
        if (mVideoVRController == null) {
            return false;
        }
        return mVideoVRController.switchVRPlayerMode(mode);
    }

    public int getCurrentVRMode() {
        if (mVideoVRController == null) {
            return 0;
        }
        return mVideoVRController.getPlayingVRMode();
    }

    public void registWindowSurfaceListener(IWindowSurfaceListener l) {
        mRenderWindowMgr.registWindowSurfaceListener(l);
    }

    /**
     * Hardware mode uses the page surface creator; otherwise the view's own creator.
     */
    public VideoSurfaceCreatorBase getVideoSurfaceCreator() {
        return isCurrentHardwareMode() ? mH5SurfaceCreator : getNatvieSurfaceCreator();
    }

    public VideoSurfaceCreatorBase getVRSurfaceCreator() {
        return mVideoVRController != null ? mVideoVRController.getSurfaceCreator() : null;
    }

    /**
     * Makes sure the view exists before asking for its creator.
     */
    public VideoSurfaceCreatorBase getNatvieSurfaceCreator() {
        initViews();
        return mVideoView.getNativeSuraceCreator();
    }

    public IRenderWindow getNormalWindowRenderView() {
        initViews();
        return mVideoView;
    }

    public void requestShowVRPanel(ViewGroup parent) {
        if (mVideoVRController != null) {
            mVideoVRController.requestShowVRPanel(getActivity(), parent);
        }
    }

    public void exitVRMode() {
        if (mVideoVRController != null) {
            mVideoVRController.exitVRMode();
        }

    }

    /**
     * Clears the surface state and asks again.
     */
    public void onSurfaceCreateFailed() {
        mSurfaceManager.reset();
        requestCreateSurface();
    }

    /**
     * A texture view counts as accelerated; in feeds list mode the activity window decides;
     * otherwise false.
     */
    public boolean isWindowHardwareAccelerated() {
        boolean isWindowHardwareAccelerated = false;
        if (mIsUseTextureView) {
            isWindowHardwareAccelerated = true;
        } else if (true == isFeedsVideosMode()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                isWindowHardwareAccelerated = activity.getWindow().getDecorView().isHardwareAccelerated();
            }
            LogUtils.d("H5VideoPlayer", "isWindowHardwareAccelerated:" + isWindowHardwareAccelerated);
        }

        return isWindowHardwareAccelerated;
    }

    public boolean canFullScreen() {
        return this.mCanFullScreen;
    }

    /**
     * Background time expired: full release with retry.
     */
    public void onAppBackGroundExpired() {
        stopPlay();
    }

    /**
     * Forced release and retry flag, so the next play restarts from startPlay.
     */
    void stopPlay() {
        release(true);
        mShouldRetry = true;
    }

    /**
     * Always false here.
     */
    public boolean renderRelease() {
        return false;
    }
}
