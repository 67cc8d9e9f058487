package com.tencent.common.task;

/** Tells whether the owner of a CancellationTokenSource asked to cancel. */
public class CancellationToken {
    private final CancellationTokenSource mSource;

    CancellationToken(CancellationTokenSource source) {
        mSource = source;
    }

    public boolean isCancellationRequested() {
        return mSource.isCancellationRequested();
    }

    void register(Runnable action) {
        mSource.register(action);
    }
}
