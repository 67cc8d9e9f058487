/*
 * Wraps PackageManager lookups and lazily caches two strings in static fields: the version name of
 * one fixed installed package and the current process name. Both are resolved through the
 * application context held by VideoManager, and each getter looks the value up again for as long
 * as its field is still empty.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.common.utils.IntentUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;

public class PackageUtils {
	private static String sMttVersionName;
	
	private static String sCurrentProcessName = null;
		
	/**
	 * Returns null for a null context, an empty package name or any lookup failure, such as a
	 * package that is not installed; flags are passed unchanged to getPackageInfo.
	 */
	public static PackageInfo getInstalledPKGInfo(String packageName,Context context, int flags) 
	{
		if (context==null || TextUtils.isEmpty(packageName))
            return null;
		
        PackageManager manager = null;
        PackageInfo info = null;
        manager = context.getPackageManager();
        try {
            info = manager.getPackageInfo(packageName, flags);
        } catch (Exception e) { }
        return info;
		
	} 
    
	public static String getMttVersionName() {
		if (TextUtils.isEmpty(sMttVersionName)) {
			try {
				// If the package is absent, the null info makes the field read throw. The catch
				// then leaves the name empty, so a later call looks it up again.
				PackageInfo pkgInfo = PackageUtils.getInstalledPKGInfo(
					"com.tencent.mtt", VideoManager.getInstance().getApplicationContext(),PackageManager.GET_META_DATA);
				sMttVersionName = pkgInfo.versionName;
			} catch (Exception e) { }
		}
		
		return sMttVersionName;
	}
	
	public static String getCurrentProcessName() {
		if (TextUtils.isEmpty(sCurrentProcessName)) {
			sCurrentProcessName = IntentUtils.getCurProcessName(VideoManager.getInstance().getApplicationContext());
		}
		
		return sCurrentProcessName;
	}
}
