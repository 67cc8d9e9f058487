package com.tencent.common.utils;

import com.tencent.mtt.ContextHolder;

import java.io.File;

/**
 * Where a native library from a loaded hot patch lies ("lib" in the patch folder); null when the
 * patch has none, and the library is then loaded from the app's own library folder.
 */
public class QBSoLoader {
    private static File patchLibDir() {
        return new File(ContextHolder.getAppContext().getApplicationInfo().dataDir, "tinker" + File.separator + "lib");
    }

    /** name as "libx.so" or "x". */
    public static String tinkerSoLoadLibraryPath(String name) {
        String file = name.startsWith("lib") && name.endsWith(".so") ? name : "lib" + name + ".so";
        File lib = new File(patchLibDir(), file);
        return lib.isFile() ? lib.getAbsolutePath() : null;
    }

    public static String tinkerSoLoadPath(String name) {
        return tinkerSoLoadLibraryPath(name);
    }
}
