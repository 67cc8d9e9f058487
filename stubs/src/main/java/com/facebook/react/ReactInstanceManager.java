package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.cxxbridge.CatalystInstanceImpl;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIImplementationProvider;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the React Native engine's instance manager. Creating the context builds the
 * native side the packages declare (modules, view managers, the UI manager), hands the main
 * bundle to the catalyst instance (which has no JS runtime) and reports the new context to the
 * listeners on the main thread. A package or module that throws fails the start: listeners get
 * null, as the engine reports a failed start.
 */
public class ReactInstanceManager {
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsBundleFile;
    private final String bundleAssetName;
    private final String jsMainModuleName;
    private final boolean useDeveloperSupport;
    private final NativeModuleCallExceptionHandler exceptionHandler;
    private final UIImplementationProvider uiImplementationProvider;
    private final ReactNativeConfigs configs;
    private final List<ReactInstanceEventListener> listeners = new ArrayList<ReactInstanceEventListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ReactContext currentReactContext;
    private boolean resumed;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile,
                         String bundleAssetName, String jsMainModuleName, boolean useDeveloperSupport,
                         NativeModuleCallExceptionHandler exceptionHandler,
                         UIImplementationProvider uiImplementationProvider, ReactNativeConfigs configs) {
        this.application = application;
        this.packages = packages;
        this.jsBundleFile = jsBundleFile;
        this.bundleAssetName = bundleAssetName;
        this.jsMainModuleName = jsMainModuleName;
        this.useDeveloperSupport = useDeveloperSupport;
        this.exceptionHandler = exceptionHandler;
        this.uiImplementationProvider = uiImplementationProvider;
        this.configs = configs;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void createReactContextInBackground() {
        ReactContext context = null;
        try {
            context = createReactContext();
        } catch (RuntimeException e) {
            if (exceptionHandler == null) {
                throw e;
            }
            exceptionHandler.handleException(e);
        }
        final ReactContext result = context;
        currentReactContext = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ReactInstanceEventListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<ReactInstanceEventListener>(listeners);
                }
                for (ReactInstanceEventListener listener : copy) {
                    listener.onReactContextInitialized(result);
                }
            }
        });
    }

    private ReactContext createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<NativeModule>();
        List<ViewManager> viewManagers = new ArrayList<ViewManager>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        modules.add(new UIManagerModule(reactContext, viewManagers, uiImplementationProvider));
        CatalystInstanceImpl instance = new CatalystInstanceImpl(modules);
        reactContext.initializeWithInstance(instance);
        String bundle = jsBundleFile != null ? jsBundleFile : "assets://" + bundleAssetName;
        JSBundleLoader.createFileLoader(bundle).loadScript(instance);
        for (NativeModule module : modules) {
            module.initialize();
        }
        return reactContext;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public boolean getDevSupportEnabled() {
        return useDeveloperSupport;
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public ReactNativeConfigs getReactNativeConfigs() {
        return configs;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        resumed = true;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public void onHostPause() {
        resumed = false;
    }

    public void onHostDestroy() {
        resumed = false;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(null);
        }
    }

    public boolean isResumed() {
        return resumed;
    }

    public void destroy() {
        ReactContext context = currentReactContext;
        currentReactContext = null;
        if (context != null && context.getCatalystInstance() != null) {
            context.getCatalystInstance().destroy();
        }
    }
}
