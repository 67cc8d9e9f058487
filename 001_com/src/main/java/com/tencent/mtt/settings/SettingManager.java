package com.tencent.mtt.settings;

/** The multi-process settings under the name some callers import. */
public class SettingManager {
    public static MultiProcessSettingManager getInstance() {
        return MultiProcessSettingManager.getInstance();
    }
}
