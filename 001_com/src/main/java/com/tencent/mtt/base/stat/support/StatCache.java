package com.tencent.mtt.base.stat.support;

import com.tencent.mtt.base.stat.StatManager;

/** The stats held in memory; flush() writes them out (the current stat file) without ending the session. */
public class StatCache {
    private static final StatCache INSTANCE = new StatCache();

    public static StatCache getInstance() {
        return INSTANCE;
    }

    public void flush() {
        StatManager.getInstance().flushStatData(false);
    }
}
