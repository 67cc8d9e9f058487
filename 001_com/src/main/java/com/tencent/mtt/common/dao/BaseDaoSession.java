package com.tencent.mtt.common.dao;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.IDaoExtension;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** A session that also holds the DAOs contributed by database extensions. */
public class BaseDaoSession extends AbstractDaoSession {
    public BaseDaoSession(SQLiteDatabase db) {
        super(db);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void registerExtensions(IDaoExtension[] extensions) {
        if (extensions == null) {
            return;
        }
        for (IDaoExtension ext : extensions) {
            Class<? extends AbstractDao<?, ?>>[] daoClasses = ext.getDaoClasses();
            if (daoClasses == null) {
                continue;
            }
            for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
                AbstractDao dao = ext.createDao(daoClass, new DaoTableConfig(getDatabase(), daoClass), this);
                Class beanClass = ext.getBeanClass(daoClass);
                if (dao != null && beanClass != null) {
                    registerDao(beanClass, dao);
                }
            }
        }
    }
}
