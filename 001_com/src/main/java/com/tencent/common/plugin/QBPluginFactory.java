package com.tencent.common.plugin;

import android.content.Context;

/** Gives plugin clients the plugin service: the local one in the browser process. */
public class QBPluginFactory {
    /** Hears whether binding to the plugin service worked. */
    public interface IBindPluginCallback {
        void onBindPluginSuccess(QBPluginProxy proxy);

        void onBindPluignFailed();
    }

    private static QBPluginFactory sInstance;
    private QBPluginServiceImpl localService;

    public static synchronized QBPluginFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QBPluginFactory();
        }
        return sInstance;
    }

    public synchronized void setLocalPluginServiceImpl(QBPluginServiceImpl service) {
        localService = service;
    }

    public void bindPluginService(IBindPluginCallback callback, int type) {
        QBPluginServiceImpl s;
        synchronized (this) {
            s = localService;
        }
        if (callback == null) {
            return;
        }
        if (s != null) {
            callback.onBindPluginSuccess(new QBPluginProxy(s));
        } else {
            callback.onBindPluignFailed();
        }
    }
}
