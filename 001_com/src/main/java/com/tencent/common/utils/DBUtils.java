package com.tencent.common.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * SQLite helpers. beginTransaction/endTransaction bracket a batch that is committed when it
 * ends (the batch's own exceptions are the callers' to handle before endTransaction).
 */
public class DBUtils {
    public static SQLiteDatabase openDatabase(String path) {
        return SQLiteDatabase.openOrCreateDatabase(path, null);
    }

    public static void execSQL(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    public static boolean existTable(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE type = ? AND name = ?",
                new String[]{"table", table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public static boolean exist(SQLiteDatabase db, String table) {
        return existTable(db, table);
    }

    public static void beginTransaction(SQLiteDatabase db) {
        db.beginTransaction();
    }

    public static void endTransaction(SQLiteDatabase db) {
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static long insert(SQLiteDatabase db, String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public static int delete(SQLiteDatabase db, String table, String where, String[] whereArgs) {
        return db.delete(table, where, whereArgs);
    }

    public static int update(SQLiteDatabase db, String table, ContentValues values, String where, String[] whereArgs) {
        return db.update(table, values, where, whereArgs);
    }

    public static Cursor query(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }

    public static Cursor query(SQLiteDatabase db, String table, String where, String orderBy) {
        return db.query(table, null, where, null, null, null, orderBy);
    }

    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String where, String[] whereArgs,
                               String orderBy) {
        return db.query(table, columns, where, whereArgs, null, null, orderBy);
    }
}
