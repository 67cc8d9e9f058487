/*
 * Opens the pedometer database at a fixed schema version of 1, creating every pedometer table
 * through PedometerDaoMaster when the file is new. The upgrade and downgrade hooks do nothing, so
 * a version mismatch leaves the existing tables as they are, and a downgrade does not throw as
 * SQLiteOpenHelper's default would.
 */
package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.browser.db.pedometer.PedometerDaoMaster;

public class PedometerDbHelper extends SQLiteOpenHelper {
    private static volatile PedometerDbHelper instance;

    public static PedometerDbHelper getInstance() {
        // Double-checked creation on the volatile field keeps one helper per process; nothing here
        // clears it.
        if (instance == null) {
            synchronized (PedometerDbHelper.class) {
                if (instance == null) {
                    instance = new PedometerDbHelper(1);
                }
            }
        }
        return instance;
    }

    private PedometerDbHelper(int version) {
        super(ContextHolder.getAppContext(), "pedometer_db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        LogUtils.d("FileDBHelper", "PedometerDBHelper createAllTables start:");
        PedometerDaoMaster.createAllTables(db, true);
        LogUtils.d("FileDBHelper", "PedometerDBHelper createAllTables end:");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
