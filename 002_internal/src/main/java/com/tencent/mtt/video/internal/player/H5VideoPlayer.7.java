package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoDownloadProxy;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;
import com.tencent.tbs.common.stat.TBSStatManager;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl, OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {
    private boolean mDisableSavePlayPosition;
    private boolean mDisableToolsBar;
    public boolean mIsActive;
    boolean mPlayStarted;
    int mWebCorePlayerStatus;
    int mTiggerPlayMode;
    public int mPlayerState;
    FeatureSupport mFeatureSupport;
    protected boolean mShouldRetry;
    boolean mIsDestroyed;
    IVideoScreenControl iScreenModeControl;
    public boolean mShouldShowPlayBtnIfNeeded;
    private boolean mIsCachedFile;
    private boolean mIsCurrentFakeFullscreenMode;
    private boolean mIsCanPagePlay;
    private int mDefaultFullScreenMode;
    private boolean mIsFeedsVideo;
    private boolean mIsFeedsVideosMode;
    private boolean mIsFeedsVideoAdv;
    private boolean mIsInnerUser;
    private String mFeedsWeburl;
    private long mFirstPlayTime;
    private String mCdnUrl;
    private boolean mIsCdnUrlplay;
    private boolean mCanFullScreen;
    private boolean mIsUseTextureView;
    private boolean mDisableMobileToast;
    private boolean mIsWebUgcVideo;
    private boolean mNeedTvkAdv;
    private String mTvkAdvGroupId;
    private IVideoDownloadProxy mVideoDownloadProxy;
    private String mVideoImageUrl;
    VideoStatData mVideoStatData;
    private boolean mIsProxySeeked;
    public H5VideoMediaController mMediaController;
    Handler mHandler;

    public void doExitPlay(boolean isAlive) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("doExitPlay ").append(this.mCurProxy.getProxyType()).toString());
        // Proxies that are neither X5 nor native and cannot play in the page are destroyed
        // outright. All other proxies are paused, brought back to mode 101 and, when isAlive is
        // set, released while the view stays attached to its next window token.
        if (!isX5OrNative(this.mCurProxy.getProxyType()) && !this.mCurProxy.canPagePlay()) {
            destroy();
        } else {
            dispatchPause(1);
            // A second pause is needed only when the web core is not already at status 0 and the
            // player is not active.
            if (this.mWebCorePlayerStatus != 0 && !this.mIsActive) {
                pause(true, true);
            }
            // Leaving any fullscreen-like mode (103, 106, 107 or isFullScreen) drops back to 101,
            // and the host is then given the updated player count.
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

    public boolean isWebCorePaused() {
        // Web core status: 1 and 3 count as paused, 0 means a play request was accepted, and -1 is
        // excluded from the repeat-request check in play().
        return this.mWebCorePlayerStatus == 1 || this.mWebCorePlayerStatus == 3;
    }

    public void pause(int actionFrom) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("important time pause() from proxy ").append(actionFrom).append(" this = ").append(this).toString());
        if (!this.mIsDestroyed) {
            this.mWebCorePlayerStatus = 1;
            // Only actionFrom 1 or 3 passes true as the second pause argument. The status is set
            // to 1 before the pause takes effect.
            pause(false, actionFrom == 1 || actionFrom == 3);
        }
    }

    public void play(final H5VideoInfo videoInfo, int actionFrom) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("important time, play(final H5VideoInfo videoInfo)  play from proxy  this = ").append(this).toString());
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("actionFrom ").append(actionFrom).toString());
        if (!this.mIsDestroyed && videoInfo != null) {
            // Only the first play request sets this timestamp. Later requests keep the original
            // value.
            if (this.mFirstPlayTime == 0) {
                this.mFirstPlayTime = SystemClock.elapsedRealtime();
            }
            // Any non-empty string under "disableSavePlayPosition" disables saving, even "false".
            this.mDisableSavePlayPosition = !TextUtils.isEmpty(videoInfo.mExtraData.getString("disableSavePlayPosition"));
            this.mDisableToolsBar = videoInfo.mExtraData.getBoolean("disableToolsBar", false);
            if (this.mCurrentState == 2) {
                initControlPanel();
            }
            this.mMediaController.setCanShowControlPannel(!this.mDisableToolsBar);
            resolveVideoInfoParams(videoInfo);
            // This dereferences mExtraData without a null check, as the earlier lines here do. The
            // check on the next branch does not protect these lines.
            if (!TextUtils.isEmpty(videoInfo.mExtraData.getString("videoTitle"))) {
                videoInfo.mWebTitle = videoInfo.mExtraData.getString("videoTitle");
            }
            if (videoInfo.mExtraData != null && !TextUtils.isEmpty(videoInfo.mExtraData.getString("isFeedsVideo")) && videoInfo.mExtraData.getString("isFeedsVideo").equals("true")) {
                // This case covers a previous info with an empty URL being followed by one that
                // has a URL. Resetting lets the new URL start, because playVideoInfo refuses to
                // run while a previous start is recorded.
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
                    // Integer.parseInt throws NumberFormatException on a non-numeric "videoIType".
                    int videoIType = Integer.parseInt(videoInfo.mExtraData.getString("videoIType"));
                    this.mVideoStatData.mVideoIType = videoIType;
                }
                if (TextUtils.isEmpty(videoInfo.mExtraData.getString("videoCdnUrl"))) {
                    this.mCdnUrl = "";
                } else {
                    this.mCdnUrl = videoInfo.mExtraData.getString("videoCdnUrl");
                    LogUtils.d("videodbg", new StringBuilder().append("play mCdnUrl:").append(this.mCdnUrl).toString());
                }
                // A CDN play is recorded only when the video URL exactly equals the "videoCdnUrl"
                // extra.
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
            // Forced sniffing or an empty URL leads here to the web URL branch. That branch opens
            // the page only when its web URL differs from the current one, so repeated requests
            // for one page do nothing.
            if (!TextUtils.isEmpty(videoInfo.mVideoUrl) && !videoInfo.mIsForceSniff) {
                // This branch is taken when the page asks again, with actionFrom 3 and no click,
                // for the URL already loaded, while in screen mode 101 and without page play. The
                // web core is told to pause instead of restarting playback.
                if (this.mWebCorePlayerStatus != -1 && getScreenMode() == 101 && !canPagePlay() && actionFrom == 3 && !videoInfo.mHasClicked && this.mVideoInfo != null && TextUtils.equals(videoInfo.mVideoUrl, this.mVideoInfo.mVideoUrl)) {
                    LogUtils.d("H5VideoPlayer", "pending webcoreplaying");
                    dispatchPauseWebCore();
                } else {
                    LogUtils.d("H5VideoPlayer", new StringBuilder().append("OldplayVideoUrl ").append(this.mVideoInfo != null ? this.mVideoInfo.mVideoUrl : "").toString());
                    LogUtils.d("H5VideoPlayer", new StringBuilder().append("playVideoUrl ").append(videoInfo.mVideoUrl).toString());
                    this.mWebCorePlayerStatus = 0;
                    videoInfo.mExtraData.putBoolean("preHardwareAccelerated", this.mIsHardwareMode);
                    LogUtils.d("H5VideoPlayer", new StringBuilder().append("XXX,play from proxy,mPlayerState:").append(this.mPlayerState).toString());
                    if (this.mCurProxy.isInPrefetchPage()) {
                        LogUtils.d("H5VideoPlayer", "mCurProxy.isInPrefetchPage(), dispatchPause");
                        dispatchPause(2);
                    } else if (!this.mPlayerEnv.canPlay()) {
                        dispatchPause(2);
                    } else if (videoInfo == null || !isVideoWindowInVisible() || videoInfo.mScreenMode != 101) {
                        if (this.mVideoInfo != null && !TextUtils.isEmpty(this.mVideoInfo.mVideoUrl) && !TextUtils.isEmpty(videoInfo.mVideoUrl) && !TextUtils.equals(videoInfo.mVideoUrl, this.mVideoInfo.mVideoUrl)) {
                            if (this.mCurProxy.getProxyType() == 2) {
                                showPosterIfNeed();
                                this.mPlayStarted = true;
                                final H5VideoInfo videoInfo2 = videoInfo;
                                // For proxy type 2, switching to a different URL is deferred to
                                // the handler so the reset, the proxy's new video info and the new
                                // playback run together after this call returns. mPlayStarted is
                                // set first so that playVideoInfo, which returns early while it is
                                // true, is not entered again before the posted task runs. Inside
                                // the task, reset() has to come before playVideoInfo or the new
                                // URL would be skipped.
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
                            // For X5 or native proxies, a click or actionFrom 1 counts as a user
                            // trigger (mode 2). Any other request only asks for a play button.
                            if (videoInfo.mHasClicked || actionFrom == 1) {
                                this.mTiggerPlayMode = 2;
                            } else {
                                this.mShouldShowPlayBtnIfNeeded = true;
                            }
                        }
                        // Once playback has started, a repeated play request only resumes the
                        // current stream: it retries after a failure, or starts again when
                        // mCurrentState is 2. Only a player that has not started goes through
                        // playVideoInfo.
                        if (this.mPlayStarted || isPlayedState()) {
                            if (this.mShouldRetry) {
                                LogUtils.d("H5VideoPlayer", "mShouldRetry play");
                                startPlay();
                                if (shouldSwitchScreenMode(videoInfo.mScreenMode)) {
                                    switchScreen(videoInfo.mScreenMode);
                                }
                            } else if (this.mCurrentState == 2) {
                                // In SDK mode the player is resumed even when the video window is
                                // hidden. Otherwise a hidden window makes the request a pause.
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

    private boolean isActivityForeground(Context currentContext) {
        // Foreground is decided by comparing the web view's root with the activity's decor root.
        // When either one is unavailable, it falls back to comparing the proxy's context with the
        // given one.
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
            // Without feature 8192, content: URIs are turned into file paths before playback.
            if (!this.mFeatureSupport.support(8192) && vi.mVideoUrl.startsWith("content:")) {
                vi.mVideoUrl = CommonUtils.getPath(vi.mVideoUrl);
            }
        }
        // Screen mode 100 is replaced by the host's default fullscreen mode.
        if (vi != null && vi.mScreenMode == 100) {
            vi.mScreenMode = VideoManager.getInstance().getVideoHost().getDefaultFullscreenMode();
        }
    }

    @Override
    public boolean isCurrentHardwareMode() {
        // Hardware mode is reported only in screen modes 101 and 107.
        if (!isSupportHardwareMode() || !(getScreenMode() == 101 || getScreenMode() == 107)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isSupportHardwareMode() {
        return this.mIsHardwareMode;
    }

    public synchronized void playVideoInfo(H5VideoInfo videoInfo) {
        int fallbackMode;
        LogUtils.d("videodbg", new StringBuilder().append("XXX,playVideoInfo:").append(this.mPlayStarted).toString());
        // A second call is ignored while mPlayStarted is true, so every new URL has to pass
        // through reset() first. A null URL is also ignored.
        if (videoInfo != null && videoInfo.mVideoUrl != null && !this.mPlayStarted) {
            if (isCrossedFromSdk() || isCrossedFromTBS()) {
                String curVideoCacheDir = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
                // The cache is moved only when a position is recorded (not -1), a source path is
                // given and that path differs from the host's current cache directory.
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
            // Only the presence of these keys matters, so a value of false still disables
            // fullscreen or enables TextureView.
            if (!(this.mVideoInfo.mExtraData == null || this.mVideoInfo.mExtraData.get("disableFullScreen") == null)) {
                this.mCanFullScreen = false;
            }
            this.mIsUseTextureView = false;
            if (!(this.mVideoInfo.mExtraData == null || this.mVideoInfo.mExtraData.get("useTextureView") == null)) {
                this.mIsUseTextureView = true;
            }
            if (!(this.mVideoInfo.mExtraData == null || this.mVideoInfo.mExtraData.get("disableFeature") == null)) {
                int disableFeature = this.mVideoInfo.mExtraData.getInt("disableFeature");
                // The bits in "disableFeature" are cleared from mFeatureSupport and stay cleared
                // for later videos on this player.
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
            // Playback that the user did not start is always opened in mode 101, whatever the
            // requested screen mode is.
            if (!isUserActionPlay()) {
                screenMode = 101;
            }
            // "preHardwareAccelerated" is the hardware flag that play() stored before this info
            // arrived. If it differs from the new flag, switchScreen is told that the rendering
            // mode changed.
            boolean preHardwareMode = this.mVideoInfo.mExtraData.getBoolean("preHardwareAccelerated");
            this.mIsHardwareMode = this.mVideoInfo.mExtraData.getBoolean("isHardwareAccelerated");
            this.mIsX5CoreVR = videoInfo.mExtraData.getBoolean("isVR");
            // Hardware mode always allows page play. Without it, page play defaults to true unless
            // the extras turn it off.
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
            // The caller's "defaultFullScreenMode" takes priority. Otherwise the requested mode is
            // kept if it is a fullscreen mode, and the host default is used if it is not.
            this.mDefaultFullScreenMode = this.mVideoInfo.mExtraData.getInt("defaultFullScreenMode", fallbackMode);
            // A page that is only being prefetched never changes the screen mode.
            if (!this.mCurProxy.isInPrefetchPage()) {
                switchScreen(screenMode, false, preHardwareMode != this.mIsHardwareMode);
            }
            this.mPlayStarted = true;
            this.mIsCachedFile = false;
            // The cached file path is skipped for TVK videos, for env types other than 1 and when
            // there is no download proxy. Proxy type 1 plays mCachedFile directly, and other
            // proxies look the cache file up first.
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

    void stopPlay(boolean ext) {
        LogUtils.d("H5VideoPlayer", new StringBuilder().append("stopPlay:").append(ext).toString());
        release(ext);
        if (this.mVideoView != null) {
            this.mVideoView.hideRenderWindowView();
        }
    }

    public int findRealPosition(H5VideoInfo vi) {
        int currentPostion = -1;
        // Only a positive start position counts as a seek and sets mIsProxySeeked. A null info or
        // a position of 0 or less returns -1.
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
}
