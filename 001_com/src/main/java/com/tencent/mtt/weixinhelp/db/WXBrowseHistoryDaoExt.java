package com.tencent.mtt.weixinhelp.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.db.IDaoExtension;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.Property;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/**
 * Adds the WeChat browse history table to the public database. HistoryRecordManager reads and
 * writes it with plain SQL, so it has no DAO.
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IDaoExtension.class, filters = "public")
public class WXBrowseHistoryDaoExt implements IDaoExtension {

    private static final Property[] COLUMNS = {
        WXBrowseHistoryBeanDao.Properties.Id, WXBrowseHistoryBeanDao.Properties.Title,
        WXBrowseHistoryBeanDao.Properties.Url, WXBrowseHistoryBeanDao.Properties.Des,
        WXBrowseHistoryBeanDao.Properties.Img, WXBrowseHistoryBeanDao.Properties.Read_time,
        WXBrowseHistoryBeanDao.Properties.Int_ext1, WXBrowseHistoryBeanDao.Properties.Int_ext2,
        WXBrowseHistoryBeanDao.Properties.Int_ext3, WXBrowseHistoryBeanDao.Properties.Int_ext4,
        WXBrowseHistoryBeanDao.Properties.Int_ext5, WXBrowseHistoryBeanDao.Properties.String_ext1,
        WXBrowseHistoryBeanDao.Properties.String_ext2, WXBrowseHistoryBeanDao.Properties.String_ext3,
        WXBrowseHistoryBeanDao.Properties.String_ext4, WXBrowseHistoryBeanDao.Properties.String_ext5,
    };

    @Override
    public int getSchemaVersion() {
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db, true);
    }

    @Override
    public void createTables(SQLiteDatabase db, boolean ifNotExists) {
        db.execSQL(AbstractDao.createTableSql(WXBrowseHistoryBeanDao.TABLENAME, COLUMNS, ifNotExists));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<? extends AbstractDao<?, ?>>[] getDaoClasses() {
        return (Class<? extends AbstractDao<?, ?>>[]) new Class<?>[0];
    }

    @Override
    public AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig config, BaseDaoSession session) {
        return null;
    }

    @Override
    public Class<?> getBeanClass(Class<? extends AbstractDao<?, ?>> daoClass) {
        return null;
    }
}
