package com.tencent.common.task;

import com.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.base.task.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks on the background pool. A background task (Task.setIsBackgroudTask) added before
 * the app lets background work run (runBackgroundTasks) waits until then; canceled or removed
 * tasks that have not started are dropped.
 */
public class TaskScheduler {
    private static final TaskScheduler sInstance = new TaskScheduler();

    private final List<Task> mWaiting = new ArrayList<Task>();
    private boolean mBackgroundAllowed;

    public static TaskScheduler getInstance() {
        return sInstance;
    }

    public void addTask(Task task) {
        if (task == null) {
            return;
        }
        synchronized (mWaiting) {
            mWaiting.add(task);
            if (task.getIsBackGroudTask() && !mBackgroundAllowed) {
                return;
            }
        }
        post(task);
    }

    /** Runs the task now on the pool, whatever its kind. */
    public void execute(Task task) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(task);
    }

    private void post(final Task task) {
        BrowserExecutorSupplier.forBackgroundTasks().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mWaiting) {
                    if (!mWaiting.remove(task)) {
                        return;
                    }
                }
                task.run();
            }
        });
    }

    public void removeTask(Task task) {
        synchronized (mWaiting) {
            mWaiting.remove(task);
        }
    }

    public void cancelTask(Task task) {
        if (task != null) {
            removeTask(task);
            task.cancel();
        }
    }

    /** From now on background tasks run; the ones waiting start. */
    public void runBackgroundTasks() {
        List<Task> held = new ArrayList<Task>();
        synchronized (mWaiting) {
            mBackgroundAllowed = true;
            for (Task task : mWaiting) {
                if (task.getIsBackGroudTask()) {
                    held.add(task);
                }
            }
        }
        for (Task task : held) {
            post(task);
        }
    }
}
