package com.tencent.common.service;

import android.content.Context;

import com.tencent.common.service.remote.CommonServiceStub;

/** The common service registered by the browser process. */
public class ServiceRegistry {
    private static ServiceRegistry sInstance;
    private CommonServiceStub service;

    public static synchronized ServiceRegistry getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ServiceRegistry();
        }
        return sInstance;
    }

    public synchronized void register(CommonServiceStub service) {
        this.service = service;
    }

    public synchronized CommonServiceStub getService() {
        return service;
    }
}
