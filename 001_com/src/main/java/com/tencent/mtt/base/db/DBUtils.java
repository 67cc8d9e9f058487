package com.tencent.mtt.base.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.mtt.common.dao.Property;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brings a table to the columns its DAO has now, keeping the rows of the columns it already had.
 */
public class DBUtils {

    public static String[] getColumnNames(Property[] properties) {
        String[] names = new String[properties.length];
        for (int i = 0; i < properties.length; i++) {
            names[i] = properties[i].columnName;
        }
        return names;
    }

    /** The query that lists a table's columns (one row per column, its name under "name"). */
    public static String getTableColumns(String table) {
        return "PRAGMA table_info(\"" + table + "\")";
    }

    /**
     * Creates the table when missing (then runs initSql). When its columns differ from columns it
     * is made anew and the rows of the columns both have are copied over. indexSql runs after both.
     */
    public static void upgradeTable(SQLiteDatabase db, String table, String[] columns, String createSql,
            String columnsQuery, String[] indexSql, String[] initSql) {
        List<String> old = new ArrayList<String>();
        Cursor cursor = db.rawQuery(columnsQuery, null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                old.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        if (old.isEmpty()) {
            db.execSQL(createSql);
            execAll(db, indexSql);
            execAll(db, initSql);
            return;
        }
        if (old.size() != columns.length || !old.containsAll(Arrays.asList(columns))) {
            String tmp = table + "_old";
            db.execSQL("DROP TABLE IF EXISTS \"" + tmp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + tmp + "\"");
            db.execSQL(createSql);
            List<String> kept = new ArrayList<String>();
            for (String c : columns) {
                if (old.contains(c)) {
                    kept.add("\"" + c + "\"");
                }
            }
            if (!kept.isEmpty()) {
                String list = TextUtils.join(",", kept);
                db.execSQL("INSERT INTO \"" + table + "\" (" + list + ") SELECT " + list + " FROM \"" + tmp + "\"");
            }
            db.execSQL("DROP TABLE \"" + tmp + "\"");
        }
        execAll(db, indexSql);
    }

    private static void execAll(SQLiteDatabase db, String[] sqls) {
        if (sqls != null) {
            for (String sql : sqls) {
                db.execSQL(sql);
            }
        }
    }
}
