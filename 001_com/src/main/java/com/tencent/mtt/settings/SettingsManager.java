package com.tencent.mtt.settings;

/** The public settings under the name some callers import; the store is PublicSettingManager2. */
public class SettingsManager {
    public static PublicSettingManager2 getInstance() {
        return PublicSettingManager2.getInstance();
    }
}
