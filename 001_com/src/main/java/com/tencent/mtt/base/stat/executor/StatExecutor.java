package com.tencent.mtt.base.stat.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** The one stat thread: stat work runs here in the order it was submitted. */
public class StatExecutor implements Executor {
    private static final StatExecutor INSTANCE = new StatExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stat-executor");
            t.setDaemon(true);
            return t;
        }
    });

    public static StatExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        if (task != null) {
            executor.execute(task);
        }
    }
}
