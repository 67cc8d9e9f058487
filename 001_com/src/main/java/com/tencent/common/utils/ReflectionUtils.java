package com.tencent.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Calls methods and sets fields by name; a failure gives null (or false) instead of an exception. */
public class ReflectionUtils {
    private static Method findMethod(Class<?> clazz, String name, Class<?>[] types) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name, types);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return null;
    }

    public static Object invokeInstance(Object target, String name) {
        return invokeInstance(target, name, new Class<?>[0]);
    }

    public static Object invokeInstance(Object target, String name, Class<?>[] types, Object... args) {
        if (target == null) {
            return null;
        }
        try {
            Method method = findMethod(target.getClass(), name, types);
            return method != null ? method.invoke(target, args) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static Object invokeStatic(String className, String name) {
        try {
            return invokeStatic(Class.forName(className), name, new Class<?>[0]);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static Object invokeStatic(Class<?> clazz, String name, Class<?>[] types, Object... args) {
        if (clazz == null) {
            return null;
        }
        try {
            Method method = findMethod(clazz, name, types);
            return method != null ? method.invoke(null, args) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean setInstanceField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return true;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return false;
    }
}
