/*
 * Persists each module's installed version and a flag marking dex preloading in progress, all in a
 * preference store named "modules".
 */
package com.tencent.mtt.module;

import com.tencent.mtt.settings.PreferenceStore;

public class ModuleSettings extends PreferenceStore {
	private static ModuleSettings instance = null;

	public static ModuleSettings getInstance() {
		if (instance == null) {
			synchronized (ModuleSettings.class) {
				if (instance == null) {
					instance = new ModuleSettings();
				}
			}
		}
		return instance;
	}

	private ModuleSettings() {
		super("modules", 4, false, true);
	}

	public String getVersion(String libName) {
		// An unknown library yields "", which differs from any non-empty wanted version and so
		// triggers a copy.
		return getString(libName + "_ver", "");
	}

	void setVersion(String libName, String version) {
		setString(libName + "_ver", version);
	}

	public boolean isDexopting() {
		return getBoolean("dexopting", false);
	}

	public void setDexopting(boolean flag) {
		setBoolean("dexopting", flag);
	}
}
