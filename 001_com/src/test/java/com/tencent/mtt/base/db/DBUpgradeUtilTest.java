package com.tencent.mtt.base.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rebuilding a table keeps its rows. */
@RunWith(RobolectricTestRunner.class)
public class DBUpgradeUtilTest {

    @Test
    public void failedCopyKeepsOldRowsAndReportsFalse() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a TEXT, b TEXT)");
        db.execSQL("INSERT INTO t VALUES ('x', 'y')");
        DBUpgradeUtil.ColumnInfo a = new DBUpgradeUtil.ColumnInfo();
        a.name = "a";
        DBUpgradeUtil.ColumnInfo c = new DBUpgradeUtil.ColumnInfo();
        c.name = "c";
        // The new column c is NOT NULL without a default, so copying only a fails.
        boolean result = DBUpgradeUtil.upgradeTable(db, "t", new DBUpgradeUtil.ColumnInfo[] {a, c},
                "CREATE TABLE t (a TEXT, c TEXT NOT NULL)", null, null, null);
        assertFalse(result);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "t_tmp"));
    }
}
