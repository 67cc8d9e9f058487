package com.tencent.common.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.common.threadpool.BrowserExecutorSupplier;

/**
 * A background worker: post/postDelayed run on its own looper thread, in order; execute and
 * executeDelayed run on the background pool. Pending runnables can be taken back with
 * cancel/remove/removeTask.
 */
public class TaskRunner {
    private static volatile TaskRunner sInstance;

    public final Looper looper;
    private final Handler mHandler;

    public static TaskRunner getInstance() {
        if (sInstance == null) {
            synchronized (TaskRunner.class) {
                if (sInstance == null) {
                    sInstance = new TaskRunner();
                }
            }
        }
        return sInstance;
    }

    private TaskRunner() {
        HandlerThread thread = new HandlerThread("TaskRunner");
        thread.start();
        looper = thread.getLooper();
        mHandler = new Handler(looper);
    }

    public void post(Runnable task) {
        mHandler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, delayMillis);
    }

    public void execute(Runnable task) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(task);
    }

    public void execute(Runnable task, long delayMillis) {
        executeDelayed(task, delayMillis);
    }

    /** After the delay, hands the task to the pool; the task itself is the message's token. */
    public void executeDelayed(final Runnable task, long delayMillis) {
        mHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                BrowserExecutorSupplier.forBackgroundTasks().execute(task);
            }
        }, task, SystemClock.uptimeMillis() + delayMillis);
    }

    public void cancel(Runnable task) {
        remove(task);
    }

    public void removeTask(Runnable task) {
        remove(task);
    }

    public void remove(Runnable task) {
        mHandler.removeCallbacks(task);
        mHandler.removeCallbacksAndMessages(task);
    }
}
