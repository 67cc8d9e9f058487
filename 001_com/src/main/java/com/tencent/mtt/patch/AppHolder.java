package com.tencent.mtt.patch;

import android.content.Context;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.settings.PreferenceStore;
import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * What the patch code needs from the running app, set by PatchManager.onApplicationCreated: the
 * application context, the hot-patch application delegate, a logger and the patch
 * settings store.
 */
class AppHolder {
	static Context appContext;
	static ApplicationLike tinkerApplication;
	static final Logger logger = new Logger();
	private static PreferenceStore settings;

	static class Logger {
		void d(String tag, String msg) {
			LogUtils.d(tag, msg);
		}
	}

	static synchronized PreferenceStore getSettings() {
		if (settings == null) {
			settings = new PreferenceStore("patch_settings", Context.MODE_MULTI_PROCESS);
		}
		return settings;
	}
}
