package com.tencent.common.threadpool;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's thread pools: main thread (tasks posted to its looper, run after the current one),
 * background (normal priority), IO, DB, timeout (tasks that callers wait on with a time limit),
 * core, picture and report, plus two looper threads. While the boot holds normal priority work
 * (setNormalAttributesDelay(true)), tasks posted with postForBackgroundTasks wait until
 * onBootComplete.
 */
public class BrowserExecutorSupplier {

    /** A task for the pools; subclasses put their work in doRun. */
    public static abstract class BackgroundRunable implements Runnable {
        @Override
        public void run() {
            doRun();
        }

        public abstract void doRun();
    }

    private final Executor mMainThreadExecutor = new Executor() {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    };
    private static final int BACKGROUND = 0;
    private static final int IO = 1;
    private static final int DB = 2;
    private static final int TIMEOUT = 3;
    private static final int CORE = 4;
    private static final int PICTURE = 5;
    private static final int REPORT = 6;
    private static final String[] NAMES = {"background", "io", "db", "timeout", "core", "picture", "report"};
    private static final int[] SIZES = {4, 3, 1, 0, 2, 2, 1};
    private final ExecutorService[] mPools = new ExecutorService[NAMES.length];
    private static final BrowserExecutorSupplier sInstance = new BrowserExecutorSupplier();
    private final List<Runnable> mHeld = new ArrayList<Runnable>();
    private boolean mNormalDelay;
    private HandlerThread mShortThread;
    private HandlerThread mLongThread;

    public static BrowserExecutorSupplier getInstance() {
        return sInstance;
    }

    /** The pool of that kind; a pool shut down with the app is made anew when asked for again. */
    private static ExecutorService pool(int kind) {
        synchronized (sInstance.mPools) {
            ExecutorService pool = sInstance.mPools[kind];
            if (pool == null || pool.isShutdown()) {
                ThreadFactory factory = factory(NAMES[kind]);
                pool = SIZES[kind] == 0 ? Executors.newCachedThreadPool(factory)
                        : Executors.newFixedThreadPool(SIZES[kind], factory);
                sInstance.mPools[kind] = pool;
            }
            return pool;
        }
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "browser-" + name + "-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }

    public static Executor forMainThreadTasks() {
        return sInstance.mMainThreadExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mMainThreadExecutor;
    }

    public static ExecutorService forBackgroundTasks() {
        return pool(BACKGROUND);
    }

    public static ExecutorService backgroundTaskExecutor() {
        return pool(BACKGROUND);
    }

    public static ExecutorService forIoTasks() {
        return pool(IO);
    }

    public ExecutorService getIoExecutor() {
        return pool(IO);
    }

    public static ExecutorService forDbTasks() {
        return pool(DB);
    }

    public static ExecutorService forTimeoutTasks() {
        return pool(TIMEOUT);
    }

    public static ExecutorService coreTaskExecutor() {
        return pool(CORE);
    }

    public ExecutorService getCoreTaskExecutor() {
        return pool(CORE);
    }

    public static ExecutorService pictureTaskExecutor() {
        return pool(PICTURE);
    }

    public static ExecutorService reportExecutor() {
        return pool(REPORT);
    }

    public static void postForBackgroundTasks(Runnable task) {
        synchronized (sInstance.mHeld) {
            if (sInstance.mNormalDelay) {
                sInstance.mHeld.add(task);
                return;
            }
        }
        pool(BACKGROUND).execute(task);
    }

    public static void postForIoTasks(Runnable task) {
        pool(IO).execute(task);
    }

    public static void postForDbTasks(Runnable task) {
        pool(DB).execute(task);
    }

    public static Future<?> postForTimeoutTasks(Runnable task) {
        return pool(TIMEOUT).submit(task);
    }

    public static <T> Future<T> postForTimeoutTasks(Callable<T> task) {
        return pool(TIMEOUT).submit(task);
    }

    public static synchronized Looper getLooperForRunShortTime() {
        if (sInstance.mShortThread == null) {
            sInstance.mShortThread = new HandlerThread("browser-short-time");
            sInstance.mShortThread.start();
        }
        return sInstance.mShortThread.getLooper();
    }

    public static synchronized Looper getLooperForRunLongTime() {
        if (sInstance.mLongThread == null) {
            sInstance.mLongThread = new HandlerThread("browser-long-time");
            sInstance.mLongThread.start();
        }
        return sInstance.mLongThread.getLooper();
    }

    /** While true, normal priority background tasks are held until onBootComplete. */
    public void setNormalAttributesDelay(boolean delay) {
        List<Runnable> release = null;
        synchronized (mHeld) {
            mNormalDelay = delay;
            if (!delay) {
                release = new ArrayList<Runnable>(mHeld);
                mHeld.clear();
            }
        }
        if (release != null) {
            for (Runnable task : release) {
                pool(BACKGROUND).execute(task);
            }
        }
    }

    public void onBootComplete() {
        setNormalAttributesDelay(false);
    }

    public void shutDown() {
        synchronized (mPools) {
            for (ExecutorService pool : mPools) {
                if (pool != null) {
                    pool.shutdown();
                }
            }
        }
    }
}
