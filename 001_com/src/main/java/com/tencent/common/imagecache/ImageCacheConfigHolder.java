/*
 * Exposes cache and decode switches from a module config that is looked up lazily from the app
 * manifest; both switches default to enabled when no config is registered.
 */
package com.tencent.common.imagecache;

import com.tencent.common.manifest.AppManifest;

public class ImageCacheConfigHolder {
    private static ImageCacheModuleConfig  config = null;

    public static boolean isCacheEnabled() {
        return getModuleConfig() != null ? getModuleConfig().isCacheEnabled() : true;
    }

    public static boolean isDecodeEnabled() {
        return getModuleConfig() != null ? getModuleConfig().isDecodeEnabled() : true;
    }

    static ImageCacheModuleConfig getModuleConfig() {
        // A null lookup is not cached, so the manifest is queried again on each call until a
        // config is found.
        if (config != null) return config;

        config = AppManifest.getInstance().queryExtension(ImageCacheModuleConfig.class, null);

        return config;
    }
}
