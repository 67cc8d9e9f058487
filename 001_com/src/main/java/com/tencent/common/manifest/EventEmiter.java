package com.tencent.common.manifest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.EventReceiver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends events to their receivers by name. The manifests list the receivers of each event: GET
 * and QUERY receivers are reached through their class (AppManifest.getInstance), NONE receivers
 * are the objects registered for that event. A registered object that no manifest lists is
 * reached through its method annotated with @EventReceiver for the event. The named method takes
 * the EventMessage and runs on the emitting thread ("EMITER") or on the main thread
 * ("MAINTHREAD").
 */
public class EventEmiter {
    private static final String TAG = "EventEmiter";
    private static final EventEmiter sDefault = new EventEmiter();

    private final Map<String, List<Object>> mRegistered = new HashMap<String, List<Object>>();
    private Handler mMainHandler;

    public static EventEmiter getDefault() {
        return sDefault;
    }

    public void register(String eventName, Object receiver) {
        synchronized (mRegistered) {
            List<Object> list = mRegistered.get(eventName);
            if (list == null) {
                list = new ArrayList<Object>();
                mRegistered.put(eventName, list);
            }
            if (!list.contains(receiver)) {
                list.add(receiver);
            }
        }
    }

    public void unregister(String eventName, Object receiver) {
        synchronized (mRegistered) {
            List<Object> list = mRegistered.get(eventName);
            if (list != null) {
                list.remove(receiver);
            }
        }
    }

    public void emit(EventMessage message) {
        List<Object> registered;
        synchronized (mRegistered) {
            List<Object> list = mRegistered.get(message.eventName);
            registered = list != null ? new ArrayList<Object>(list) : new ArrayList<Object>();
        }
        Map<Object, Boolean> reached = new IdentityHashMap<Object, Boolean>();
        AppManifest manifest = AppManifest.getInstance();
        for (EventReceiverImpl receiver : manifest.eventReceivers(message.eventName)) {
            if (receiver.createMethod == CreateMethod.NONE) {
                for (Object target : registered) {
                    if (isA(target, receiver.className)) {
                        deliver(target, receiver.methodName, receiver.threadMode, message, reached);
                    }
                }
            } else {
                Object target = manifest.getInstance(receiver.className, receiver.createMethod);
                if (target != null) {
                    deliver(target, receiver.methodName, receiver.threadMode, message, reached);
                }
            }
        }
        for (Object target : registered) {
            if (reached.containsKey(target)) {
                continue;
            }
            for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    EventReceiver annotation = method.getAnnotation(EventReceiver.class);
                    if (annotation != null && annotation.eventName().equals(message.eventName)) {
                        deliver(target, method.getName(), annotation.threadMode(), message, reached);
                    }
                }
            }
        }
    }

    private static boolean isA(Object target, String className) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private void deliver(final Object target, String methodName, String threadMode, final EventMessage message,
                         Map<Object, Boolean> reached) {
        if (reached.put(target, Boolean.TRUE) != null) {
            return;
        }
        final Method method = findMethod(target.getClass(), methodName);
        if (method == null) {
            Log.e(TAG, target.getClass().getName() + " has no receiver " + methodName);
            return;
        }
        if ("MAINTHREAD".equals(threadMode) && Looper.myLooper() != Looper.getMainLooper()) {
            synchronized (this) {
                if (mMainHandler == null) {
                    mMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    invoke(target, method, message);
                }
            });
        } else {
            invoke(target, method, message);
        }
    }

    private static void invoke(Object target, Method method, EventMessage message) {
        try {
            if (method.getParameterTypes().length == 1) {
                method.invoke(target, message);
            } else {
                method.invoke(target);
            }
        } catch (InvocationTargetException e) {
            Log.e(TAG, "receiver " + method + " failed on " + message.eventName, e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "receiver " + method + " not callable", e);
        }
    }

    private static Method findMethod(Class<?> clazz, String name) {
        Method noArg = null;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                if (params.length == 1 && params[0] == EventMessage.class) {
                    method.setAccessible(true);
                    return method;
                }
                if (params.length == 0 && noArg == null) {
                    noArg = method;
                }
            }
        }
        if (noArg != null) {
            noArg.setAccessible(true);
        }
        return noArg;
    }
}
