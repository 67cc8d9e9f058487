/*
 * Switches a video player's render view between screen modes and moves it between the web page,
 * the window manager and the current proxy. switchScreen is the entry point: it filters out
 * repeated or vetoed switches, may hold a switch to fullscreen while the app is in the background,
 * records the new mode, asks the player for a new surface and then reattaches the view. The player
 * is notified before and after each switch. Most window placement is handed to the
 * H5VideoViewMounter built in the constructor, whose layout params and flags this class also sets
 * directly. setVideoProxy moves the same render view to a new proxy.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.export.VideoProxyDefault;
import com.tencent.mtt.video.internal.player.ui.VideoGestureDispatcher;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;

public class VideoScreenControl implements IVideoScreenControl {
	/**
	 * Starts at 0 and is changed only by switchScreen.
	 */
	int mScreenMode = 0;
	H5VideoViewMounter mViewMounter = null;
	
	H5VideoPlayer mPlayerControl;
	private VideoProxyDefault mCurProxy;
	private static final String TAG = "VideoScreenControl";
	public VideoScreenControl(VideoProxyDefault proxy, H5VideoPlayer playercontrol) {
		mPlayerControl = playercontrol;
		mCurProxy = proxy;
		mViewMounter = new H5VideoViewMounter(mPlayerControl);
	}
	
	@Override
	public int getScreenMode() {
		return mScreenMode;
	}
	
	@Override
	public boolean isVideoViewInWm() {
		return mViewMounter.isVideoViewInWm();
	}
	
	@Override
	public boolean isVideoViewInActivityDecorView() {
		return mViewMounter.isVideoViewInActivityDecorView();
	}
	
	@Override
	public void switchScreen(int toWhichScreen, boolean isSwitchfullScreenPending, boolean ignoreAlreadySameScreenMode) {
		LogUtils.d(TAG, "switchScreen " + getScreenMode() + " to " + toWhichScreen + "; player:" + this);
		// Asking for the current mode does nothing unless ignoreAlreadySameScreenMode forces the
		// whole switch to run again.
		if (toWhichScreen == getScreenMode())
			if(!ignoreAlreadySameScreenMode)
				return;
		// The player can veto the switch before any state changes.
		if(mPlayerControl.beginSwtichScreen(toWhichScreen) == false)
			return;
		
		// While the app is in the background, a switch to fullscreen or 107 may first need the
		// task brought to the front. A caller that already handled this passes
		// isSwitchfullScreenPending to skip the check.
		if(mPlayerControl.isAppBackground() && !isSwitchfullScreenPending) {
			boolean isToFullscreen = H5VideoPlayer.isFullScreen(toWhichScreen) || toWhichScreen == 107;
			if ((getScreenMode() == 103) && isToFullscreen)
				mIsFullScreenFromBackground = true;
			
			// The switch is held if the front request fails, or if the target is 107 even when it
			// succeeds. It then returns with the mode unchanged and isSwitchFullScreenPending()
			// reporting true until a later switch goes through.
			if ((getScreenMode() == 103 || !H5VideoPlayer.isX5OrNative(mCurProxy.getProxyType())) && isToFullscreen) {
				mIsSwitchFullScreenPending = true;
				boolean bRet = mPlayerControl.reqMoveTaskFg();
				
				if (bRet && toWhichScreen != 107) {
					mIsSwitchFullScreenPending = false;
				}
				
				LogUtils.d(TAG, "switchScreen moveTaskToFront");
				if (mIsSwitchFullScreenPending)
					return;
			}
		}
		
		// Any switch that gets this far clears the held state.
		mIsSwitchFullScreenPending = false;
		int prevScreenMode = mScreenMode;
		// The mode is stored before the before-callback, so getScreenMode() already returns the
		// target mode inside both callbacks.
		mScreenMode = toWhichScreen;
		mPlayerControl.onScreenModeChangeBefore(prevScreenMode, toWhichScreen);
		
		switchSurface(toWhichScreen, prevScreenMode);
		// This uses the same test as switchSurface. A switch between two fullscreen modes keeps
		// both the surface and the view's parent, and only the mode field and the callbacks
		// change.
		if(!H5VideoPlayer.isFullScreen(toWhichScreen) || !H5VideoPlayer.isFullScreen(prevScreenMode)) {
			attachVideoView(toWhichScreen, prevScreenMode);
		}
		
		mPlayerControl.onScreenModeChanged(prevScreenMode, toWhichScreen);
	}
	
	private void switchSurface(int toMode, int fromSreenMode) {
		if(!H5VideoPlayer.isFullScreen(toMode) || !H5VideoPlayer.isFullScreen(fromSreenMode))
			mPlayerControl.requestCreateSurface();
	}
	
	public void attachVideoView(int toMode, int fromSreenMode) {
		// 103 and 106 are the modes that use the lite border, so it is removed when leaving either
		// one.
		if (fromSreenMode == 103 || fromSreenMode == 106) {
			mViewMounter.removeLiteBoarder();
		}
		
		// Proxy types other than 1, 2, 3 and 6 get no reattach.
		switch (mPlayerControl.getProxyType()) {
			case 1 :
			case 6 : {
				doQbAttachView(mPlayerControl.getRenderWindowView(), toMode, fromSreenMode);
				break;
			}	
			case 2 :
			case 3 : {
				mViewMounter.reqAttachToWindow(mPlayerControl.getRenderWindowView(), fromSreenMode, toMode);
				break;
			}
		}
	}
	
	public void doQbAttachView(View videoView, int toMode, int fromSreenMode) {
		// The page modes 101, 106 and 107 go back into the web view. Mode 106 also registers the
		// view with the mounter and enters the lite state.
		if (isPageMode(toMode)) {
			attachToWebView(videoView, toMode, fromSreenMode);
			if (toMode == 106) {
				mViewMounter.setVideoView(videoView);
				mViewMounter.enterLiteVideoState(false);
			}
		} else if (toMode == 103) {
			// The view's position is read while it is still laid out in the page, before
			// detachFromWebView, so the floating window opens at the same screen spot as the
			// inline view.
			int[] location = new int[2];
			videoView.getLocationOnScreen(location);
			mViewMounter.mWmParams.x = location[0];
			mViewMounter.mWmParams.y = location[1];
			mViewMounter.mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			if (SmallWindowFeature.isSupportMoveOut)
				mViewMounter.mWmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

			mViewMounter.mWmParams.gravity = Gravity.TOP | Gravity.LEFT;
			detachFromWebView(videoView, toMode, fromSreenMode);
			mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
		} else if(H5VideoPlayer.isFullScreen(toMode)) {
			//从小窗切到全屏
			if(fromSreenMode == 103) {
				detachFromLiteMode(videoView, toMode, fromSreenMode);
				mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
			}
			//从普通模式切到全屏
			else if(isPageMode(fromSreenMode)) {
				detachFromWebView(videoView, toMode, fromSreenMode);
				mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
			}
			//剩余的全屏模式直接切换
			else {
				mViewMounter.reqAttachToWindow(videoView, fromSreenMode, toMode);
			}
		}
	}
	
	/**
	 * Both detach helpers only pass the view and the two modes to the proxy, which decides how to
	 * move it.
	 */
	private void detachFromLiteMode(View videoView, int toMode, int fromSreenMode) {
		mCurProxy.onAttachVideoView(videoView, toMode, fromSreenMode);
	}

	public void detachFromWebView(View videoView, int toMode, int fromSreenMode) {
		mCurProxy.onAttachVideoView(videoView, toMode, fromSreenMode);
	}

	public void attachToWebView(View viewView, int toMode, int fromSreenMode) {
		// The token flag is set when coming from 103 or going to hardware page mode. The last
		// branch overrides it, and from doQbAttachView that override is always false because page
		// modes never include 103.
		mPlayerControl.setNextWindowToken(fromSreenMode == 103 || isToPageHardwareMode(toMode));
		detachFromWm();

		// The proxy is handed a different view for each target: the fake fullscreen panel for 107,
		// the inline panel for hardware page mode, and the render view otherwise.
		if (toMode == 107)  {
			mCurProxy.onAttachVideoView(mPlayerControl.getFakeFullScreenPanel(), toMode, fromSreenMode);
		} else if (isToPageHardwareMode(toMode)) {
			mCurProxy.onAttachVideoView(mPlayerControl.getInlinePanel(), toMode, fromSreenMode);
		} else {
			mPlayerControl.setNextWindowToken(toMode == 103);
			mCurProxy.onAttachVideoView(viewView, toMode, fromSreenMode);
		}
	}

	private boolean isPageMode(int toMode) {
		return (toMode == 101 || toMode == 107 || toMode == 106);
	}

	private boolean isToPageHardwareMode(int toMode) {
		// Only mode 101 can be hardware page mode, and only when the player supports it.
		return (mPlayerControl.isSupportHardwareMode() && (toMode == 101));
	}
	
	@Override
	public void detachFromWm() {
		mViewMounter.detachFromWm();
	}
	
	@Override
	public void reset() {
		// The lite window size is marked temporary before the window params are reset.
		mViewMounter.mIsTmpLiteWindowSize = true;
		mViewMounter.resetLiteWndParams();
	}
	
	@Override
	public void updateLiteWindowIfNeed() {
		mViewMounter.updateLiteWindowIfNeed();
	}
	
	@Override
	public View getVideoDecorView() {
		return mViewMounter.getMountedDecorView();
	}
	
	@Override
	public void restoreViewAfterChangeWnd() {
		// Only the two lite-border modes have a view to restore after a window change.
		if(getScreenMode() == 103
				|| getScreenMode() == 106) {
			mViewMounter.restoreViewAfterChangeWnd();
		}
	}
	
	@Override
	public void putLiteWndToRightSize() {
		if(getScreenMode() == 103)
			mViewMounter.putWndToRightSize();
	}
	
	@Override
	public void revertLiteWndIfNeed() {
		mViewMounter.revertLiteWndIfNeed();
	}
	
	/**
	 * Set by switchScreen when a background switch from 103 to fullscreen starts, and cleared only
	 * through the setter.
	 */
	private boolean mIsFullScreenFromBackground;
	private boolean mIsSwitchFullScreenPending;
	@Override
	public boolean isFullScreenFromBackground() {
		return mIsFullScreenFromBackground;
	}
	
	@Override
	public void setIsFullScreenFromBackground(boolean isFullScreenFromBackground) {
		mIsFullScreenFromBackground = isFullScreenFromBackground;
	}
	
	@Override
	public boolean isSwitchFullScreenPending() {
		return mIsSwitchFullScreenPending;
	}

	@Override
	public void onCustomViewHidden(View view) {
		// The view is put back in the window as if switching from mode 0 to 103, and only while
		// the small window is active.
		if (mScreenMode == 103)
			mViewMounter.reqAttachToWindow(view, 0, 103);
	}
	
	@Override
	public H5VideoViewMounter getViewMounter() {
		return mViewMounter;
	}
	
	public static final int MSG_SDK_ATTACH_OTHER_MODE = 2;
	public static final int MSG_SDK_ATTACH_FULLSCREEN_MODE = 1;
	public static final int MSG_SDK_ATTACH_PAGE_VIDEO_MODE = 0;
	@Override
	public void initLiteWndParams(int x, int y, int width, int height) {
		mViewMounter.initLiteWndParams(x,y,width,height);
	}

	@Override
	public boolean isVideoActivity(Context context) {
		return mViewMounter.isVideoActivity(context);
	}
	@Override
	public boolean isVideoViewInActivityWm() {
		return mViewMounter.mVideoViewInAtivityWm;
	}
	@Override
	public void setGestrueDispatcher(VideoGestureDispatcher videoGestureDispatcher) {
		mViewMounter.mVideoGestureDispatcher = videoGestureDispatcher;		
	}
	@Override
	public ILiteWndGestureEventHandler getLiteWndGestureEventHandler() {
		return mViewMounter;
	}
	@Override
	public void changeLiteWndBegin() {
		mViewMounter.changeLiteWndBegin();		
	}
	
	@Override
	public void setVideoProxy(VideoProxyDefault proxy) {
		// Outside 103 and fullscreen, the render view sits in the old proxy's page hierarchy. It
		// is found by identity among its parent's children and removed before the new proxy takes
		// it.
		if (getScreenMode() != 103 && !H5VideoPlayer.isFullScreen(getScreenMode())) {
			ViewGroup old = (ViewGroup) mPlayerControl.getRenderWindowView().getParent();
			if (old != null) {
				for (int i = 0 ; i < old.getChildCount(); i++) {
					if (old.getChildAt(i) == mPlayerControl.getRenderWindowView()) {
						old.removeViewAt(i);
						break;
					}
				}
			}
		}
		mCurProxy = proxy;
		// Translations left from dragging or animation are cleared so the new host starts at
		// offset zero.
		mPlayerControl.getRenderWindowView().setTranslationY(0);
		mPlayerControl.getRenderWindowView().setTranslationX(0);
		// A new proxy that is still alive is told of a change from 100 to the current mode, so it
		// attaches the view as if from scratch.
		if (!mCurProxy.isDestroyed()) {
			mCurProxy.onScreenModeChangeBefore(100, getScreenMode());
			mCurProxy.onAttachVideoView(mPlayerControl.getRenderWindowView(), getScreenMode(), 100);
			mCurProxy.onScreenModeChanged(100, getScreenMode());
		}
	}
}
