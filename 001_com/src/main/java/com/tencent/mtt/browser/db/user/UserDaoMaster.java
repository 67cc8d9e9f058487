package com.tencent.mtt.browser.db.user;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mtt.browser.db.DaoManager;
import com.tencent.mtt.browser.db.IDaoExtension;

/** Opens the current user's database through its helper and creates its tables. */
public class UserDaoMaster {
    private final SQLiteDatabase db;

    public UserDaoMaster(SQLiteOpenHelper helper) {
        this.db = helper.getWritableDatabase();
    }

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        WeiyunCacheBeanDao.createTable(db, ifNotExists);
        WeiyunCategoryBeanDao.createTable(db, ifNotExists);
        WeiyunUploadBeanDao.createTable(db, ifNotExists);
        WeiyunOfflineTypeBeanDao.createTable(db, ifNotExists);
        WeiyunOfflineTaskBeanDao.createTable(db, ifNotExists);
        for (IDaoExtension ext : DaoManager.getUserExtensions()) {
            ext.createTables(db, ifNotExists);
        }
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public UserDaoSession newSession() {
        return new UserDaoSession(db);
    }
}
