package com.tencent.mtt.browser.prerender.core.page;

/** A page loaded ahead of being shown: its load state (0 none, 2 committed) and progress. */
public class PrerenderPage {
    private byte loadState = 0;
    private int progress = 0;

    public byte getLoadState() {
        return loadState;
    }

    public void setLoadState(byte state) {
        loadState = state;
    }

    public void onProgress(int progress, boolean fromPrerender) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
