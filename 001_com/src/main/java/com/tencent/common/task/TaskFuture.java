package com.tencent.common.task;

import android.os.Handler;
import android.os.Looper;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.common.utils.LogUtils;
import com.tencent.common.wup.IWUPRequestCallBack;
import com.tencent.common.wup.WUPRequestBase;
import com.tencent.common.wup.WUPResponseBase;
import com.tencent.common.wup.WUPTaskProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * The future result of background work, a delay or a WUP request. It ends once, with a result,
 * an error (faulted) or cancelled; continueWith runs the next step when it ends, on the thread
 * that ended it (a delay ends on the main thread).
 */
public class TaskFuture<T> {
    private static Handler sMainHandler;

    private final Object mLock = new Object();
    private boolean mCompleted;
    private boolean mCancelled;
    private T mResult;
    private Exception mError;
    private List<Runnable> mContinuations = new ArrayList<Runnable>();

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    public boolean isCompleted() {
        synchronized (mLock) {
            return mCompleted;
        }
    }

    public boolean isCancelled() {
        synchronized (mLock) {
            return mCancelled;
        }
    }

    public boolean isFaulted() {
        synchronized (mLock) {
            return mError != null;
        }
    }

    public T getResult() {
        synchronized (mLock) {
            return mResult;
        }
    }

    public Exception getError() {
        synchronized (mLock) {
            return mError;
        }
    }

    private boolean end(T result, Exception error, boolean cancelled) {
        List<Runnable> continuations;
        synchronized (mLock) {
            if (mCompleted) {
                return false;
            }
            mCompleted = true;
            mResult = result;
            mError = error;
            mCancelled = cancelled;
            continuations = mContinuations;
            mContinuations = null;
        }
        for (Runnable continuation : continuations) {
            continuation.run();
        }
        return true;
    }

    boolean setResult(T result) {
        return end(result, null, false);
    }

    boolean setError(Exception error) {
        return end(null, error, false);
    }

    boolean setCancelled() {
        return end(null, null, true);
    }

    /** Runs the continuation when this ends; its result or exception ends the returned future. */
    public <R> TaskFuture<R> continueWith(final TaskContinuation<T, R> continuation) {
        final TaskFuture<R> next = new TaskFuture<R>();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                try {
                    next.setResult(continuation.then(TaskFuture.this));
                } catch (Exception e) {
                    next.setError(e);
                }
            }
        };
        boolean runNow;
        synchronized (mLock) {
            runNow = mCompleted;
            if (!runNow) {
                mContinuations.add(step);
            }
        }
        if (runNow) {
            step.run();
        }
        return next;
    }

    /**
     * Like continueWith, with the continuation run on the background pool (executor 0) or on the
     * main thread (executor 1).
     */
    public <R> TaskFuture<R> continueWith(final TaskContinuation<T, R> continuation, int executor) {
        final Executor target = executor == 1 ? BrowserExecutorSupplier.forMainThreadTasks()
                : BrowserExecutorSupplier.forBackgroundTasks();
        final TaskFuture<R> next = new TaskFuture<R>();
        continueWith(new TaskContinuation<T, Void>() {
            @Override
            public Void then(final TaskFuture<T> task) {
                target.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            next.setResult(continuation.then(task));
                        } catch (Exception e) {
                            next.setError(e);
                        }
                    }
                });
                return null;
            }
        });
        return next;
    }

    private static <T> TaskFuture<T> callOn(final Callable<T> callable, final boolean quietly) {
        final TaskFuture<T> future = new TaskFuture<T>();
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.setResult(callable.call());
                } catch (Exception e) {
                    if (quietly) {
                        LogUtils.e("TaskFuture", e);
                        future.setResult(null);
                    } else {
                        future.setError(e);
                    }
                }
            }
        });
        return future;
    }

    /** Runs the callable on the background pool. */
    public static <T> TaskFuture<T> callInBackground(Callable<T> callable) {
        return callOn(callable, false);
    }

    public static <T> TaskFuture<T> submit(Callable<T> callable) {
        return callOn(callable, false);
    }

    /** Like submit, but an exception is only logged and the future ends with a null result. */
    public static <T> TaskFuture<T> submitQuietly(Callable<T> callable) {
        return callOn(callable, true);
    }

    public static TaskFuture<Void> delay(long delayMillis) {
        return delay(delayMillis, null);
    }

    /** Ends on the main thread after the delay, or cancelled as soon as the token is cancelled. */
    public static TaskFuture<Void> delay(long delayMillis, CancellationToken token) {
        final TaskFuture<Void> future = new TaskFuture<Void>();
        if (token != null && token.isCancellationRequested()) {
            future.setCancelled();
            return future;
        }
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                future.setResult(null);
            }
        };
        mainHandler().postDelayed(timeout, delayMillis);
        if (token != null) {
            token.register(new Runnable() {
                @Override
                public void run() {
                    mainHandler().removeCallbacks(timeout);
                    future.setCancelled();
                }
            });
        }
        return future;
    }

    /** Sends the WUP request; the future ends with its response, or faulted when it fails. */
    public static TaskFuture<WUPResponseBase> call(WUPRequestBase request) {
        final TaskFuture<WUPResponseBase> future = new TaskFuture<WUPResponseBase>();
        request.setRequestCallBack(new IWUPRequestCallBack() {
            @Override
            public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response) {
                future.setResult(response);
            }

            @Override
            public void onWUPTaskFail(WUPRequestBase request) {
                future.setError(new Exception("WUP request failed: " + request.getFailedReason()));
            }
        });
        if (!WUPTaskProxy.send(request)) {
            future.setError(new Exception("WUP request not sent"));
        }
        return future;
    }

    public static TaskFuture<WUPResponseBase> sendRequest(WUPRequestBase request) {
        return call(request);
    }
}
