package com.tencent.common.imagecache.imagepipeline.producers;

import java.util.ArrayList;

/** The context of one fetch: whether it was cancelled and who wants to know. */
public class ProducerContext {
    private final ArrayList<ProducerContextCallbacks> callbacks = new ArrayList<ProducerContextCallbacks>();
    private boolean cancelled;

    public void addCallbacks(ProducerContextCallbacks cb) {
        boolean now;
        synchronized (this) {
            callbacks.add(cb);
            now = cancelled;
        }
        if (now) {
            cb.onCancellationRequested();
        }
    }

    public void cancel() {
        ArrayList<ProducerContextCallbacks> list;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            list = new ArrayList<ProducerContextCallbacks>(callbacks);
        }
        for (ProducerContextCallbacks cb : list) {
            cb.onCancellationRequested();
        }
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
