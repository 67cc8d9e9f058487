package com.tencent.mtt.external.circle.publisher.db;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.browser.db.IDaoExtension;
import com.tencent.mtt.browser.db.SingleTableDaoExt;
import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.BaseDaoSession;
import com.tencent.mtt.common.dao.config.DaoTableConfig;

import android.database.sqlite.SQLiteDatabase;

/**
 * Adds the publisher drafts table to the user database.
 */
@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IDaoExtension.class, filters = {"user"})
public class CirclePublisherDaoExt extends SingleTableDaoExt {
    public CirclePublisherDaoExt() {
        super(DraftRecordDao.class, DraftRecord.class);
    }

    @Override
    public void createTables(SQLiteDatabase db, boolean ifNotExists) {
        DraftRecordDao.createTable(db, ifNotExists);
    }

    @Override
    public AbstractDao<?, ?> createDao(Class<? extends AbstractDao<?, ?>> daoClass, DaoTableConfig config, BaseDaoSession session) {
        return daoClass == DraftRecordDao.class ? new DraftRecordDao(config, session) : null;
    }
}
