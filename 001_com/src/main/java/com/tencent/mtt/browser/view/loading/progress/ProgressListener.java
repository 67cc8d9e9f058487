package com.tencent.mtt.browser.view.loading.progress;

/** Told when a progress bar has run to its end. */
public interface ProgressListener {
    void onProgressFinished();
}
