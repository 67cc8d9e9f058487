/*
 * Registers the favorites table with the "user" database through the DAO extension interface. It
 * names FavNewBeanDao as its only DAO, builds that DAO on request and maps it to FavNewBean. It
 * creates the table, and on upgrade passes the table's current columns and the DAO's columns and
 * create statement to the migration helper.
 */
package com.tencent.mtt.favnew.base.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.db.DBUtils;
import com.tencent.mtt.browser.db.IDaoExtension;
import com.tencent.mtt.browser.db.user.FavNewBean;
import com.tencent.mtt.browser.db.user.FavNewBeanDao;
import com.tencent.mtt.browser.db.user.UserDaoSession;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IDaoExtension.class, filters = { "user" })
public class FavNewUserDaoExt implements IDaoExtension
{
    @Override
    public int getSchemaVersion()
    {
        // A fixed version of 0; onUpgrade ignores the version numbers it receives, so the same
        // migration runs whenever it is called.
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        // The create statement is requested with false, and both trailing arguments are null; the
        // table's existing columns are read by name before being passed in.
        DBUtils.upgradeTable(database, "favnew", DBUtils.getColumnNames(FavNewBeanDao.getAllProperties()), FavNewBeanDao.getCreateTableSql(false), DBUtils.getTableColumns("favnew"), null, null);
    }

    @Override
    public void createTables(SQLiteDatabase database, boolean ifNotExists)
    {
        FavNewBeanDao.createTable(database, ifNotExists);
    }

    @Override
    public Class<? extends AbstractDao<?, ?>>[] getDaoClasses()
    {
        // Exactly one DAO is listed here, and createDao and getBeanClass recognise only that same
        // class.
        Class[] daoClasses = new Class[1];
        daoClasses[0] = FavNewBeanDao.class;
        return daoClasses;
    }

    @Override
    public com.tencent.mtt.common.dao.AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig daoConfig, BaseDaoSession daoSession)
    {
        // Matched by class identity; any other class gets null. The session is cast to
        // UserDaoSession, so a session of another type makes this throw ClassCastException.
        if (daoClass == FavNewBeanDao.class)
            return new FavNewBeanDao(daoConfig, (com.tencent.mtt.browser.db.user.UserDaoSession)daoSession);

        return null;
    }

    @Override
    public Class<?> getBeanClass(Class<? extends AbstractDao<?, ?>> daoClass)
    {
        if (daoClass == FavNewBeanDao.class)
            return FavNewBean.class;

        return null;
    }
}
