package com.tencent.mtt.video.internal.player;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import com.tencent.common.utils.CpuInfoUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IPlayConfirmController;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.ScreenBrightnessManager;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.wc.PreloadStat;
import java.util.ArrayList;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {


    private String mNextVideoUrl;
    private PreloadStat mPreloadStat = null;
    public H5VideoMediaController mMediaController;
     int mWebCorePlayerStatus = -1;
    boolean mShowAcceleratedToast = false;
    public boolean mIsActive;
    public String mEpisodeUrl = null;
     String mVideoTitle = "";
     WonderPlayerSoSession mWonderPlayerSession = null;
    private Object mWakeLockUser = new Object();
    protected int mSaveSeekTime = -1;
    protected int mLastSelectedAudioIdx = -1;
    protected int mLastSelectedSubtitleIdx = -1;
    boolean mIsCompletioned = false;
    public H5VideoEpisoder mEpisoder = null;
    FeatureSupport mFeatureSupport = null;
    int mRequestType = 1;
    private boolean mRequestActvieAgain = true;
    private int mVideoType = 99;
    private byte mUrlInBlackList = 0;
    protected boolean mShouldRetry = false;
    IPlayConfirmController iPlayerConfirmController = null;
     int mNetType = 0;
    public int mActivityState = 3;
    public boolean mIsHideByFunctionWindow = false;
    boolean mIsShowDlgToConfirm = true;
    int mErrorCodeBeforeSwitchSys = 0;
    boolean mIsVideoFromMttProxy = false;
    boolean mNotTryUseSystemPlayer = false;
    private String mLastVideoUrl = null;
    private boolean mStartFromRetry = false;
    private boolean mDataDirNoSpace = false;
    private boolean mIsCachedFile = false;
    int mTiggerPlayMode = 0;
    public boolean mPlayerBuffering = false;
    public int mPlayerState = 0;
    boolean mIsDestroyed = false;
    boolean mIsWebViewActive = true;
    IVideoScreenControl iScreenModeControl = null;
    public boolean mShouldShowPlayBtnIfNeeded = false;
    private SubtitleController mSubtitleController = null;
    private int mCurSubtitle = -1;
    private int mInTotalSubtitle = 0;
    private int mExTotalSubtitle = 0;
    private int mVideoFrameMode = 2;
    public boolean mVideoViewCreate = false;
    int mPausedType = 0;
    private boolean mIsScreenLocked = false;
    private boolean mIsCanPagePlay = true;
    private int mDefaultFullScreenMode = 105;
    private boolean mIsMobileNetToastShow = false;
    private boolean mIsTestHardDecoder = false;
    private long mStartStatTime = -1L;
    private boolean mHasAutoRatote = false;
    private boolean mIsFeedsVideo = false;
    private boolean mIsFeedsVideosMode = false;
    private boolean mIsFeedsVideoAdv = false;
    private boolean mIsInnerUser = false;
    private String mFeedsWeburl = "";
    private long mFirstPlayTime = 0L;
    private long mPrepareSoStartTime = 0L;
    private long mOnSurfaceCreatedTime = 0L;
    private long mPlayerCreatedTime = 0L;
    private long mFoundStreamTime = 0L;
    private long mOnPreparedTime = 0L;
    private int mSoStatus = -8888;
    private int mCacheStatusCode = 0;
    private int mCacheErrorCode = 0;
    private boolean mIsReqPreparingSo = false;
    private int mTextContentCode = 0;
    private String mCdnUrl = "";
    private boolean mIsCdnUrlplay = false;
    private boolean mHasStatFullScreen = false;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks = null;
    private Bundle mVideoVRParams = null;
    private VideoVRController mVideoVRController = null;
    private boolean mCanFullScreen = true;
    private boolean mIsUseTextureView = false;
    private boolean mIsMultiWndShow = false;
    private boolean mDisableMobileToast = false;
    private VideoWindowManager mRenderWindowMgr;
    private H5VideoSurfaceCreator mH5SurfaceCreator;

    VideoLiveStatData mVideoLiveStatData;
     VideoStatData mVideoStatData;
    Handler mHandler;


    public H5VideoPlayer(Context ctx, VideoProxyDefault proxy, PlayerEnv playerEnv, FeatureSupport featureSupport) {
        super(ctx, proxy);
        mPlayerEnv = playerEnv;
        mCurProxy = proxy;
        // The surface creator exists only for proxy type 1. For other proxies it stays null.
        if (mCurProxy.getProxyType() == 1) {
            mH5SurfaceCreator =  new H5VideoSurfaceCreator(mCurProxy, this);
        }
        mFeatureSupport = featureSupport;
        mVideoStatData = new VideoStatData(mAppContext);
        mVideoLiveStatData = new VideoLiveStatData(mAppContext, this);
        // A 0 or 1 flag records whether an actual QProxy was present when the player was created.
        mVideoStatData.mHasProxy = (mCurProxy.getActualQProxy() == null) ? 0 : 1;
        mEpisoder = new H5VideoEpisoder(this, mFeatureSupport);
        mSurfaceManager = new VideoSurfaceManager(this, mCurProxy);
        mRenderWindowMgr = new VideoWindowManager(ctx, this);
        iScreenModeControl = new VideoScreenControl(mCurProxy,this);
        mMediaController = new H5VideoMediaController(ctx, this);
        mPlayerCallbacks = new ArrayList<IPlayer.IPlayerCallback>();
        // All UI work from player callbacks is funneled through this main-looper handler, so views
        // are only touched on the UI thread.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Messages can still arrive on the main looper after destroy, so they are all
                // dropped to avoid touching released views and stats.
                if(mIsDestroyed) {
                    return;
                }
                switch (msg.what) {
                    case 109:
                        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::handleMessage(MSG_DOWNLOAD_SO_START): MaxSize=" + msg.arg1);
                        mPlayerState = 1;
                        mVideoStatData.putJavaLog("PlayerState", mPlayerState);
                        updateControlView();
                        mMediaController.updateSoPercent(0);
                        break;
                    case 110: {
                        // Progress messages can arrive without a preceding start message. The
                        // state is forced to 1 just once, so the control view is not redrawn on
                        // every percent update.
                        if (mPlayerState != 1) {
                            mPlayerState = 1;
                            mVideoStatData.putJavaLog("PlayerState", mPlayerState);
                            updateControlView();
                        }
                        mMediaController.updateSoPercent(msg.arg1);
                        break;
                    }
                    case 111:
                        mPlayerState = 7;
                        mVideoStatData.putJavaLog("PlayerState", mPlayerState);
                        // This timestamp marks the start of so preparation and is used to time
                        // later stages.
                        mPrepareSoStartTime = SystemClock.elapsedRealtime();
                        updateControlView();
                        break;
                    case 114:
                        VideoManager.getInstance().requestActive(H5VideoPlayer.this);
                        break;
                    case 122:
                        if (msg.obj instanceof String) {
                        }
                        break;
                    case 124:
                        updateUIState(msg.arg1);
                        break;
                    case 125:
                        if (msg.obj != null && (msg.obj instanceof String)) {
                            mEpisoder.updateEpisodeInfoIfNeed((String) msg.obj);
                        }
                        break;
                    case 126: {
                        int type = msg.arg1;
                        int error = msg.arg2;
                        // No free space, or a local file fell back to the system player because the player so failed to load
                        if (mDataDirNoSpace
                                || (CpuInfoUtils.isSupportedCPU()
                                && getWonderPlayerSoSession() != null
                                && !getWonderPlayerSoSession().checkSoLoadOK()
                                && mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER
                                && isLocalOrCachedFile(mVideoUrl))) {
                            type = 207;
                            mNotTryUseSystemPlayer = true;
                        }
                        mMediaController.showErrorInfo(type, error, canNotRetry(error));
                        break;
                    }
                    case 128: {
                        if (mSubtitleController == null) {
                            break;
                        }

                        if (msg.obj != null && (msg.obj instanceof String)) {
                            String text = (String) msg.obj;
                            mSubtitleController.showTextSubtitle(text);
                        }
                        break;
                    }
                    case 129:
                        if (mMediaController != null) {
                        }
                        break;
                    case 132:
                        if (mSubtitleController != null) {
                            mSubtitleController.addSubtitleView();
                        }
                        break;
                    case 133:
                        if(isPlaying()){
                            mMediaController.showNoDataTips();
                        }
                        LogUtils.d("H5VideoPlayer", "MSG_SHOW_NO_DATA_TIPS");
                        //清除上一次，重新发消息
                        firedNoDataTimerInstance(10000);//开始检测
                        break;
                    case 134:
                        updateUIState(msg.arg1);
                        break;
                    case 211:
                        showVideo();
                        break;
                    case 213: {
                        LogUtils.d("H5VideoPlayer","H5VideoPlayer::handleMessage(SHOWPLAYERERROR)");
                        // The fallback only happens once a video view exists, the request type is
                        // 1, and system playback has not been ruled out. mNotTryUseSystemPlayer is
                        // set in the 126 branch, which stops a failed so load on a local file from
                        // looping back here.
                        if(mVideoView != null
                                && mRequestType == 1
                                && !mNotTryUseSystemPlayer) {
                            mErrorCodeBeforeSwitchSys = -10300;
                            // Only arg2 values from 1 to 16 are folded in, so the recorded code
                            // ranges from -10301 to -10316. Any other arg2 leaves it at -10300.
                            if(msg.arg2 >= 1 && msg.arg2 <= 16){
                                mErrorCodeBeforeSwitchSys += (-msg.arg2);
                            }
                            // This check runs after the offset step and overrides it, so arg2 ==
                            // -10299 is recorded as -10299 and not as -10300.
                            if(msg.arg2 == -10299){
                            	mErrorCodeBeforeSwitchSys = -10299;
                            }
                            // Falling back to the system player is pointless without a network
                            // unless the source is local or cached. In that case the error is
                            // reported and a retry is allowed instead, and the player type is left
                            // unchanged.
                            if(!VideoNetworkStatus.getInstance().isNetworkConnected() && !isLocalOrCachedFile(mVideoUrl)) {
                            	mShouldRetry = true;
                            	mErrorCodeBeforeSwitchSys = -10110;
                            	mVideoStatData.statOnError(0, -22003, 0, null);
                            	sendErrorToUI(msg.arg1, 3012);
                            	// The base class error path is called directly, bypassing any
                            	// override of onError in this class, so the error is reported once
                            	// with the same 3012 extra sent to the UI.
                            	H5VideoPlayer.super.onError(null, -22003, 3012, null);
                            } else {
                            	mPlayerType = IMediaPlayer.PlayerType.SYSTEM_PLAYER;
                            	startStat();
                            	showVideo(IMediaPlayer.DecodeType.UNKNOW, true);
                            	// Packs the pre-switch error into the stat code and keeps the old
                            	// last digit. For example, with the error at -10305 and
                            	// mErrorResult at 47, the result is 10305 * 100 + 10 + 7 =
                            	// 1030517. The tens digit is always 1 here, which marks a switch
                            	// to the system player.
                            	mVideoStatData.mErrorResult = Math.abs(mErrorCodeBeforeSwitchSys) * 100 + 10 + (mVideoStatData.mErrorResult)%10;
                            }
                        } else {
                        	LogUtils.d("H5VideoPlayer",String.format("H5VideoPlayer::handleMessage(SHOWPLAYERERROR) 2..."));
                            // Every error that does not switch players leaves the player
                            // retryable.
                            mShouldRetry = true;
                            // A 3014 error with mDataDirNoSpace set is recorded once as -10117.
                            // The flag is then cleared so later errors are not attributed to lack
                            // of space.
                            if(mDataDirNoSpace && msg.arg2 == 3014){
                            	mDataDirNoSpace = false;
                            	mVideoStatData.statOnError(getCurrentPosition(), -10117, -1, "");
                            }
                            sendErrorToUI(msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    case 216:
                        if (mVideoView != null) {
                            mVideoView.hideRenderWindowView();
                        }
                        // The render window is hidden before the error is shown, and the player is
                        // marked retryable.
                        sendErrorToUI(201, 1);
                        mShouldRetry = true;
                        break;
                    case 217: {
                        // arg1 == 1 means only record the cached file path. Any other value starts
                        // playback from it right away. If obj is not a String, the previously
                        // stored mCachedFile is used.
                        boolean playNow = msg.arg1 != 1;
                        if (msg.obj instanceof String) {
                            mCachedFile = (String) msg.obj;
                        }
                        if (playNow) {
                            playInternal(mCachedFile);
                        }
                        break;
                    }
                    case 300:
                        if (mVideoStatData.mIsActive) {
                            Bundle data = msg.getData();
                            String reqUrl = data.getString("key_get_ip_url");
                            String ip = data.getString("key_url_ip");
                            // The IP lookup finishes asynchronously. The result is applied only if
                            // it belongs to the URL currently being requested, so a slow answer
                            // for an earlier URL cannot overwrite the stat.
                            if (TextUtils.equals(reqUrl, getReqIpUrl())) {
                                mVideoStatData.mIp = ip;
                                mVideoLiveStatData.sCdnNode = ip;
                            } else {
                                LogUtils.d("H5VideoPlayer", "ip is too old,do not stat");
                            }
                        }
                        break;
                    case 302:
                        makeText((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        };

        mPlayerEnv.setPlayerEnvLisenter(this);
        // The screen state is saved at creation so brightness changes made during playback can be
        // restored later.
        ScreenBrightnessManager.saveScreenStatus();
        LogUtils.d("H5VideoPlayer", "h5videoplayer create");
    }

    public PlayerEnv getPlayEnv() {
        return mPlayerEnv;
    }

    public void active() {
        LogUtils.d("taoyong","H5Videoplayer active");

        // The active flag is recorded even after destroy, so the WebView state stays accurate.
        // Only the autoplay step is skipped.
        mIsWebViewActive = true;
        if (mIsDestroyed) {
            return;
        }

        // Screen mode 103 suppresses autoplay when the WebView becomes active again.
        if (iScreenModeControl.getScreenMode() != 103) {
            autoPlayIfNeed();
        }
    }

    public void deactive() {
        LogUtils.d("taoyong","H5Videoplayer deactive");

        mIsWebViewActive = false;

        if (mIsDestroyed) {
            return;
        }

        autoPauseIfNeed();
        // Leaving full screen on deactivate applies only when the video view is not hosted in the
        // window manager. Otherwise it stays where it is.
        if (isFullScreen() && !iScreenModeControl.isVideoViewInWm()) {
            switchScreen(101);
        }
    }

    public void initParams(final H5VideoInfo videoInfo) {
        if (videoInfo != null) {
            // When no page URL is given, videoPageUrl from the extras is used instead. This writes
            // into the caller's H5VideoInfo object.
            if (TextUtils.isEmpty(videoInfo.mWebUrl)
                    && videoInfo.mExtraData != null
                    && !TextUtils.isEmpty(videoInfo.mExtraData
                    .getString("videoPageUrl"))) {
                videoInfo.mWebUrl = videoInfo.mExtraData
                        .getString("videoPageUrl");
            }

            mVideoInfo = videoInfo;
            mWebUrl = videoInfo.mWebUrl;
            // A null UA falls back to the host's UA. An empty string is kept as given.
            mUserAgent = videoInfo.mUA != null ? videoInfo.mUA : VideoManager.getInstance().getVideoHost().getUa();
            mPrivateBrowsingEnabled = videoInfo.mPrivateBrowsingEnabled;
            // nextUrl is null when the extras are absent or have no such key.
            mNextVideoUrl = videoInfo.mExtraData != null ? videoInfo.mExtraData.getString("nextUrl") : null;
            if (isCrossedFromSdk() && videoInfo.mExtraData != null) {
                // For SDK-crossed players, the web core status is 0 when the extras report playing
                // and 1 otherwise. A missing isPlaying key reads as false, giving 1. Without
                // extras it stays at -1.
                mWebCorePlayerStatus = videoInfo.mExtraData.getBoolean("isPlaying") ? 0 : 1;
            }


            if (!mIsHardwareMode) {
            }

        }
    }
}
