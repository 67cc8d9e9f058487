package com.tencent.mtt;

import android.app.Application;

import com.tencent.common.manifest.AppManifest;

/**
 * Installs the application context once the app's classes can all be loaded, and reads the
 * service registry from the app's manifests.
 */
public class ContextInstaller {
    public static void install(Application application) {
        ContextHolder.initAppContext(application);
        AppManifest.getInstance();
    }
}
