/*
 * Decides whether a named event is due by comparing the current time with its last run time, which
 * is kept in settings under "key_cmd_ex_t_" plus the event name.
 */
package com.tencent.mtt.base.wup;

import com.tencent.mtt.settings.PublicSettingManager2;

/**
 * 大家用这个类来判断某件事情是否应该做了，支持1天1次，支持2天一次
 */
public class PreferenceTimeGate {
    private static long ONE_DAY_MILLIS = 24*60*60*1000;

    /**
     * 判断事情是否应该做了
     */
    static boolean isDue(String event,int days){
        PublicSettingManager2 settingManager = PublicSettingManager2.getInstance();
        long last = settingManager.getPreferenceDownLong("key_cmd_ex_t_"+event,-1L);
        long now = System.currentTimeMillis();
        // An event never marked reads -1 and so is due at once; days is multiplied as a long, so 3
        // days means 259,200,000 ms.
        return now-last>=days*ONE_DAY_MILLIS;
    }

    /**
     * 记录事情的执行时刻
     */
    static void markExecuted(String event){
        PublicSettingManager2 settingManager = PublicSettingManager2.getInstance();
        settingManager.setPreferenceDownLong("key_cmd_ex_t_"+event, System.currentTimeMillis());
    }
}
