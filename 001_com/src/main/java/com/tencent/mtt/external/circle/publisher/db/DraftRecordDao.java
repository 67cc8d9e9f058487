package com.tencent.mtt.external.circle.publisher.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

import java.util.Date;

/** DAO of the publisher drafts (user database). */
public class DraftRecordDao extends AbstractDao<DraftRecord, Long> {
    public static final String TABLENAME = "circle_publisher_draft";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Type = new Property(1, Integer.class, "type", false, "type");
        public static final Property UserId = new Property(2, String.class, "userId", false, "user_id");
        public static final Property SaveTime = new Property(3, Long.class, "saveTime", false, "save_time");
        public static final Property Content = new Property(4, String.class, "content", false, "content");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Type, Properties.UserId, Properties.SaveTime, Properties.Content};
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL(createTableSql(TABLENAME, getProperties(), ifNotExists));
    }

    public DraftRecordDao(DaoTableConfig config) {
        super(config);
    }

    public DraftRecordDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected DraftRecord readEntity(Cursor cursor, int offset) {
        DraftRecord entity = new DraftRecord();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.type = cursor.isNull(offset + 1) ? 0 : cursor.getInt(offset + 1);
        entity.userId = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.saveTime = cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3));
        entity.content = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, DraftRecord entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("type", entity.type);
        values.put("user_id", entity.userId);
        values.put("save_time", entity.saveTime != null ? entity.saveTime.getTime() : null);
        values.put("content", entity.content);
    }

    @Override
    protected Long getKey(DraftRecord entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(DraftRecord entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
