package com.tencent.common.task;

/** What runs after a TaskFuture ends; its return value completes the next TaskFuture. */
public interface TaskContinuation<T, R> {
    R then(TaskFuture<T> task) throws Exception;
}
