package com.tencent.mtt.businesscenter.page;

/** A page task waiting to run; once cancelled it does nothing when it runs. */
abstract class PendingTask implements Runnable {
    private volatile boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public final void run() {
        if (!cancelled) {
            doRun();
        }
    }

    protected abstract void doRun();
}
