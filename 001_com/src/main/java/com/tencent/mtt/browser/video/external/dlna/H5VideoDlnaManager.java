/*
 * Keeps the shared UPnP module alive between casting sessions and releases it after a delay.
 * Controllers send message 100 with the delay in arg1 to schedule a release, or 101 to cancel one;
 * both are ignored while the manager is idle. mHandler doubles as the idle flag: ensureHandler
 * sets it when a session sets the module up, and DelayReleaseTask nulls it when it fires.
 */
package com.tencent.mtt.browser.video.external.dlna;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.browser.export.media.IDlnaUpnpListener;
import com.tencent.mtt.video.browser.export.media.IJDlnaUpnp;

public class H5VideoDlnaManager implements IDlnaUpnpListener {
	
	private static String sLogTag = "H5VideoDlnaManager";
	private static H5VideoDlnaManager sInstance = null;
	public IJDlnaUpnp mUpnp = null;
	public Handler mHandler = null;
	private Runnable mDelayReleaseTask = new DelayReleaseTask();
	public class DelayReleaseTask implements Runnable {
		
		@Override
		public void run() {
			LogUtils.d(sLogTag, "delayReleaseDlna is doing, sUpnpInstance = "
					+ mUpnp);
			// Cleared first so the manager is idle again. A search from now on sets the module up
			// anew, and while the release below is still running it sees hasSetup() and backs off.
			mHandler = null;
			if(mUpnp != null && mUpnp.hasSetup()){
				LogUtils.d(sLogTag, "delayReleaseDlna dlnaDeviceStop");
				BrowserExecutorSupplier.postForBackgroundTasks(new BrowserExecutorSupplier.BackgroundRunable() {
					
					@Override
					public void doRun() {
						LogUtils.d(sLogTag, "delayReleaseDlna dlnaDeviceStop start");
						mUpnp.setIDlnaUpnpListener(null);
						mUpnp.release();
						mUpnp = null;
						LogUtils.d(sLogTag, "delayReleaseDlna dlnaDeviceStop end");
					}
				});
			}
			
		}
	}
	
	public static synchronized H5VideoDlnaManager getInstance() {
		if(sInstance == null) {
			sInstance  = new H5VideoDlnaManager();
		}
		return sInstance;
	}
	
	public boolean isIdle() {
		return mHandler == null;
	}
	
	public void ensureHandler() {
		if(mHandler == null) {
			mHandler = new Handler(Looper.getMainLooper());
		}
	}
	
	@Override
	public void onReceivedMessage(int what, int arg1, int arg2, Object obj) {
		LogUtils.d(sLogTag, "onReceivedMessage,delayReleaseDlna what="+what+",arg1="+arg1);
		if(mHandler != null) {
			if(what == 100){
				// Takes the module only when none is held yet, so the task releases the instance
				// that is in use.
				if(mUpnp == null) {
					mUpnp = H5VideoDlnaController.getUpnp();
				}
				// A new release request replaces any earlier pending one, so only the latest delay
				// counts.
				mHandler.removeCallbacksAndMessages(null);
				LogUtils.d(sLogTag, "delayReleaseDlna post delay time = "+arg1);
				mHandler.postDelayed(mDelayReleaseTask, arg1);
			} else if(what == 101){
				mHandler.removeCallbacksAndMessages(null);
				LogUtils.d(sLogTag, "delayReleaseDlna removeCallbacksAndMessages");
			}
		}
	}
}
