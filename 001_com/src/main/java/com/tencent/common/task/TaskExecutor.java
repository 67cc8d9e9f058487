package com.tencent.common.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

import java.util.concurrent.Callable;

/**
 * Runs work for the UI and in the background: the static execute(Callable) runs on the main
 * thread (at once when already there); execute(Runnable) on the background pool, and
 * executeWithPriority there at the given thread priority (Android's -20..19 scale).
 */
public class TaskExecutor {
    private static final TaskExecutor sInstance = new TaskExecutor();
    private static Handler sMainHandler;

    public static TaskExecutor getInstance() {
        return sInstance;
    }

    public static <T> TaskFuture<T> execute(final Callable<T> callable) {
        final TaskFuture<T> future = new TaskFuture<T>();
        Runnable step = new Runnable() {
            @Override
            public void run() {
                try {
                    future.setResult(callable.call());
                } catch (Exception e) {
                    future.setError(e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            step.run();
        } else {
            synchronized (TaskExecutor.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(step);
        }
        return future;
    }

    public void execute(Runnable task) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(task);
    }

    public void executeWithPriority(final Runnable task, final int priority) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                int old = Process.getThreadPriority(Process.myTid());
                Process.setThreadPriority(priority);
                try {
                    task.run();
                } finally {
                    Process.setThreadPriority(old);
                }
            }
        });
    }
}
