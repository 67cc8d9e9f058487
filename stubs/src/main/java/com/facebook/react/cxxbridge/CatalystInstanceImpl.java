package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the React Native engine's catalyst instance. No JS runtime exists here: scripts
 * given to it are recorded, native modules are held by class, and calls into JS modules are
 * recorded as (module, method, args) in the order made.
 */
public class CatalystInstanceImpl {
    private final LinkedHashMap<Class<?>, NativeModule> nativeModules = new LinkedHashMap<Class<?>, NativeModule>();
    private final LinkedHashMap<Class<?>, Object> jsModules = new LinkedHashMap<Class<?>, Object>();
    private final List<String> loadedScripts = new ArrayList<String>();
    private final List<Object[]> jsCalls = new ArrayList<Object[]>();
    private boolean destroyed;

    public CatalystInstanceImpl(Collection<NativeModule> modules) {
        for (NativeModule module : modules) {
            nativeModules.put(module.getClass(), module);
        }
    }

    public void loadScriptFromFile(String fileName, String sourceURL) {
        loadedScripts.add(fileName);
    }

    public List<String> getLoadedScripts() {
        return loadedScripts;
    }

    public List<Object[]> getJSCalls() {
        return jsCalls;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
        Object module = jsModules.get(jsInterface);
        if (module == null) {
            module = Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getDeclaringClass() == Object.class) {
                                if ("equals".equals(method.getName())) {
                                    return proxy == args[0];
                                }
                                return "hashCode".equals(method.getName())
                                        ? (Object) System.identityHashCode(proxy) : jsInterface.getSimpleName();
                            }
                            synchronized (jsCalls) {
                                jsCalls.add(new Object[]{jsInterface.getSimpleName(), method.getName(), args});
                            }
                            return null;
                        }
                    });
            jsModules.put(jsInterface, module);
        }
        return (T) module;
    }

    @SuppressWarnings("unchecked")
    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        T module = (T) nativeModules.get(nativeModuleInterface);
        if (module == null) {
            for (NativeModule candidate : nativeModules.values()) {
                if (nativeModuleInterface.isInstance(candidate)) {
                    return (T) candidate;
                }
            }
        }
        return module;
    }

    public Collection<NativeModule> getNativeModules() {
        return nativeModules.values();
    }

    public void destroy() {
        destroyed = true;
        for (NativeModule module : nativeModules.values()) {
            module.onCatalystInstanceDestroy();
        }
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
