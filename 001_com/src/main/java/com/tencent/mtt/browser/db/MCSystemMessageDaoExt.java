package com.tencent.mtt.browser.db;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.pub.McSystemMessageBean;
import com.tencent.mtt.browser.db.pub.McSystemMessageBeanDao;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** Adds the message center's system message table to the public database. */
public class MCSystemMessageDaoExt extends SingleTableDaoExt {
    public MCSystemMessageDaoExt() {
        super(McSystemMessageBeanDao.class, McSystemMessageBean.class);
    }

    @Override
    public void createTables(SQLiteDatabase db, boolean ifNotExists) {
        McSystemMessageBeanDao.createTable(db, ifNotExists);
    }

    @Override
    public AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig config, BaseDaoSession session) {
        return daoClass == McSystemMessageBeanDao.class ? new McSystemMessageBeanDao(config, session) : null;
    }
}
