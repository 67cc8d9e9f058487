package com.tencent.mtt.base.stat.config;

import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * Log settings of the statistics upload: whether the beacon SDK logs in real time (a debug
 * switch, off unless set).
 */
public class StatLogConfig {
    private static final StatLogConfig INSTANCE = new StatLogConfig();

    public static StatLogConfig getInstance() {
        return INSTANCE;
    }

    public boolean isRealTimeLogEnabled() {
        return PublicSettingManager2.getInstance().getBooleanPreference("key_stat_realtime_log", false);
    }
}
