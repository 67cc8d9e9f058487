package com.tencent.mtt.browser.db.pub;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.DaoManager;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** The DAOs of the public database: its own tables, and those of the "public" extensions. */
public class PublicDaoSession extends BaseDaoSession {
    public PublicDaoSession(SQLiteDatabase db) {
        super(db);
        registerDao(SkinDownloadRecord.class, new SkinBeanDao(new DaoTableConfig(db, SkinBeanDao.class), this));
        registerDao(RecentHistoryBean.class, new RecentHistoryBeanDao(new DaoTableConfig(db, RecentHistoryBeanDao.class), this));
        registerDao(AppBusinessInfo.class, new AppBusinessInfoDao(new DaoTableConfig(db, AppBusinessInfoDao.class), this));
        registerDao(MetricsBean.class, new MetricsBeanDao(new DaoTableConfig(db, MetricsBeanDao.class), this));
        registerExtensions(DaoManager.getPublicExtensions());
    }
}
