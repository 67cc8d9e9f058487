package com.tencent.mtt.common.dao.async;

import com.tencent.mtt.common.dao.AbstractDao;
import com.tencent.mtt.common.dao.AbstractDaoSession;
import com.tencent.mtt.common.dao.DbCallbackManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a session's writes one after another on the database thread. Each call returns its
 * operation at once; a failure is reported to the app (IDBEnv) and kept in the operation.
 */
public class AsyncSession {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final AbstractDaoSession session;

    public AsyncSession(AbstractDaoSession session) {
        this.session = session;
    }

    private AsyncOperation enqueue(final AsyncOperation op, final Runnable work) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                op.timeStarted = System.currentTimeMillis();
                try {
                    work.run();
                } catch (Throwable t) {
                    op.throwable = t;
                    DbCallbackManager.getInstance().onExecException(op, t);
                }
                op.timeCompleted = System.currentTimeMillis();
                op.setCompleted();
            }
        });
        return op;
    }

    @SuppressWarnings("unchecked")
    private AbstractDao<Object, Object> daoOf(Class<?> entityClass) {
        return (AbstractDao<Object, Object>) (Object) session.getDaoForEntity(entityClass);
    }

    public AsyncOperation insert(final Object entity) {
        final AbstractDao<Object, Object> dao = daoOf(entity.getClass());
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.Insert, dao, entity);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                op.result = dao.insert(entity);
            }
        });
    }

    public AsyncOperation insertOrReplace(final Object entity) {
        final AbstractDao<Object, Object> dao = daoOf(entity.getClass());
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.InsertOrReplace, dao, entity);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                op.result = dao.insertOrReplace(entity);
            }
        });
    }

    public <T> AsyncOperation insertInTx(Class<T> entityClass, final List<T> entities) {
        final AbstractDao<Object, Object> dao = daoOf(entityClass);
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.InsertInTx, dao, entities);
        return enqueue(op, new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                dao.insertInTx((List<Object>) entities);
            }
        });
    }

    public <T> AsyncOperation insertOrReplaceInTx(Class<T> entityClass, final List<T> entities) {
        final AbstractDao<Object, Object> dao = daoOf(entityClass);
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.InsertOrReplaceInTx, dao, entities);
        return enqueue(op, new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                dao.insertOrReplaceInTx((List<Object>) entities);
            }
        });
    }

    public AsyncOperation update(final Object entity) {
        final AbstractDao<Object, Object> dao = daoOf(entity.getClass());
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.Update, dao, entity);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                dao.update(entity);
            }
        });
    }

    public AsyncOperation delete(final Object entity) {
        final AbstractDao<Object, Object> dao = daoOf(entity.getClass());
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.Delete, dao, entity);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                dao.delete(entity);
            }
        });
    }

    public AsyncOperation deleteAll(Class<?> entityClass) {
        final AbstractDao<Object, Object> dao = daoOf(entityClass);
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.DeleteAll, dao, entityClass);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                dao.deleteAll();
            }
        });
    }

    public AsyncOperation loadAll(Class<?> entityClass) {
        final AbstractDao<Object, Object> dao = daoOf(entityClass);
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.QueryList, dao, entityClass);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                op.result = dao.loadAll();
            }
        });
    }

    public AsyncOperation runInTx(final Runnable runnable) {
        final AsyncOperation op = new AsyncOperation(AsyncOperation.OperationType.TransactionRunnable, null, runnable);
        return enqueue(op, new Runnable() {
            @Override
            public void run() {
                session.runInTx(runnable);
            }
        });
    }
}
