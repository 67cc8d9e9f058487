package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.ReactContext;

/**
 * Stand-in for the React Native engine's event dispatcher: each event is written at once to the
 * context's RCTEventEmitter (no batching or coalescing).
 */
public class EventDispatcher {
    private final ReactContext reactContext;

    public EventDispatcher(ReactContext reactContext) {
        this.reactContext = reactContext;
    }

    public void dispatchEvent(Event event) {
        event.dispatch(reactContext.getJSModule(RCTEventEmitter.class));
    }
}
