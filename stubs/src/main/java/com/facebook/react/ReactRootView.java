package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

/**
 * Stand-in for the React Native engine's root view: the view a JS application is started in.
 * Starting asks the instance's AppRegistry to run the application with the root tag and the
 * initial properties (recorded by the catalyst instance, which has no JS runtime).
 */
public class ReactRootView extends FrameLayout {
    /** The JS module that starts and stops applications in root views. */
    public interface AppRegistry extends JavaScriptModule {
        void runApplication(String appKey, WritableMap appParameters);

        void unmountApplicationComponentAtRootTag(int rootNodeTag);
    }

    private static int nextRootTag = 1;

    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private int rootViewTag;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager instanceManager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = instanceManager;
        jsModuleName = moduleName;
        synchronized (ReactRootView.class) {
            rootViewTag = nextRootTag;
            nextRootTag += 10;
        }
        setId(rootViewTag);
        ReactContext context = instanceManager.getCurrentReactContext();
        if (context != null) {
            WritableMap params = Arguments.createMap();
            params.putInt("rootTag", rootViewTag);
            if (initialProperties != null) {
                params.putMap("initialProps", Arguments.fromBundle(initialProperties));
            }
            context.getJSModule(AppRegistry.class).runApplication(moduleName, params);
        }
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            ReactContext context = reactInstanceManager.getCurrentReactContext();
            if (context != null && context.hasActiveCatalystInstance()) {
                context.getJSModule(AppRegistry.class).unmountApplicationComponentAtRootTag(rootViewTag);
            }
            reactInstanceManager = null;
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public int getRootViewTag() {
        return rootViewTag;
    }
}
