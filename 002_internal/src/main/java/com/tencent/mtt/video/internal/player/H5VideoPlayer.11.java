package com.tencent.mtt.video.internal.player;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.http.QueenConfig;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.browser.export.engine.IPluginPrepareListener;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.OnPlayConfirmListener;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.export.FeatureSupport;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.IMTTVideoPlayer;
import com.tencent.mtt.video.export.IPlayerEnvListener;
import com.tencent.mtt.video.export.IX5VideoPlayer;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.VideoConcurrentMgr;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.media.IHWDecodeAvailableListenter;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.SubtitleController;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.stat.VideoStatData;
import java.util.HashMap;
import java.util.Map;

public class H5VideoPlayer extends VideoPlayerBase implements IMTTVideoPlayer, IX5VideoPlayer,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.PlayerListener,
        IMediaPlayerInter.OnVideoSizeChangedListener, IMediaPlayerInter.OnUpdateSurfaceListener, IPlayerControl,
        OnPlayConfirmListener, IPluginPrepareListener, IMediaPlayerInter.OnTimedTextListener, IPlayerEnvListener,
        IMediaPlayerInter.OnDepInfoListener, IHWDecodeAvailableListenter, IMediaPlayerInter.IOnCacheStatusInfoListener,
        IMediaPlayerInter.ITvkAdvListener {
    protected int mLastSelectedSubtitleIdx; // last selected subtitle idx
    private int mCurSubtitle;
    private int mInTotalSubtitle;
    private int mExTotalSubtitle;
    IVideoScreenControl iScreenModeControl;
    private SubtitleController mSubtitleController;

    private int mVideoFrameMode = 0;
    private PlayerClientEnv mPrePlayerClientState;
    private String mReuseId;
    private String mVideoImageUrl;
    private Bundle mVideoVRParams;
    private HashMap<String, String> mExtraStatData;
    private IVideoExtraAbilityControllerHolder mQbAbilityControllerHolder;

    private boolean mIsTvkAdvShowing;
    private boolean mIsCurrentFakeFullscreenMode;

    public H5VideoEpisoder mEpisoder;
    FeatureSupport mFeatureSupport;
    boolean mIsShowDlgToConfirm;
    boolean mIsWebViewActive;
    public H5VideoMediaController mMediaController;
    VideoStatData mVideoStatData;
    Handler mHandler;

    public void showSubtitle(String text) {
        if (mHandler != null) {
            // Drops any queued subtitle message so only the newest text gets shown, not a backlog.
            mHandler.removeMessages(128);
            Message msg = mHandler.obtainMessage(128);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    public void setSubtitleCount(int total, int cur) {
        mExTotalSubtitle = total;
        // External counts change the current index only when there are no inner tracks. With inner
        // tracks, the player's own choice stands.
        if (mInTotalSubtitle <= 0) {
            mCurSubtitle = cur;
            if (mHandler != null) {
                mHandler.removeMessages(132);
                mHandler.sendEmptyMessage(132);
            }
        }
        // Re-applies the last user choice when it pointed at an external track, which only becomes
        // reachable once this count arrives, or when it was 0. When the choice is already current,
        // switchSubSource leaves it alone.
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
        // Index 0 turns subtitles off on both paths: the player's inner stream is told -1 and the
        // external controller is also told -1, so neither source keeps drawing. Nothing changes
        // when the index is already current.
        if (mCurSubtitle != subSourceIdx && subSourceIdx == 0) {
            mCurSubtitle = subSourceIdx;
            if (mPlayer != null) {
                mPlayer.setSwitchStream(3, -1);
                // Clears any inner subtitle text already on screen, because the player will send
                // no further text to replace it.
                showSubtitle("");
            }
            if (mSubtitleController != null) {
                mSubtitleController.switchSubtitle(-1);
            }
        } else if (mCurSubtitle != subSourceIdx && subSourceIdx <= mInTotalSubtitle) {
            if (mPlayer != null) {
                // Leaving an external subtitle for an inner one, so the external controller is
                // stopped first to keep only one source drawing.
                if (mCurSubtitle > mInTotalSubtitle && mSubtitleController != null) {
                    mSubtitleController.switchSubtitle(-1);
                }
                // The current index is only updated when a player exists. With no player the
                // switch is dropped and the old index is returned.
                mCurSubtitle = subSourceIdx;
                // The player counts inner streams from 0, while this index counts from 1. Inner
                // index 1 becomes stream 0.
                mPlayer.setSwitchStream(3, subSourceIdx - 1);
            }
        } else if (mCurSubtitle != subSourceIdx && subSourceIdx > mInTotalSubtitle) {
            if (mSubtitleController != null) {
                // Leaving an inner subtitle for an external one, so the player's inner stream is
                // turned off first.
                if (mCurSubtitle <= mInTotalSubtitle && mPlayer != null) {
                    mPlayer.setSwitchStream(3, -1);
                }
                // The index is only updated when a subtitle controller exists. Otherwise the call
                // leaves the current index as it was.
                mCurSubtitle = subSourceIdx;
                // External subtitles are renumbered from 1 for the controller. With 2 inner
                // tracks, index 4 becomes external 2.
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


    public void sendMakeText(String text) {
        if (mHandler != null) {
            // Same coalescing as showSubtitle: only the latest toast text waits in the queue.
            mHandler.removeMessages(302);
            Message msg = mHandler.obtainMessage(302);
            msg.obj = text;
            mHandler.sendMessage(msg);
        }
    }

    public int getVideoFrameMode() {
        return mVideoFrameMode;
    }

    /**
     * Returns 0 when there is no player or when the value it reports is not a number.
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
     * Hands the video to the service player only in screen mode 103. The player here is destroyed
     * in every case.
     */
    public void switchToServicePlayer() {
        Log.d("onAppExit", "switchToServicePlayer");
        if (getScreenMode() == 103
                && mVideoInfo != null) {
            // Works on a copy so the current info is not changed by the hand-off fields filled in
            // below.
            H5VideoInfo h5Inof = H5VideoInfo.copy(mVideoInfo);
            fillVideoInfo(h5Inof);
            h5Inof.mVideoCachePath = VideoManager.getInstance().getVideoHost().getVideoCacheDir();
            h5Inof.mScreenMode = 103;
            VideoConcurrentMgr.getIntance().switchServicePlay(h5Inof);
        }
        destroy();
    }

    /**
     * Collects the state the next player needs to resume: cache offset, position, playing flag and
     * the small window's geometry. mExtraData must not be null.
     */
    public void fillVideoInfo(H5VideoInfo h5Inof) {
        if (h5Inof != null) {
            // Stays -1 when there is no player, so the receiver can tell there is no cache
            // position.
            long cachePos = -1;
            if (mPlayer != null) {
                cachePos = mPlayer.getCacheReadPosition();
            }

            String backupUrl = h5Inof.mExtraData.getString("backupUrl");
            // A non-empty backup URL replaces the page URL for the resumed play.
            if (!TextUtils.isEmpty(backupUrl)){
                h5Inof.mVideoUrl = backupUrl;
            }
            LogUtils.d("H5VideoPlayer", "getCachePosition : " + cachePos);

            h5Inof.mExtraData.putBoolean("isPlaying", isPlaying());
            h5Inof.mExtraData.putBoolean("isCrossed", true);
            h5Inof.mCacheFilePos = cachePos;
            h5Inof.mPostion = getCurrentPosition();

            ViewGroup.LayoutParams vParams = mVideoView.getLayoutParams();
            // Window geometry is copied only when the view sits directly in a window manager,
            // which is the small-window case. Other layouts leave those fields as they are.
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

    public Object onMiscCallBack(String key, Bundle bundle) {
        LogUtils.d("H5VideoPlayer",
                "onMiscCallBack() called with: " + "method = [" + key + "]" + ", bundle = [" + bundle + "]");
        // Dispatches string-keyed requests from the web side. Most branches return null. Only the
        // query keys return a value. Several branches read bundle without a null check, so callers
        // must pass one.
        if ("updateVideoInfo".equals(key)) {
            mIsCurrentFakeFullscreenMode = bundle.getBoolean("fakeFullScreen");
            mIsHardwareMode = bundle.getBoolean("isHardwareAccelerated");
            mIsX5CoreVR = bundle.getBoolean("isVR");
        } else if ("setVideoAttr".equals(key)) {
            String attrName = bundle.getString("key");
            String attrValue = bundle.getString("value");
            if (attrName != null)
                attrName = attrName.toLowerCase();
            // VR attributes are stored in lowercase, both key and value, so lookups do not depend
            // on case. A null value is skipped, not stored.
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
                    // A placeholder host turns the bare query string into a URL so the URL
                    // parameter parser can split it into key/value pairs.
                    extraReportVideoInfo = "http://fakehost?" + extraReportVideoInfo;
                    Map<String, String> params = UrlUtils.getUrlParam(extraReportVideoInfo);
                    LogUtils.d("H5VideoPlayer",
                            "onMiscCallBack() " + "extraReportVideoInfo" + " = " + extraReportVideoInfo + ", "
                                    + "params.size" + " = " + params.size() + ", " + "params" + " = " + params);
                    if (params != null && params.size() > 0) {
                        if (mExtraStatData == null)
                            mExtraStatData = new HashMap<>();
                        // Parameters accumulate over calls. Later values replace earlier ones with
                        // the same key.
                        mExtraStatData.putAll(params);
                    }
                }

                String videoImageUrl = bundle.getString("videoImageUrl");
                // The poster is updated only when the URL is non-empty and actually different.
                if (!TextUtils.isEmpty(videoImageUrl) && !TextUtils.equals(mVideoImageUrl, videoImageUrl)) {
                    mVideoImageUrl = videoImageUrl;
                    mEpisoder.setPosterUrl(mVideoImageUrl);
                }
                mEpisoder.updateDramaName();
            }
        } else if ("onKeyDownvolume".equals(key)) {
            int keycode = bundle.getInt("keycode");
            int action = bundle.getInt("action");
            KeyEvent event = new KeyEvent(action, keycode);
            mMediaController.onFeedsKey(null, keycode, event);
        } else if ("userPlay".equals(key)) {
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
            // In comment mode the top bar is hidden.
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
     * Saves the current client so recoverToPreClientState can restore it, then moves the playing
     * video to a new client. Calling it again while a saved state exists overwrites that state.
     * canReuse reports whether one is held.
     */
    public void replacePlayerClient(Context context, VideoProxyDefault videoProxy, H5VideoInfo videoInfo,
                                    PlayerEnv playerEnv, FeatureSupport featureSupp) {
        mPrePlayerClientState = new PlayerClientEnv();
        mPrePlayerClientState.mProxy = mCurProxy;
        mPrePlayerClientState.mPlayerEnv = mPlayerEnv;
        mPrePlayerClientState.mFeatureSupport = mFeatureSupport;
        mPrePlayerClientState.mVideoInfo = mVideoInfo;

        // Keeps the surface alive while the owners are swapped, so playback is not torn down
        // partway through.
        mVideoView.setPreventFromSurfaceDestroy(true);

        // The old environment is detached before the switch so it stops sending events to this
        // player.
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
     * Returns true only when a saved client existed and its proxy is not destroyed. The saved
     * state is dropped either way, so recovery works once.
     */
    public boolean recoverToPreClientState() {
        boolean isOK = false;
        if (mPrePlayerClientState != null) {
            mVideoView.setPreventFromSurfaceDestroy(true);

            mCurProxy.setVideoPlayer(null);
            mPlayerEnv.setPlayerEnvLisenter(null);

            // The saved mIsWebViewActive is never set in replacePlayerClient, so this always
            // restores false.
            mIsWebViewActive = mPrePlayerClientState.mIsWebViewActive;
            iScreenModeControl.setVideoProxy(mPrePlayerClientState.mProxy);
            mCurProxy = mPrePlayerClientState.mProxy;
            mPlayerEnv = mPrePlayerClientState.mPlayerEnv;
            mFeatureSupport = mPrePlayerClientState.mFeatureSupport;
            mVideoInfo = mPrePlayerClientState.mVideoInfo;
            // The restored proxy must point back at this player before events resume.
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

    /**
     * A player can be lent to only one other client at a time.
     */
    public boolean canReuse() {
        return mPrePlayerClientState == null;
    }

    @Override
    public boolean isStandardFullScreen() {
        // Feature bit 2048 forces standard full screen whatever the environment says.
        return mFeatureSupport.support(2048L) || mPlayerEnv.isStandardFullScreen();
    }

    public void onContinuePlayCanceled() {
        // The web client can take over the cancel. A true result means it handled it, so the
        // player does nothing.
        Object ret = mCurProxy.invokeWebViewClientMiscCallBackMethod("mobileNetCancelPlay", null);
        if (ret instanceof Boolean && ((Boolean)ret).booleanValue()) {
            return;
        }
        mIsShowDlgToConfirm = true;
        // From state 2 upward the player is paused so playback can resume. Earlier states exit
        // instead.
        if (mCurrentState >= 2) {
            dispatchPause(1);
        } else {
            doExitPlay(false);
        }
    
    }

    public void onPlayConfirmed(int index) {
        LogUtils.d(
                "BubbleD",
                "H5VideoPlayer.onPlayConfirmed index = %s", index);

        // Index 0 restarts play and index 2 cancels. Any other index only records when the dialog
        // was shown.
        if (index == 0)
            restartPlay();
        else if (index == 2)
            onPlayCanceled();
        VideoSettingManager.getInstance().saveShowWifiDlgTime(System.currentTimeMillis());
    }

    protected void restartPlay() {
        mIsShowDlgToConfirm = false;
        startPlay();
        acquireWakeLock();
    }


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
                viewContainer = (ViewGroup) winDecorView;
            }
            if (mPlayerEnv.getPlayerEnvType() == 1) {
            }
        }
        return viewContainer;
    }

    @Override
    public Activity getActivity() {
        Activity curActivty = null;
        LogUtils.d("H5VideoPlayer",
                String.format("H5VideoPlayer.getActivity isSdkMode = %s, mCurProxy.getContext = %s," +
                                " mPlayerEnv.getContext() = %s", isSdkMode(),
                        mCurProxy.getContext(), mPlayerEnv.getContext()));
        Context ctx = null;
        // In SDK mode the proxy's context is tried first. Otherwise, or when it is not an
        // Activity, the environment's context is used. May return null.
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

    public void addView(View view, ViewGroup.LayoutParams rootlayout) {
        // Proxy type 2 adds views to the render window. Other types add them to the video view.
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

    private static class PlayerClientEnv {
        public FeatureSupport mFeatureSupport;
        public boolean mIsWebViewActive;
        public PlayerEnv mPlayerEnv;
        public VideoProxyDefault mProxy;
        public H5VideoInfo mVideoInfo;
    }

}
