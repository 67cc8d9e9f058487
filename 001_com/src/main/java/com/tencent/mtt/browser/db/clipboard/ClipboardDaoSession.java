package com.tencent.mtt.browser.db.clipboard;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDaoSession;

/** The session of the clipboard history database. */
public class ClipboardDaoSession extends AbstractDaoSession {
    public ClipboardDaoSession(SQLiteDatabase db) {
        super(db);
    }
}
