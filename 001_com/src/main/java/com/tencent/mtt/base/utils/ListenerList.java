package com.tencent.mtt.base.utils;

import java.util.ArrayList;

/** Listeners, each once; getAll gives a copy to notify without locking. */
public class ListenerList<T> {
    private final ArrayList<T> listeners = new ArrayList<T>();

    public synchronized void add(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void remove(T listener) {
        listeners.remove(listener);
    }

    public synchronized ArrayList<T> getAll() {
        return new ArrayList<T>(listeners);
    }

    public ArrayList<T> getListeners() {
        return getAll();
    }

    public synchronized int size() {
        return listeners.size();
    }

    public synchronized void clear() {
        listeners.clear();
    }
}
