package com.tencent.mtt.browser.db.pub;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** DAO of the cached push messages (public database). */
public class PushBeanDao extends AbstractDao<PushBeanEntity, Long> {
    public static final String TABLENAME = "push_cache";

    /** The columns of the table. */
    public static class Properties {
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property Appid = new Property(1, String.class, "appid", false, "appid");
        public static final Property Url = new Property(2, String.class, "url", false, "url");
        public static final Property Extra = new Property(3, String.class, "extra", false, "extra");
        public static final Property Uid = new Property(4, String.class, "uid", false, "uid");
        public static final Property ExtraData = new Property(5, byte[].class, "extraData", false, "extra_data");
        public static final Property VersionA = new Property(6, Integer.class, "versionA", false, "version_a");
        public static final Property Bubblebusname = new Property(7, Integer.class, "bubblebusname", false, "bubblebusname");
        public static final Property ExpireTime = new Property(8, Long.class, "expireTime", false, "expire_time");
        public static final Property MessagePriority = new Property(9, Byte.class, "messagePriority", false, "message_priority");
        public static final Property MsgId = new Property(10, Integer.class, "msgId", false, "msg_id");
        public static final Property IsRead = new Property(11, Boolean.class, "isRead", false, "is_read");
        public static final Property IsShown = new Property(12, Boolean.class, "isShown", false, "is_shown");
    }

    public static Property[] getProperties() {
        return new Property[] {Properties.Id, Properties.Appid, Properties.Url, Properties.Extra, Properties.Uid, Properties.ExtraData, Properties.VersionA, Properties.Bubblebusname, Properties.ExpireTime, Properties.MessagePriority, Properties.MsgId, Properties.IsRead, Properties.IsShown};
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

    public PushBeanDao(DaoTableConfig config) {
        super(config);
    }

    public PushBeanDao(DaoTableConfig config, AbstractDaoSession session) {
        super(config, session);
    }

    @Override
    protected PushBeanEntity readEntity(Cursor cursor, int offset) {
        PushBeanEntity entity = new PushBeanEntity();
        entity.id = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.appid = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.url = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.extra = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.uid = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.extraData = cursor.isNull(offset + 5) ? null : cursor.getBlob(offset + 5);
        entity.versionA = cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6);
        entity.bubblebusname = cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7);
        entity.expireTime = cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8);
        entity.messagePriority = cursor.isNull(offset + 9) ? null : Byte.valueOf((byte) cursor.getShort(offset + 9));
        entity.msgId = cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10);
        entity.isRead = cursor.isNull(offset + 11) ? null : Boolean.valueOf(cursor.getShort(offset + 11) != 0);
        entity.isShown = cursor.isNull(offset + 12) ? null : Boolean.valueOf(cursor.getShort(offset + 12) != 0);
        return entity;
    }

    @Override
    protected void bindValues(ContentValues values, PushBeanEntity entity) {
        if (entity.id != null) {
            values.put("_id", entity.id);
        }
        values.put("appid", entity.appid);
        values.put("url", entity.url);
        values.put("extra", entity.extra);
        values.put("uid", entity.uid);
        values.put("extra_data", entity.extraData);
        values.put("version_a", entity.versionA);
        values.put("bubblebusname", entity.bubblebusname);
        values.put("expire_time", entity.expireTime);
        values.put("message_priority", entity.messagePriority);
        values.put("msg_id", entity.msgId);
        values.put("is_read", entity.isRead == null ? null : (entity.isRead ? 1 : 0));
        values.put("is_shown", entity.isShown == null ? null : (entity.isShown ? 1 : 0));
    }

    @Override
    protected Long getKey(PushBeanEntity entity) {
        return entity.id;
    }

    @Override
    protected Long updateKeyAfterInsert(PushBeanEntity entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }
}
