package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;

/**
 * A database extension of one table. Its schema is version 0; on a version change the table is
 * created when missing, the rows kept.
 */
public abstract class SingleTableDaoExt implements IDaoExtension {
    private final Class<? extends AbstractDao<?, ?>> daoClass;
    private final Class<?> beanClass;

    protected SingleTableDaoExt(Class<? extends AbstractDao<?, ?>> daoClass, Class<?> beanClass) {
        this.daoClass = daoClass;
        this.beanClass = beanClass;
    }

    @Override
    public int getSchemaVersion() {
        return 0;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Class<? extends AbstractDao<?, ?>>[] getDaoClasses() {
        return (Class<? extends AbstractDao<?, ?>>[]) new Class<?>[] {daoClass};
    }

    @Override
    public Class<?> getBeanClass(Class<? extends AbstractDao<?, ?>> clz) {
        return clz == daoClass ? beanClass : null;
    }
}
