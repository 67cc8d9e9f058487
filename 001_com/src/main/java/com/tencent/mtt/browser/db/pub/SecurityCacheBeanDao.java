package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the cached URL security verdicts (public database). */
public class SecurityCacheBeanDao extends AbstractDao<SecurityCacheBean, Long> {
    public static final String TABLENAME = "security_cache";

    /** The columns of the table. */
    public static class Properties {
        public static final Property ID = new Property(0, Long.class, "id", true, "_id");
        public static final Property URL = new Property(1, String.class, "url", false, "url");
        public static final Property CTYPE = new Property(2, int.class, "ctype", false, "ctype");
        public static final Property LEVEL = new Property(3, int.class, "level", false, "level");
        public static final Property SUB_LEVEL = new Property(4, int.class, "subLevel", false, "sub_level");
        public static final Property TYPE = new Property(5, String.class, "type", false, "type");
        public static final Property DESCRIPTION = new Property(6, String.class, "description", false, "description");
        public static final Property INFO_BYTES = new Property(7, byte[].class, "infoBytes", false, "info_bytes");
        public static final Property FILE_MD5 = new Property(8, String.class, "fileMd5", false, "file_md5");
        public static final Property FLAG = new Property(9, int.class, "flag", false, "flag");
        public static final Property INFO_URL = new Property(10, String.class, "infoUrl", false, "info_url");
        public static final Property TIME = new Property(11, long.class, "time", false, "time");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.ID, Properties.URL, Properties.CTYPE, Properties.LEVEL, Properties.SUB_LEVEL, Properties.TYPE, Properties.DESCRIPTION, Properties.INFO_BYTES, Properties.FILE_MD5, Properties.FLAG, Properties.INFO_URL, Properties.TIME};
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

    public SecurityCacheBeanDao(DaoTableConfig config) {
        super(config);
    }

    public SecurityCacheBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected SecurityCacheBean readEntity(Cursor cursor, int offset) {
        SecurityCacheBean entity = new SecurityCacheBean();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.url = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.ctype = cursor.getInt(offset + 2);
        entity.level = cursor.getInt(offset + 3);
        entity.subLevel = cursor.getInt(offset + 4);
        entity.type = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.description = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.infoBytes = cursor.isNull(offset + 7) ? null : cursor.getBlob(offset + 7);
        entity.fileMd5 = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.flag = cursor.getInt(offset + 9);
        entity.infoUrl = cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10);
        entity.time = cursor.getLong(offset + 11);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, SecurityCacheBean entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("url", entity.url);
        values.put("ctype", entity.ctype);
        values.put("level", entity.level);
        values.put("sub_level", entity.subLevel);
        values.put("type", entity.type);
        values.put("description", entity.description);
        values.put("info_bytes", entity.infoBytes);
        values.put("file_md5", entity.fileMd5);
        values.put("flag", entity.flag);
        values.put("info_url", entity.infoUrl);
        values.put("time", entity.time);
    }

    @Override
    protected Long getKey(SecurityCacheBean entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(SecurityCacheBean entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
