package com.tencent.mtt.setting;

import com.tencent.mtt.browser.setting.manager.UserSettingManager;

/** The user's browsing settings, read from the user setting store. */
public class SettingStore {
    private static final SettingStore instance = new SettingStore();

    public static SettingStore getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return UserSettingManager.getInstance().getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        UserSettingManager.getInstance().setBoolean(key, value);
    }

    /** Private browsing: pages leave no history or input records. */
    public boolean isPrivateBrowsing() {
        return getBoolean("key_private_browsing", false);
    }
}
