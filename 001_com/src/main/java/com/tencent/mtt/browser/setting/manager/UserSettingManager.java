package com.tencent.mtt.browser.setting.manager;

import com.tencent.mtt.settings.PreferenceStore;

/** The user's own settings (the setting pages' switches), in the "user_settings" store. */
public class UserSettingManager extends PreferenceStore {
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

    private UserSettingManager() {
        super("user_settings", 4);
    }
}
