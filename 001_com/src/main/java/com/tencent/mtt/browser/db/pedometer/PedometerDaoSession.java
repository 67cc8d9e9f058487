package com.tencent.mtt.browser.db.pedometer;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** The DAO of the pedometer database. */
public class PedometerDaoSession extends AbstractDaoSession {
    public PedometerDaoSession(SQLiteDatabase db) {
        super(db);
        registerDao(PedometerDayBean.class, new PedometerDayBeanDao(new DaoTableConfig(db, PedometerDayBeanDao.class), this));
    }
}
