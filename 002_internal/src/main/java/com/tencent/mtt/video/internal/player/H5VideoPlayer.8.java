package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.tbs.common.resources.TBSResources;
import java.util.List;

/**
 * 内核视频播放器类，管理音视频播放逻辑。
 */
public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener,
    IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
    OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
    IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener, IMediaPlayerInter.ITvkAdvListener {

    public boolean mIsActive;

    /**
     * 当前H5播放器Activity状态
     */
    public int mActivityState;
    /**
     * 是否被功能窗口隐藏
     */
    public boolean mIsHideByFunctionWindow;
    /**
     * 视频播放状态
     */
    public int mPlayerState;

    VideoStatData mVideoStatData;
    IVideoScreenControl iScreenModeControl;
    boolean mPlayStarted;
    // 是否已经调用过destroy, 播放器对象销毁状态
    boolean mIsDestroyed;
    // 视频来源
    String mVideoFrom;
    // 视频标题
    String mVideoTitle;
    boolean mIsShowDlgToConfirm;
    protected boolean mShouldRetry;
    protected int mSaveSeekTime;
    // 系统播放器切换前的错误码
    int mErrorCodeBeforeSwitchSys;
    // 剧集管理
    public H5VideoEpisoder mEpisoder;
    FeatureSupport mFeatureSupport;
    // 播放控制及剧集窗口
    public H5VideoMediaController mMediaController;
    // 暂停原因类型
    int mPausedType;
    boolean mIsWebViewActive;

    private boolean mIsTvkAdvShowing;
    private boolean mSeekByUser;
    private VideoVRController mVideoVRController;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks;

    private boolean mIsMultiWndShow;
    Handler mHandler;

    public void unmountProxy() {
        LogUtils.d("H5VideoPlayer", "unmountProxy");
        // If the player can go back to its earlier client state, none of the preload, switch or
        // destroy steps below run.
        if (recoverToPreClientState()) {
            return;
        }
        String url = getPreloadUrl();
        if (!TextUtils.isEmpty(url)) {
            H5VideoPlayer player = VideoManager.getInstance().getCurrentPlayer();
            // A preload whose URL matches the current player's video, or any preload on the wonder
            // player, is left running so its loading can still be shown; other preloads are
            // stopped.
            boolean showWonderPlayerLoading = isWonderPlayer() || (player != null && url.equals(player.getVideoUrl()));
            if (!showWonderPlayerLoading) {
                stopPreloadVideo();
            }
        }
        // Proxy type 3 is destroyed here, and mCurProxy is then read again by the checks below.
        if (mCurProxy.getProxyType() == 3) {
            destroy();
        }
        if (isX5OrNative(mCurProxy.getProxyType())) {
            if (isSdkMode()) {
                switchToServicePlayer();
            } else {
                // Outside SDK mode, a video view still inside the window manager is handed to
                // another proxy instead of being destroyed.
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
        VideoManager.getInstance().getVideoHost().reqSwitchProxy(this,mVideoInfo);
        mIsWebViewActive = mCurProxy.isActive();
    }

    @Override
    public boolean isCanAttachVideoToWebView() {
        return VideoManager.getInstance().getVideoHost().isCanAttachVideoToWebView(mCurProxy);
    }

    public void seek(int pos) {
        LogUtils.d("H5VideoPlayer", "H5VideoPlayer::seek(): mCurrentState=" + mCurrentState + " ,pos=" + pos);
        // Negative positions, a destroyed player and a missing player are ignored without saving
        // anything.
        if (mIsDestroyed || pos < 0 || mPlayer == null) {
            return;
        }
        // Only state 2 seeks at once; in any other state the position goes to mSaveSeekTime for
        // later.
        if (mCurrentState == 2) {
            // On a mobile network, a remote uncached file seeked by the user while paused resumes
            // download first, unless a confirm dialog is already showing.
            if (isMobileNetWork() && !isLocalOrCachedFile(mVideoUrl)
                && !mIsShowDlgToConfirm && mSeekByUser && !isPlaying()) {
                resumeDownload(false);
            }
            // seekTo is skipped while no surface is available.
            if (mIsOnSurfaceAvailable) {
                mPlayer.seekTo(pos);
            }
            // The user-seek flag is cleared after one use, so only the first seek that follows the
            // flag being set resumes playback.
            if (mSeekByUser) {
                mSeekByUser = false;
                if (!isPlaying()) {
                    dispatchPlay(1);
                    if (isX5OrNative(mCurProxy.getProxyType())) {
                        LogUtils.d("H5VideoPlayer", "seek seekTo pos=" + pos);
                        // For X5 or native proxies the position is sent once more through seekTo
                        // after play is dispatched.
                        seekTo(pos, false);
                    }
                }
            }
        } else {
            mSaveSeekTime = pos;
        }
    }

    public boolean isPlayedState() {
        // Player states 3, 4 and 6 count as played; canLiteModePlay requires one of them.
        return mPlayerState == 3 || mPlayerState == 6 || mPlayerState == 4;
    }

    public boolean supportLiteWnd() {
        // Feature bit 256 is required. In SDK mode or env type 5 the lite window also needs
        // SmallWindowFeature.isQbAppInstalled; in every other case that check is skipped.
        return mFeatureSupport.support(256L) && !isStandardFullScreen() && !isVRMode()
            && (isSdkMode() || mPlayerEnv.getPlayerEnvType() == 5 ? SmallWindowFeature.isQbAppInstalled(VideoManager.getInstance()
                .getApplicationContext()) : true);
    }

    public boolean canLiteModePlay() {
        return supportLiteWnd() && isPlayedState();
    }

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
                // Recreating the surface can throw; the failure is reported as error -22006 and
                // the method returns before the error code and stats are updated.
                showVideo(type, true); // 重建 surface
            } catch (Exception e) {
                onError(null, -22006, 0, e);
                return;
            }
        }
        if (mPlayerType == IMediaPlayer.PlayerType.SYSTEM_PLAYER) {
            mErrorCodeBeforeSwitchSys = what;
            // Error result packs three fields: abs(what)*100, plus 10 marking the switch to the
            // system player, plus the old ones digit kept. Example: what=-5 and a prior result of
            // 3 give 5*100+10+3 = 513.
            mVideoStatData.mErrorResult = Math.abs(mErrorCodeBeforeSwitchSys) * 100 + 10 + mVideoStatData.mErrorResult % 10;
        }
        mVideoStatData.statInfo(mPlayer, type);
    }

    public void onActivityPause(Activity activity) {
        LogUtils.d("H5VideoPlayer", "onActivityPause");
        if (isVideoViewMountedActivtiy(activity)) {
            mActivityState = 4;
        }
        doPauseWhenWindowInVisible();

        // The VR controller is told only when the video's own activity is the one pausing (state
        // 4), not for every paused activity.
        if (mActivityState == 4 && mVideoVRController != null) {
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
        // Callbacks are notified after the stats record the real play time, so listeners see the
        // pause after it has been counted.
        for (IPlayer.IPlayerCallback cb : mPlayerCallbacks) {
            cb.onPause();
        }
    }

    private void notifyPlayerEnvReadyEvent() {
        LogUtils.d("H5VideoPlayer", "notifyPlayerEnvReadyEvent() called" + " isReady = " + !isVideoWindowInVisible());
        Bundle bundle = new Bundle();
        // "ready" is true exactly when the video window is visible; both auto-play and auto-pause
        // send it before they decide anything.
        bundle.putBoolean("ready", !isVideoWindowInVisible());
        mCurProxy.invokeWebViewClientMiscCallBackMethod("onPlayerEnvReady", bundle);
    }

    public void autoPauseIfNeed() {
        notifyPlayerEnvReadyEvent();
        if (mIsOnSurfaceAvailable && mCurrentState == 2 && isVideoWindowInVisible()) {
            dispatchPause(2);

            // mPausedType only rises here: a higher pause reason already recorded, such as 2 for
            // audio focus loss, is never lowered to 1.
            if (mPausedType < 1) {
                mPausedType = 1;
            }
        }
    }

    public void onActivityResume(final Context context, boolean isActivityForground) {
        LogUtils.d("H5VideoPlayer", "onActivityResume");
        if (context != null) {
            boolean isPortraitFullscreen = false;
            if (mFeatureSupport.support(128L) && isActivityForground)
                isPortraitFullscreen = true;

            // Screen mode 103 switches back to fullscreen on resume only when feature bit 128 is
            // supported and the activity is in the foreground.
            if (iScreenModeControl.getScreenMode() == 103 && isPortraitFullscreen)
                this.switchScreen(getDefaultFullscreenMode(), true, false);
            else if (iScreenModeControl.isSwitchFullScreenPending()) {
                this.switchScreen(getDefaultFullscreenMode(), true, false);
                iScreenModeControl.setIsFullScreenFromBackground(true);
            }
        }
        // The redraw runs 500 ms later and checks mVideoView and the window-manager state again
        // when it fires, since either may change during the delay.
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
        // With a null context the player environment's context is used to tell whether this is the
        // video's activity.
        boolean isVideoActivity = isVideoViewMountedActivtiy(context != null ? context : mPlayerEnv.getContext());
        if (isVideoActivity) {
            mActivityState = 3;
        }

        // Mode 103 and SDK mode try auto-play even when the resumed activity is not the video's
        // own.
        if (isVideoActivity || iScreenModeControl.getScreenMode() == 103 || isSdkMode()) {
            if (!mIsHideByFunctionWindow) {
                autoPlayIfNeed();
            }
        }
        if (isVideoActivity && isFullScreen()) {
            mPlayerEnv.resumePlayerRotateStatus();
        }
        if (mActivityState == 3 && mVideoVRController != null) {
            mVideoVRController.notifyActivityResume();
        }
    }

    boolean isVideoViewMountedActivtiy(Context context) {
        // X5 or native proxies outside the window manager test whether the activity is in the
        // foreground; views in the window manager test whether it is the video activity.
        if (isX5OrNative(mCurProxy.getProxyType()) && !iScreenModeControl.isVideoViewInWm()) {
            return isActivityForeground(context);
        } else if (iScreenModeControl.isVideoViewInWm()) {
            return isVideoActivity(context);
        }
        return false;
    }

    public void autoPlayIfNeed() {
        notifyPlayerEnvReadyEvent();
        LogUtils.d("H5VideoPlayer", "mActivityState : " + mActivityState);
        if (!isVideoWindowInVisible()) {
            LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible mPlayerState  : " + mPlayerState);
            // Auto-play needs playback to have started once, and player states 4 and 6 block it.
            if (mPlayerState != 4 && mPlayerState != 6 && mPlayStarted) {
                dispatchPlay(2);
            }
        }
    }

    boolean isVideoWindowInVisible() {
        LogUtils.d("H5VideoPlayer", "isVideoWindowInVisible : ");
        // A showing keyguard always counts as invisible, even in mode 103.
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
            || mActivityState == 4 // 视频所在Activty处于暂停状态中
            || mIsHideByFunctionWindow; // 被功能窗口遮挡
    }

    boolean isProxyActive() {
        int screenMode = getScreenMode();
        // Mode 103 is always treated as active, whatever the proxy state.
        if (screenMode == 103) {
            return true;
        }
        boolean isActive = true;
        if (isSdkMode()) {
            isActive = mCurProxy.isActive() && mIsWebViewActive;
        } else {
            // Outside SDK mode, fullscreen counts as active even when the proxy or webview is
            // inactive.
            isActive =
                isFullScreen(screenMode) || (mCurProxy.isActive() && mIsWebViewActive);
        }
        return isActive;
    }

    public boolean isVideoPlaying() {
        return isPlaying();
    }

    @Override
    public void releaseVideo(int playerType, boolean force) {
        // The position is saved before releasing so playback can resume there later.
        mSaveSeekTime = getCurrentPosition();
        LogUtils.d("H5VideoPlayer", "mSaveSeekTime = " + mSaveSeekTime);
        // The system player is stopped and marked for retry, while the wonder player is released;
        // other player types only save the position.
        if (IMediaPlayer.PlayerType.SYSTEM_PLAYER.value() == playerType) {
            stopPlay(force);
            mShouldRetry = true;
        } else if (IMediaPlayer.PlayerType.WONDER_PLAYER.value() == playerType) {
            if (mVideoView != null) {
                // The wonder player's view is told to use the next window token before release.
                mVideoView.setNextWindowToken(true);
            }
            release(force);
        }
    }

    public IMediaPlayer.PlayerType getPlayerType() {
        return mPlayer == null ? IMediaPlayer.PlayerType.UNKNOW : mPlayer.getPlayerType();
    }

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

    public void makeText(String msg) {
        if (mIsActive) {
            mMediaController.makeText(msg);
        }
    }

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

    protected void moveTaskBgIfFromBackGround() {
        // 如果是从后台切到全屏，则执行切回后台操作
        if (iScreenModeControl.isFullScreenFromBackground()) {
            moveTaskBackground();
            iScreenModeControl.setIsFullScreenFromBackground(false);
        }
    }

    public void activePlayer() {
        boolean wasActive = mIsActive;

        mIsActive = true;
        if (mPlayer != null) {
            mPlayer.onActiveChanged(mIsActive);
        }

        if (mVideoView != null) {
            // The render window is shown only when the player goes from inactive to active, not on
            // repeated calls.
            if (!wasActive) {
                mVideoView.showRenderWindowView();
            }
        }

        // In hardware mode a surface is requested only on the first activation and only when none
        // is available.
        if (isCurrentHardwareMode() && !wasActive && !mIsOnSurfaceAvailable) {
            LogUtils.d("H5VideoPlayer", "activePlayer requestCreateSurface: mDecodeType = " + mDecodeType);
            requestCreateSurface();
        }
    }

    public void onApplicationStop() {
        iScreenModeControl.putLiteWndToRightSize();
    }

    public void onAudioFocusGain() {
        if (VideoManager.getInstance().isActivityActived() && mIsOnSurfaceAvailable && mCurrentState == 2 && mIsActive && !mIsDestroyed
            && mPausedType <= 2
            && (!mPlayerEnv.isAppBackground() || (getScreenMode() == 103))) {
            dispatchPlay(2);
        }
    }

    public void onAudioFocusLost() {
        // 记录因音频焦点丢失而暂停
        if (mPausedType < 2) {
            mPausedType = 2;
        }
        dispatchPause(2);
    }

    public H5VideoEpisodeInfo getEpisodeInfo() {
        H5VideoEpisodeInfo epsInfo = mEpisoder.getEpisodeInfo();
        if (epsInfo != null) {
            // The video's extra data is merged into the episode info's own bundle, so its keys
            // overwrite matching ones there on every call.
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

    @Override
    public void generateVideoTitleAndFrom() {
        if (mVideoUrl == null) {
            return;
        }
        if (FileUtils.isLocalFile(mVideoUrl)) {
            // 取出本地文件名作为标题
            mVideoTitle = FileUtils.getFileName(mVideoUrl);
        } else {
            // A null mVideoInfo counts as an empty web title.
            String webTitle = mVideoInfo != null ? mVideoInfo.mWebTitle : "";
            if (!TextUtils.isEmpty(webTitle)) {
                mVideoTitle = webTitle;
                // Titles are capped at 50 characters before the suffix is removed, so the final
                // title may be shorter than that.
                if (mVideoTitle.length() > 50) {
                    // 防止标题过长
                    mVideoTitle = mVideoTitle.substring(0, 50);
                }
                mVideoTitle = CommonUtils.removeSuffix(mVideoTitle);
                fillVideoFromByWebUrl();
            } else {
                H5VideoEpisodeInfo epsInfo = mEpisoder.getEpisodeInfo();
                if (epsInfo == null) {
                    // webTitle is already empty on this branch, so the title comes from the web
                    // URL host, then the video URL host, then the no-title string.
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
                        // mVideoFrom is set from the episode before fillVideoFromByWebUrl runs,
                        // and that method fills only an empty source.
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
                        // This branch does not call removeSuffix, unlike the other title paths.
                        fillVideoFromByWebUrl();
                    }
                }
            }
        }
    }

    public void fillVideoFromByWebUrl() {
        LogUtils.d("H5VideoPlayer", "getVideoFromByWebUrl mWebUrl = " + mWebUrl);
        // A source that is already set is never overwritten.
        if (TextUtils.isEmpty(mVideoFrom)) {
            if (!TextUtils.isEmpty(mWebUrl) && !mWebUrl.startsWith("qb://home")) {
                mVideoFrom = UrlUtils.getHost(mWebUrl);
                // A known site name replaces the bare host whenever one is found.
                String siteName = getVideoSiteName(mVideoFrom);
                if (!TextUtils.isEmpty(siteName)) {
                    mVideoFrom = siteName;
                }
            } else {
                mVideoFrom = TBSResources.getString("video_unknown");
            }
        }
    }

}
