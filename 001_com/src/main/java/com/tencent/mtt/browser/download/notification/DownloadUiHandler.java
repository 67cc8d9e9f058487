/*
 * Handler bound to the main looper, so each message that DownloadUiCallback posts is handled on
 * the UI thread; isReady and isDialogShowing both return false here.
 */
package com.tencent.mtt.browser.download.notification;

import android.os.Handler;
import android.os.Looper;

public class DownloadUiHandler extends Handler
{
	DownloadUiHandler() {
		super(Looper.getMainLooper());		
	}
	public void init(DownloadTaskManager manager, DownloadUiCallback callback) {
		
	}

	public boolean isDialogShowing() {
		return false;
	}
	
	public boolean isReady() {
		return false;
	}
}
