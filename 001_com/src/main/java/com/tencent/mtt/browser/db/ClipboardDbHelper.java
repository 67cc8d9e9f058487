package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.mtt.ContextHolder;

/** The clipboard history database ("clipboard_db"). */
public class ClipboardDbHelper extends SQLiteOpenHelper {
    private static volatile ClipboardDbHelper instance;

    static ClipboardDbHelper getInstance() {
        if (instance == null) {
            synchronized (ClipboardDbHelper.class) {
                if (instance == null) {
                    instance = new ClipboardDbHelper();
                }
            }
        }
        return instance;
    }

    private ClipboardDbHelper() {
        super(ContextHolder.getAppContext(), "clipboard_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
