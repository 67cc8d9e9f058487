package com.tencent.mtt.browser.view.loading.progress;

/**
 * Drives a loading bar: state 0 idle, 1 loading, 2 finished. Progress 100 (or state 2) finishes
 * it and tells the listener once.
 */
public class ProgressController {
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_FINISHED = 2;

    private ProgressBarView view;
    private ProgressListener listener;
    private byte state = STATE_IDLE;
    private int progress = 0;

    public void attachView(ProgressBarView view) {
        this.view = view;
        if (view != null) {
            view.setProgress(progress);
        }
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setState(byte state) {
        byte old = this.state;
        this.state = state;
        if (state == STATE_LOADING && old != STATE_LOADING) {
            setProgress(0, false);
        } else if (state == STATE_FINISHED && old != STATE_FINISHED) {
            setProgress(100, false);
        }
    }

    public byte getState() {
        return state;
    }

    public void setProgress(int progress, boolean animate) {
        this.progress = Math.max(0, Math.min(100, progress));
        if (view != null) {
            view.setProgress(this.progress);
        }
        if (this.progress >= 100 && state != STATE_FINISHED) {
            state = STATE_FINISHED;
        }
        if (this.progress >= 100 && listener != null) {
            ProgressListener l = listener;
            listener = null;
            l.onProgressFinished();
        }
    }

    public int getProgress() {
        return progress;
    }
}
