package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.utils.DBUtils;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

import java.util.Date;

/** DAO of the installed and downloaded skins (public database). */
public class SkinBeanDao extends AbstractDao<SkinDownloadRecord, Long> {
    public static final String TABLENAME = "skin";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Position = new Property(1, Integer.class, "position", false, "position");
        public static final Property Name = new Property(2, String.class, "name", false, "name");
        public static final Property Path = new Property(3, String.class, "path", false, "path");
        public static final Property DisplayName = new Property(4, String.class, "displayName", false, "display_name");
        public static final Property State = new Property(5, Integer.class, "state", false, "state");
        public static final Property DownloadState = new Property(6, Integer.class, "downloadState", false, "download_state");
        public static final Property ExtInfo = new Property(7, String.class, "extInfo", false, "ext_info");
        public static final Property FileName = new Property(8, String.class, "fileName", false, "file_name");
        public static final Property Type = new Property(9, Integer.class, "type", false, "type");
        public static final Property Version = new Property(10, Integer.class, "version", false, "version");
        public static final Property CreateTime = new Property(11, Date.class, "createTime", false, "create_time");
        public static final Property UpdateTime = new Property(12, Date.class, "updateTime", false, "update_time");
        public static final Property Size = new Property(13, String.class, "size", false, "size");
        public static final Property DownloadSize = new Property(14, String.class, "downloadSize", false, "download_size");
        public static final Property PreviewUrl = new Property(15, String.class, "previewUrl", false, "preview_url");
        public static final Property ImageUrl = new Property(16, String.class, "imageUrl", false, "image_url");
        public static final Property FileUrl = new Property(17, String.class, "fileUrl", false, "file_url");
        public static final Property Status = new Property(18, Integer.class, "status", false, "status");
        public static final Property SkinId = new Property(19, Integer.class, "skinId", false, "skin_id");
        public static final Property Title = new Property(20, String.class, "title", false, "title");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Position, Properties.Name, Properties.Path, Properties.DisplayName, Properties.State, Properties.DownloadState, Properties.ExtInfo, Properties.FileName, Properties.Type, Properties.Version, Properties.CreateTime, Properties.UpdateTime, Properties.Size, Properties.DownloadSize, Properties.PreviewUrl, Properties.ImageUrl, Properties.FileUrl, Properties.Status, Properties.SkinId, Properties.Title};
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

    /**
     * The preset skins a new table holds: the default look ("lsjd", type 0) and the night skin
     * ("night_mode", type 1), both installed (state 4).
     */
    public static String[] getInitSql() {
        return new String[] {
                "INSERT INTO \"" + TABLENAME + "\" (position, name, path, display_name, state, download_state, type, version, title)"
                        + " VALUES (0, 'lsjd', '/', 'Default', 4, 1, 0, 12, 'Default')",
                "INSERT INTO \"" + TABLENAME + "\" (position, name, path, display_name, state, download_state, type, version, title)"
                        + " VALUES (1, 'night_mode', '/', 'Night', 4, 1, 1, 12, 'Night')"};
    }

    /** Creates the table with its preset skins (getInitSql). */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        boolean existed = ifNotExists && DBUtils.existTable(db, TABLENAME);
        db.execSQL(getCreateTableSql(ifNotExists));
        if (existed) {
            return;
        }
        for (String sql : getInitSql()) {
            db.execSQL(sql);
        }
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL(dropTableSql(TABLENAME, ifExists));
    }

    public SkinBeanDao(DaoTableConfig config) {
        super(config);
    }

    public SkinBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected SkinDownloadRecord readEntity(Cursor cursor, int offset) {
        SkinDownloadRecord entity = new SkinDownloadRecord();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.position = cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1);
        entity.name = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.path = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.displayName = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.state = cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5);
        entity.downloadState = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.extInfo = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.fileName = cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8);
        entity.type = cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9);
        entity.version = cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10);
        entity.createTime = cursor.isNull(offset + 11) ? null : new Date(cursor.getLong(offset + 11));
        entity.updateTime = cursor.isNull(offset + 12) ? null : new Date(cursor.getLong(offset + 12));
        entity.size = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.downloadSize = cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14);
        entity.previewUrl = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
        entity.imageUrl = cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16);
        entity.fileUrl = cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17);
        entity.status = cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18);
        entity.skinId = cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19);
        entity.title = cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, SkinDownloadRecord entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("position", entity.position);
        values.put("name", entity.name);
        values.put("path", entity.path);
        values.put("display_name", entity.displayName);
        values.put("state", entity.state);
        values.put("download_state", entity.downloadState);
        values.put("ext_info", entity.extInfo);
        values.put("file_name", entity.fileName);
        values.put("type", entity.type);
        values.put("version", entity.version);
        values.put("create_time", entity.createTime == null ? null : entity.createTime.getTime());
        values.put("update_time", entity.updateTime == null ? null : entity.updateTime.getTime());
        values.put("size", entity.size);
        values.put("download_size", entity.downloadSize);
        values.put("preview_url", entity.previewUrl);
        values.put("image_url", entity.imageUrl);
        values.put("file_url", entity.fileUrl);
        values.put("status", entity.status);
        values.put("skin_id", entity.skinId);
        values.put("title", entity.title);
    }

    @Override
    protected Long getKey(SkinDownloadRecord entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(SkinDownloadRecord entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
