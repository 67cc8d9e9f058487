package com.tencent.mtt.settings;

import android.content.Context;

/** The settings a service process reads: the multi-process settings store. */
public class ServiceSettings {
    public static MultiProcessSettingManager getInstance(Context context) {
        return MultiProcessSettingManager.getInstance();
    }
}
