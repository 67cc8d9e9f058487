package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.uimanager.UIImplementationProvider;

import java.util.List;

/**
 * Stand-in for the React Native engine's host: holds one instance manager built from what the
 * subclass supplies (packages, bundle, developer mode, fork configs).
 */
public abstract class ReactNativeHost {
    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = createReactInstanceManager();
        }
        return reactInstanceManager;
    }

    public boolean hasInstance() {
        return reactInstanceManager != null;
    }

    public void clear() {
        if (reactInstanceManager != null) {
            reactInstanceManager.destroy();
            reactInstanceManager = null;
        }
    }

    protected ReactInstanceManager createReactInstanceManager() {
        return new ReactInstanceManager(application, getPackages(), getMainJSBundleFile(), getBundleAssetName(),
                getJSMainModuleName(), getUseDeveloperSupport(), getNativeModuleCallExceptionHandler(),
                getUIImplementationProvider(), getReactNativeConfigs());
    }

    protected final Application getApplication() {
        return application;
    }

    protected UIImplementationProvider getUIImplementationProvider() {
        return new UIImplementationProvider();
    }

    protected NativeModuleCallExceptionHandler getNativeModuleCallExceptionHandler() {
        return null;
    }

    protected String getJSMainModuleName() {
        return "index.android";
    }

    protected String getMainJSBundleFile() {
        return null;
    }

    protected String getBundleAssetName() {
        return "index.android.bundle";
    }

    protected ReactNativeConfigs getReactNativeConfigs() {
        return null;
    }

    protected abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();
}
