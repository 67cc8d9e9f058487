package com.tencent.common.imagecache.support.datasource;

import java.util.ArrayList;
import java.util.concurrent.Executor;

/**
 * The result of an asynchronous fetch. Subscribers hear when it finishes (on their executor,
 * or at once when none is given).
 */
public class DataSource<T> {
    private T result;
    private Throwable failure;
    private boolean finished;
    private boolean closed;
    private final ArrayList<Object[]> subscribers = new ArrayList<Object[]>();

    public synchronized boolean isFinished() {
        return finished;
    }

    public synchronized boolean hasFailed() {
        return failure != null;
    }

    public synchronized Throwable getFailureCause() {
        return failure;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    public void subscribe(DataSubscriber<T> subscriber, Executor executor) {
        boolean done;
        synchronized (this) {
            done = finished;
            if (!done) {
                subscribers.add(new Object[]{subscriber, executor});
            }
        }
        if (done) {
            notify(subscriber, executor);
        }
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setFailure(Throwable t) {
        finish(null, t);
    }

    private void finish(T value, Throwable t) {
        ArrayList<Object[]> subs;
        synchronized (this) {
            if (finished || closed) {
                return;
            }
            result = value;
            failure = t;
            finished = true;
            subs = new ArrayList<Object[]>(subscribers);
            subscribers.clear();
        }
        for (Object[] s : subs) {
            notify((DataSubscriber<T>) s[0], (Executor) s[1]);
        }
    }

    private void notify(final DataSubscriber<T> subscriber, Executor executor) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (hasFailed()) {
                    subscriber.onFailure(DataSource.this);
                } else {
                    subscriber.onNewResult(DataSource.this);
                }
            }
        };
        if (executor != null) {
            executor.execute(r);
        } else {
            r.run();
        }
    }

    public synchronized boolean close() {
        boolean was = closed;
        closed = true;
        return !was;
    }
}
