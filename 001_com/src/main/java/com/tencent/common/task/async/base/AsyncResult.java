package com.tencent.common.task.async.base;

/** The outcome of an asynchronous operation: its result, or the error it failed with. */
public interface AsyncResult<T> {
    T getResult();

    Throwable getError();
}
