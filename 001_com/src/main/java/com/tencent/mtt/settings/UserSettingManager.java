package com.tencent.mtt.settings;

/** The user settings under the name some callers import; the store is the setting manager's. */
public class UserSettingManager {
    public static com.tencent.mtt.browser.setting.manager.UserSettingManager getInstance() {
        return com.tencent.mtt.browser.setting.manager.UserSettingManager.getInstance();
    }
}
