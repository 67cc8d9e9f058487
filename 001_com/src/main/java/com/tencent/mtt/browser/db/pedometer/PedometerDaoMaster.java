package com.tencent.mtt.browser.db.pedometer;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the pedometer database through its helper and creates its table. */
public class PedometerDaoMaster {
    private final SQLiteDatabase db;

    public PedometerDaoMaster(SQLiteOpenHelper helper) {
        this.db = helper.getWritableDatabase();
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PedometerDayBeanDao.createTable(db, ifNotExists);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public PedometerDaoSession newSession() {
        return new PedometerDaoSession(db);
    }
}
