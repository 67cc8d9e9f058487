package com.tencent.mtt.common.dao;

import android.database.sqlite.SQLiteDatabase;

import com.tencent.mtt.common.dao.async.AsyncSession;

import java.util.HashMap;
import java.util.List;

/** The DAOs of one database, found by entity class or by DAO class. */
public class AbstractDaoSession {
    private final SQLiteDatabase db;
    private final HashMap<Class<?>, AbstractDao<?, ?>> daoByEntity = new HashMap<Class<?>, AbstractDao<?, ?>>();
    private final HashMap<Class<?>, AbstractDao<?, ?>> daoByClass = new HashMap<Class<?>, AbstractDao<?, ?>>();

    public AbstractDaoSession(SQLiteDatabase db) {
        this.db = db;
    }

    protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
        daoByEntity.put(entityClass, dao);
        daoByClass.put(dao.getClass(), dao);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }

    @SuppressWarnings("unchecked")
    public <D> D getDao(Class<D> daoClass) {
        return (D) daoByClass.get(daoClass);
    }

    @SuppressWarnings("unchecked")
    public <T> AbstractDao<T, Object> getDaoForEntity(Class<T> entityClass) {
        AbstractDao<?, ?> dao = daoByEntity.get(entityClass);
        if (dao == null) {
            throw new IllegalArgumentException("no DAO for " + entityClass);
        }
        return (AbstractDao<T, Object>) dao;
    }

    @SuppressWarnings("unchecked")
    private <T> AbstractDao<T, Object> daoOf(T entity) {
        return getDaoForEntity((Class<T>) entity.getClass());
    }

    public <T> long insert(T entity) {
        return daoOf(entity).insert(entity);
    }

    public <T> long insertOrReplace(T entity) {
        return daoOf(entity).insertOrReplace(entity);
    }

    public <T> void update(T entity) {
        daoOf(entity).update(entity);
    }

    public <T> void delete(T entity) {
        daoOf(entity).delete(entity);
    }

    public <T> List<T> loadAll(Class<T> entityClass) {
        return getDaoForEntity(entityClass).loadAll();
    }

    public void runInTx(Runnable runnable) {
        db.beginTransaction();
        try {
            runnable.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public AsyncSession startAsyncSession() {
        return new AsyncSession(this);
    }
}
