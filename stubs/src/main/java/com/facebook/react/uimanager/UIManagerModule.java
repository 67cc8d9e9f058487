package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the React Native engine's UI manager module: holds the view managers of the
 * instance by name and the event dispatcher through which views send events to JS.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final Map<String, ViewManager> viewManagers = new LinkedHashMap<String, ViewManager>();
    private final EventDispatcher eventDispatcher;
    private final UIImplementationProvider uiImplementationProvider;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> managers,
                           UIImplementationProvider uiImplementationProvider) {
        super(reactContext);
        for (ViewManager manager : managers) {
            viewManagers.put(manager.getName(), manager);
        }
        this.uiImplementationProvider = uiImplementationProvider;
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public ViewManager getViewManager(String className) {
        return viewManagers.get(className);
    }

    public UIImplementationProvider getUIImplementationProvider() {
        return uiImplementationProvider;
    }
}
