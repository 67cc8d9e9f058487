package com.tencent.mtt.callback;

/**
 * Receives the result of a request that may complete later.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
