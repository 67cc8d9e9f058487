package com.tencent.mtt.browser.db.pedometer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the daily step counts (pedometer database). */
public class PedometerDayBeanDao extends AbstractDao<PedometerDayBean, Long> {
    public static final String TABLENAME = "dayPedometer";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property KeyTimeStamp = new Property(1, Long.class, "keyTimeStamp", false, "key_time_stamp");
        public static final Property Steps = new Property(2, Integer.class, "steps", false, "steps");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.KeyTimeStamp, Properties.Steps};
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

    public PedometerDayBeanDao(DaoTableConfig config) {
        super(config);
    }

    public PedometerDayBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected PedometerDayBean readEntity(Cursor cursor, int offset) {
        PedometerDayBean entity = new PedometerDayBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.keyTimeStamp = cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
        entity.steps = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, PedometerDayBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("key_time_stamp", entity.keyTimeStamp);
        values.put("steps", entity.steps);
    }

    @Override
    protected Long getKey(PedometerDayBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(PedometerDayBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
