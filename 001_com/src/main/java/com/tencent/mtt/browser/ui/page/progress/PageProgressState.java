package com.tencent.mtt.browser.ui.page.progress;

import java.util.ArrayList;

/** The load state of a page (0 idle, 1 loading, 2 finished) that progress bars follow. */
public class PageProgressState {
    public interface Observer {
        void onStateChanged(byte state);
    }

    private byte state = 0;
    private final ArrayList<Observer> observers = new ArrayList<Observer>();

    public void setState(byte state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        for (Observer o : new ArrayList<Observer>(observers)) {
            o.onStateChanged(state);
        }
    }

    public byte getState() {
        return state;
    }

    public void addObserver(Observer o) {
        if (o != null && !observers.contains(o)) {
            observers.add(o);
        }
    }

    public void removeObserver(Observer o) {
        observers.remove(o);
    }
}
