package com.tencent.mtt.browser.db.clipboard;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the clipboard history database through its helper. */
public class ClipboardDaoMaster {
    private final SQLiteDatabase db;

    public ClipboardDaoMaster(SQLiteOpenHelper helper) {
        this.db = helper.getWritableDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    public ClipboardDaoSession newSession() {
        return new ClipboardDaoSession(db);
    }
}
