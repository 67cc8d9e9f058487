package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the system messages of the message center (public database). */
public class McSystemMessageBeanDao extends AbstractDao<McSystemMessageBean, Long> {
    public static final String TABLENAME = "mc_system_message";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Type = new Property(1, Integer.class, "type", false, "type");
        public static final Property Content = new Property(2, String.class, "content", false, "content");
        public static final Property Url = new Property(3, String.class, "url", false, "url");
        public static final Property Time = new Property(4, Long.class, "time", false, "time");
        public static final Property State = new Property(5, Integer.class, "state", false, "state");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Type, Properties.Content, Properties.Url, Properties.Time, Properties.State};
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

    public McSystemMessageBeanDao(DaoTableConfig config) {
        super(config);
    }

    public McSystemMessageBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected McSystemMessageBean readEntity(Cursor cursor, int offset) {
        McSystemMessageBean entity = new McSystemMessageBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.type = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.content = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.time = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        entity.state = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, McSystemMessageBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("type", entity.type);
        values.put("content", entity.content);
        values.put("url", entity.url);
        values.put("time", entity.time);
        values.put("state", entity.state);
    }

    @Override
    protected Long getKey(McSystemMessageBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(McSystemMessageBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
