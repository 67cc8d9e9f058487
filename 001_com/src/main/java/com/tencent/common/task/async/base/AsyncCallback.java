package com.tencent.common.task.async.base;

/** Told once an asynchronous operation ends: onFailure when it has an error, else onSuccess. */
public abstract class AsyncCallback<T> {
    public void onComplete(AsyncResult<T> result) {
        if (result.getError() != null) {
            onFailure(result);
        } else {
            onSuccess(result);
        }
    }

    protected abstract void onSuccess(AsyncResult<T> result);

    protected abstract void onFailure(AsyncResult<T> result);
}
