package com.tencent.mtt.base.res;

/**
 * The string call under this name; it reads the same resources as ResourceUtils.
 */
public class ResUtils {

    public static String getString(int id) {
        return ResourceUtils.getString(id);
    }
}
