package com.tencent.mtt.base.task;

/** Hears a task's life: created, started, progress, completed, failed (also when canceled), extra events. */
public interface TaskObserver {
    void onTaskCreated(Task task);

    void onTaskStarted(Task task);

    void onTaskProgress(Task task);

    void onTaskCompleted(Task task);

    void onTaskFailed(Task task);

    void onTaskExtEvent(Task task);
}
