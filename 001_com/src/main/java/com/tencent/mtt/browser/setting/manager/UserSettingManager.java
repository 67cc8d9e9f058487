package com.tencent.mtt.browser.setting.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.settings.PreferenceStore;

/**
 * The signed-in user's own settings (the setting pages' switches), one store per user
 * ("user_settings_" + user id); the current user id is remembered in "user_settings_current".
 */
public class UserSettingManager extends PreferenceStore {
    private static final String DEFAULT_USER = "default_user";
    private static volatile UserSettingManager sInstance;

    public static UserSettingManager getInstance() {
        if (sInstance == null) {
            synchronized (UserSettingManager.class) {
                if (sInstance == null) {
                    sInstance = new UserSettingManager();
                }
            }
        }
        return sInstance;
    }

    private static SharedPreferences current() {
        return ContextHolder.getAppContext().getSharedPreferences("user_settings_current", Context.MODE_MULTI_PROCESS);
    }

    private UserSettingManager() {
        super("user_settings_" + current().getString("uid", DEFAULT_USER), 4);
    }

    /** Points the settings at the new user's store. */
    public void setUserId(String oldUid, String newUid) {
        String uid = TextUtils.isEmpty(newUid) ? DEFAULT_USER : newUid;
        current().edit().putString("uid", uid).commit();
        reopen("user_settings_" + uid);
    }

    public int getVolumeTurnPageMode() {
        return getInt("key_volume_turn_page_mode", 1);
    }

    public boolean isAdFilterEnabled() {
        return getBoolean("mKey4AdFilter", true);
    }

    public boolean isAdBlockEnabled() {
        return isAdFilterEnabled();
    }

    public void setAdFilterEnabled(boolean enabled) {
        setBoolean("mKey4AdFilter", enabled);
    }

    public boolean isAdBlockToastEnabled() {
        return getBoolean("mKey4AdBlockToast", true);
    }

    public boolean isPreReadEnabled() {
        return getBoolean("mKey4PreRead", true);
    }

    public int getDownloadStorageType() {
        return getInt("key_download_storage_type", 0);
    }

    public int getDownloadSdcardType() {
        return getInt("key_download_sdcard_type", 0);
    }

    public int getSdcardSwitchType() {
        return getInt("key_sdcard_switch_type", 0);
    }

    public boolean getSettingSwitch() {
        return getBoolean("key_user_setting_switch", false);
    }

    public void setSettingSwitch(boolean on) {
        setBoolean("key_user_setting_switch", on);
    }

    public void setEnableX5Proxy(boolean enabled) {
        setBoolean("mKey4EnableX5Proxy", enabled);
    }

    public void setEnableProxy(boolean enabled) {
        setEnableX5Proxy(enabled);
    }

    /** Puts the proxy switch back to its default (on). */
    public void setResetX5Proxy(boolean reset) {
        if (reset) {
            remove("mKey4EnableX5Proxy");
        }
    }

    /** Flow saving runs through the proxy. */
    public boolean isFlowModeEnabled() {
        return getBoolean("mKey4EnableX5Proxy", true);
    }

    public void setFitScreen(boolean on) {
        setBoolean("Key4FitScreen", on);
    }
}
