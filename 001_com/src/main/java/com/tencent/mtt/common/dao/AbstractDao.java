package com.tencent.mtt.common.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.config.DaoTableConfig;
import com.tencent.mtt.common.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the entities of one table. A DAO class names its table (TABLENAME) and columns
 * (static getProperties()), turns a row into an entity and an entity into column values, and
 * knows the entity's key. All SQL takes its values as parameters.
 */
public abstract class AbstractDao<T, K> {
    protected final DaoTableConfig config;
    protected final AbstractDaoSession session;

    public AbstractDao(DaoTableConfig config) {
        this(config, null);
    }

    public AbstractDao(DaoTableConfig config, AbstractDaoSession session) {
        this.config = config;
        this.session = session;
    }

    /** The entity of the row at the cursor, its columns starting at offset. */
    protected abstract T readEntity(Cursor cursor, int offset);

    /** The entity's column values; a null key is left out so the database gives one. */
    protected abstract void bindValues(ContentValues values, T entity);

    protected abstract K getKey(T entity);

    /** Sets the row id the database gave to a new entity; returns the key. */
    protected abstract K updateKeyAfterInsert(T entity, long rowId);

    public String getTableName() {
        return config.tablename;
    }

    public Property[] getAllPropertiesOfTable() {
        return config.properties;
    }

    public SQLiteDatabase getDatabase() {
        return config.db;
    }

    public AbstractDaoSession getSession() {
        return session;
    }

    private ContentValues valuesOf(T entity) {
        ContentValues values = new ContentValues();
        bindValues(values, entity);
        return values;
    }

    public long insert(T entity) {
        long rowId = config.db.insertOrThrow(config.tablename, null, valuesOf(entity));
        updateKeyAfterInsert(entity, rowId);
        return rowId;
    }

    public long insertOrReplace(T entity) {
        long rowId = config.db.replaceOrThrow(config.tablename, null, valuesOf(entity));
        updateKeyAfterInsert(entity, rowId);
        return rowId;
    }

    public void insertInTx(Iterable<T> entities) {
        config.db.beginTransaction();
        try {
            for (T entity : entities) {
                insert(entity);
            }
            config.db.setTransactionSuccessful();
        } finally {
            config.db.endTransaction();
        }
    }

    public void insertOrReplaceInTx(Iterable<T> entities) {
        insertOrReplaceInTx(entities, true);
    }

    /** As insertOrReplaceInTx; setPrimaryKey false leaves the entities' keys as they were. */
    public void insertOrReplaceInTx(Iterable<T> entities, boolean setPrimaryKey) {
        config.db.beginTransaction();
        try {
            for (T entity : entities) {
                long rowId = config.db.replaceOrThrow(config.tablename, null, valuesOf(entity));
                if (setPrimaryKey) {
                    updateKeyAfterInsert(entity, rowId);
                }
            }
            config.db.setTransactionSuccessful();
        } finally {
            config.db.endTransaction();
        }
    }

    private String pkColumn() {
        if (config.pkProperty == null) {
            throw new IllegalStateException(config.tablename + " has no primary key");
        }
        return config.pkProperty.columnName;
    }

    public void update(T entity) {
        config.db.update(config.tablename, valuesOf(entity), pkColumn() + "=?",
                new String[] {String.valueOf(getKey(entity))});
    }

    public void updateInTx(Iterable<T> entities) {
        config.db.beginTransaction();
        try {
            for (T entity : entities) {
                update(entity);
            }
            config.db.setTransactionSuccessful();
        } finally {
            config.db.endTransaction();
        }
    }

    public void delete(T entity) {
        deleteByKey(getKey(entity));
    }

    public void deleteByKey(K key) {
        config.db.delete(config.tablename, pkColumn() + "=?", new String[] {String.valueOf(key)});
    }

    public void deleteInTx(Iterable<T> entities) {
        config.db.beginTransaction();
        try {
            for (T entity : entities) {
                delete(entity);
            }
            config.db.setTransactionSuccessful();
        } finally {
            config.db.endTransaction();
        }
    }

    public void deleteList(List<T> entities) {
        deleteInTx(entities);
    }

    public void deleteAll() {
        config.db.delete(config.tablename, null, null);
    }

    public T load(K key) {
        List<T> list = query("WHERE " + pkColumn() + "=?", new String[] {String.valueOf(key)});
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> loadAll() {
        return query("", new String[0]);
    }

    /** Entities matching the SQL after "SELECT ... FROM table" (e.g. "where url = ? limit 1"). */
    public List<T> query(String whereAndMore, String[] args) {
        Cursor cursor = config.db.rawQuery("SELECT * FROM " + config.tablename + " "
                + (whereAndMore == null ? "" : whereAndMore), args);
        return loadAllFromCursor(cursor);
    }

    public List<T> loadAllFromCursor(Cursor cursor) {
        ArrayList<T> list = new ArrayList<T>();
        try {
            while (cursor.moveToNext()) {
                list.add(readEntity(cursor, 0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public QueryBuilder<T> queryBuilder() {
        return new QueryBuilder<T>(this);
    }

    public long count() {
        return queryBuilder().count();
    }

    /** The CREATE TABLE statement for the columns, with key and types taken from the properties. */
    public static String createTableSql(String table, Property[] properties, boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");
        if (ifNotExists) {
            sql.append("IF NOT EXISTS ");
        }
        sql.append('"').append(table).append("\" (");
        for (int i = 0; i < properties.length; i++) {
            Property p = properties[i];
            if (i > 0) {
                sql.append(", ");
            }
            sql.append('"').append(p.columnName).append("\" ").append(sqlType(p.type));
            if (p.primaryKey) {
                sql.append(" PRIMARY KEY");
                if (p.type == Long.class || p.type == long.class) {
                    sql.append(" AUTOINCREMENT");
                }
            }
        }
        return sql.append(");").toString();
    }

    public static String dropTableSql(String table, boolean ifExists) {
        return "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"";
    }

    static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        } else if (type == byte[].class) {
            return "BLOB";
        } else if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return "REAL";
        }
        return "INTEGER";
    }
}
