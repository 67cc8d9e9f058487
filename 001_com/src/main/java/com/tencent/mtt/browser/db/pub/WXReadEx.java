package com.tencent.mtt.browser.db.pub;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.SingleTableDaoExt;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** Adds the read articles history table to the public database. */
public class WXReadEx extends SingleTableDaoExt {
    public WXReadEx() {
        super(WXReadHistoryDataDao.class, WXReadHistoryData.class);
    }

    @Override
    public void createTables(SQLiteDatabase db, boolean ifNotExists) {
        WXReadHistoryDataDao.createTable(db, ifNotExists);
    }

    @Override
    public AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig config, BaseDaoSession session) {
        return daoClass == WXReadHistoryDataDao.class ? new WXReadHistoryDataDao(config, session) : null;
    }
}
