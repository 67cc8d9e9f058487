package com.tencent.mtt.patch;

import com.tencent.tinker.loader.app.ApplicationLike;

/**
 * Hooks the hot-patch code to the running app: the boot business hands it the application
 * delegate as the application is constructed.
 */
public class PatchManager {
	private static final PatchManager sInstance = new PatchManager();

	public static PatchManager getInstance() {
		return sInstance;
	}

	/** app is the hot-patch application delegate (MttApplication). */
	public void onApplicationCreated(Object app) {
		if (app instanceof ApplicationLike) {
			AppHolder.tinkerApplication = (ApplicationLike) app;
			AppHolder.appContext = AppHolder.tinkerApplication.getApplication();
		}
	}
}
