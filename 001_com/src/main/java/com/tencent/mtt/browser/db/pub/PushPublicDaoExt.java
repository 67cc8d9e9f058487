package com.tencent.mtt.browser.db.pub;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.SingleTableDaoExt;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** Adds the cached push message table to the public database. */
public class PushPublicDaoExt extends SingleTableDaoExt {
    public PushPublicDaoExt() {
        super(PushBeanDao.class, PushBeanEntity.class);
    }

    @Override
    public void createTables(SQLiteDatabase db, boolean ifNotExists) {
        PushBeanDao.createTable(db, ifNotExists);
    }

    @Override
    public AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig config, BaseDaoSession session) {
        return daoClass == PushBeanDao.class ? new PushBeanDao(config, session) : null;
    }
}
