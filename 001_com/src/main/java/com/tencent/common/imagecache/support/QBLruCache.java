package com.tencent.common.imagecache.support;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache of at most maxSize units (sizeOf each entry, 1 by default).
 */
public class QBLruCache<T, U> {
    private final LinkedHashMap<T, U> map = new LinkedHashMap<T, U>(16, 0.75f, true);
    private final int maxSize;
    private int size;

    public QBLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
    }

    protected int sizeOf(T key, U value) {
        return 1;
    }

    /** Told when an entry leaves the cache (evicted or replaced). */
    protected void entryRemoved(boolean evicted, T key, U oldValue, U newValue) {
    }

    public synchronized U get(T key) {
        return map.get(key);
    }

    public U put(T key, U value) {
        U old;
        synchronized (this) {
            size += sizeOf(key, value);
            old = map.put(key, value);
            if (old != null) {
                size -= sizeOf(key, old);
            }
        }
        if (old != null) {
            entryRemoved(false, key, old, value);
        }
        trimToSize(maxSize);
        return old;
    }

    public U remove(T key) {
        U old;
        synchronized (this) {
            old = map.remove(key);
            if (old != null) {
                size -= sizeOf(key, old);
            }
        }
        if (old != null) {
            entryRemoved(false, key, old, null);
        }
        return old;
    }

    public void trimToSize(int max) {
        while (true) {
            T key;
            U value;
            synchronized (this) {
                if (size <= max || map.isEmpty()) {
                    return;
                }
                Iterator<Map.Entry<T, U>> it = map.entrySet().iterator();
                Map.Entry<T, U> e = it.next();
                key = e.getKey();
                value = e.getValue();
                it.remove();
                size -= sizeOf(key, value);
            }
            entryRemoved(true, key, value, null);
        }
    }

    public synchronized int size() {
        return size;
    }

    public int maxSize() {
        return maxSize;
    }
}
