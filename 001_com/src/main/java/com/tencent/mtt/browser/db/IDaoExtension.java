package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/**
 * Registry extension (filter "public" or "user") adding tables to a database: their DAOs, how to
 * create them, and how to upgrade them when the extension's schema version changes.
 */
public interface IDaoExtension {
    int getSchemaVersion();

    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    void createTables(SQLiteDatabase db, boolean ifNotExists);

    Class<? extends AbstractDao<?, ?>>[] getDaoClasses();

    AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig config, BaseDaoSession session);

    Class<?> getBeanClass(Class<? extends AbstractDao<?, ?>> daoClass);
}
