/*
 * Stores per-module React bundle update state in the shared BaseSettings store. Each per-module
 * key is the module name followed by a fixed suffix ending in "v2", so module "home" keeps its
 * version under "home_react_versionv2". The QB version and the last update time use global keys
 * instead. getInstance returns one shared instance, and ReactBundleUtils.getConfig reads the dev
 * module time from it to choose where a module's config is loaded from.
 */
package com.tencent.mtt.react.update;

import com.tencent.mtt.settings.BaseSettings;
import com.tencent.mtt.settings.PublicSettingManager2;

public class ReactConfig {
	private static ReactConfig instance = null;
	final String keyVersion = "v2";
	final String versionNameKey = "_react_version_name" + keyVersion;
	final String versionKey = "_react_version" + keyVersion;
	final String qbVersionKey = "react_update_qb_version" + keyVersion;
	final String devModuleKey = "_react_dev_module" + keyVersion;
	final String igorInfoKey = "_react_igor_info" + keyVersion;
	final String lastUpdateTimeKey = "react_last_update_time" + keyVersion;
	final String updatingKey = "_react_update_going" + keyVersion;

	public static ReactConfig getInstance() {
		if (instance == null) {
			synchronized (PublicSettingManager2.class) {
				if (instance == null) {
					instance = new ReactConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * The updating flag is persisted; ReactUpdateTask sets it when an update begins and clears it
	 * when that update ends.
	 */
	public void setUpdating(String module, boolean updating) {
		BaseSettings.getInstance().setBoolean(module + updatingKey, updating);
	}

	public boolean isUpdating(String module) {
		return BaseSettings.getInstance().getBoolean(module + updatingKey, false);

	}

	public int getVersion(String module, int defaultValue) {
		return BaseSettings.getInstance().getInt(module + versionKey, defaultValue);
	}

	public void setVersion(String module, int version) {
		BaseSettings.getInstance().setInt(module + versionKey, version);
	}

	/**
	 * Removes the keys without the "v2" suffix, such as "home_react_version", plus the global
	 * "react_update_qb_version"; the current suffixed keys stay untouched.
	 */
	public void clearVersion(String module) {
		BaseSettings.getInstance().remove(module + versionKey.replace(keyVersion, ""));
		BaseSettings.getInstance().remove(module + versionNameKey.replace(keyVersion, ""));
		BaseSettings.getInstance().remove(qbVersionKey.replace(keyVersion, ""));
	}

	/**
	 * Drops the suffixed version, the version name and the cached config.json text, so the next
	 * ReactBundleUtils.getConfig rereads the file from disk.
	 */
	public void clearAll(String module) {
		removeVersion(module);
		removeVersionName(module);
		ReactBundleUtils.clearCache(module);
	}

	public void removeVersion(String module) {
		BaseSettings.getInstance().remove((module + versionKey));
	}

	public String getVersionName(String module, String defaultValue) {

		return BaseSettings.getInstance().getString(module + versionNameKey, defaultValue);
	}

	public void setVersionName(String module, String versionName) {

		BaseSettings.getInstance().setString(module + versionNameKey, versionName);
	}

	public void removeVersionName(String module) {
		BaseSettings.getInstance().remove(module + versionNameKey);
	}

	public String getQBVersion() {
		return BaseSettings.getInstance().getString(qbVersionKey, "");
	}

	public void setQBVersion(String qbVersion) {
		BaseSettings.getInstance().setString(qbVersionKey, qbVersion);
	}

	/**
	 * ReactBundleUtils.getConfig passes -1 as the default and treats any other stored value as a
	 * dev-mode module.
	 */
	public long getDevModuleTime(String module, long defaultValue) {
		return BaseSettings.getInstance().getLong(module + devModuleKey, defaultValue);
	}

	public void setDevModuleTime(String module, long updateTime) {
		BaseSettings.getInstance().setLong(module + devModuleKey, updateTime);
	}

	public void removeDevModule(String module) {
		BaseSettings.getInstance().remove(module + devModuleKey);
	}

	/**
	 * Clears the whole BaseSettings store, not only the React keys.
	 */
	public void clearAllCache() {
		BaseSettings.getInstance().clear();
	}

	/**
	 * Returns 0 when no update time has been stored.
	 */
	public long getLastUpdateTime() {
		return BaseSettings.getInstance().getLong(lastUpdateTimeKey, 0L);
	}

	public void setLastUpdateTime(long time) {
		BaseSettings.getInstance().setLong(lastUpdateTimeKey, time);
	}
}
