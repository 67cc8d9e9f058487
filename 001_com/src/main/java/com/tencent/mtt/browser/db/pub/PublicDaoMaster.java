package com.tencent.mtt.browser.db.pub;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mtt.browser.db.DaoManager;
import com.tencent.mtt.browser.db.IDaoExtension;

/** Opens the public database through its helper and creates its tables (own ones and extensions'). */
public class PublicDaoMaster {
    private final SQLiteDatabase db;

    public PublicDaoMaster(SQLiteOpenHelper helper) {
        this.db = helper.getWritableDatabase();
    }

    /** The tables of the public database itself, then the ones the "public" extensions add. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SkinBeanDao.createTable(db, ifNotExists);
        RecentHistoryBeanDao.createTable(db, ifNotExists);
        AppBusinessInfoDao.createTable(db, ifNotExists);
        for (IDaoExtension ext : DaoManager.getPublicExtensions()) {
            ext.createTables(db, ifNotExists);
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public PublicDaoSession newSession() {
        return new PublicDaoSession(db);
    }
}
