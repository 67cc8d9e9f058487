package com.tencent.mtt.browser.bar.progress.loading;

import java.util.ArrayList;

/**
 * Whether a page is loading (0) or loaded (1), with listeners told of each change.
 */
public class PageLoadState {
    public interface Listener {
        void onLoadStateChanged(byte state);
    }

    private byte state = 1;
    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

    public byte getState() {
        return state;
    }

    public void setState(byte state) {
        this.state = state;
        for (Listener l : new ArrayList<Listener>(listeners)) {
            l.onLoadStateChanged(state);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
