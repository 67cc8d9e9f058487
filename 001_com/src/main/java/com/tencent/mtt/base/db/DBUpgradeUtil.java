/*
 * Brings an existing SQLite table in line with a new column list while keeping rows where it can.
 * upgradeTable creates a missing table. For an existing table with at least one row, it compares
 * the column names with the new list by name only. It appends columns with ALTER TABLE when the
 * old names are a leading prefix of the new ones, and copies shared columns through a _tmp table
 * when they differ in any other way. It drops and recreates the table when there is nothing to
 * copy or no row to read names from. TYPE_CODES is filled once when the class loads and turns Java
 * field types into the codes 1 to 4 that pick each added column's SQL type.
 */
package com.tencent.mtt.base.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tencent.common.utils.DBUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.common.dao.DaoConfig;
import com.tencent.mtt.common.dao.Property;

import java.util.Date;
import java.util.HashMap;

public class DBUpgradeUtil {

    /**
     * Column descriptor whose equals compares names only and treats a null name on either side as
     * unequal, so the type never affects matching.
     */
    public static class ColumnInfo {

        public String name = "";

        /**
         * Storage code from TYPE_CODES: 1 integer, 2 real, 3 text, 4 blob; any other value,
         * including the default 0, becomes BLOB when a column is added.
         */
        public int type;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ColumnInfo) {
                ColumnInfo other = (ColumnInfo)obj;
                if (name != null && other.name != null) {
                    return name.equals(other.name);
                }
            }

            return false;
        }
    }

    /**
     * Shared lookup from Java class to storage code, filled by initTypeCodes in the static
     * initializer when the class is first initialized.
     */
    public static HashMap<Class<?>, Integer> TYPE_CODES = new HashMap<Class<?>, Integer>();

    /**
     * Name of the table passed to the latest upgradeTable call; it is set before any work starts,
     * so it holds the name even if that upgrade fails.
     */
    public static String currentTable = "";

    static {
        initTypeCodes();
    };

    /**
     * 根据新的列信息升级表结构
     */
    public static boolean upgradeTable(SQLiteDatabase db, String tableName, ColumnInfo[] columns, String createTableSQL,
            String dropTableSQL, String[] indexSQLs, String[] preDeletes) {
        LogUtils.d("DBUpgradeUtil", "upgrade: " + tableName + ", start");
        boolean result = false;
        currentTable = tableName;
        // Existence is checked first because a new table only needs createTableSQL and its
        // indexes, with no data to keep.
        boolean hasTable = DBUtils.existTable(db, tableName);

        // 未提供时使用默认的删表语句
        if (TextUtils.isEmpty(dropTableSQL)) {
            dropTableSQL = dropTableSql(tableName);
        }

        if (!hasTable) {
            createTable(db, tableName, createTableSQL, indexSQLs);
            result = true;
        } else {
            Cursor cursor = null;
            final StringBuilder sqlcmd = new StringBuilder();

            // One row is enough to get the column names from the cursor; an empty table yields no
            // row and falls to the recreate branch below.
            sqlcmd.append("SELECT * FROM ").append(tableName).append(" LIMIT 1;");
            String sql = sqlcmd.toString();

            try {
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {

                    // Only names are filled in and type stays 0, which does not matter because
                    // ColumnInfo.equals ignores type.
                    String[] dbColumns = cursor.getColumnNames();
                    ColumnInfo[] dbFields = new ColumnInfo[dbColumns.length];
                    int i = 0;
                    for (String col : dbColumns) {
                        ColumnInfo dbField = new ColumnInfo();
                        dbField.name = col;
                        dbFields[i++] = dbField;
                    }

                    // 当表的列结构是前列结构的追加的时候，可以升级数据库直接加上新的字段
                    int prefixLen = commonPrefixLength(dbFields, columns);
                    // Example: table columns [id, name] and new columns [id, name, age] give
                    // prefixLen 2, which equals the old count while the new list is longer, so
                    // only age is added and existing rows get its default.
                    if (prefixLen >= dbFields.length && columns.length > dbFields.length)// 数据表的列结构是新列表的前缀
                    {
                        for (i = prefixLen; i < columns.length; i++) {
                            ColumnInfo column = columns[i];
                            String type = null;
                            if (column.type == 1) {
                                type = " INTEGER DEFAULT 0";
                            } else if (column.type == 2) {
                                type = " REAL DEFAULT 0";
                            } else if (column.type == 3) {
                                type = " TEXT DEFAULT NULL";
                            } else {
                                type = " BLOB DEFAULT NULL";
                            }
                            // Columns are added in list order, and no index or preDelete statement
                            // runs on this path.
                            db.execSQL("ALTER TABLE " + tableName + " ADD " + column.name + type);
                        }
                    }  // do nothing when column structure is the same
                    else if (prefixLen < dbFields.length || columns.length != dbFields.length) {
                        final StringBuilder fields = new StringBuilder();
                        for (ColumnInfo col : columns) {
                            // findColumn returns 0 on a name match and -1 otherwise, so this only
                            // tests membership; the copy list follows the order of the new
                            // columns.
                            int dbIndex = findColumn(dbFields, col);
                            if (dbIndex > -1) {
                                fields.append(",").append(col.name);
                            }
                        }

                        // An empty list means no old column survives, so there is nothing to copy
                        // and the table is rebuilt from scratch instead.
                        if (fields.length() > 0) {
                            // 删除第一个","
                            fields.delete(0, 1);

                            if (preDeletes != null && preDeletes.length > 0) {
                                for (String preDelete : preDeletes) {
                                    db.execSQL(preDelete);
                                }
                            }

                            // Any leftover _tmp table is dropped first so that the rename cannot
                            // collide with it.
                            db.execSQL("DROP TABLE IF EXISTS " + tableName + "_tmp;");
                            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_tmp;");
                            // createTableSQL must create the table under tableName, because the
                            // copy below inserts into that name.
                            db.execSQL(createTableSQL);

                            // 恢复数据
                            try {
                                // A failed copy is logged, or reported in strict mode, and the
                                // old rows stay in the _tmp table, which is not dropped.
                                db.execSQL("INSERT INTO " + tableName + " (" + fields.toString() + ") " + "SELECT "
                                        + fields.toString() + " " + "FROM " + tableName + "_tmp;");
                            } catch (SQLException e) {
                                if (DaoConfig.getInstance().isStrictMode()) {
                                    DaoConfig.getInstance().reportError(e);
                                }
                                LogUtils.e("DBUpgradeUtil", e);
                                return false;
                            }

                            // Indexes are rebuilt after the copy; in strict mode an index failure
                            // is rethrown, otherwise it is printed and the upgrade still reports
                            // success.
                            db.execSQL("DROP TABLE IF EXISTS " + tableName + "_tmp;");
                            if (indexSQLs != null && indexSQLs.length > 0) {
                                try {
                                    for (String indexSQL : indexSQLs) {
                                        db.execSQL(indexSQL);
                                    }
                                } catch (SQLException e) {
                                    if (DaoConfig.getInstance().isStrictMode()) {
                                        throw e;
                                    } else {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } else {
                            recreateTable(db, tableName, createTableSQL, dropTableSQL, indexSQLs, preDeletes);
                        }

                    }

                    result = true;
                } else {
                    // No row could be read, so the table is dropped and rebuilt with its indexes.
                    recreateTable(db, tableName, createTableSQL, dropTableSQL, indexSQLs, preDeletes);
                    result = true;
                }
            } finally {
                // The cursor is closed on every exit, including the early return after a failed
                // copy.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;

    }

    /**
     * Returns 0 if any entry has the same name as column, and -1 if none does or column is null;
     * the position of the match is not reported.
     */
    private static int findColumn(ColumnInfo[] columns, ColumnInfo column) {
        int result = -1;
        if (column == null) {
            return result;
        }
        for (ColumnInfo col : columns) {
            if (column.equals(col)) {
                result = 0;
                break;
            }
        }
        return result;
    }

    /**
     * Counts the leading positions whose names match in both arrays and stops at the first
     * mismatch; returns -1 when either array is null. Example: [a, b, c] against [a, b, d] gives
     * 2.
     */
    private static int commonPrefixLength(ColumnInfo[] columns1, ColumnInfo[] columns2) {
        int result = -1;
        if (columns1 == null || columns2 == null) {
            return result;
        }
        result = 0;
        int len1 = columns1.length;
        int len2 = columns2.length;
        for (int i = 0; i < len1 && i < len2 && columns1[i].equals(columns2[i]); i++) {
            result = i + 1;
        }
        return result;
    }

    @SuppressLint("InlinedApi")
    private static void initTypeCodes() {
        TYPE_CODES.put(int.class, 1);
        TYPE_CODES.put(Integer.class, 1);
        TYPE_CODES.put(boolean.class, 1);
        TYPE_CODES.put(Boolean.class, 1);
        TYPE_CODES.put(byte.class, 1);
        TYPE_CODES.put(Byte.class, 1);
        TYPE_CODES.put(long.class, 1);
        TYPE_CODES.put(Long.class, 1);
        TYPE_CODES.put(Date.class, 1);
        TYPE_CODES.put(float.class, 2);
        TYPE_CODES.put(Float.class, 2);
        TYPE_CODES.put(double.class, 2);
        TYPE_CODES.put(Double.class, 2);
        TYPE_CODES.put(String.class, 3);
        TYPE_CODES.put(byte[].class, 4);
    }

    /**
     * 将Property数组转换为对应的列信息数组
     */
    public static ColumnInfo[] convertColumns(Property[] properties) {
        ColumnInfo[] result = null;
        if (properties != null) {
            result = new ColumnInfo[properties.length];
            int arrayindex = 0;
            ColumnInfo column;
            for (Property item : properties) {
                column = new ColumnInfo();
                column.name = item.columnName;
                column.type = typeCodeOf(item.type);
                result[arrayindex++] = column;
            }
        }
        return result;
    }

    // 构造删除表的sql
    public static String dropTableSql(final String tableName) {
        StringBuilder dropSql = new StringBuilder();
        dropSql.append("DROP TABLE IF EXISTS ").append(tableName).append(";");
        return dropSql.toString();
    }

    /**
     * The map result is unboxed, so a class missing from TYPE_CODES throws NullPointerException;
     * only registered types may be passed.
     */
    public static int typeCodeOf(Class<?> clazz) {
        return TYPE_CODES.get(clazz);
    }

    /**
     * Used only when the table does not exist yet: runs createTableSQL, then each index statement
     * in order.
     */
    private static void createTable(SQLiteDatabase db, String tableName, String createTableSQL,
            String[] indexSQLs) {
        db.execSQL(createTableSQL);
        // 针对空表的时候才添加索引
        if (indexSQLs != null && indexSQLs.length > 0) {
            for (String indexSQL : indexSQLs) {
                db.execSQL(indexSQL);
            }
        }
    }

    /**
     * Runs preDeletes, drops the table with dropTableSQL if it still exists, then creates it and
     * its indexes, so every existing row is lost; SQL errors propagate to the caller.
     */
    private static void recreateTable(SQLiteDatabase db, String tableName, String createTableSQL,
            String dropTableSQL, String[] indexSQLs, String[] preDeletes) {
        LogUtils.d("DBUpgradeUtil", "recreateTable: " + tableName);

        if (preDeletes != null && preDeletes.length > 0) {
            for (String preDelete : preDeletes) {
                db.execSQL(preDelete);
            }
        }

        // 表已经存在就需要重建表
        if (DBUtils.existTable(db, tableName)) {
            db.execSQL(dropTableSQL);
        }

        // 建表以及相关索引
        db.execSQL(createTableSQL);
        // 针对空表的时候才添加索引
        if (indexSQLs != null && indexSQLs.length > 0) {
            for (String indexSQL : indexSQLs) {
                db.execSQL(indexSQL);
            }
        }
    }
}
