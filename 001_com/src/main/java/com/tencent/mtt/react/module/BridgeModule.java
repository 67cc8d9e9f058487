package com.tencent.mtt.react.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.tencent.mtt.react.inhost.QBReactBridgeManager;

/**
 * Carries a React page's UI events to the host handlers registered with QBReactBridgeManager.
 */
@ReactModule(name = BridgeModule.REACT_CLASS)
public class BridgeModule extends ReactContextBaseJavaModule {
    protected static final String REACT_CLASS = "QBBridgeModule";

    public BridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * The callback gets false when the host has no handler for the event.
     */
    @ReactMethod
    public void callUiEvent(String namespace, String eventName, ReadableMap args, Callback callback) {
        if (!QBReactBridgeManager.getInstance().dispatchUiEvent(namespace, eventName, Arguments.toBundle(args), callback)
                && callback != null) {
            callback.invoke(false);
        }
    }
}
