package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the read articles history (public database). */
public class WXReadHistoryDataDao extends AbstractDao<WXReadHistoryData, Long> {
    public static final String TABLENAME = "wxread_history";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "id");
        public static final Property Url = new Property(1, String.class, "url", false, "url");
        public static final Property Title = new Property(2, String.class, "title", false, "title");
        public static final Property Description = new Property(3, String.class, "description", false, "description");
        public static final Property ImageUrl = new Property(4, String.class, "imageUrl", false, "image_url");
        public static final Property Ext = new Property(5, String.class, "ext", false, "ext");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Url, Properties.Title, Properties.Description, Properties.ImageUrl, Properties.Ext};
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

    public WXReadHistoryDataDao(DaoTableConfig config) {
        super(config);
    }

    public WXReadHistoryDataDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected WXReadHistoryData readEntity(Cursor cursor, int offset) {
        WXReadHistoryData entity = new WXReadHistoryData();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.url = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.title = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.description = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.imageUrl = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.ext = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, WXReadHistoryData entity) {
        if (entity.id != null) {
            values.put("id", entity.id);
        }
        values.put("url", entity.url);
        values.put("title", entity.title);
        values.put("description", entity.description);
        values.put("image_url", entity.imageUrl);
        values.put("ext", entity.ext);
    }

    @Override
    protected Long getKey(WXReadHistoryData entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(WXReadHistoryData entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
