/*
 * Static helpers for Tinker patch loading. They cache the app version name, current process name
 * and process type in static fields on first use, and look up the process a declared service runs
 * in. They also wrap Tinker calls for disabling patch versions and fast checking, and keep a
 * failure counter in PreferenceStore. isPatchLoadable chains several of these checks to decide
 * whether the current patch should run.
 */
package com.tencent.mtt.patch;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.common.utils.ThreadUtils;
import com.tencent.mtt.businesscenter.facade.IHostService;
import com.tencent.mtt.qbcontext.core.QBContext;
import com.tencent.mtt.settings.PreferenceStore;
import com.tencent.tinker.lib.service.TinkerPatchService;
import com.tencent.tinker.lib.tinker.TinkerApplicationHelper;
import com.tencent.tinker.loader.shareutil.ShareTinkerInternals;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatchUtils {
	private static String versionName = null;
	private static Integer processType = null;
	private static String processName = null;

	public static boolean isBetaBuild() {
		// Relies on the host service registered in QBContext to report a beta version.
		return "20180629_092908".equals("ANT_BUILD_TIMESTEMP") || QBContext.getInstance().getService(IHostService.class).isBetaVersion();
	}

	/** 取四位编译号 */
	private static Matcher versionMatcher = null;
	
	/**
	 * Returns 0 when ver is null, has no match, or fails to parse. For example "1234" returns 1234
	 * directly, and "8.4.1.4321" matches the regex with group 1 = "4321", giving 4321.
	 */
	public static int parseBuildNumber(String ver) {
		int buildNumber = 0;
		if (ver != null) {
			// A four-character input such as "abcd" fails parseInt, prints the trace and falls
			// through to the regex, which yields 0.
			if (ver.length() == 4) {
				try {
					return Integer.parseInt(ver);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			if (versionMatcher == null) {
				versionMatcher = Pattern.compile("(?:\\d\\.){3}(\\d{4})").matcher(ver);
			}
			
			final Matcher m = versionMatcher;
			synchronized(m) {
				try {
					m.reset(ver);
					// find() rather than matches() lets the four-dot pattern sit anywhere in the
					// string, so "10.2.3.4444" still matches from "0.2.3.4444".
					if (m.find()) {
						String bn = m.group(1);
						if (bn != null) {
							buildNumber = Integer.parseInt(bn);
						}
					}
				}
				catch(Throwable ignore) {
					ignore.printStackTrace();
				}
			}
		}
		return buildNumber;
	}

	public static String getVersionName() {
		// Only a non-null result is cached, so a call made before AppHolder.appContext is set
		// returns null and the next call retries.
		if (versionName == null) {
			try {
				final Context ctx = AppHolder.appContext;
				if (ctx != null) {
					final PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
					if (info != null) {
						versionName = info.versionName;
					}
				}
			}
			catch(Throwable ignore) {
				ignore.printStackTrace();
			}
		}
		return versionName;
	}

	public static String getBuildCode() {
		return "1000";
	}

	public static String getCurrentProcessName() {
		return getProcessName(AppHolder.appContext);
	}
	
	/**
	 * Tries the main-process check, then ThreadUtils, then Tinker's lookup, and returns the first
	 * non-empty name. The result is cached in a static field, so the context argument is ignored
	 * once a name is known. Returns "" when every source fails, and then retries on the next call.
	 */
	public static String getProcessName(Context context) {
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		if (ThreadUtils.isQQBrowserProcess(context)) {
			processName = ThreadUtils.MTT_MAIN_PROCESS_NAME;
		}

		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		processName = ThreadUtils.getCurrentProcessName(context);
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}
		
		processName = ShareTinkerInternals.getProcessName(context);
		if (!TextUtils.isEmpty(processName)) {
			return processName;
		}

		return "";
	}
	
	/**
	 * Reads the manifest processName of the given service. Returns "" when the service is not
	 * declared or the lookup throws.
	 */
	public static String getServiceProcessName(Class<? extends Service> svc) {
		final PackageManager pm = AppHolder.appContext.getPackageManager();
		final ComponentName cn = new ComponentName(AppHolder.appContext, svc);
		String res = "";
		try {
			ServiceInfo info = pm.getServiceInfo(cn, 0);
			res = info.processName;
		}
		catch(PackageManager.NameNotFoundException e) {
			// service not declared: no process name
		}
		catch(Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	public static String getServiceProcessName(String svc) {
		final PackageManager pm = AppHolder.appContext.getPackageManager();
		final ComponentName cn = new ComponentName(AppHolder.appContext, svc);
		String res = "";
		try {
			ServiceInfo info = pm.getServiceInfo(cn, 0);
			res = info.processName;
		}
		catch(PackageManager.NameNotFoundException e) {
			// service not declared: no process name
		}
		catch(Exception e) {
			e.printStackTrace();
			res = "";
		}
		return res;
	}

	/** 0 = unknown, 1 = main, 2 = patch service, 3 = push service */
	public static int getProcessType() {
		// The result is cached even when it is 0, so an unknown process stays unknown for the
		// process lifetime. The push service check runs before the patch service check.
		if (processType == null) {
			String pn = getCurrentProcessName();
			if (TextUtils.isEmpty(pn)) {
				processType = 0;
			} else if (pn.equals(ThreadUtils.MTT_MAIN_PROCESS_NAME)) {
				processType = 1;
			}
			else if (pn.equals(getServiceProcessName("com.tencent.mtt.browser.push.service.PushRemoteService"))) {
				processType = 3;
			}
			else if (pn.equals(getServiceProcessName(TinkerPatchService.class))) {
				processType = 2;
			}
			else {
				processType = 0;
			}
		}
		return processType;
	}
	
	public static boolean isTinkerEnabled() {
		return AppHolder.tinkerApplication.getTinkerFlags() != 0;
	}
	
	public static String getCurrentVersion() {
		final String version = TinkerApplicationHelper.getCurrentVersion(AppHolder.tinkerApplication);
		return version == null ? "" : version;
	}

	private static final Map<String, Boolean> _disabledVersions = new HashMap<>();
	
	/**
	 * Caches Tinker's disabled flag per patch version. A transient thread-creation
	 * OutOfMemoryError leads to one uncached-path retry below; any other OutOfMemoryError is
	 * rethrown.
	 */
	public static boolean isTinkerVersionEnabled() {
		final String tv = getCurrentVersion();
		final Boolean disabled = _disabledVersions.get(tv);
		if (disabled != null) {
			return !disabled.booleanValue();
		}
		
		try {
			final boolean res = ShareTinkerInternals.isTinkerVersionDisabled(AppHolder.appContext, tv);
			_disabledVersions.put(tv, res);
			return !res;
		}
		catch(OutOfMemoryError e) {
			// thread creation failed transiently ("pthread_create ... Try again"): retry once
			if (e.getMessage().contains("pthread_create") && e.getMessage().contains("Try again")) {
				e.printStackTrace();
			}
			else {
				throw e;
			}
		}

		final boolean res = ShareTinkerInternals.isTinkerVersionDisabled(AppHolder.appContext, tv);
		_disabledVersions.put(tv, res);
		return !res;
	}

	public static void setCurrentPathEnabled(boolean enabled, String reason) {
		// Enabling passes empty version and reason strings to disableTinkerVersion; disabling
		// records the current version together with the reason.
		if (enabled) {
			AppHolder.logger.d("QBTinkerUtils", "enableCurrentPath(true) reason=" + reason);
			ShareTinkerInternals.disableTinkerVersion(AppHolder.appContext, "", "");			
		}
		else {
			final String current = getCurrentVersion();
			AppHolder.logger.d("QBTinkerUtils", "enableCurrentPath(false) version=" + current + " reason=" + reason);
			ShareTinkerInternals.disableTinkerVersion(AppHolder.appContext, current, reason);
		}
	}

	private static boolean _fastCheckEnabled = true;
	/**
	 * Acts as a one-way latch: after any call with false, later calls return early, so fast
	 * checking cannot be turned back on in this process.
	 */
	public static void setFastCheckEnabled(boolean enabled) {
		final Context ctx = AppHolder.appContext;
		if (ctx == null) {
			return;
		}
		if (!_fastCheckEnabled) {
			return;
		}
		_fastCheckEnabled = _fastCheckEnabled && enabled;
		ShareTinkerInternals.fastCheckEnable(ctx, _fastCheckEnabled);
	}
	
	/**
	 * true increments the stored count by one; false removes the key, so getFailCount falls back
	 * to its default of 0.
	 */
	public static void updateFailCount(boolean added) {
		final PreferenceStore pref = AppHolder.getSettings();
		if (added) {
			int fc = pref.getInt("patch_setting_failcount", 0);
			pref.setInt("patch_setting_failcount", fc + 1);
			AppHolder.logger.d("QBTinkerUtils", "failCount = " + fc + " -> " + (fc + 1));
		}
		else {
			pref.remove("patch_setting_failcount");
			AppHolder.logger.d("QBTinkerUtils", "failCount reset to 0");
		}
	}
	
	public static int getFailCount() {
		final PreferenceStore pref = AppHolder.getSettings();
		int fc = pref.getInt("patch_setting_failcount", 0);
		AppHolder.logger.d("QBTinkerUtils", "failCount = " + fc);
		return fc;
	}
	
	public static boolean isPatchLoadable() {
		final Context ctx = AppHolder.appContext;
		if (ctx == null || AppHolder.tinkerApplication == null) {
			return false;
		}
		if (!isTinkerEnabled()) {
			return false;
		}
		if (!TinkerApplicationHelper.isTinkerLoadSuccess(AppHolder.tinkerApplication)) {
			return false;
		}
		if (!isTinkerVersionEnabled()) {
			return false;
		}
		
		// main process only
		if (getProcessType() != 1) {
			return false;
		}
		
		// The patch is loadable only within 7000 ms of application start. For example, 3000 ms
		// elapsed passes this check, while 7000 ms returns false.
		if (SystemClock.elapsedRealtime() - AppHolder.tinkerApplication.getApplicationStartElapsedTime() >= 7000) {
			return false;
		}
		
		if (ShareTinkerInternals.isNullOrNil(TinkerApplicationHelper.getCurrentVersion(AppHolder.tinkerApplication))) {
			return false;
		}

		return true;
	}

}
