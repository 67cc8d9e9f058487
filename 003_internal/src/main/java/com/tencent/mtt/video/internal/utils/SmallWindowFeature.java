/*
 * Holds device checks for the small window: a flag computed once at class load from the device
 * model string, and a test that a fixed package is installed with at least a minimum version code.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.common.utils.LogUtils;

public class SmallWindowFeature {
	public static boolean isSupportMoveOut = true;
	// Moving the small window out is disabled on the HTC Incredible S
	static {
		LogUtils.d("DeviceModel", android.os.Build.MODEL);
		String deviceModel = android.os.Build.MODEL.trim().toLowerCase();
		if(deviceModel!=null){
		  if( deviceModel.toLowerCase().contains("htc incredible s") ){
			  isSupportMoveOut = false;
		  }
		}
	}
	public static boolean isQbAppInstalled(Context ctx){
		final PackageInfo pv = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", ctx, PackageManager.GET_META_DATA);
		if(pv!=null && pv.versionCode>=541100){
			return true;
		}
		return false;
	}
			
}
