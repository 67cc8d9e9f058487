package com.tencent.common.task;

import java.util.ArrayList;
import java.util.List;

/** Cancels the work its token was given to (e.g. TaskFuture.delay). */
public class CancellationTokenSource {
    private final CancellationToken mToken = new CancellationToken(this);
    private final List<Runnable> mActions = new ArrayList<Runnable>();
    private boolean mCancelled;

    public CancellationToken getToken() {
        return mToken;
    }

    public synchronized boolean isCancellationRequested() {
        return mCancelled;
    }

    public void cancel() {
        List<Runnable> actions;
        synchronized (this) {
            if (mCancelled) {
                return;
            }
            mCancelled = true;
            actions = new ArrayList<Runnable>(mActions);
            mActions.clear();
        }
        for (Runnable action : actions) {
            action.run();
        }
    }

    void register(Runnable action) {
        boolean runNow;
        synchronized (this) {
            runNow = mCancelled;
            if (!runNow) {
                mActions.add(action);
            }
        }
        if (runNow) {
            action.run();
        }
    }
}
