package com.tencent.mtt.common.dao.async;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.task.async.base.AsyncCallback;
import com.tencent.common.task.async.base.AsyncResult;
import com.tencent.mtt.common.dao.AbstractDao;

/**
 * One database operation run in the background: its kind, DAO, parameter, result and timing. A
 * callback set on it is called on the main thread once it completed.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AsyncOperation implements AsyncResult {
    public enum OperationType {
        Insert, InsertInTx, InsertOrReplace, InsertOrReplaceInTx, Update, Delete, DeleteAll, QueryList,
        TransactionRunnable
    }

    private final OperationType type;
    public final AbstractDao<Object, Object> dao;
    private final Object parameter;
    volatile long timeStarted;
    volatile long timeCompleted;
    volatile boolean completed;
    volatile Throwable throwable;
    volatile Object result;
    private AsyncCallback callback;

    AsyncOperation(OperationType type, AbstractDao<Object, Object> dao, Object parameter) {
        this.type = type;
        this.dao = dao;
        this.parameter = parameter;
    }

    public OperationType getType() {
        return type;
    }

    public Object getParameter() {
        return parameter;
    }

    public Object getResult() {
        return result;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public Throwable getError() {
        return throwable;
    }

    /** Called on the main thread when the operation completed (at once if it already did). */
    public synchronized AsyncOperation setCallback(AsyncCallback callback) {
        this.callback = callback;
        if (completed) {
            post();
        }
        return this;
    }

    private void post() {
        final AsyncCallback cb = callback;
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cb.onComplete(AsyncOperation.this);
                }
            });
        }
    }

    public boolean isFailed() {
        return throwable != null;
    }

    public boolean isCompleted() {
        return completed;
    }

    /** Milliseconds the operation ran; 0 before it completed. */
    public long getDuration() {
        return completed ? timeCompleted - timeStarted : 0;
    }

    /** Waits until the operation ran; true when it succeeded. */
    public synchronized boolean waitForCompletion() {
        while (!completed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return !isFailed();
    }

    synchronized void setCompleted() {
        completed = true;
        notifyAll();
        post();
    }
}
