package com.tencent.mtt.browser.setting.skin;

import android.database.Cursor;

import com.tencent.mtt.browser.db.DbMaster;
import com.tencent.mtt.browser.db.pub.SkinBeanDao;
import com.tencent.mtt.browser.db.pub.SkinDownloadRecord;
import com.tencent.mtt.common.dao.async.AsyncOperation;

/** The skin records of the public database ("skin" table). */
public class SkinDataManager {
    private SkinBeanDao dao() {
        return DbMaster.getPublicDao(SkinBeanDao.class);
    }

    /** All records, read in the background. */
    public AsyncOperation loadAllAsync() {
        return DbMaster.getPublicDaoSession().startAsyncSession().loadAll(SkinDownloadRecord.class);
    }

    public long insert(SkinDownloadRecord record) {
        return dao().insert(record);
    }

    public void update(SkinDownloadRecord record) {
        dao().update(record);
    }

    public void delete(SkinDownloadRecord record) {
        dao().delete(record);
    }

    /** The id of the record of that skin name, -1 when there is none. */
    public int getIdByName(String name) {
        Cursor c = dao().getDatabase().rawQuery("SELECT " + SkinBeanDao.Properties.Id.columnName + " FROM "
                + SkinBeanDao.TABLENAME + " WHERE " + SkinBeanDao.Properties.Name.columnName + "=? LIMIT 1",
                new String[] {name});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }
}
