/*
 * Callback contract for a party waiting on a video type detection: it receives errors and status
 * codes, reports one of the three TYPE constants, and exposes its cache task owner.
 */
package com.tencent.mtt.video.internal.wc.detect;

import android.os.Bundle;

import com.tencent.mtt.video.browser.export.wc.IWonderCacheTaskOwner;

public interface IVideoTypeDetectTaskOwner {
	
	public static int TYPE_PRELOAD = 1;
	public static int TYPE_WDP = 2;
	public static int TYPE_DOWNLOAD = 3;
	
	void onDetectTypeError(int error, String msg);
	public abstract void onCacheStatusInfo(int error, String msg, Bundle extra);
	public abstract int getOwnType();
	public abstract IWonderCacheTaskOwner getTaskOwner();
}
