package com.tencent.mtt.external.circle.publisher;

import android.util.SparseArray;

import com.tencent.mtt.external.circle.facade.ICircleService;

/**
 * The publish listeners of the open publisher windows, by the service id the window was opened
 * with.
 */
public class CircleServiceRegistry {
    private static final SparseArray<ICircleService.PublishListener> listeners = new SparseArray<ICircleService.PublishListener>();
    private static int nextId = 1;

    public static synchronized int addListener(ICircleService.PublishListener listener) {
        int id = nextId++;
        listeners.put(id, listener);
        return id;
    }

    public static synchronized ICircleService.PublishListener getListener(int serviceId) {
        return listeners.get(serviceId);
    }

    public static synchronized void removeListener(int serviceId) {
        listeners.remove(serviceId);
    }
}
