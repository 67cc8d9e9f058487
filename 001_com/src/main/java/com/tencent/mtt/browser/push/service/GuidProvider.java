package com.tencent.mtt.browser.push.service;

import com.tencent.mtt.base.wup.GuidManager;
import com.tencent.mtt.base.wup.WupCallback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push process's GUID: the stored one, or one asked from the server by start(). The
 * registered listeners hear when the request has ended.
 */
public class GuidProvider implements WupCallback {
    private static GuidProvider sInstance;
    final CopyOnWriteArrayList<ServiceLoginListener> listeners = new CopyOnWriteArrayList<ServiceLoginListener>();
    volatile boolean requesting;

    public static synchronized GuidProvider getInstance() {
        if (sInstance == null) {
            sInstance = new GuidProvider();
        }
        return sInstance;
    }

    public byte[] getGuid() {
        return GuidManager.getInstance().getGuidBytes();
    }

    public void register(ServiceLoginListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(ServiceLoginListener listener) {
        listeners.remove(listener);
    }

    /** Asks the server for a GUID unless a request is already out. */
    public synchronized void start() {
        if (requesting) {
            return;
        }
        requesting = true;
        GuidManager.getInstance().requestGuid(this, null);
    }

    @Override
    public void onResult(Object result) {
        finish(GuidManager.getInstance().isAllZero(getGuid()) ? -1 : 0);
    }

    @Override
    public void onResultWithMessage(Object result, String msgKey) {
        onResult(result);
    }

    void finish(int ret) {
        requesting = false;
        for (ServiceLoginListener l : listeners) {
            l.onServiceLoginEnd(ret);
        }
    }
}
