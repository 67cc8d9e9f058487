/*
 * Drives the on-screen controls of an embedded video player. It owns the panel view and a set of
 * helper controllers for progress, auto hide, system status, menu, tips, ads and gestures, plus
 * optional ability controllers. It routes clicks, seek-bar drags, key presses and player callbacks
 * into calls on the owning H5VideoPlayer. Player state changes arrive through updateUIState and
 * onScreenModeChanged, which rebuild one shared VideoMediaControllerStatusBtn and push it to the
 * panel with onBtnStatusChanged. Most getters just forward to the player, which stays the source
 * of truth for screen mode and playback state. Ability controllers arrive later through
 * setQbAbilityHolder, may stay null, and are null-checked at every use.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.GdiMeasureImpl;
import com.tencent.common.utils.IntentUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.mtt.video.browser.export.data.H5VideoVisitInfo;
import com.tencent.mtt.video.browser.export.media.IMediaPlayer;
import com.tencent.mtt.video.browser.export.player.IH5VideoEpisoder;
import com.tencent.mtt.video.browser.export.player.IPlayerShareController;
import com.tencent.mtt.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;
import com.tencent.mtt.video.export.H5VideoInfo;
import com.tencent.mtt.video.export.PlayerEnv;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoSeekBar;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoAlertWndHintController;
import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuController;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoTipsController;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerBottomBar;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerStatusBtn;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.common.stat.TBSStatManager;

public class H5VideoMediaController implements IH5VideoMediaControllerInter,
		View.OnClickListener, VideoSeekBar.OnSeekBarChangeListener,
		VideoMediaControllerView.IMediaControllerViewListener, View.OnKeyListener,
		VideoMediaControllerBottomBar.OnMuteListener {
	/**
	 * Log tag shared by most LogUtils calls in this class.
	 */
	private static String TAG = "H5VideoMediaController";
	private Context mAppContext;
	private H5VideoPlayer mPlayerController;
	/**
	 * The single control panel. updatePanel attaches it to or detaches it from the player view,
	 * and the constructor gives it view id 53, the same id getInlinePanel gives the inline panel.
	 */
	public VideoMediaControllerView mPanelView;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; updateCurrentTimeTextView shows
	 * the floating time tip only while it is set.
	 */
	protected boolean mDragging;
	/**
	 * When false and the player is not fullscreen, updatePanel detaches the panel from the player
	 * view.
	 */
	private boolean mCanShowControlPanenl = true;
	/**
	 * Keys accepted by can(); any key not handled there makes can() return false.
	 */
	public static final int CAN_SCALE = 0;
	public static final int CAN_SHARE = 1;
	public static final int CAN_SUBTITLE = 2;
	public static final int CAN_FAVORITE = 3;
	public static final int CAN_DLNA = 5;
	public static final int CAN_RECOMMEND = 6;
	public static final int CAN_SPEECH = 7;
	public static final int CAN_SETTING = 8;
	public static final int CAN_FEEDBACK = 9;
	public static final int CAN_EXIT_VR = 14;
	public static final int CAN_RATIO = 12;
	public static final int TIME_AUTO_HIDE_DELAY = 3000;
	/**
	 * Starts at Integer.MAX_VALUE so that the first height computed in onPageVideoSizeChanged
	 * counts as a change and is pushed to the same-fullscreen panel.
	 */
	private int mFakeFullScreenToolsBarHeight = Integer.MAX_VALUE;
	/**
	 * -1 means not yet measured; onPageVideoSizeChanged fills it once with the larger screen
	 * dimension and reuses it after that.
	 */
	private int mScreenHeight = -1;
	final int mVerifyCode = -1;
	StringBuilder mTitleBuilder = new StringBuilder();

	/**
	 * Created lazily by getInlinePanel; updateUIState forwards state to it only once it exists.
	 */
	private VideoInlinePanel mInlinePanel;

	/**
	 * Last video height passed to onPageVideoSizeChanged, returned by getPageVideoHeight.
	 */
	private int mVideoPageHeight;
	/**
	 * Null on small screens because the constructor skips it; every use below checks for null.
	 */
	private H5VideoProductOperationController mProductOpController;

	private IPlayerShareController mShareController;

	/**
	 * Filled from the ability holder with keys 2 and 3; either may be null.
	 */
	private VideoMediaAbilityControllerBase mCollectController,
			mEpisodeController;

	private IVideoExtraAbilityControllerHolder.IH5VideoErrorController mErrorController;

	/**
	 * Kept from holder key 1; a null result from the holder leaves the previous value in place.
	 */
	private IVideoExtraAbilityControllerHolder.VideoMediaCacheAbilityController mCacheVideoController;

	/**
	 * Kept from holder key 4 under the same rule as the cache controller.
	 */
	private IVideoExtraAbilityControllerHolder.VideoMediaDlnaAbilityController mDlnaController;
	private VideoMediaAbilityControllerBase mLiveController;

	private H5VideoSystemStatusController mSystemStatusController;

	private H5VideoAlertWndHintController mAlertWndHintController;

	private VideoTipsController mTipsController;
	private TVKAdvController mTvkAdvController;
	private H5VideoMenuController mMenuController;
	private H5VideoProgressBarController mProgressController;
	/**
	 * Created in the constructor and also set as the panel's dispatch-touch listener; panel show,
	 * hide, menu and dialog handling all go through it.
	 */
	private VideoAutoHideShowController mAutoHideShowController;
	/**
	 * Null until onVideoViewCreate runs, so enableDubbleClick, onConfigurationChanged and
	 * setGestureChangePlayPositionEnable all check it first.
	 */
	private VideoGestureDispatcher mGestureDispatcher;

	/**
	 * Builds the panel first, because the status, progress and ad controllers take it as a
	 * constructor or setter argument. This object is registered as the panel's click, seek-bar,
	 * view and key listener. The gesture dispatcher is not built here; onVideoViewCreate creates
	 * it later.
	 */
	public H5VideoMediaController(Context context, H5VideoPlayer parentView) {
		mAppContext = context;
		mPlayerController = parentView;
		mPanelView = new VideoMediaControllerView(this.mAppContext, this);
		mPanelView.setItemOnClickListener(this);
		mPanelView.setSeekBarChangeListener(this);
		mPanelView.setMediaControllerViewListener(this);

		mPanelView.setId(53);
		mPanelView.setOnKeyListener(this);

		mAutoHideShowController = new VideoAutoHideShowController(this);

		// Lets the auto-hide controller see touches that the panel dispatches.
		mPanelView.setOnDispatchTouchListener(mAutoHideShowController);

		mSystemStatusController = new H5VideoSystemStatusController(mPanelView);
		mProgressController = new H5VideoProgressBarController(this,
				mPlayerController, mPanelView);
		mMenuController = new H5VideoMenuController(this.mAppContext, this);
		// The product-operation controller is only built on screens that isSmallScreen rejects.
		if (!isSmallScreen()) {
			mProductOpController = new H5VideoProductOperationController(
					this.mAppContext, this);
		}

		mAlertWndHintController = new H5VideoAlertWndHintController(this,
				mAppContext);
		mTvkAdvController = new TVKAdvController();
		mTvkAdvController.setAdvContainer(mPanelView);
	}

	/**
	 * Creates the tips controller on first use, the same lazy rule getTipsController applies.
	 */
	private void initTipsController() {
		if (mTipsController == null) {
			mTipsController = new VideoTipsController(this, mAppContext);
		}
	}

	/**
	 * Takes min and max so the result does not depend on orientation. Both sides must be small:
	 * 320x480 gives min 320 and max 480, so true; 480x854 gives min 480, which is not below 480,
	 * so false.
	 */
	private boolean isSmallScreen() {
		int width = GdiMeasureImpl.getScreenWidth(mAppContext);
		int height = GdiMeasureImpl.getScreenHeight(mAppContext);
		int min = Math.min(width, height);
		int max = Math.max(width, height);

		if (min < 480 && max < 800) {
			LogUtils.d(TAG, "husky - SmallScreen Device " + max + "x" + min);
			return true;
		}
		return false;
	}

	@Override
	public Context getActivityContext() {
		return mPlayerController.getActivity();
	}

	/**
	 * Dispatches on the clicked view's id. In VR mode every click is first counted as a statistic,
	 * whatever the id.
	 */
	@Override
	public void onClick(View v) {
		if (isVRMode()) {
			TBSStatManager.getInstance()
					.userBehaviorStatistics("ADNV3");
		}
		// Id 30 requests a download, then re-shows the bar and returns early. Id 64 only requests
		// the download.
		if (30 == v.getId()) {
			requestDonwload();
			mPanelView.showBar(true);
			return;
		} else if (64 == v.getId()) {
			requestDonwload();
		} else if (32 == v.getId()) {
			doExitPlay();
		} else if (34 == v.getId()) {
			doPlayBtnClick();
		} else if (v.getId() == 0) {
			if (!mPlayerController.isPlaying()) {
				doPlayBtnClick();
			}
		} else if (44 == v.getId()) {
			TBSStatManager.getInstance()
					.userBehaviorStatistics("N340");
			mPlayerController.handleBackPress();
			mPlayerController.doUserCloseAction(false);
		} else if (14 == v.getId()) {
			if (mProgressController.getErrorType() == 6) {
				if (mErrorController != null) {
					mErrorController.onNotFoundVideoUrl(mPlayerController
							.getWebUrl());
				}
				doExitPlay();
			} else if (mProgressController.getErrorType() == 4) {
				if (mErrorController != null) {
					mErrorController.onSdcardNoSpace(false);
				}

			} else if (mProgressController.getErrorType() == 10) {
				onReset();
				mPanelView.showBar(true);
			} else if (mProgressController.getErrorType() == 13) {
				// no action for this error type
			} else if (mProgressController.getErrorType() == 15
					|| mProgressController.getErrorType() == 8) {
				mProgressController.enterLoadingStatus(2);
				retryPlay(true, false);
			} else if (!mProgressController.getCanNotRetry()) {
				// Instead of retrying, the player exits and opens the page when there is a
				// non-empty web URL, proxy type 2 and a cache error type other than -21010.
				if (!TextUtils.isEmpty(getWebUrl())
						&& mPlayerController.getProxyType() == 2
						&& CommonUtils.isCacheError(mProgressController
								.getErrorType())
						&& mProgressController.getErrorType() != -21010) {
					exitPlayerAndJmmpPage(getWebUrl());
				} else {
					// Only error type 1 sets needStartPlay. For example, error 1 passes true, so
					// retryPlay also calls startPlay after the retry.
					boolean playBack = mProgressController.getErrorType() == 1;
					mProgressController.enterLoadingStatus(3);
					retryPlay(false, playBack);
				}
			}
		} else if (16 == v.getId() || 12 == v.getId()) {
			// Ids 16 and 12 retry with default flags, unless the progress controller forbids a
			// retry.
			if (!mProgressController.getCanNotRetry()) {
				mProgressController.enterLoadingStatus(3);
				retryPlay(false, false);
			}

		} else if (33 == v.getId()) {
			// The extra statistic counts lite-window switches made from a non-landscape fullscreen
			// mode.
			if (!isLandScapeMode() && isFullscreen()) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADNP6");
			}
			doSwitchLiteWnd();
			TBSStatManager.getInstance()
					.userBehaviorStatistics("N333");

		} else if (35 == v.getId()) {
			// Opens the menu, then cancels the pending hide message from the auto-hide controller.
			mMenuController.request(null);
			mAutoHideShowController.removeHideMessage();
			TBSStatManager.getInstance()
					.userBehaviorStatistics("N344");
			if (isVRMode()) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADNV10");
			}
		} else if (47 == v.getId() || 47 == v.getId()) {
			if (mPlayerController.isFeedsVideo()) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADHP32");
			}
			doSwitchLiteWnd();
			// The screen mode is read after doSwitchLiteWnd, so the statistic reflects whatever
			// mode that call left. It may still be the old mode if only the permission hint was
			// shown.
			int curMode = getPlayerScreenMode();
			if (curMode == 101) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("N357");
			} else if (curMode == 106) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADNP11");
			}
		} else if (43 == v.getId()) {

			if (mDlnaController != null) {
				// Passes the DLNA button's screen rectangle to the controller. Nothing happens
				// without a DLNA controller.
				mDlnaController.request(mPanelView.getDLNABtnRect());

				TBSStatManager.getInstance()
						.userBehaviorStatistics("N462");
			}

		} else if (55 == v.getId()) {
			if (mCacheVideoController != null) {
				mCacheVideoController.showDownloadController();
			}
		} else if (45 == v.getId()) {
			// Both statistics compare the mode before switchScreen changes it.
			if (mPlayerController.getScreenMode() == 101) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("N338");
			}
			if (mPlayerController.getScreenMode() == 102) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("N329");
			}
			mPlayerController.switchScreen(mPlayerController
					.getDefaultFullscreenMode());
		} else if (38 == v.getId()) {
			if (mProductOpController != null) {
				mProductOpController.onRecommClicked(getRecommendUrl(),
						mPlayerController.getVideoUrl());
			}
		} else if (49 == v.getId()) {
			int curMode = getPlayerScreenMode();
			if (curMode == 103) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("N358");
			} else if (curMode == 106) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADNP10");
			} else if (curMode == 101) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("N338");
			}

			mPlayerController.switchScreen(mPlayerController
					.getDefaultFullscreenMode());

		} else if (50 == v.getId()) {
			IntentUtils.startQQBrowser(mAppContext);

		} else if (63 == v.getId()) {

			doRotate();

		} else if (59 == v.getId()) {
			// X5 or native proxy types go straight to screen mode 106; other proxies go through
			// doSwitchLiteWnd and its permission check.
			if (H5VideoPlayer.isX5OrNative(mPlayerController.getProxyType())) {
				mPlayerController.switchScreen(106);
			} else {
				doSwitchLiteWnd();
			}
			TBSStatManager.getInstance()
					.userBehaviorStatistics("N357");

		} else if (62 == v.getId()) {
			TBSStatManager.getInstance()
					.userBehaviorStatistics("ADHP6");
			doVideoShare();
		} else if (65 == v.getId()) {
			doRotate();

		} else if (67 == v.getId()) {
			// Switches to the default fullscreen mode before asking for VR mode 2.
			mPlayerController.switchScreen(mPlayerController
					.getDefaultFullscreenMode());
			mPlayerController.switchVRMode(2);

		} else if (68 == v.getId()) {
			// Toggles VR mode: 2 becomes 1, and any other value becomes 2.
			int curVrMode = mPlayerController.getCurrentVRMode();
			if (curVrMode == 2) {
				mPlayerController.switchVRMode(1);
			} else {
				mPlayerController.switchVRMode(2);
			}
		}
	}

	/**
	 * Releases the auto-hide and tips controllers, the ability controllers, the status and
	 * progress controllers, the product-operation controller when present, and the panel view.
	 */
	public void destory() {
		mAutoHideShowController.onDestroy();
		if (mTipsController != null) {
			mTipsController.destroy();
		}
		hideAllTips();
		destroyController(mCacheVideoController);
		destroyController(mCollectController);
		destroyController(mDlnaController);
		destroyController(mEpisodeController);
		destroyController(mLiveController);
		mSystemStatusController.destory();
		mProgressController.destory();
		if (mProductOpController != null) {
			mProductOpController.destory();
		}
		mPanelView.destroy();
	}

	/**
	 * Null-tolerant, because each ability controller may never have been supplied.
	 */
	private void destroyController(VideoMediaAbilityControllerBase controller) {
		if (controller != null) {
			controller.destory();
		}
	}

	/**
	 * A null holder is ignored. Keys 1 to 5 select the cache, collect, episode, DLNA and live
	 * controllers. The cache and DLNA fields are cast and assigned only for non-null results,
	 * while collect, episode and live are overwritten even with null. Share and error handling
	 * come from getExtraAbility by interface type.
	 */
	public void setQbAbilityHolder(IVideoExtraAbilityControllerHolder h) {
		if (h != null) {
			mAlertWndHintController.setAlertHinter(h);
			VideoMediaAbilityControllerBase temp = null;
			temp = h.getExtraAbilityController(1, this);
			if (temp != null) {
				mCacheVideoController = (IVideoExtraAbilityControllerHolder.VideoMediaCacheAbilityController) temp;
			}

			mCollectController = h.getExtraAbilityController(2, this);

			temp = h.getExtraAbilityController(4, this);
			if (temp != null) {
				mDlnaController = (IVideoExtraAbilityControllerHolder.VideoMediaDlnaAbilityController) temp;
			}

			mEpisodeController = h.getExtraAbilityController(3, this);

			mLiveController = h.getExtraAbilityController(5, this);

			mShareController = (IPlayerShareController) h.getExtraAbility(
					IPlayerShareController.class, this);

			mErrorController = (IVideoExtraAbilityControllerHolder.IH5VideoErrorController) h.getExtraAbility(
					IVideoExtraAbilityControllerHolder.IH5VideoErrorController.class, this);
		}
	}

	/**
	 * Only acts in fullscreen, where it routes to the player's back handling. Outside fullscreen
	 * it is a no-op.
	 */
	public void doExitPlay() {
		if (isFullscreen()) {
			mPlayerController.onBackPressed();
		}
	}

	@Override
	public void hidePanel() {
		mPanelView.hideBar(true);
	}

	/**
	 * Unlike hidePanel, this also restarts the auto-hide countdown, so a panel shown here hides
	 * again later.
	 */
	@Override
	public void showPanel() {
		mPanelView.showBar(true);
		mAutoHideShowController.resetAutoHide();
	}

	/**
	 * Shares the episode URL by default. Feeds videos use their feeds web URL when it is
	 * non-empty.
	 */
	public void doVideoShare() {
		if (mShareController != null) {
			String sharePageUrl = getEpisodeUrl();
			if (mPlayerController.isFeedsVideo() && !TextUtils.isEmpty(mPlayerController.getFeedsWeburl()))
				sharePageUrl = mPlayerController.getFeedsWeburl();
			mShareController.normalShare(sharePageUrl);
		}
	}

	public void doVideoDlna() {
		if (mDlnaController != null) {
			WonderPlayerSoSession soSession = WonderPlayerSoSession
					.getInstance(mAppContext);
			// Passes the plugin path that WonderPlayerSoSession returns for index 1.
			mDlnaController.request(soSession.getPluginPath(1));
			TBSStatManager.getInstance()
					.userBehaviorStatistics("N462");
		}
	}

	public String[] getValidAudioTrackTitles() {
		return mPlayerController.getValidAudioTrackTitles();
	}

	public int getCurAudioTrackIdx() {
		return mPlayerController.getCurAudioTrackIdx();
	}

	public boolean setAudioTrack(int trackIdx) {
		return mPlayerController.setAudioTrack(trackIdx);
	}

	public void doVideoSetShowingRatio(int ratio) {
		mPlayerController.setVideoShowingRatio(ratio);
	}

	/**
	 * Returns false when there is no episode info or no visit record for it.
	 */
	public boolean isFavorite() {
		H5VideoVisitInfo vistInfo = getVideoVisitInfo();
		return vistInfo == null ? false : vistInfo.isFavorite();
	}

	public void doFavorite() {
		if (mCollectController != null) {
			mCollectController.request(mPlayerController.getEpisodeInfo());
		}
	}

	public void doRecommend() {
		if (mProductOpController != null) {
			mProductOpController.onRecommClicked(getRecommendUrl(),
					mPlayerController.getVideoUrl());
		}
	}

	/**
	 * Each answer is computed afresh from current player state, so callers should not cache it
	 * across screen-mode or VR changes.
	 */
	public boolean can(int what) {
		switch (what) {

		case CAN_SCALE:
		case CAN_SPEECH:
			return mPlayerController.isPlayedState();
		case CAN_SHARE:
			return mShareController != null && mPlayerController.canShare();
		case CAN_SUBTITLE:
			return mPlayerController.canSubtitle();
		case CAN_FAVORITE:

			// All five must hold. For example, a local file in landscape with episode info still
			// returns false.
			return mCollectController != null
					&& (mPlayerController.getEpisodeInfo() != null)
					&& isLandScapeMode()
					&& mPlayerController.featureSupport(2L)
					&& !FileUtils.isLocalFile(mPlayerController.getVideoUrl());

		case CAN_DLNA:
			// Needs landscape, a ready DLNA plugin (see getDLNAIsReady), a URL that isTVKVideo
			// rejects, and VR mode off.
			return isLandScapeMode() && getDLNAIsReady()
					&& !H5VideoPlayer.isTVKVideo(mPlayerController.getVideoUrl()) && !mPlayerController.isVRMode()
					;
		case CAN_RECOMMEND:
			return mProductOpController != null ? mProductOpController.can()
					: false;
		case CAN_SETTING:
			return isLandScapeMode();
		case CAN_FEEDBACK:
			return isLandScapeMode()
					&& VideoManager.getInstance().getVideoHostType() == 1;
		case CAN_RATIO:
			return !mPlayerController.isVRMode();
		case CAN_EXIT_VR:
			return mPlayerController.isVRMode();
		default:
			return false;
		}
	}

	public int getTotalSubtitles() {
		return mPlayerController.getTotalSubtitles();
	}

	public int getInTotalSubtitles() {
		return mPlayerController != null ? mPlayerController
				.getInTotalSubtitles() : 0;
	}

	public int getExTotalSubtitles() {
		return mPlayerController != null ? mPlayerController
				.getExTotalSubtitles() : 0;
	}

	public int getCurSubtitle() {
		return mPlayerController.getCurSubtitle();
	}

	public void doSwitchSubtitle(int arg) {
		mPlayerController.switchSubSource(arg);
	}

	/**
	 * The so-load check runs only when a DLNA controller exists, the network is Wi-Fi, the player
	 * is set and the host type is not 3. Otherwise it returns false without touching the so
	 * session.
	 */
	public boolean getDLNAIsReady() {
		boolean ready = false;

		if (mDlnaController != null && VideoNetworkStatus.getInstance().isWifiMode()
				&& mPlayerController != null && !isSdkMode()) {

			ready = WonderPlayerSoSession.getInstance(mAppContext)
					.checkSoLoadOK();
		}

		LogUtils.d(TAG, "XXX getDLNAIsReady " + ready);
		return ready;
	}

	/**
	 * Mirrors onPause: starts auto hide and the one-second progress timer, and refreshes the pause
	 * button.
	 */
	public void onStart() {
		mAutoHideShowController.startAutoHide();
		refreshPauseBtn();
		mProgressController.startOneSecondTimer();
	}

	public void onPause() {
		mAutoHideShowController.stopAutoHide();
		refreshPauseBtn();
		mProgressController.stopOneSecondTimer();
	}

	/**
	 * Skips the refresh unless the player has reached the played state or is in the initial state
	 * that shows the trigger play button.
	 */
	private void refreshPauseBtn() {
		LogUtils.d(TAG,"refreshPauseBtn : " +	mPlayerController.isPlayedState());
		if (mPlayerController.isPlayedState() || isNeedShowTriggerPlayBtn(mPlayerController.getPlayerState())) {
			mProgressController.refreshPauseBtn();
		}
	}

	/**
	 * Recommendation handling on completion is skipped in screen mode 103.
	 */
	public void onCompletion(String weburl) {
		mProgressController.onCompletion(weburl);
		if (mProductOpController != null
				&& getPlayerScreenMode() != 103) {
			mProductOpController.onCompletion(getRecommendUrl(),
					mPlayerController.getVideoUrl());
		}
	}

	public int getVideoFrameMode() {
		return mPlayerController.getVideoFrameMode();
	}

	public boolean isCrossedPlayerFromSdk() {
		return mPlayerController.isCrossedFromSdk();
	}

	public boolean isCrossedPlayerFromTBS() {
		return mPlayerController.isCrossedFromTBS();
	}

	public void makeText(String text) {
		VideoManager.getInstance().getVideoHost().showToast(text, 1);
	}

	public boolean isLiveStreaming() {
		return mPlayerController.isLiveStreaming();
	}

	public String getVideoUrl() {
		return mPlayerController.getVideoUrl();
	}

	@Override
	public void setVideoUrl(String videoUrl) {
		// Writes the player's field directly.
		mPlayerController.mVideoUrl = videoUrl;
	}

	public String getWebUrl() {
		String weburl = mPlayerController.getWebUrl();
		// Maps a null web URL to an empty string, so callers can use TextUtils or string methods
		// without a null check.
		return weburl == null ? "" : weburl;
	}

	public boolean isDownloadBlackSite() {
		return mPlayerController.isDownloadBlackSite();
	}

	public String getVideoFromSp() {
		return mPlayerController.getVideoFromSp();
	}

	public void doExitPlay(boolean exitByUser) {
		mPlayerController.doUserCloseAction(exitByUser);
	}

	public boolean canDownloadVideo() {
		return mPlayerController.canDownloadVideo();
	}

	public H5VideoEpisodeInfo getEpisodeInfo() {
		return mPlayerController.getEpisodeInfo();
	}

	public boolean isVideoUrlChanged() {
		return mPlayerController.isVideoUrlChanged();
	}

	public int getPlayerScreenMode() {
		return mPlayerController.getScreenMode();
	}

	public int getVideoType() {
		return mPlayerController.getVideoType();
	}

	public IH5VideoEpisoder getEpisoder() {
		return mPlayerController.mEpisoder;
	}

	public boolean isPlayerInMyVideo() {
		return mPlayerController.isPlayerInMyVideo();
	}

	public boolean isLocalVideo() {
		return mPlayerController.isLocalVideo();
	}

	public boolean isShowEpisodesButton() {
		return mPlayerController.isShowEpisodesButton();
	}

	public void playEpisode(H5VideoEpisodeInfo episodeInfo, boolean deprecated){
	}

	public void play(H5VideoInfo videoInfo, int creator){
		mPlayerController.play(videoInfo, creator);
	}

	public void dispatchPlay(int creator){
		mPlayerController.dispatchPlay(creator);
	}

	public void dispatchPause(int creator){
		mPlayerController.dispatchPause(creator);
	}

	public VideoProxyDefault getCurrentProxy() {
		return mPlayerController.mCurProxy;
	}

	@Override
	public void seekTo(int destProgress, boolean isUserAction) {
		mPlayerController.seekTo(destProgress, isUserAction);
	}

	@Override
	public RelativeLayout getTopLayout() {
		return null;
	}

	@Override
	public RelativeLayout getBottomLayout() {
		return null;
	}

	@Override
	public int getWidth() {
		return mPanelView.getWidth();
	}

	@Override
	public int getHeight() {
		return mPanelView.getHeight();
	}

	public String getVideoTitle() {
		String title = mPlayerController.getVideoTitle();
		// A null title becomes an empty string.
		return title == null ? "" : title;
	}

	public int getCurrentPosition() {
		return mPlayerController.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return mPlayerController.getDuration();
	}

	public Boolean getIsCompletioned() {
		return mPlayerController.isCompletioned();
	}

	public Boolean isPlaying() {
		return mPlayerController.isPlaying();
	}

	@Override
	public int getVideoPlayState() {
		return mPlayerController.mPlayerState;
	}

	public void onCallRingPause() {
		mPlayerController.onCallRingPause();
	}

	@Override
	public void autoPauseIfNeed() {
		mPlayerController.autoPauseIfNeed();
	}

	@Override
	public boolean isVideoFromMttProxy() {
		return mPlayerController.isVideoFromMttProxy();
	}

	@Override
	public void autoPlayIfNeed() {
		mPlayerController.autoPlayIfNeed();
	}

	/**
	 * In feeds mode the panel shows the feeds title, then the auto-hide controller is told to hide
	 * it. Double-click support is then recomputed for the current screen mode.
	 */
	@Override
	public void onVideoStartShowing() {
		if (mProductOpController != null) {
			mProductOpController.onVideoStartShowing();
		}
	 if (mPlayerController.isFeedsVideosMode()) {
		 mPanelView.setFeedsVideosMode(true);
		 mPanelView.showFeedsVideotitle();
		 mAutoHideShowController.hideFeedsVideoTitle();
	 } else {
		 mPanelView.setFeedsVideosMode(false);
	 }

		enableDubbleClick(mPlayerController.getScreenMode());

	}

	@Override
	public VideoMediaAbilityControllerBase createClarityController(
			IH5VideoMediaControllerInter controlIn, Context mContext) {
		return null;
	}

	@Override
	public void showAbsoluteView(View v, FrameLayout.LayoutParams params, int mAbsoluteType) {
		mPanelView.showAbsoluteView(v, params, mAbsoluteType);
	}

	@Override
	public void dismissAbsoluteView(View v) {
		mPanelView.dismissAbsoluteView(v);
	}

	boolean isVideoViewInActivityWm() {
		return mPlayerController.isVideoViewInActivityWm();
	}

	@Deprecated
	public ViewGroup getMediaControllerView() {
		return mPanelView;
	}

	public void updateSoPercent(int percent) {
		mProgressController.updateSoPercent(percent);
	}

	public void updateVideoLoadingPercent(int percent) {
		mProgressController.updateVideoLoadingPercent(percent);
	}

	/**
	 * Resets progress, product-operation and ad state together, so a retry starts from a clean
	 * panel.
	 */
	public void onReset() {
		mProgressController.onReset();
		if (mProductOpController != null) {
			mProductOpController.onReset();
		}
		mTvkAdvController.onReset();
	}

	public void showBufferingProgress(int progress) {
		mProgressController.showBufferingProgress(progress);
	}

	/**
	 * The order matters for modes 103 and 106. showToolbarIfNeeded hides the panel for most
	 * states, but updateButtonState then calls showPanel for those modes, so they always end with
	 * the panel shown. The time spent is logged.
	 */
	public void updateUIState(int state) {
		LogUtils.d(TAG,"updateUIState " + state);
		 long time = System.currentTimeMillis();

		 if (mInlinePanel != null) {
			 mInlinePanel.updateUIState(state);
		 }

		 if (mFakeFullScreenPanel != null) {
			 mFakeFullScreenPanel.updateUIState(state);
		 }
		mProgressController.updateUIState(state);
		showToolbarIfNeeded(state);
		updateButtonState(state);
		updateLiveStatus();

		 LogUtils.d(TAG, "updateUIState useTime:"
		 + (System.currentTimeMillis() - time));
	}

	/**
	 * Refreshes only the lite-window and VR-glass fields, then pushes the whole status object to
	 * the panel.
	 */
	public void updateVRState() {
		updateLightWndBtn();
		updateVRGlassBtn();
		mPanelView.onBtnStatusChanged(mBtnStatus);
	}

	public void onNoVideoData(boolean showNoData) {
		mProgressController.onNoVideoData(showNoData);
	}

	public void onSeekComplete(IMediaPlayerInter mp) {
		mProgressController.onSeekComplete(mp);
		// After a seek in fullscreen, the product-operation controller is notified as if play had
		// been clicked.
		if (mProductOpController != null && isFullscreen()) {
			mProductOpController.onPlayClicked();
		}
	}

	public void onHaveVideoData() {
		mProgressController.onHaveVideoData();
	}

	public void showNoDataTips() {
		mProgressController.showNoDataTips();
	}

	/**
	 * In an error state, a click retries instead of toggling. Otherwise, in screen mode 101 when
	 * the page cannot play inline but the video can attach to the web view, it first switches to
	 * the default fullscreen mode. isPlaying is read before doPauseResume, so onPauseClicked fires
	 * for a click that is about to pause.
	 */
	public void doPlayBtnClick() {
		if (mProgressController.getIsError()) {
			retryPlay(false, false);
		} else {

			if (mPlayerController.getScreenMode() == 101
					&& !mPlayerController.canPagePlay()
					&& mPlayerController.isCanAttachVideoToWebView()) {
				mPlayerController.switchScreen(mPlayerController
						.getDefaultFullscreenMode());
			}

			if (mProductOpController != null) {
				if (mPlayerController.isPlaying()) {
					mProductOpController.onPauseClicked(getRecommendUrl(),
							mPlayerController.getVideoUrl());
				} else {
					mProductOpController.onPlayClicked();
				}
			}

			doPauseResume();
		}
	}

	/**
	 * Toggles on isPlaying, passing creator 1 to dispatchPause or dispatchPlay. The play path sets
	 * trigger mode 2 before dispatching.
	 */
	void doPauseResume() {
		if (mPlayerController.isPlaying()) {
			LogUtils.d(TAG, "WDP:PauseButton pressed.");
			mProgressController.onPause();
			mPlayerController.dispatchPause(1);
			if(isFullscreen()){
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADHP1");
				if(isVRMode()){
					TBSStatManager.getInstance()
							.userBehaviorStatistics("ADNV4");
				}
			}
		} else {
			LogUtils.d(TAG, "WDP:PlayButton pressed.");
			mProgressController.onPlay();
			mPlayerController.setTriggerMode(2);
			mPlayerController.dispatchPlay(1);
		}
	}

	/**
	 * After the retry, applies the same switch to fullscreen that doPlayBtnClick uses for a page
	 * that cannot play inline. Playback is started explicitly only when needStartPlay is true.
	 */
	public void retryPlay(boolean forceNative, boolean needStartPlay) {
		mPlayerController.retryPlay(forceNative);
		if (mPlayerController.getScreenMode() == 101
				&& !mPlayerController.canPagePlay()
				&& mPlayerController.isCanAttachVideoToWebView()) {
			mPlayerController.switchScreen(mPlayerController
					.getDefaultFullscreenMode());
		}
		if (needStartPlay) {
			mPlayerController.startPlay();
		}
	}

	/**
	 * Without overlay-window permission, this only shows a hint and does not change the screen
	 * mode. With permission, it switches to mode 103.
	 */
	public void doSwitchLiteWnd() {
		if (mAlertWndHintController != null
				&& !DeviceUtils.isAlertWindowOpen(mAppContext)) {
			mAlertWndHintController.showAlertLiteWindowHint();
		} else {
			mPlayerController.switchScreen(103);
		}
	}

	/**
	 * Mode mapping: 107 and 104 go to 102, and 102 goes to the player's portrait fullscreen mode.
	 * 105 picks by panel shape, so a 1080x1920 panel (taller than wide) goes to 102, while a wide
	 * panel goes to portrait. Any other mode is left as is.
	 */
	protected void doRotate() {
		int currentScreenMode = mPlayerController.getScreenMode();
		if (currentScreenMode == 107)
			mPlayerController
					.switchScreen(102);
		else if (currentScreenMode == 102)
			mPlayerController
					.switchScreen(mPlayerController
							.getPortraitFullScreenMode());
		else if (currentScreenMode == 104)
			mPlayerController
					.switchScreen(102);
		else if (currentScreenMode == 105) {
			if (getWidth() < getHeight()) {
				mPlayerController
						.switchScreen(102);
			} else {
				mPlayerController
						.switchScreen(mPlayerController
								.getPortraitFullScreenMode());
			}

		}
	}

	/**
	 * A tap toggles playback only in mode 103, or in 106 once the player has played. The tap is
	 * always forwarded to the panel afterwards.
	 */
	void doSigleTapUp() {
		if (isVRMode()) {
			TBSStatManager.getInstance()
					.userBehaviorStatistics("ADNV3");
		}

		if ((mPlayerController.getScreenMode() == 103)
				|| (mPlayerController.getScreenMode() == 106 && mPlayerController
						.isPlayedState())) {
			if (mPlayerController.isPlaying()) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADNP18");
			}
			doPauseResume();
		}

		mPanelView.onSingleTapUp();
	}

	/**
	 * In mode 103 a double click leaves for the default fullscreen mode. Elsewhere it toggles
	 * through doPlayBtnClick. The statistic checks isPlaying after the toggle, so it counts double
	 * clicks that leave the video playing.
	 */
	void doDoubleClick() {
		if (isVRMode()) {
			TBSStatManager.getInstance()
					.userBehaviorStatistics("ADNV3");
		}
		if (getPlayerScreenMode() == 103) {
			mPlayerController.switchScreen(mPlayerController
					.getDefaultFullscreenMode());
			TBSStatManager.getInstance()
					.userBehaviorStatistics("N339");
		} else {
			if (mPlayerController.isPlayedState()) {
				doPlayBtnClick();
			}
			if (mPlayerController.isPlaying()) {
				TBSStatManager.getInstance()
						.userBehaviorStatistics("ADHP8");
			}
		}
	}

	public boolean isLocked() {
		return mPanelView.isLocked();
	}

	public void removeControlView() {
		LogUtils.d(TAG, "removeControlView = ");
	}

	public void restoreControlView() {
		LogUtils.d(TAG, "restoreControlView = ");
	}

	/**
	 * The text view always follows the position. The floating tip (type 3, showing position and
	 * duration with hours) appears only while dragging, with the drag direction.
	 */
	protected void updateCurrentTimeTextView(int position,
			boolean isDragging, boolean bForward) {
		mProgressController.updateCurrentTimeTextView(position);
		if (isDragging) {
			getTipsController().showTextTip(3,
					mProgressController.stringForTimeWithHours(position),
					mProgressController.stringForTimeWithHours(mPlayerController.getDuration()), 0,
					bForward);
		}
	}

	/**
	 * Playing restarts the auto-hide countdown only in fullscreen, and does nothing otherwise. A
	 * manual pause shows the panel only in mode 101. A normal end shows it in fullscreen or mode
	 * 101. Any other state hides it.
	 */
	private void showToolbarIfNeeded(int state) {
		switch (state) {
		case H5VideoPlayer.PLAYER_STATE_PLAYING:
			if (mPlayerController.isFullScreen()) {// 全屏
				mAutoHideShowController.resetAutoHide();
			}
			break;
		case H5VideoPlayer.PLAYER_STATE_MANUALLY_PAUSED:
			if (mPlayerController.getScreenMode() == 101) {
				showPanel();
			}
			break;
		case H5VideoPlayer.PLAYER_STATE_NOMAL_ENDED:
			if (!isFullscreen() && mPlayerController.getScreenMode() != 101) {
				break;
			}
			showPanel();
			break;
		default:
			hidePanel();
			break;
		}

	}

	public void switchScreen(int mode) {
		mPlayerController.switchScreen(mode);
	}

	/**
	 * One status object shared by every update method. Fields are mutated in place, then the whole
	 * object is pushed with onBtnStatusChanged.
	 */
	private VideoMediaControllerStatusBtn mBtnStatus = new VideoMediaControllerStatusBtn();

	VideoMediaControllerStatusBtn getBtnStatus() {
		return mBtnStatus;
	}

	/**
	 * Chooses the panel's base UI mode from the screen mode and refreshes the button fields that
	 * mode uses. A mode with no case leaves the base mode unchanged but still pushes the status
	 * object.
	 */
	private void updateButtonState(int state) {
		mPanelView.setPlayerMode(mPlayerController.getPlayerMode());

		LogUtils.d(TAG,"mPlayerController.getScreenMode = " + mPlayerController.getScreenMode());
		switch (mPlayerController.getScreenMode()) {
		case 101:
			// When the page cannot play inline, the panel shows the paused-page layout and a
			// paused loading mode instead of the normal controls.
			if (mPlayerController.canPagePlay()) {

				if (isNeedShowTriggerPlayBtn(state)) {
					mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_INIT_PAGE);
				} else {
					// Non-fullscreen feeds videos get their own layout, including the ad button
					// and title.
					if (mPlayerController.isFeedsVideo() && !mPlayerController.isFullScreen()) {
						mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_PAGE_FEEDS);
						updateFeedsAdvStatus();
						updateTitleAndFrom();
					}
					else
						mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_PAGE);

					updatePlayBtn();
					updateDownloadBtn();

					updateSystemStatusBar();
					updateLightWndBtn();
					updateVRGlassBtn();
					updateFullScreenBtn();
				}
			} else {

				mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_PAGE_PAUSE);
				mPanelView.setLoadingMode(VideoMediaControllerView.MODE_LOADING_PAUSE);
			}
			break;
		case 102:
			// Before first play, when the player asks for the trigger play button, only the
			// initial fullscreen layout is set and button fields are left as they were.
			if (isNeedShowTriggerPlayBtn(state)) {
				mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_INIT_FULLSCREEN);
			} else {
				mPanelView
						.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND);

				updatePlayBtn();
				updateTitleAndFrom();
				updateDownloadBtn();
				updateQbLogoBtn();
				updateSystemStatusBar();
				updateLightWndBtn();
				updateVRGlassBtn();
				updataScreenShootBtn();
				updateShareBtn();
			}
			break;
		case 103:
		case 106:
			// Modes 103 and 106 share the light-page layout and force the panel visible.
			updateFullScreenBtn();

			mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_LIGHT_PAGE);
			showPanel();
			break;
		case 104:
			if (isNeedShowTriggerPlayBtn(state)) {
				mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_INIT_FULLSCREEN);
			} else {
				mPanelView
						.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL);
				updatePlayBtn();
				updateTitleAndFrom();
				updateDownloadBtn();
				updateQbLogoBtn();
				updateSystemStatusBar();
				updateLightWndBtn();
				updateVRGlassBtn();
				updateShareBtn();
			}
			break;
		case 105:
			if (isNeedShowTriggerPlayBtn(state)) {
				mPanelView.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_INIT_FULLSCREEN);
			} else {
				// Mode 105 picks portrait or landscape from the device dimensions at this moment.
				if (DeviceUtils.getWidth(mAppContext) < DeviceUtils.getHeight(mAppContext))
					mPanelView
							.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL);
				else
					mPanelView
							.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND);
				updatePlayBtn();
				updateTitleAndFrom();
				updateDownloadBtn();
				updateQbLogoBtn();
				updateSystemStatusBar();
				updateLightWndBtn();
				updateVRGlassBtn();
				updateShareBtn();
			}
			break;
		}
		mPanelView.onBtnStatusChanged(mBtnStatus);
	}

	/**
	 * True only in the initial player state when the player has requested the play button.
	 */
	private boolean isNeedShowTriggerPlayBtn(int state) {
		if (state == H5VideoPlayer.PLAYER_STATE_INIT
				&& mPlayerController.mShouldShowPlayBtnIfNeeded) {
			return true;
		}
		return false;
	}

	/**
	 * An empty or null title becomes "", and the second argument is always "".
	 */
	private void updateTitleAndFrom() {
		String title = mPlayerController.getVideoTitle();
		if (!TextUtils.isEmpty(title)) {
			mPanelView.setVideoTitle(title, "");
		} else {
			mPanelView.setVideoTitle("", "");
		}
	}

	/**
	 * In paused, playing or normally ended states, the time display is set to 0, and the play
	 * button to 1001 while playing or 1000 otherwise. In any other state both fields are set to 2.
	 */
	private void updatePlayBtn() {
		int playerState = mPlayerController.getPlayerState();
		if (playerState == H5VideoPlayer.PLAYER_STATE_MANUALLY_PAUSED
				|| playerState == H5VideoPlayer.PLAYER_STATE_PLAYING
				|| playerState == H5VideoPlayer.PLAYER_STATE_NOMAL_ENDED) {
			mBtnStatus.playTimeStatus = 0;
			if (mPlayerController.isPlaying()) {
				mBtnStatus.playBtnStatus = 1001;
			} else {
				mBtnStatus.playBtnStatus = 1000;
			}
		} else {
			mBtnStatus.playBtnStatus = 2;
			mBtnStatus.playTimeStatus = 2;
		}
	}

	/**
	 * The content mode switches between live and normal on every UI state update.
	 */
	private void updateLiveStatus() {
		mPanelView
				.setContentMode(mPlayerController.isLiveStreaming() ? VideoMediaControllerView.MODE_CONTENT_LIVE
						: VideoMediaControllerView.MODE_CONTENT_NORMAL);
	}

	/**
	 * 0 only for a feeds video that is a feeds ad; 1 otherwise.
	 */
	private void updateFeedsAdvStatus() {
		if (mPlayerController.isFeedsVideo() && mPlayerController.isFeedsVideoAdv()) {
			mBtnStatus.feedsAdvBtn = 0;
		} else {
			mBtnStatus.feedsAdvBtn = 1;
		}
	}

	private void updataScreenShootBtn() {
		if (mPlayerController != null) {
			if (!mPlayerController.isLocalVideo()
					&& VideoManager.getInstance().getVideoHostType() == 1) {
				mBtnStatus.shareBtnStatus = 0;
			} else {
				mBtnStatus.shareBtnStatus = 1;
			}
		}
	}

	private void updateShareBtn() {
		if (mPlayerController != null) {
			mBtnStatus.shareBtnStatus = can(CAN_SHARE) ? 0
					: 1;
		}

	}

	/**
	 * 0 when the player can enter fullscreen, otherwise 1.
	 */
	private void updateFullScreenBtn() {
		mBtnStatus.fullscreenBtnStatus = mPlayerController.canFullScreen() ? 0
				: 1;
	}

	private void updateDownloadBtn() {
		mBtnStatus.downloadBtnStatus = getDownloadBtnStatus();
	}

	/**
	 * 0 only when in SDK or third-party call mode and the player supports feature bit 16384.
	 */
	private void updateQbLogoBtn() {
		mBtnStatus.qblogoBtnStatus = (isSdkAndThirdCallMode() && mPlayerController
				.featureSupport(16384L)) ? 0
				: 1;
	}

	private void updateSystemStatusBar() {
		mSystemStatusController.refreshUIStatus();
	}

	/**
	 * 1 when there is no cache controller, or the video cannot be downloaded, or it is live. 2
	 * when downloadable but disabled. 0 otherwise. For example, a downloadable live stream yields
	 * 1.
	 */
	private int getDownloadBtnStatus() {
		int downLoadStatus = 0;
		if (mCacheVideoController == null) {
			downLoadStatus = 1;
		} else if (mPlayerController.canDownloadVideo()
				&& !mPlayerController.isLiveStreaming()) {
			if (mPlayerController.shouldDownloadDisable()) {
				downLoadStatus = 2;
			} else if (mPlayerController.hasEpisodes()) {
				downLoadStatus = 0;
			} else {
				downLoadStatus = 0;
			}
		} else {
			downLoadStatus = 1;
		}
		return downLoadStatus;
	}

	public boolean isVideoCompletion() {
		return mProgressController.isVideoCompletion();
	}

	public void updateLightWndBtn() {
		mBtnStatus.litewndBtnStatus = mPlayerController.supportLiteWnd() ? 0
				: 1;
	}

	/**
	 * 3 for VR mode 2, 0 for other VR modes, 1 when VR is off.
	 */
	public void updateVRGlassBtn() {
		if (mPlayerController.isVRMode()) {
			int curVrMode = mPlayerController.getCurrentVRMode();

			if (curVrMode == 2) {
				mBtnStatus.vrglassBtnStatus = 3;
			} else {
				mBtnStatus.vrglassBtnStatus = 0;
			}
		} else {
			mBtnStatus.vrglassBtnStatus = 1;
		}
	}

	/**
	 * Looks up the visit record by the episode's video id. Returns null when there is no episode
	 * info.
	 */
	H5VideoVisitInfo getVideoVisitInfo() {
		H5VideoEpisodeInfo episodeInfo = mPlayerController.getEpisodeInfo();
		if (episodeInfo != null) {
			return VideoManager.getInstance()
					.getH5VideoDataManager().getVideoVisitInfo(
							episodeInfo.mVideoId);
		}
		return null;
	}

	/**
	 * Exits the player before asking the host to open the page URL.
	 */
	public void exitPlayerAndJmmpPage(String weburl) {
		mPlayerController.doExitPlay(false);

		VideoManager.getInstance().getVideoHost()
				.openUrl(weburl, false);
	}

	public void resetPanel() {
		mPanelView.resetPanel();
	}

	public void showCacheStatusCode() {
		mPlayerController.showCacheStatusCode();
	}

	public boolean isFeedsVideo() {
		return mPlayerController.isFeedsVideo();
	}

	public void hideFeedsTitle() {
		mPanelView.hideFeedsVideotitle();
	}

	/**
	 * The bar height is half the space the video leaves on the long screen side. With a screen of
	 * 1920 and a height of 1080, (1920 - 1080) / 2 = 420. The same-fullscreen panel is notified
	 * only when this value changes. Because the screen size is cached on the first call, later
	 * calls keep using that first measurement.
	 */
	public void onPageVideoSizeChanged(int width, int height) {
		if (mScreenHeight == -1) {
			mScreenHeight = Math.max(VideoManager.getInstance().getHeight(),
					VideoManager.getInstance().getWidth());
		}

		// half of the screen height left over by the video
		int toolsBarHeight = (mScreenHeight - height) / 2;

		if (toolsBarHeight != mFakeFullScreenToolsBarHeight) {
			mFakeFullScreenToolsBarHeight = toolsBarHeight;
			LogUtils.d("onPageVideoSizeChanged", "width : " + width
					+ ",height = " + height + ",toolsBarAreaHeight:"
					+ mFakeFullScreenToolsBarHeight);
			if (mFakeFullScreenPanel != null) {
				mFakeFullScreenPanel
						.onToolsBarHeightChanged(mFakeFullScreenToolsBarHeight);
			}
		}
		mVideoPageHeight = height;
	}

	public int getFakeFullScreenToolsBarHeight() {
		return mFakeFullScreenToolsBarHeight;
	}

	public int getPageVideoHeight() {
		return mVideoPageHeight;
	}

	public void exitVRMode() {
		mPlayerController.exitVRMode();
	}

	public FrameLayout getTvkAdvViewContainer() {
		return mTvkAdvController.getTvkAdvViewContainer(mAppContext);
	}

	public void onTvkAdvEvent(int what, Bundle extras) {
		mTvkAdvController.onTvkAdvEvent(what, extras);
	}

	public void onPrepared() {
		mTvkAdvController.onPrepared();
	}

	public boolean isVRMode() {
		return mPlayerController.isVRMode();
	}

	/**
	 * Hands the panel view to the player so it can show the VR panel.
	 */
	public void requestShowVRPanel() {
		mPlayerController.requestShowVRPanel(mPanelView);
	}

	/**
	 * Forwards panel visibility to the web view client as the "onPannelShow" callback.
	 * onFeedsPanelHide does the same with "onPannelHide".
	 */
	@Override
	public void onFeedsPanelShow() {
		mPlayerController.invokeWebViewClientMiscCallBackMethod("onPannelShow",
				null);
	}

	@Override
	public void onFeedsPanelHide() {
		mPlayerController.invokeWebViewClientMiscCallBackMethod("onPannelHide",
				null);
	}

	/**
	 * The left and right values become the player volume directly.
	 */
	@Override
	public void setMute(float left, float right) {
		mPlayerController.setVolume(left, right);
	}

	/**
	 * The seek bar value is treated as a fraction of 1000 of the duration (see updateCurTimeUI).
	 * The direction compares it with the previous value, so an equal value counts as forward.
	 */
	@Override
	public void onProgressChanged(VideoSeekBar seekBar, int progress,
			boolean fromUser) {
		boolean isForward = true;
		if (mDragingProgress > progress) {
			isForward = false;
		}
		mDragingProgress = progress;
		updateCurTimeUI(progress, isForward);
		LogUtils.d("setProgress", "onProgressChanged :" + mDragingProgress);

	}

	/**
	 * Last value reported by the seek bar. doSeekTo reads it when the drag ends.
	 */
	private int mDragingProgress = 0;

	@Override
	public void onStartTrackingTouch(VideoSeekBar seekBar) {
		mDragging = true;
		LogUtils.d("riceVideo", "onStartTrackingTouch");

	}

	@Override
	public void onStopTrackingTouch(VideoSeekBar seekBar) {
		// Clears the drag flag before seeking, so the seek does not count as a drag.
		mDragging = false;
		doSeekTo();
		LogUtils.d("riceVideo", "onStopTrackingTouch");

	}

	/**
	 * Long arithmetic avoids int overflow. With a duration of 7,200,000 ms and progress 250, the
	 * product 1,800,000,000 still fits, but progress 1000 gives 7.2e9, which would not. The result
	 * is 1,800,000 ms.
	 */
	private void updateCurTimeUI(int progress, boolean isForward) {
		long duration = mPlayerController.getDuration();
		long newposition = (duration * mDragingProgress / 1000L);

		updateCurrentTimeTextView((int) newposition, mDragging, isForward);

	}

	/**
	 * Converts the stored progress to milliseconds the same way as updateCurTimeUI. A computed 0
	 * is raised to 1, so seekTo never receives 0. The time tip is removed after 200 ms.
	 */
	private void doSeekTo() {
		long duration = mPlayerController.getDuration();
		long newposition = (duration * mDragingProgress / 1000L);
		if (newposition == 0) {
			newposition = 1;
		}

		mProgressController.setProgress(mDragingProgress);
		mPlayerController.seekTo((int) newposition, true);
		removeTips(200);
		if (isVRMode()) {
			TBSStatManager.getInstance()
					.userBehaviorStatistics("ADNV8");
		}
	}

	/**
	 * Does nothing when the tips controller was never created.
	 */
	public void removeTips(int delayMillis) {
		if (mTipsController != null)
			mTipsController.removeTips(delayMillis);
	}

	/**
	 * Panel shown: updates the progress bar, restarts the auto-hide countdown, and tells the web
	 * view client.
	 */
	@Override
	public void onPanelShow() {
		mProgressController.onPanelShow();
		mAutoHideShowController.resetAutoHide();

		onFeedsPanelShow();
	}

	/**
	 * Panel hidden: removes the pending auto-hide message, so a hidden panel does not get a second
	 * hide.
	 */
	@Override
	public void onPanelHide() {
		mProgressController.onPanelHide();
		mAutoHideShowController.removeAutoHideMsg();

		onFeedsPanelHide();
	}

	/**
	 * Locking only tells the player and records a statistic; the panel tracks the lock itself (see
	 * isLocked).
	 */
	@Override
	public void onPanelLock() {
		mPlayerController.setScreenLockStatus(true);
		TBSStatManager.getInstance()
				.userBehaviorStatistics("N330");
	}

	@Override
	public void onPanelUnlock() {
		mPlayerController.setScreenLockStatus(false);
		TBSStatManager.getInstance()
				.userBehaviorStatistics("N331");
	}

	/**
	 * Updates one field by id and pushes the whole status object right away.
	 */
	public void setControllerBtnStatus(int id, int btnStatus) {
		mBtnStatus.setBtnStatusById(id, btnStatus);
		mPanelView.onBtnStatusChanged(mBtnStatus);
	}

	@Override
	public String getEpisodeUrl() {
		return mPlayerController.mEpisodeUrl;
	}

	/**
	 * Checks the host type (3). This is not the same test as mPlayerController.isSdkMode, which
	 * the logo methods below use.
	 */
	public boolean isSdkMode() {
		return VideoManager.getInstance().getVideoHostType() == 3;
	}

	/**
	 * && binds tighter than ||. The result needs the crossed-player check to fail, feature bit
	 * 16384, and either SDK mode in screen mode 102 or 103, or a third-party call.
	 */
	public boolean isQbLoadingLogoMode() {
		return !isCrossedPlayerFromTBS()
				&& mPlayerController.featureSupport(16384L)
				&& (mPlayerController.isSdkMode()
						&& (mPlayerController.getScreenMode() == 102 || mPlayerController.getScreenMode() == 103)
						|| VideoManager.getInstance().isQbThrdCall());
	}

	public boolean isSdkAndThirdCallMode() {
		return !isCrossedPlayerFromTBS()
				&& (mPlayerController.isSdkMode() || VideoManager.getInstance().isQbThrdCall());
	}

	public void addViewToVideoView(View view, ViewGroup.LayoutParams params) {
		mPlayerController.addView(view, params);
	}

	public void removeViewFromVideoView(View view) {
		mPlayerController.removeView(view);
	}

	/**
	 * Created lazily by getFakeFullScreenPanel. updateUIState and onPageVideoSizeChanged forward
	 * to it only once it exists.
	 */
	private VideoSameFullScreenPanel mFakeFullScreenPanel = null;

	/**
	 * Built once and reused. It gets view id 53, the same id as the main panel.
	 */
	public VideoInlinePanel getInlinePanel() {
		if (mInlinePanel == null) {
			mInlinePanel = new VideoInlinePanel(mAppContext);
			mInlinePanel.setH5VideoMediaController(this);
			mInlinePanel.setPlayer(mPlayerController);
			mInlinePanel.setId(53);
		}
		return mInlinePanel;
	}

	public FrameLayout getFakeFullScreenPanel() {
		if (mFakeFullScreenPanel == null) {
			mFakeFullScreenPanel = new VideoSameFullScreenPanel(mAppContext,
					this);
			mFakeFullScreenPanel.setPlayer(mPlayerController);
		}
		return mFakeFullScreenPanel;
	}

	public void requestDonwload() {
		requestDonwload(null);
	}

	/**
	 * A null bundle is replaced by an empty one, so the cache controller always gets a bundle.
	 * Without a cache controller this is a no-op.
	 */
	public void requestDonwload(Bundle bundle) {
		if (mCacheVideoController != null) {
			if (bundle == null) {
				bundle = new Bundle();
			}

			mCacheVideoController.request(bundle);
		}

	}

	public IVideoWebViewProxy getVideoWebViewProxy() {
		return mPlayerController.getVideoWebViewProxy();
	}

	@Override
	public Context getApplicationContext() {
		return mAppContext;
	}

	@Override
	public boolean isFullscreen() {
		return mPlayerController.isFullScreen();
	}

	/**
	 * Mode 102 always counts as landscape. Mode 105 counts only when the panel is wider than tall,
	 * so a square panel gives false. Every other mode gives false.
	 */
	public boolean isLandScapeMode() {
		if (mPlayerController.getScreenMode() == 102)
			return true;

		if (mPlayerController.getScreenMode() == 105)
			return getWidth() > getHeight();
		return false;

	}

	/**
	 * Consumes only ACTION_DOWN volume keys and adjusts volume through the tips controller.
	 * Everything else returns false.
	 */
	public boolean onFeedsKey(View view, int keyCode, KeyEvent keyEvent) {
		switch (keyEvent.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:
				initTipsController();
				getTipsController().adjustVolumeFromKey(true);
				mPanelView.refreshMuteBtn();
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				getTipsController().adjustVolumeFromKey(false);
				return true;
			}
		}
		return false;
	}

	/**
	 * Last key seen on ACTION_DOWN. onKey acts on ACTION_UP only when it matches, so an up without
	 * a matching down does nothing.
	 */
	private int mKeyDownCode = -1;

	/**
	 * Ignores every key outside fullscreen. Back and menu act on release. Headset hook is recorded
	 * as play-pause on press, so both keys toggle on release. That release returns false, so the
	 * event keeps propagating. Volume keys act on press and are consumed on release.
	 */
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

		if (!isFullscreen())
			return false;
		switch (keyEvent.getAction()) {
		case KeyEvent.ACTION_UP:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mKeyDownCode == KeyEvent.KEYCODE_BACK) {
					doExitPlay();
				}
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:

				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:

				return true;
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (mKeyDownCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
					doPlayBtnClick();
				}
				return false;
			case KeyEvent.KEYCODE_MENU:
				if (mKeyDownCode == KeyEvent.KEYCODE_MENU) {
					mPanelView.onSingleTapUp();
				}
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			default:
				return false;
			}
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mKeyDownCode = KeyEvent.KEYCODE_BACK;
				return true;

			case KeyEvent.KEYCODE_VOLUME_UP:
				initTipsController();
				getTipsController().adjustVolumeFromKey(true);
				mKeyDownCode = KeyEvent.KEYCODE_VOLUME_UP;
				mPanelView.refreshMuteBtn();
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				getTipsController().adjustVolumeFromKey(false);
				mKeyDownCode = KeyEvent.KEYCODE_VOLUME_DOWN;
				return true;

			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				mKeyDownCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
				return true;
			case KeyEvent.KEYCODE_MENU:
				mKeyDownCode = KeyEvent.KEYCODE_MENU;
				return true;
			case KeyEvent.KEYCODE_SEARCH:
				mKeyDownCode = KeyEvent.KEYCODE_SEARCH;
				return true;
			default:
				return false;
			}
		default:
			return false;
		}
	}

	@Override
	public void onMediaAbilityControllerShow(
			VideoMediaAbilityControllerBase base) {
		// The auto-hide controller tracks ability controllers that are showing.
		mAutoHideShowController.onMediaAbilityControllerShow(base);
	}

	public void onResponse(boolean responseOK, Object responseObj,
			VideoMediaAbilityControllerBase base) {
	}

	@Override
	public void registerController(VideoMediaAbilityControllerBase base) {
		mAutoHideShowController.registerController(base);

	}

	public void resetAutoHide() {
		mAutoHideShowController.resetAutoHide();
	}

	/**
	 * Creates the tips controller on first use, so callers such as the key handlers never get
	 * null.
	 */
	public VideoTipsController getTipsController() {
		if (mTipsController == null)
			mTipsController = new VideoTipsController(this, mAppContext);
		return mTipsController;
	}

	public void showSoundBrightGestureHintDialog() {
	}

	public void stopGestureHintDialog() {
	}

	public long getVideoId() {
		return mPlayerController.getVideoID();
	}

	/**
	 * An old mode of 0 or below means no earlier mode, and nothing happens. Moving between modes
	 * 101 and 106 hides nothing. Moving into 103, 101 or 106 hides dialogs. Leaving 101 or 106 for
	 * another mode hides everything. Other moves hide everything except the product-operation
	 * controller. For example, 101 to 102 hides all, while 102 to 104 keeps the product-operation
	 * view.
	 */
	public void onScreenModeChanged(int oldScreenMode, int newSceenMode) {
		LogUtils.d(TAG, "onscreenchange");
		if (oldScreenMode <= 0) {
			return;
		}

		updateButtonState(mPlayerController.getPlayerState());

		boolean isLastFakeScreenMode = (oldScreenMode == 101)
				|| (oldScreenMode == 106);

		boolean isFakeScreenMode = (newSceenMode == 101)
				|| (newSceenMode == 106);

		if (!(isLastFakeScreenMode && isFakeScreenMode)) {
			if (newSceenMode == 103
					|| isFakeScreenMode) {
				mAutoHideShowController.hideAllDialog();
			} else {
				if (isLastFakeScreenMode) {
					mAutoHideShowController.hideAll();

				} else if (mProductOpController != null) {
					mAutoHideShowController
							.hideExcept(mProductOpController);
				}
			}

		}

		mProgressController.onScreenModeChanged(oldScreenMode, newSceenMode);

		hideAllTips();

		if (mProductOpController != null) {
			mProductOpController.onScreenModeChanged(oldScreenMode,
					newSceenMode);
		}

		if (mTipsController != null) {
			mTipsController.onScreenModeChanged(newSceenMode);
		}

		enableDubbleClick(newSceenMode);
		updatePanel();
	}

	/**
	 * Double click is disabled only for feeds videos in mode 101; every other case enables it.
	 */
	private void enableDubbleClick(int newScreenMode) {
		if (mGestureDispatcher != null) {
			if (mPlayerController.isFeedsVideo()) {
				if (newScreenMode == 101) {
					mGestureDispatcher.enableDubbleClick(false);
					return;
				}
			}
			mGestureDispatcher.enableDubbleClick(true);
		}
	}

	private void hideAllTips() {
		if (mTipsController != null) {
			mTipsController.hideAllTips();
		}
	}

	public int getTopBarHeight() {
		return mPanelView.getTopBarHeight();
	}

	public int getBottomBarHeight() {
		return mPanelView.getBottomBarHeight();
	}

	public boolean isPlayedState() {
		return mPlayerController.isPlayedState();
	}

	public IMediaPlayer.PlayerType getPlayerType() {
		return this.mPlayerController.getPlayerType();
	}

	/**
	 * Only mode 105 rebuilds the layout from the new orientation and hides other views and tips.
	 * The product-operation and gesture controllers are told about every orientation change.
	 */
	public void onConfigurationChanged(int orientation) {

		if (mPlayerController.getScreenMode() == 105) {
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mPanelView
						.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_LAND);
				mPanelView.onBtnStatusChanged(mBtnStatus);
			} else {
				mPanelView
						.setUIBaseMode(VideoMediaControllerView.MODE_UI_BASE_FULLSCREEN_PORTAL);
				mPanelView.onBtnStatusChanged(mBtnStatus);
			}

			if (mProductOpController != null) {
				mAutoHideShowController
						.hideExcept(mProductOpController);
			}
			hideAllTips();
		}

		if (mProductOpController != null) {
			mProductOpController.onConfigrationChanged(orientation);
		}

		if (mGestureDispatcher != null) {
			mGestureDispatcher
					.updateParams(orientation == Configuration.ORIENTATION_LANDSCAPE);
		}

	}

	public void setGestureChangePlayPositionEnable(boolean enable) {
		if(mGestureDispatcher != null) {
			mGestureDispatcher.setPositionChangedEnable(enable);
		}
	}

	public long getStartPlaytime() {
		return mPlayerController.getStartPlaytime();
	}

	public PlayerEnv getPlayEnv() {
		return mPlayerController.getPlayEnv();
	}

	@Override
	public String getRecommendUrl() {
		return mPlayerController.getRecommendUrl();
	}

	public void reloadUrlInCurWebView(String webUrl) {
		mPlayerController.reloadUrlInCurWebView(webUrl);
	}

	public void showErrorInfo(int errorInfo, int msgID,boolean needRetry) {
		mProgressController.showErrorInfo(errorInfo, msgID,needRetry);
	}

	/**
	 * Attaches the panel before creating the gesture dispatcher. Each call builds a new dispatcher
	 * and makes it the panel's touch listener, replacing any earlier one.
	 */
	public void onVideoViewCreate() {
		LogUtils.d("taoyong", "addPanelView");
		updatePanel();
		mGestureDispatcher = new VideoGestureDispatcher(mAppContext,
				mPlayerController, this);
		mGestureDispatcher
				.setLiteWndGestureEventHandler(mPlayerController
						.getLiteWndGestureEventHandler());
		mPanelView.setOnTouchListener(mGestureDispatcher);
	}

	/**
	 * Applies the new flag at once by re-running updatePanel.
	 */
	public void setCanShowControlPannel(boolean isCan) {
		mCanShowControlPanenl = isCan;
		updatePanel();

	}

	/**
	 * Attaches the panel when allowed or in fullscreen, adding it only if it has no parent so it
	 * is not added twice. Detaches it when not allowed and not fullscreen.
	 */
	private void updatePanel() {
		if (mCanShowControlPanenl || isFullscreen()) {
			if (mPanelView.getParent() == null) {
				mPlayerController.addView(mPanelView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		} else {
			if (!mCanShowControlPanenl && mPanelView.getParent() != null) {
				mPlayerController.removeView(mPanelView);
			}

		}
	}

}
