package com.tencent.common.manifest;

import android.util.Log;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.Manifest;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The registry of services, extensions and event receivers, read from the app's @Manifest
 * classes. The fuller manifest is read first; a binding that a later manifest repeats (same
 * interface for a service, same interface and class for an extension, same event, class and
 * method for a receiver) is kept once, as first read. A class that cannot be loaded or created
 * gives null.
 */
public class AppManifest {
    private static final String TAG = "AppManifest";
    private static final String[] MANIFESTS = {
            "com.tencent.xiafan.manifest.M55521Manifest",
            "com.tencent.xiafan.manifest.M50528Manifest"
    };
    private static AppManifest sInstance;

    private final Map<String, Implementation> mServices = new HashMap<String, Implementation>();
    private final Map<String, List<Implementation>> mExtensions = new HashMap<String, List<Implementation>>();
    private final Map<String, List<EventReceiverImpl>> mReceivers = new HashMap<String, List<EventReceiverImpl>>();
    private final Map<String, Object> mShared = new HashMap<String, Object>();

    public static synchronized AppManifest getInstance() {
        if (sInstance == null) {
            sInstance = new AppManifest();
        }
        return sInstance;
    }

    private AppManifest() {
        Set<String> seen = new HashSet<String>();
        for (String name : MANIFESTS) {
            ModuleManifest manifest;
            try {
                Class<?> clazz = Class.forName(name);
                if (!clazz.isAnnotationPresent(Manifest.class)) {
                    continue;
                }
                manifest = (ModuleManifest) clazz.newInstance();
            } catch (Throwable e) {
                Log.e(TAG, "manifest " + name + " not loaded", e);
                continue;
            }
            for (Implementation impl : manifest.serviceImpl()) {
                if (!mServices.containsKey(impl.interfaceName)) {
                    mServices.put(impl.interfaceName, impl);
                }
            }
            for (Implementation impl : manifest.extensionImpl()) {
                if (seen.add("E " + impl.interfaceName + " " + impl.implName)) {
                    listOf(mExtensions, impl.interfaceName).add(impl);
                }
            }
            for (EventReceiverImpl receiver : manifest.eventReceivers()) {
                if (seen.add("R " + receiver.eventName + " " + receiver.className + " " + receiver.methodName)) {
                    listOf(mReceivers, receiver.eventName).add(receiver);
                }
            }
        }
        for (List<EventReceiverImpl> list : mReceivers.values()) {
            Collections.sort(list, new Comparator<EventReceiverImpl>() {
                @Override
                public int compare(EventReceiverImpl a, EventReceiverImpl b) {
                    return a.priority > b.priority ? -1 : (a.priority < b.priority ? 1 : 0);
                }
            });
        }
    }

    private static <V> List<V> listOf(Map<String, List<V>> map, String key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<V>();
            map.put(key, list);
        }
        return list;
    }

    public <T> T queryService(Class<T> service) {
        Implementation impl = mServices.get(service.getName());
        if (impl == null) {
            return null;
        }
        Object instance = getInstance(impl.implName, impl.createMethod);
        return service.isInstance(instance) ? service.cast(instance) : null;
    }

    /** The first implementation whose filters match the key (any implementation for a null key). */
    public <T> T queryExtension(Class<T> extension, Object key) {
        T[] all = queryExtensions(extension, key);
        return all.length > 0 ? all[0] : null;
    }

    public <T> T[] queryExtensions(Class<T> extension) {
        return queryExtensions(extension, null);
    }

    /** All implementations whose filters match the key, in manifest order; never null. */
    @SuppressWarnings("unchecked")
    public <T> T[] queryExtensions(Class<T> extension, Object key) {
        List<T> result = new ArrayList<T>();
        List<Implementation> list = mExtensions.get(extension.getName());
        if (list != null) {
            for (Implementation impl : list) {
                if (impl.matches(key)) {
                    Object instance = getInstance(impl.implName, impl.createMethod);
                    if (extension.isInstance(instance)) {
                        result.add(extension.cast(instance));
                    }
                }
            }
        }
        return result.toArray((T[]) Array.newInstance(extension, result.size()));
    }

    public IPreLoadable[] preloadables() {
        return queryExtensions(IPreLoadable.class, null);
    }

    /** The receivers that the manifests list for an event, highest priority first. */
    public List<EventReceiverImpl> eventReceivers(String eventName) {
        List<EventReceiverImpl> list = mReceivers.get(eventName);
        return list != null ? list : Collections.<EventReceiverImpl>emptyList();
    }

    /**
     * GET: the class's static getInstance(), or else one instance made once and kept; NEW: a new
     * instance; QUERY: the instance that already exists (static queryInstance(), or the kept one);
     * NONE: null.
     */
    public Object getInstance(String className, CreateMethod createMethod) {
        try {
            Class<?> clazz = Class.forName(className);
            switch (createMethod) {
                case NEW:
                    return newInstance(clazz);
                case GET:
                    Method getter = staticMethod(clazz, "getInstance");
                    if (getter != null) {
                        return getter.invoke(null);
                    }
                    synchronized (mShared) {
                        Object shared = mShared.get(className);
                        if (shared == null) {
                            shared = newInstance(clazz);
                            mShared.put(className, shared);
                        }
                        return shared;
                    }
                case QUERY:
                    Method query = staticMethod(clazz, "queryInstance");
                    if (query != null) {
                        return query.invoke(null);
                    }
                    synchronized (mShared) {
                        return mShared.get(className);
                    }
                default:
                    return null;
            }
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            Log.e(TAG, className + " cannot be loaded", e);
            return null;
        } catch (InvocationTargetException e) {
            Log.e(TAG, className + " failed to start", e.getCause());
            return null;
        } catch (Exception e) {
            Log.e(TAG, className + " cannot be created", e);
            return null;
        }
    }

    private static Object newInstance(Class<?> clazz) throws Exception {
        Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static Method staticMethod(Class<?> clazz, String name) {
        try {
            Method method = clazz.getDeclaredMethod(name);
            if (Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                return method;
            }
        } catch (NoSuchMethodException e) {
            // no such accessor: the caller falls back to the kept instance
        }
        return null;
    }
}
