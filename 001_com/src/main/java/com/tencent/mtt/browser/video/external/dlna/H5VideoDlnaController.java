/*
 * Casts the current web video to DLNA renderers. It loads a shared UPnP module from a dex at a
 * given URL, runs device searches, keeps the found names, and hands a chosen device to a
 * DlnaController. request loads the module on an IO thread, then posts MSG_SEARCH_DLNA to the
 * main-thread handler, which pauses playback and calls searchDlnaDevice. Module callbacks reach
 * onReceivedMessage and are replayed on the main thread to update the list and DlnaDeviceView.
 * Release is delegated to the H5VideoDlnaManager singleton through mListener: message 100
 * schedules it and 101 cancels it.
 */
package com.tencent.mtt.browser.video.external.dlna;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.dex.DexLoader;
import com.tencent.mtt.video.browser.export.media.IDlnaUpnpListener;
import com.tencent.mtt.video.browser.export.media.IJDlnaUpnp;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.IVideoExtraAbilityControllerHolder;

import java.util.ArrayList;
import com.tencent.xiafan.R;

public class H5VideoDlnaController extends IVideoExtraAbilityControllerHolder.VideoMediaDlnaAbilityController
		implements IDlnaUpnpListener {

	/**
	 * Shared by every controller instance; set by loadUpnp and read through getUpnp, so later
	 * sessions use the same module.
	 */
	public static IJDlnaUpnp sUpnp = null;
	static String sLogTag = "H5VideoDlnaController";
	static boolean sUpnpLoaded = false;

	public boolean mSearchStarting = false;
	public IJDlnaUpnp mUpnp = null;
	// 渲染设备名称
	public ArrayList<String> mDeviceList = new ArrayList<String>();
	public String mDeviceNameList[] = null;
	/**
	 * mOldListLen is the list size seen at the previous update and mCurListLen the size now;
	 * onReceivedMessage compares them to redraw an open menu when devices appear or vanish.
	 */
	public int mOldListLen = 0;
	public int mCurListLen = 0;
	public DlnaController mDlnaPlayer = null;
	public DlnaDeviceView mDeviceView = null;
	/**
	 * True when the current search set the module up itself, false when it took over a session
	 * whose release was pending; releaseDlnaDelayed reads it.
	 */
	boolean mSearchFirst = false;
	/**
	 * Recorded by pauseForCallRing, so resumePlay only restarts playback that was running when the
	 * search began.
	 */
	boolean mNeedResume = true;
	String mDexUrl = "";
	/**
	 * Cleared while a load is in flight so repeated requests start no second load, and set again
	 * on failure so a later request can retry.
	 */
	boolean mCanLoadDex = true;
	Object mLock = new Object();
	
	IDlnaUpnpListener mListener = null;
	H5VideoDlnaManager mManager = null;
	protected IH5VideoMediaController mPlayerController;

	public static synchronized IJDlnaUpnp getUpnp() {
		return sUpnp;
	}

	public H5VideoDlnaController(IH5VideoMediaController controller) {
		super(ContextHolder.getAppContext(), controller);
		mPlayerController = controller;
	}

	/**
	 * 加载渲染模块，已加载返回 true
	 * */
	public synchronized boolean loadUpnp() {
		// Once sUpnpLoaded is true, or while no dex URL is known, this only reports the current
		// state. The loader is set to verify the signature. A null instance leaves sUpnpLoaded
		// false, so the next call tries again.
		if (sUpnpLoaded == false && !TextUtils.isEmpty(mDexUrl)) {// 初始化动态库
			DexLoader<IJDlnaUpnp> m2DLoader = new DexLoader<IJDlnaUpnp>(
					mDexUrl, "jdlna.jar",
					"com.tencent.mtt.video.browser.export.media.JDlnaUpnp", null,
					null);
			m2DLoader.setParentClassLoader(this.getClass().getClassLoader());
			m2DLoader.setVerifySignature(true);
			sUpnp = m2DLoader.createInstance();
			sUpnpLoaded = (sUpnp != null);
		}
		return sUpnpLoaded;
	}

	public void showDeviceList() {
		// Cancels the pending fallback so the result is not shown twice. Any open dialog is closed
		// before either the device menu or the no-device tip is shown.
		mHandler.removeMessages(MSG_FORCE_SHOW_SEARCHRESULT);

		if (mDeviceView != null) {
			if (mDeviceView != null) {
				mDeviceView.dismiss();
			}
			if (mDeviceNameList != null && mDeviceNameList.length > 0) {
				mDeviceView.showDeviceList(mDeviceNameList);
			} else {
				mDeviceView
						.showTip(ResourceUtils.getString(R.string.dlnaNoDevice));
			}
		}
	}
	
	public static final int MSG_SEARCH_DLNA = 47;
	public static final int MSG_FORCE_SHOW_SEARCHRESULT = 43;
	Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// A search runs only once the module is loaded. Playback is paused first and resumed
			// by whichever dialog path ends the search.
			case MSG_SEARCH_DLNA:
				LogUtils.d(sLogTag, "MSG_SEARCH_DLNA");
				if (sUpnpLoaded == true) {
					pauseForCallRing();
					searchDlnaDevice();
				}
				break;
			// Fallback for a search that saw no result in time: shows whatever list exists, which
			// with no devices is the no-device tip.
			case MSG_FORCE_SHOW_SEARCHRESULT:
				LogUtils.d(sLogTag, "MSG_FORCE_SHOW_SEARCHRESULT");
				showDeviceList();
				mSearchStarting = false;
				break;
			default:
				break;
			}
		}
	};

	/** 实例化dlna模块 */
	@Override
	public void request(Object obj) {
		if (obj instanceof String) {
			synchronized (this) {
				mDexUrl = (String) obj;
				LogUtils.d(sLogTag, "[DLNADexLoader] mCanNewThreadLoadDex = "
						+ mCanLoadDex);
				// The check and the flag change both happen under the lock before the task is
				// posted, so two concurrent calls cannot both start a load.
				if (sUpnpLoaded == false && mCanLoadDex) {// mCanLoadDex为true才创建新线程去加载渲染模块
					mCanLoadDex = false;// 先改变标志，再开线程
					try {
						BrowserExecutorSupplier
								.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {

									@Override
									public void doRun() {
										LogUtils.d(sLogTag,
												"[DLNADexLoader] start");
										if (!loadUpnp()) {
											mCanLoadDex = true;
										} else {
											mHandler.sendEmptyMessage(MSG_SEARCH_DLNA);
										}
										LogUtils.d(sLogTag, "[DLNADexLoader] end ,mCanNewThreadLoadDex = "
														+ mCanLoadDex);
									}
								});
					} catch (IllegalThreadStateException e) {
						LogUtils.d(sLogTag,
								"[DLNADexLoader] loadDLNADex thread start failed");
						e.printStackTrace();
						mCanLoadDex = true;
					}

				} else if (sUpnpLoaded) {
					mHandler.sendEmptyMessage(MSG_SEARCH_DLNA);
				}
			}

		}
	}

	@Override
	public void cancel() {
	}


	@Override
	public void destory() {
		if (mDeviceView != null) {
			mDeviceView.dismiss();
		}
		if(mDlnaPlayer != null) {
			mDlnaPlayer.destroy();
			mDlnaPlayer = null;
		}
		if(mUpnp != null) {
			mUpnp.setIDlnaUpnpListener(null);
			mUpnp = null;
		}
		
		// Keeps the module for 120000 ms (two minutes) after this controller goes away. This must
		// run before setListener(null), because release messages travel only through mListener.
		releaseDlnaDelayed(1000 * 60 * 2);
		setListener(null);
		mManager = null;
		mHandler.removeCallbacksAndMessages(null);
		LogUtils.d(sLogTag, "destory() end");
	}

	/**
	 * @param delayTime 延迟释放的时间（毫秒）
	 */
	public void releaseDlnaDelayed(long delayTime){
		mSearchStarting = false;
		mHandler.removeMessages(MSG_FORCE_SHOW_SEARCHRESULT);
		if (mSearchFirst == true || mDlnaPlayer == null || !mDlnaPlayer.isPlayingLocalFile() ) {
			sendReleaseMessage(100, delayTime);
		}
	}
	
	@Override
	public void onReceivedMessage(final int what, final int arg1,
			final int arg2, final Object obj) {

		// Module callbacks can come from another thread, so all handling is replayed on the
		// main-thread handler.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				LogUtils.d(sLogTag, "onReceivedMessage:" + what);
				// Message 0 means the device list changed. Every other message is forwarded to the
				// casting player's handler, and is dropped when there is no player.
				if (what == 0) {
	
					if (mUpnp != null) {
						mDeviceNameList = mUpnp.getDeviceList();
						setDeviceList(mDeviceNameList);
						LogUtils.d(sLogTag, "onReceivedMessage mSearchDlnaDeviceStart = "
								+ mSearchStarting + ", mCurListLen = "+ mCurListLen + ",mOldListLen = " + mOldListLen);
						
						// Redraws when a search is waiting for results, or when an open menu's
						// device count changed. E.g. a menu showing 1 device and an update with 2
						// gives mOldListLen 1 and mCurListLen 2, so a new menu appears. An empty
						// result during a search leaves the fallback to show the outcome after 5
						// s.
						if (mSearchStarting
								|| (mOldListLen != mCurListLen
								&& mDeviceView != null && mDeviceView
								.isDeviceMenuShowing())) {
							if (mCurListLen > 0) {
								mSearchStarting = false;
								showDeviceList();
							} else {
								mHandler.sendEmptyMessageDelayed(
										MSG_FORCE_SHOW_SEARCHRESULT, 1000 * 5);
							}
						}
						mOldListLen = mCurListLen;
					}
				} else {
					if (mDlnaPlayer != null) {
						Message msg = mDlnaPlayer.handler.obtainMessage(
								what, arg1, arg2, obj);
						mDlnaPlayer.handler.sendMessage(msg);
					}
				}
			}
		});
	}

	/**
	 * Copies names in order, so list index i is menu row i and device number i+1. On null or empty
	 * input only mCurListLen is set to 0, and mDeviceList keeps its previous entries.
	 */
	public void setDeviceList(String deviceNameList[]) {
		if (deviceNameList != null && deviceNameList.length > 0) {
			mCurListLen = deviceNameList.length;
			LogUtils.d(sLogTag, "setDlnaDevice mCurListLen = " + mCurListLen);
			mDeviceList.clear();
			for (int i = 0; i < mCurListLen; i++) {
				mDeviceList.add(i, deviceNameList[i]);
				LogUtils.d(sLogTag, "setDlnaDevice renderlist index = " + i
						+ ", deviceName = " + deviceNameList[i]);
			}
		} else {
			mCurListLen = 0;
			LogUtils.d(sLogTag, "setDlnaDevice deviceNameList is null");
		}
	}

	@Override
	public ArrayList<String> getDeviceList() {
		return mDeviceList;
	}

	@Override
	public void searchDlnaDevice() {
		LogUtils.d(sLogTag, "searchDlnaDevice:" + mUpnp);
		mSearchStarting = true;
		// Drops every pending message, including an earlier fallback timer, before this search
		// schedules its own.
		mHandler.removeCallbacksAndMessages(null);
		mManager = H5VideoDlnaManager.getInstance();
		
		if(mDlnaPlayer != null && mDlnaPlayer.handler != null) {
			mDlnaPlayer.handler.removeCallbacksAndMessages(null);
		}

		if (mDeviceView == null) {
			mDeviceView = new DlnaDeviceView(ActivityHandler.getInstance()
					.getCurrentActivity(), this);
		}

		// An idle manager keeps no session alive, so the module must be set up again. Otherwise a
		// pending release is cancelled and the devices already found are reused.
		if(mManager.isIdle()){
			//防止sUpnpInstance.release()还没释放，就进入的setup()
			if(getUpnp() == null || getUpnp().hasSetup()){
				LogUtils.d(sLogTag, "searchDlnaDevice mSearchFirst is true,release is still doing");
				resumePlay();
				MttToaster.show(ResourceUtils.getString(R.string.dlnaReleasing), 3000);
				mSearchStarting = false;
				return;
			}
			
			if (mDeviceView != null) {
				mDeviceView.showLoading();
			}
			// 发送30s时间后弹出，使用之前，应确保界面上的等待页面dismiss掉了
			mManager.ensureHandler();
			mSearchFirst = true;
			mUpnp = getUpnp();
			// The manager must be the listener before any release message is sent, since messages
			// go nowhere while mListener is null.
			setListener(mManager);
			mUpnp.init();
			LogUtils.d(sLogTag, "searchDlnaDevice mSearchFirst is true");
			mHandler.sendEmptyMessageDelayed(MSG_FORCE_SHOW_SEARCHRESULT,
					1000 * 30);
		} else {
			LogUtils.d(sLogTag, "searchDlnaDevice delayReleaseDlna removeCallbacks");
			// Set before message 101 so the cancel actually reaches the manager.
			setListener(mManager);
			sendReleaseMessage(101, 0);
			mSearchFirst = false;
			mUpnp = getUpnp();
			mDeviceNameList = mUpnp.getDeviceList();
			if (mDeviceNameList == null || mDeviceNameList.length <= 0) {
				if (mDeviceView != null) {
					mDeviceView.showLoading();
				}
				// 发送30s时间后弹出，使用之前，应确保界面上的等待页面dismiss掉了
				mHandler.sendEmptyMessageDelayed(
						MSG_FORCE_SHOW_SEARCHRESULT, 1000 * 30);
				LogUtils.d(sLogTag, "searchDlnaDevice mSearchFirst is false, mDeviceNameList is null");

			} else {
				// Seeds the old length so the next update redraws the menu only if the count
				// really changes.
				mOldListLen = mDeviceNameList.length;
				showDeviceList();
				mSearchStarting = false;
				LogUtils.d(sLogTag, "searchDlnaDevice mSearchFirst is false, mDeviceNameList is exist");

			}
		}
		
		//开启线程去绑定监听并启动
		BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
			@Override
			public void doRun() {
				LogUtils.d(sLogTag,"searchDlnaDevice mUpnp.start() run mPlayerController =  "+ mPlayerController);
				// Reached only when neither branch returned early. This controller becomes the
				// module's listener, so results arrive in onReceivedMessage.
				if (mUpnp != null && mPlayerController != null) {
					mUpnp.setIDlnaUpnpListener(H5VideoDlnaController.this);
					int start = mUpnp.start();
					LogUtils.d(sLogTag,	"searchDlnaDevice mUpnp.start() result = "+ start);
				}
			}
		});

	}
	
	public void setListener(IDlnaUpnpListener listener) {
		mListener = listener;
	}
	
	private void sendReleaseMessage(int what, long delayTime){
		LogUtils.d(sLogTag, "sendDlnaReleaseMessage, what="+what+",delayMillis="+delayTime);
		if(mListener != null)
			mListener.onReceivedMessage(what, (int) delayTime, 0, null);
	}
	
	/**  发送推送投屏的命令
	 * @param devNum
	 * @param type */
	@Override
	public void dlnaPlay(int devNum, int type) {
		LogUtils.d(sLogTag, "dlnaPlay devnum:" + devNum
				+ ", mDeviceList.size():" + mDeviceList.size()+",mPlayerController = "+mPlayerController);
		// devNum is 1-based: it must lie in 1..size and selects mDeviceList.get(devNum - 1); any
		// other value is ignored.
		if (mPlayerController != null && devNum > 0
				&& devNum <= mDeviceList.size()) {
			mHandler.removeMessages(
					MSG_FORCE_SHOW_SEARCHRESULT);
			
			// Created lazily with the module then in use, and kept until destory.
			if(mDlnaPlayer == null) {
				mDlnaPlayer = new DlnaController(this, mUpnp);
			}
			if (mDlnaPlayer != null) {
				// Seeking is offered only when playback has not completed and the stream is not
				// live.
				boolean canSeek = !mPlayerController.getIsCompletioned() && !mPlayerController.isLiveStreaming();
				mDlnaPlayer.switchDevice(devNum, mDeviceList.get(devNum - 1),
						mPlayerController.getVideoTitle(), mPlayerController.getVideoUrl(), canSeek ,mPlayerController.getCurrentPosition());
			}
		}
	}

	@Override
	public void setSearchStartStatus(boolean bStarted) {
	}

	@Override
	public boolean getSearchStartStatus() {
		// Reports whether the module is loaded, not whether a search is running.
		return sUpnpLoaded;
	}

	@Override
	public void removeDevice(int index) {

		// index is zero-based; ArrayList throws IndexOutOfBoundsException for an index outside the
		// list.
		mDeviceList.remove(index);
	}
	
	public String getCurrentVideoUrl() {
		return mPlayerController != null ? mPlayerController.getVideoUrl() : null;
	}
	
	public boolean isLiveStreaming() {
		return mPlayerController != null && mPlayerController.isLiveStreaming();
	}
	
	public void pauseForCallRing() {
		if(mPlayerController != null && mPlayerController.isPlaying()) {
			mNeedResume = true;
			mPlayerController.onCallRingPause();
		} else {
			mNeedResume = false;
		}
	}
	
	/**
	 * Resumes only when pauseForCallRing found the video playing.
	 */
	public void resumePlay() {
		if(mPlayerController != null && mNeedResume) {
			mPlayerController.dispatchPlay(1);
		}
	}
	
	public boolean isDeviceViewShowing() {
		return mDeviceView != null && mDeviceView.isShowing();
	}


}
