package com.tencent.mtt.browser.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the cloud-drive uploads (user database). */
public class WeiyunUploadBeanDao extends AbstractDao<WeiyunUploadBean, Long> {
    public static final String TABLENAME = "weiyun_upload";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Key = new Property(1, String.class, "key", false, "key");
        public static final Property Value = new Property(2, String.class, "value", false, "value");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Key, Properties.Value};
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

    public WeiyunUploadBeanDao(DaoTableConfig config) {
        super(config);
    }

    public WeiyunUploadBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected WeiyunUploadBean readEntity(Cursor cursor, int offset) {
        WeiyunUploadBean entity = new WeiyunUploadBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.key = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.value = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, WeiyunUploadBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("key", entity.key);
        values.put("value", entity.value);
    }

    @Override
    protected Long getKey(WeiyunUploadBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(WeiyunUploadBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
