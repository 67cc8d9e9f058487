/*
 * Plugs the security_cache table into the public database through the IDaoExtension hook. It
 * creates the table, migrates it on upgrade, and maps SecurityCacheBeanDao to a DAO instance and
 * its bean class.
 */
package com.tencent.mtt.browser.security;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.db.IDaoExtension;
import com.tencent.mtt.browser.db.pub.PublicDaoSession;
import com.tencent.mtt.browser.db.pub.SecurityCacheBean;
import com.tencent.mtt.browser.db.pub.SecurityCacheBeanDao;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IDaoExtension.class, filters = "public")
public class SecurityPubDbExt implements IDaoExtension
{
    @Override
    public int getSchemaVersion()
    {
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Rebuilds the table with DBUtils.upgradeTable from the DAO's column names and create SQL,
        // compared with the table's current columns; the version arguments are unused.
        com.tencent.mtt.base.db.DBUtils.upgradeTable(db, "security_cache", com.tencent.mtt.base.db.DBUtils.getColumnNames(SecurityCacheBeanDao.getProperties()), SecurityCacheBeanDao.getCreateTableSql(false), com.tencent.mtt.base.db.DBUtils.getTableColumns("security_cache"), null, null);
    }

    @Override
    public void createTables(SQLiteDatabase db, boolean ifNotExists)
    {
        SecurityCacheBeanDao.createTable(db, ifNotExists);
    }

    @Override
    public Class<? extends AbstractDao<?, ?>>[] getDaoClasses()
    {
        // A one-entry array cast unchecked, because Java cannot create an array of a generic type
        // directly.
        Class<?>[] classes = new Class<?>[1];
        classes[0] = SecurityCacheBeanDao.class;
        return (Class<? extends AbstractDao<?, ?>>[])classes;
    }

    @Override
    public AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> clz, DaoTableConfig config, BaseDaoSession session)
    {
        AbstractDao dao = null;
        // Any class other than SecurityCacheBeanDao gets null, here and in getBeanClass.
        if(clz == SecurityCacheBeanDao.class) {
            dao = new SecurityCacheBeanDao(config, (PublicDaoSession) session);
        }
        return dao;
    }

    @Override
    public Class<?> getBeanClass(Class<? extends AbstractDao<?, ?>> clz)
    {
        Class cl = null;
        if(clz == SecurityCacheBeanDao.class) {
            cl = SecurityCacheBean.class;
        }
        return cl;
    }
}
