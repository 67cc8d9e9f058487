package com.tencent.mtt.browser.db.user;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the user's favorites (user database). */
public class FavNewBeanDao extends AbstractDao<FavNewBean, Long> {
    public static final String TABLENAME = "favnew";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property FavId = new Property(1, String.class, "favId", false, "fav_id");
        public static final Property Type = new Property(2, Integer.class, "type", false, "type");
        public static final Property Url = new Property(3, String.class, "url", false, "url");
        public static final Property Title = new Property(4, String.class, "title", false, "title");
        public static final Property IconUrl = new Property(5, String.class, "iconUrl", false, "icon_url");
        public static final Property Source = new Property(6, String.class, "source", false, "source");
        public static final Property Time = new Property(7, Long.class, "time", false, "time");
        public static final Property Extra = new Property(8, String.class, "extra", false, "extra");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.FavId, Properties.Type, Properties.Url, Properties.Title, Properties.IconUrl, Properties.Source, Properties.Time, Properties.Extra};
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

    public FavNewBeanDao(DaoTableConfig config) {
        super(config);
    }

    public FavNewBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected FavNewBean readEntity(Cursor cursor, int offset) {
        FavNewBean entity = new FavNewBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.favId = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.type = cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2);
        entity.url = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.title = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.iconUrl = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.source = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.time = cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7);
        entity.extra = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, FavNewBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("fav_id", entity.favId);
        values.put("type", entity.type);
        values.put("url", entity.url);
        values.put("title", entity.title);
        values.put("icon_url", entity.iconUrl);
        values.put("source", entity.source);
        values.put("time", entity.time);
        values.put("extra", entity.extra);
    }

    @Override
    protected Long getKey(FavNewBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(FavNewBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
