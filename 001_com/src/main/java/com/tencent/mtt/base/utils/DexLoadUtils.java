/*
 * Loads classes from dex files at runtime and builds instances of them. createInstance takes a
 * class from classCache or from a DexClassLoader obtained through getDexLoader. getDexLoader keeps
 * one loader per dex name in loaderCache and builds new ones in loadDexClassLoader. createInstance
 * then picks a declared constructor whose parameter types accept the arguments' runtime classes
 * and calls it. Both caches are static maps shared by every caller; they are written under
 * loaderLock and classLock and cleared entry by entry through removeLoader and removeClass.
 * callbackHandler hands a CallbackMessage result to its DexCallback on the main thread.
 */
package com.tencent.mtt.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.common.utils.FileUtils;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.module.ModuleManager;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * <util>
 * <summary>
 * Dex管理工具类
 * 用于加载运行时dex文件
 * </summary>
 */
public class DexLoadUtils {
    /**
     * Loaders are keyed by dex name alone. appPath, nativeLibPath and parent therefore only take
     * effect when the first loader for that name is built.
     */
    private static Map<String, DexClassLoader> loaderCache = new HashMap<String, DexClassLoader>();
    /**
     * Classes are keyed by class name alone, across all dex files. An entry outlives removal of
     * the loader it came from until removeClass drops it.
     */
    private static Map<String, Class<?>> classCache = new HashMap<String, Class<?>>();

    static Object loaderLock = new Object();
    static Object classLock = new Object();

    /**
     * Receives the built instance on success, or a failure notice; callbackHandler makes the call.
     */
    public static interface DexCallback {
        public void onSuccess(Object instance);

        public void onFailure();
    }

    /**
     * Uses an empty argument array, so only a constructor with no parameters matches.
     */
    public static Object createInstance(String appPath, String dexName,
                                        String className, boolean useCache) {
        return createInstance(appPath, dexName, className, useCache,
                new Object[0]);
    }

    public static Object createInstance(String appPath, String dexName,
                                        String className, boolean useCache,
                                        Object... params) {
        return createInstance(appPath, dexName, className, null, useCache,
                params);
    }

    /**
     * Returns null in four cases: either name is empty, the class cannot be loaded, no declared
     * constructor fits the arguments, or the constructor throws one of the caught exceptions.
     * useCache controls both reading and filling classCache.
     */
    public static Object createInstance(String appPath, String dexName,
                                        String className, String nativeLibPath, boolean useCache,
                                        Object... params) {
        if ((TextUtils.isEmpty(dexName)) || (TextUtils.isEmpty(className))) {
            return null;
        }
        Class dexClass = null;
        if (useCache) {
            dexClass = (Class) classCache.get(className);
        }
        if (dexClass == null) {
            try {
                DexClassLoader loader = getDexLoader(appPath, dexName,
                        nativeLibPath);
                if (loader != null) {
                    // A missing class or dex file throws into the catch below, leaving dexClass
                    // null and the result null.
                    dexClass = loader.loadClass(className);
                    if ((useCache) && (dexClass != null)) {
                        synchronized (classLock) {
                            classCache.put(className, dexClass);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.d("DexLoadUtils", "[getDexClass] " + className
                        + " failed");
                e.printStackTrace();
            }
        }
        if (dexClass != null) {
            try {
                Class[] paramsType = null;
                // Argument types are taken from the runtime classes, so every argument must be
                // non-null; a String argument, for example, gives String.class.
                if ((params != null) && (params.length >= 0)) {
                    paramsType = new Class[params.length];
                    for (int i = 0; i < params.length; i++) {
                        paramsType[i] = params[i].getClass();
                    }
                }
                // Declared constructors include non-public ones. The first one, in the returned
                // order, whose parameter count matches and whose parameter types each accept the
                // argument classes is used.
                Constructor[] csts = dexClass.getDeclaredConstructors();
                Constructor usedCst = null;
                if (csts != null)
                    for (int i = 0; i < csts.length; i++) {
                        Constructor cst = csts[i];
                        Class[] cstParamsType = cst.getParameterTypes();
                        if ((cstParamsType == null)
                                && (paramsType == null)) {
                            usedCst = cst;
                            break;
                        }

                        if (((paramsType != null) || (cstParamsType != null))
                                && (paramsType != null)
                                && (cstParamsType != null)
                                && (cstParamsType.length == paramsType.length)) {
                            boolean match = true;
                            // isAssignableFrom lets a parameter declared as a supertype or
                            // interface accept a subclass argument, e.g. an Object parameter
                            // accepts a String.
                            for (int j = 0; j < cstParamsType.length; j++) {
                                if (!cstParamsType[j]
                                        .isAssignableFrom(paramsType[j])) {
                                    match = false;
                                    break;
                                }
                            }

                            if (match) {
                                usedCst = cst;
                                break;
                            }
                        }
                    }
                // Calling a constructor that is not accessible throws IllegalAccessException. It
                // is caught below like the other reflective failures, giving null.
                if (usedCst != null)
                    return usedCst.newInstance(params);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a new loader for dexName, found in appPath or, when appPath is empty, in
     * ModuleManager.dynamicDir. Returns null when dynamicDir is unset. Optimized dex output goes
     * to dynamicDir, the native library path defaults to FileUtils.getQBNativeLibPath, and the
     * parent defaults to the application context's class loader.
     */
    private static DexClassLoader loadDexClassLoader(String appPath, String dexName,
                                                     String nativeLibPath, ClassLoader parent) throws Exception {
        Context context = ContextHolder.getAppContext();
        if (ModuleManager.dynamicDir == null) {
            return null;

        }

        File dexFile = TextUtils.isEmpty(appPath) ? new File(
                ModuleManager.dynamicDir, dexName) : new File(appPath,
                dexName);
        LogUtils.d("DexLoadUtils", "[getDexClassLoader] dexFile path:"
                + dexFile.getAbsolutePath());
        if (TextUtils.isEmpty(nativeLibPath)) {
            nativeLibPath = FileUtils.getQBNativeLibPath(context);
        }

        LogUtils.d("TxShellPerformance", "load " + dexName);

        ClassLoader parentLoader = parent;
        if (parent == null) {
            parentLoader = context.getClassLoader();
        }

        DexClassLoader loader = new DexClassLoader(dexFile.getAbsolutePath(),
                ModuleManager.dynamicDir.getAbsolutePath(), nativeLibPath,
                parentLoader);

        return loader;
    }

    public static DexClassLoader getDexLoader(String dexName) {
        return getDexLoader(dexName, null);
    }

    /**
     * Behaves like the four-argument form with no appPath and the default parent, except that any
     * exception is printed and null is returned.
     */
    public static DexClassLoader getDexLoader(String dexName,
                                              String nativeLibPath) {
        DexClassLoader dexLoader = null;
        try {
            dexLoader = getDexLoader(null, dexName, nativeLibPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dexLoader;
    }

    public static DexClassLoader getDexLoader(String appPath, String dexName,
                                              String nativeLibPath) throws Exception {
        return getDexLoader(appPath, dexName, nativeLibPath, null);
    }

    /**
     * Returns the cached loader for dexName, or builds and caches a new one. A null from
     * loadDexClassLoader is not cached, so the next call tries again.
     */
    public static DexClassLoader getDexLoader(String appPath, String dexName,
                                              String nativeLibPath, ClassLoader parent) throws Exception {
        DexClassLoader dexLoader = loaderCache.get(dexName);
        if (dexLoader == null) {
            dexLoader = loadDexClassLoader(appPath, dexName, nativeLibPath,
                    parent);
            if (dexLoader != null) {
                synchronized (loaderLock) {
                    loaderCache.put(dexName, dexLoader);
                }
            }
        }
        return dexLoader;
    }

    /** A module's loader; flags are the module's own and do not change how the dex is loaded. */
    public static DexClassLoader getClassLoader(String appPath, String dexName, String nativeLibPath, int flags) throws Exception {
        return getDexLoader(appPath, dexName, nativeLibPath);
    }

    public static void removeClassLoader(String dexName) {
        removeLoader(dexName);
    }

    /**
     * Dropping a loader does not drop classes already in classCache; removeClass must be called
     * for those.
     */
    public static void removeLoader(String dexName) {
        if ((dexName != null) && (loaderCache.containsKey(dexName))) {
            synchronized (loaderLock) {
                loaderCache.remove(dexName);
            }
        }
    }

    /**
     * After removal, the next createInstance with useCache loads the class again through its dex
     * loader.
     */
    public static void removeClass(String className) {
        if ((className != null) && (classCache.containsKey(className))) {
            synchronized (classLock) {
                classCache.remove(className);
            }
        }
    }

    /**
     * Runs on the main looper. msg.obj must be a CallbackMessage, since any other type throws
     * ClassCastException. A non-null result goes to onSuccess and a null one to onFailure; a
     * message with no obj or no callback is ignored.
     */
    static Handler callbackHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Object temp = msg.obj;

            if (temp != null) {
                DexLoadUtils.CallbackMessage msgObj = (DexLoadUtils.CallbackMessage) temp;
                if (msgObj.callback != null) {
                    if (msgObj.result != null)
                        msgObj.callback.onSuccess(msgObj.result);
                    else
                        msgObj.callback.onFailure();
                }
            }
        }
    };

    /**
     * Pairs a callback with the created instance for callbackHandler; a null result signals
     * failure.
     */
    public static class CallbackMessage {
        DexLoadUtils.DexCallback callback;

        Object result;
    }
}
