package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import com.tencent.common.plugin.QBPluginItemInfo;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.controller.vr.VideoVRController;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.stat.VideoLiveStatData;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import com.tencent.mtt.video.internal.vr.interfaces.IPlayer;
import com.tencent.mtt.video.internal.vr.interfaces.IWindowSurfaceListener;
import com.tencent.mtt.video.internal.vr.interfaces.VideoSurfaceCreatorBase;
import com.tencent.mtt.video.internal.wc.IWonderCacheTaskInter;
import com.tencent.tbs.common.settings.PublicSettingManager;
import java.util.List;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer,
        IX5VideoPlayer, IMediaPlayerInter.OnBufferingUpdateListener,
        IMediaPlayerInter.PlayerListener, IMediaPlayerInter.OnVideoSizeChangedListener,
        IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener,
        IPlayerEnvListener, IMediaPlayerInter.OnDepInfoListener,
        IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.ITvkAdvListener {

    private H5VideoSurfaceCreator mH5SurfaceCreator;
    IVideoScreenControl iScreenModeControl;
    boolean mIsDestroyed;
    boolean mPlayStarted;
    boolean mNotTryUseSystemPlayer;
    protected boolean mShouldRetry;
    private boolean mIsInnerUser;
    public boolean mIsActive;
    Handler mHandler;
    private List<IPlayer.IPlayerCallback> mPlayerCallbacks;
    int mWebCorePlayerStatus;
    protected int mSaveSeekTime;
    private boolean mStartFromRetry;
    private boolean mIsCdnUrlplay;
    private boolean mDataDirNoSpace;
    private int mSoStatus;
    private String mFeedsWeburl;
    private boolean mIsProxySeeked;
    private boolean mIsReqPreparingSo;
    private Throwable mPluginLoadException;
    private boolean mIsWebUgcVideo;
    private int mTextContentCode;
    private int mCacheStatusCode;
    private int mCacheErrorCode;
    private String mCacheErrorDes;
    private boolean mHasRetryByRefer;
    private int mRetryErrorCode;
    private boolean mIsCurrentFakeFullscreenMode;
    private VideoWindowManager mRenderWindowMgr;
    private boolean mIsUseTextureView;
    private boolean mCanFullScreen;
    private boolean mIsTvkAdvShowing;
    private VideoVRController mVideoVRController;
    public H5VideoMediaController mMediaController;
    VideoStatData mVideoStatData;
    VideoLiveStatData mVideoLiveStatData;

    @Override
    public void onCacheStatusInfo(int errorCode, String msg, Bundle msgExt) {
        // Codes -21041 to -21043 set the text content code, and -21044 marks a retry by refer.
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
                    // The refer-retry code comes from the extras bundle; with no bundle the
                    // previous mRetryErrorCode is kept and logged.
                    mRetryErrorCode = msgExt.getInt("errorCode");
                }
                LogUtils.d("H5VideoPlayer", "mRetryErrorCode = " + mRetryErrorCode);
                break;
            case 0:
                break;
            default:
                // Only codes outside the -21041..-21044 group and 0 reach the status field; 0
                // leaves the previous status in place.
                mCacheStatusCode = errorCode;
                break;
        }
        // mCacheStatusCode is checked here, not the incoming code, so after a 0 or a -2104x code
        // the last stored status is re-tested and its error fields are overwritten with the new
        // msg.
        if (isErrorCode(mCacheStatusCode)) {
            mCacheErrorDes = msg;
            mCacheErrorCode = mCacheStatusCode;
        }
    }

    /**
     * Returns true for every code except the listed non-error statuses, so any unknown code counts
     * as an error.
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

    public void showCacheStatusCode() {
        makeText("CacheErrorCode : " + mCacheErrorCode + ",CacheStatus: " + mCacheStatusCode + ",Speed:" + getRate() / 1000 + "K/s");
        mIsInnerUser = true;
    }

    public void onPluginDownloadProgress(String extData, int serverCode, int progress) {
        // Progress is forwarded to the handler only once playback has started; earlier reports are
        // dropped.
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadProgress  progress = " + progress + "%");
            Message message = mHandler.obtainMessage(110);
            message.arg1 = progress;
            message.sendToTarget();
        }
    }

    public void onPluginDownloadStart(String extData, int totalSize) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onDownloadStart  totalSize = " + totalSize);
            Message message = mHandler.obtainMessage(109);
            message.arg1 = totalSize;
            message.sendToTarget();
        }
    }

    public void onPluginPrepareFinished(String extData, QBPluginItemInfo data,
                                        int status, int serverCode, Throwable exceptionThrowable) {
        LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareFinished status = " + status + " errorCode = " + serverCode);
        // The listener is removed before anything else, so one prepare request yields a single
        // finish callback here.
        WonderPlayerSoSession.getInstance(mAppContext).removeListener(this);
        mPluginLoadException = exceptionThrowable;
        mIsReqPreparingSo = false;
        mStartFromRetry = false;
        // On success the stored status is 0; on failure it is the server code, so callers can tell
        // the failure cause from mSoStatus alone.
        mSoStatus = (status == 0 ? status : serverCode);
        // Cancels the delayed message 111 queued by onPluginPrepareStart, so a prepare that
        // finishes within one second never triggers it.
        mHandler.removeMessages(111);
        // Fields above are reset even when playback has not started; only the UI messages depend
        // on mPlayStarted.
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
                Message message = mHandler.obtainMessage(213);
                message.arg1 = 201;
                message.arg2 = serverCode;
                mHandler.sendMessage(message);
            }
        }
    }

    public void onPluginPrepareStart(String extData) {
        if (mPlayStarted) {
            LogUtils.d("H5VideoPlayer", "PlayerSession, onPrepareStart ");
            // Posted with a one second delay so that a quick prepare finish can remove it before
            // it is handled.
            Message message = mHandler.obtainMessage(111);
            mHandler.sendMessageDelayed(message, 1000);
        }
    }

    public boolean isSameLayerFullScreen() {
        return mIsCurrentFakeFullscreenMode;
    }

    public int geLandscapeFullScreenMode() {
        int mode = 102;
        // The fake fullscreen mode 107 is used only when the current proxy is of type 1; otherwise
        // landscape stays 102.
        if (mIsCurrentFakeFullscreenMode && (mCurProxy.getProxyType() == 1)) {
            mode = 107;
        }
        return mode;
    }

    public int getPortraitFullScreenMode() {
        int mode = 104;
        // Same rule as the landscape case, with 104 as the portrait default.
        if (mIsCurrentFakeFullscreenMode && (mCurProxy.getProxyType() == 1)) {
            mode = 107;
        }
        return mode;
    }

    private void setVideoBiteRate() {
        if (!mIsWebUgcVideo) {
            int bitrate = -1;
            try {
                // A failed read or parse leaves bitrate at -1, and the buffer limits are still
                // sent in the finally block.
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
                    // On Wi-Fi the minimum buffer is 0 and the maximum 6 * 60 * 1000 = 360000.
                    minBuf = 0;
                    maxBuf = 6 * 60 * 1000;
                }

                // Copied into finals so the async task captures values fixed at this moment.
                final int finalBitrate = bitrate;
                final int finalMinBuf = minBuf;
                final int finalMaxBuf = maxBuf;
                VideoAsyncExecutor.getIntance().postRunnale(new Runnable() {
                    @Override
                    public void run() {
                        // Looked up on the executor thread by the current mVideoUrl; if no cache
                        // task exists the rates are not applied.
                        IWonderCacheTaskInter wcTask = VideoManager.getInstance().getWonderCacheManager().findWonderCacheTask(mVideoUrl);
                        if (wcTask != null) {
                            wcTask.setVideoRate(finalBitrate, finalMinBuf, finalMaxBuf);
                        }
                    }
                });
            }
        }
    }

    private void doOnPrepared(IMediaPlayerInter mp) {
        super.onPrepared(mp);
        setVideoBiteRate();
        // A successful prepare clears the retry flag set by stopPlay.
        mShouldRetry = false;
        IMediaPlayer.DecodeType dt = IMediaPlayer.DecodeType.UNKNOW;
        if (mPlayer != null) dt = mPlayer.getCurPlayerDecodeType();
        mVideoStatData.statOnPrepared(this, mp, mVideoWidth, mVideoHeight, dt);
        mVideoLiveStatData.statOnPrepared(this, mp, mVideoWidth, mVideoHeight, dt);
        LogUtils.d("H5VideoPlayer", "onPrepared seekTo mSaveSeekTime=" + mSaveSeekTime
                + ";mIsProxySeeked=" + mIsProxySeeked);
        // A saved position is restored before start; proxy seeks use seek(), others use seekTo()
        // with the flag false.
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
            // In screen mode 101 a page that may not play keeps the video paused even though
            // preparation finished.
            if (getScreenMode() == 101
                    && !canPagePlay()) {
                pause(false, true);
            } else if (mWebCorePlayerStatus != 0) { // only start to play if webcore
                // playerstate is play
                pause(false, true);
            } else {
                start();
            }
            // If the activity is not in front, a pause is dispatched right after start so playback
            // does not continue in the background.
            if (!VideoManager.getInstance().isActivityActived()) {
                dispatchPause(2);
            }
            doPauseWhenWindowInVisible();
        }

    }

    public String getFeedsWeburl() {
        return this.mFeedsWeburl;
    }

    @Override
    public void onMediaPlayerCreated() {
        statWdpInfo();
        reloadVolume();
    }

    @Override
    public void requestCreateSurface() {
        LogUtils.d("H5VideoPlayer", "requestCreateSurface: mDecodeType = " + mDecodeType);
        // Surfaces are requested only for an active player whose decode type is already known;
        // otherwise the call is ignored.
        if (mIsActive && mDecodeType != null) {
            mSurfaceManager.requestCreateSurface(mDecodeType, false, isCanVRMode());
        }
    }

    public boolean isVideoPortraitMode() {
        // Any default fullscreen mode other than landscape 102 counts as portrait.
        return getDefaultFullscreenMode() != 102;
    }

    public String getData(int key) {
        // With no player an empty string is returned instead of null.
        return (mPlayer != null) ? mPlayer.getData(key) : "";
    }

    @Override
    public void onTvkAdvEvent(int action, Bundle msg) {
        LogUtils.d("H5VideoPlayer", "onAdvEvent=" + action);

        if (mIsDestroyed)
            return;

        // Action 6 is passed straight to the web view client and skips the control view update
        // below.
        if (action == 6) {
            mCurProxy.invokeWebViewClientMiscCallBackMethod(null, msg);

        } else {
            // Action 3 runs the normal prepare path, marking the ad as showing first; without a
            // player nothing happens.
            if (action == 3) {
                if (mPlayer == null) return;
                mIsTvkAdvShowing = true;
                doOnPrepared(mPlayer);
            } else if (action == 4) {
                // Action 4 enters the default fullscreen mode and action 5 returns to mode 101.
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

    /**
     * Returns 0 when there is no VR controller.
     */
    public int getCurrentVRMode() {
        if (mVideoVRController == null) {
            return 0;
        }
        return mVideoVRController.getPlayingVRMode();
    }

    public void registWindowSurfaceListener(IWindowSurfaceListener l) {
        mRenderWindowMgr.registWindowSurfaceListener(l);
    }

    public VideoSurfaceCreatorBase getVideoSurfaceCreator() {
        // Hardware mode uses the H5 surface creator; otherwise the native one, which creates the
        // views if needed.
        return isCurrentHardwareMode() ? mH5SurfaceCreator : getNatvieSurfaceCreator();
    }

    public VideoSurfaceCreatorBase getVRSurfaceCreator() {
        return mVideoVRController != null ? mVideoVRController.getSurfaceCreator() : null;
    }

    public VideoSurfaceCreatorBase getNatvieSurfaceCreator() {
        // The views are created on demand so mVideoView is set before it is used.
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
     * The surface manager is reset before the new request so a failed creation is retried from a
     * clean state.
     */
    public void onSurfaceCreateFailed() {
        mSurfaceManager.reset();
        requestCreateSurface();
    }

    public boolean isWindowHardwareAccelerated() {
        boolean isWindowHardwareAccelerated = false;
        // A texture view always counts as hardware accelerated; outside feeds mode without one the
        // result is false.
        if (mIsUseTextureView) {
            isWindowHardwareAccelerated = true;
        } else if (true == isFeedsVideosMode()) {
            Activity activity = this.getActivity();
            if (activity != null) {
                // Reads the decor view flag only when an activity exists; without one the result
                // stays false.
                isWindowHardwareAccelerated = activity.getWindow().getDecorView().isHardwareAccelerated();
            }
            LogUtils.d("H5VideoPlayer", "isWindowHardwareAccelerated:" + isWindowHardwareAccelerated);
        }

        return isWindowHardwareAccelerated;
    }

    public boolean canFullScreen() {
        return this.mCanFullScreen;
    }

    public void onAppBackGroundExpired() {
        stopPlay();
    }

    /**
     * Releases the player and marks it for retry, so a later prepare can restore playback.
     */
    void stopPlay() {
        release(true);
        mShouldRetry = true;
    }

    public boolean renderRelease() {
        // Always reports that rendering was not released.
        return false;
    }


    private static class PlayerClientEnv {
        public H5VideoInfo mVideoInfo;
        public PlayerEnv mPlayerEnv;
        public FeatureSupport mFeatureSupport;
        public boolean mIsWebViewActive;
        public VideoProxyDefault mProxy;
    }

}
