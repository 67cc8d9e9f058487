/*
 * Hides the video control panel and registered pop-up controllers after a period of inactivity.
 * Once startAutoHide is called, touches on the listened view restart a 4000 ms timer on a
 * main-looper Handler. When the timer fires, hideAll cancels every registered controller and hides
 * the panel. When one registered controller shows, the others are cancelled, leaving only the one
 * that is showing. A separate delayed message hides the feeds title, and any timer reset cancels
 * it.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.ArrayList;

public class VideoAutoHideShowController implements View.OnTouchListener {

	private static final int TIME_HIDE_ALL_DELAY = 4000;
	ArrayList<VideoMediaAbilityControllerBase> mControllerList = new ArrayList<VideoMediaAbilityControllerBase>();
	H5VideoMediaController mMediaController;
	private static final int MSG_HIDE_ALL = 0;
	private static final int MSG_HIDE_FEEDSVIDEO_TITLE = 1;
	/**
	 * Time of the last timer reset, used to throttle resets during move events; it stays -1 until
	 * the first reset.
	 */
	private long mLastRestTime = -1;
	private boolean mIsStart = false;

	// Handler
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void dispatchMessage(final Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case MSG_HIDE_ALL:
					hideAll();
					break;
				case MSG_HIDE_FEEDSVIDEO_TITLE:
					mMediaController.hideFeedsTitle();
					break;
			}
		};
	};

	/**
	 * 构造函数
	 */
	public VideoAutoHideShowController(final H5VideoMediaController mMediaController) {
		this.mMediaController = mMediaController;
	}

	/**
	 * 注冊model
	 */
	public void registerController(final VideoMediaAbilityControllerBase controller) {
		mControllerList.add(controller);
	}

	/**
	 * 解注册
	 */
	public void deregisterController(final VideoMediaAbilityControllerBase controller) {
		mControllerList.remove(controller);
	}

	// Listener
	@Override
  public boolean onTouch(View v, MotionEvent event) {
		LogUtils.d("taoyong", "VideoAutoHideShowController onTouch:"+event.getAction());
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			resetAutoHide();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves arrive continually, so a drag resets the timer at most once per 2000 ms; e.g.
			// after a reset at 10000 ms, a move at 11500 is ignored and one at 12000 resets.
			if (System.currentTimeMillis() - mLastRestTime >= 2 * 1000) {
				resetAutoHide();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			resetAutoHide();
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	/**
	 * 重新计算隐藏时间
	 */
	public void resetAutoHide() {
		// Does nothing before startAutoHide or after stopAutoHide, so touches alone never schedule
		// a hide.
		if (mIsStart) {
			mLastRestTime = System.currentTimeMillis();
			// A pending feeds-title hide is dropped as well, so any user activity also cancels it.
			mHandler.removeMessages(MSG_HIDE_FEEDSVIDEO_TITLE);
			mHandler.removeMessages(MSG_HIDE_ALL);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_ALL, TIME_HIDE_ALL_DELAY);
		}
	}

	public void removeHideMessage(){
		mHandler.removeMessages(MSG_HIDE_ALL);
	}

	/**
	 * 移除隐藏消息
	 */
	public void removeAutoHideMsg() {
		mHandler.removeMessages(MSG_HIDE_ALL);
	}

	/**
	 * 开始自动隐藏显示
	 */
	public void startAutoHide() {
		this.mIsStart = true;
		resetAutoHide();
	}

	/**
	 * 停止自动隐藏
	 */
	public void stopAutoHide() {
		this.mIsStart = false;
		removeAutoHideMsg();
	}

	/**
	 * 隐藏所有元素
	 */
	public void hideAll() {
		this.hideAllDialog();
		mMediaController.hidePanel();
	}

	/**
	 * 隐藏所有dialog
	 */
	public void hideAllDialog() {
		for (VideoMediaAbilityControllerBase controller : mControllerList) {
			controller.cancel();
		}
	}

	/**
	 * 隐藏除当前的part外的所有part
	 */
	public void hideExcept(final VideoMediaAbilityControllerBase controller) {
		// Compares by identity; when called with a single argument, Java picks this overload over
		// the varargs one.
		for (VideoMediaAbilityControllerBase ctl : mControllerList) {
			if (ctl != controller) {
				ctl.cancel();
			}
		}
	}


	/**
	 * 隐藏除当前的part外的所有part
	 */
	public void hideExcept(final VideoMediaAbilityControllerBase... controller) {
		for (VideoMediaAbilityControllerBase ctl : mControllerList) {
			boolean isFind = false;
			for (VideoMediaAbilityControllerBase excludeCtl : controller) {
				if (excludeCtl == ctl) {
					isFind = true;
				}
			}
			if (!isFind) {
				ctl.cancel();
			}
		}
	}

	/**
	 * 某个弹出框显示时隐藏其他
	 *
	 * @param whoIsShowTarget
	 */
	public void onMediaAbilityControllerShow(final VideoMediaAbilityControllerBase whoIsShowTarget) {
		hideExcept(whoIsShowTarget);
	}

	/**
	 * onDestroy
	 */
	public void onDestroy() {
		hideAllDialog();
		removeAutoHideMsg();
		// Controllers are cancelled before the list is cleared, so none stays shown after
		// destruction.
		mControllerList.clear();
	}

	public void hideFeedsVideoTitle(){
		mHandler.removeMessages(MSG_HIDE_FEEDSVIDEO_TITLE);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_FEEDSVIDEO_TITLE, TIME_HIDE_ALL_DELAY);
	}
}
