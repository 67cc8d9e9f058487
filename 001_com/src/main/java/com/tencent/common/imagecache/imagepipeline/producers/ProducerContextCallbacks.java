package com.tencent.common.imagecache.imagepipeline.producers;

/** Hears a fetch being cancelled. */
public abstract class ProducerContextCallbacks {
    public void onCancellationRequested() {
    }
}
