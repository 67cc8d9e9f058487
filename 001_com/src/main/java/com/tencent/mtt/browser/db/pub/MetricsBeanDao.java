package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the traffic metrics records (public database). */
public class MetricsBeanDao extends AbstractDao<MetricsBean, Long> {
    public static final String TABLENAME = "metrics";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Date = new Property(1, String.class, "date", false, "date");
        public static final Property Sessionid = new Property(2, Long.class, "sessionid", false, "sessionid");
        public static final Property Apn = new Property(3, String.class, "apn", false, "apn");
        public static final Property Type = new Property(4, Long.class, "type", false, "type");
        public static final Property Flow = new Property(5, Long.class, "flow", false, "flow");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Date, Properties.Sessionid, Properties.Apn, Properties.Type, Properties.Flow};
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

    public MetricsBeanDao(DaoTableConfig config) {
        super(config);
    }

    public MetricsBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected MetricsBean readEntity(Cursor cursor, int offset) {
        MetricsBean entity = new MetricsBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.date = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.sessionid = cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
        entity.apn = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.type = cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
        entity.flow = cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, MetricsBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("date", entity.date);
        values.put("sessionid", entity.sessionid);
        values.put("apn", entity.apn);
        values.put("type", entity.type);
        values.put("flow", entity.flow);
    }

    @Override
    protected Long getKey(MetricsBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(MetricsBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
