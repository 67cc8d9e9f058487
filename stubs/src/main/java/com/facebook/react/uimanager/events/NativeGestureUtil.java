package com.facebook.react.uimanager.events;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the React Native engine's gesture hand-off: a native view tells the JS touch
 * responder it took over a gesture. The stand-in has no JS responder, so it only keeps the
 * pending flag per view.
 */
public class NativeGestureUtil {
    private static final Map<View, Boolean> pending = new WeakHashMap<View, Boolean>();

    public static void notifyNativeGestureStarted(View view, MotionEvent event) {
        setChildPendingNativeGesture(view, true);
    }

    public static synchronized void setChildPendingNativeGesture(View view, boolean isPending) {
        pending.put(view, isPending);
    }

    public static synchronized boolean isChildPendingNativeGesture(View view) {
        Boolean value = pending.get(view);
        return value != null && value;
    }
}
