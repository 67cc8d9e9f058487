package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the recently visited pages (public database). */
public class RecentHistoryBeanDao extends AbstractDao<RecentHistoryBean, Long> {
    public static final String TABLENAME = "recent";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Url = new Property(1, String.class, "url", false, "url");
        public static final Property Title = new Property(2, String.class, "title", false, "title");
        public static final Property Time = new Property(3, Long.class, "time", false, "time");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Url, Properties.Title, Properties.Time};
    }

    public static Property[] getAllProperties() {
        return getProperties();
    }

    public static String getCreateTableSql(boolean ifNotExists) {
        return createTableSql(TABLENAME, getProperties(), ifNotExists);
    }

    public static String[] getCreateIndexSql(boolean ifNotExists) {
        return new String[0];
    }

    public static String[] getInitSql() {
        return new String[0];
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL(getCreateTableSql(ifNotExists));
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(dropTableSql(TABLENAME, ifExists));
    }

    public RecentHistoryBeanDao(DaoTableConfig config) {
        super(config);
    }

    public RecentHistoryBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected RecentHistoryBean readEntity(Cursor cursor, int offset) {
        RecentHistoryBean entity = new RecentHistoryBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.url = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.time = cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, RecentHistoryBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("url", entity.url);
        values.put("title", entity.title);
        values.put("time", entity.time);
    }

    @Override
    protected Long getKey(RecentHistoryBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(RecentHistoryBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
