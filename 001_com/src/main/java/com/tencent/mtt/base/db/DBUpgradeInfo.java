package com.tencent.mtt.base.db;

/** What a database upgrade is working on (for error reports). */
public class DBUpgradeInfo {
    /** The table being upgraded, or null outside a table step. */
    public static volatile String currentTableName = null;
}
