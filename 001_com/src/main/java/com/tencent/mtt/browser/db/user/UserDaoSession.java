package com.tencent.mtt.browser.db.user;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.browser.db.DaoManager;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

/** The DAOs of the current user's database: its own tables, and those of the "user" extensions. */
public class UserDaoSession extends BaseDaoSession {
    public UserDaoSession(SQLiteDatabase db) {
        super(db);
        registerDao(WeiyunCacheBean.class, new WeiyunCacheBeanDao(new DaoTableConfig(db, WeiyunCacheBeanDao.class), this));
        registerDao(WeiyunCategoryBean.class, new WeiyunCategoryBeanDao(new DaoTableConfig(db, WeiyunCategoryBeanDao.class), this));
        registerDao(WeiyunUploadBean.class, new WeiyunUploadBeanDao(new DaoTableConfig(db, WeiyunUploadBeanDao.class), this));
        registerDao(WeiyunOfflineTypeBean.class, new WeiyunOfflineTypeBeanDao(new DaoTableConfig(db, WeiyunOfflineTypeBeanDao.class), this));
        registerDao(WeiyunOfflineTaskBean.class, new WeiyunOfflineTaskBeanDao(new DaoTableConfig(db, WeiyunOfflineTaskBeanDao.class), this));
        registerExtensions(DaoManager.getUserExtensions());
    }
}
