package com.tencent.mtt.qbcontext.core;

import com.tencent.common.manifest.AppManifest;

/**
 * The app's service locator: the manifests' implementation of a service interface, else the first
 * IServiceProvider (bound in the manifests as extensions) that has one, or null.
 */
public class QBContext {
    private static final QBContext sInstance = new QBContext();

    /** Supplies services of a part that the manifests do not bind one by one. */
    public interface IServiceProvider {
        <T> T getService(Class<T> service);
    }

    public static QBContext getInstance() {
        return sInstance;
    }

    public <T> T getService(Class<T> service) {
        T impl = AppManifest.getInstance().queryService(service);
        if (impl == null) {
            for (IServiceProvider provider : AppManifest.getInstance().queryExtensions(IServiceProvider.class)) {
                impl = provider.getService(service);
                if (impl != null) {
                    break;
                }
            }
        }
        return impl;
    }
}
