package com.tencent.mtt.qbcontext.core;

import com.tencent.common.manifest.AppManifest;

/** The app's service locator: the manifests' implementation of a service interface, or null. */
public class QBContext {
    private static final QBContext sInstance = new QBContext();

    public static QBContext getInstance() {
        return sInstance;
    }

    public <T> T getService(Class<T> service) {
        return AppManifest.getInstance().queryService(service);
    }
}
