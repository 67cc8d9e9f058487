package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the apps' business data (public database). */
public class AppBusinessInfoDao extends AbstractDao<AppBusinessInfo, Long> {
    public static final String TABLENAME = "app_business";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property AppId = new Property(1, Integer.class, "appId", false, "app_id");
        public static final Property Info = new Property(2, String.class, "info", false, "info");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.AppId, Properties.Info};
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

    public AppBusinessInfoDao(DaoTableConfig config) {
        super(config);
    }

    public AppBusinessInfoDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected AppBusinessInfo readEntity(Cursor cursor, int offset) {
        AppBusinessInfo entity = new AppBusinessInfo();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.appId = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.info = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, AppBusinessInfo entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("app_id", entity.appId);
        values.put("info", entity.info);
    }

    @Override
    protected Long getKey(AppBusinessInfo entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(AppBusinessInfo entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
