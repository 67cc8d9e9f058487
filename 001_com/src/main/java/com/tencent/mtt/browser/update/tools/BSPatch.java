/*
 * Loads the native qqpatch library once, when the class initializes, and exposes its apkPatch
 * call. libraryLoadFailed is set to true if loading throws.
 */
package com.tencent.mtt.browser.update.tools;

public class BSPatch {
    public static boolean libraryLoadFailed = false;

    public static String tag = "MaxTurner";

    static {
        try {
            System.loadLibrary("qqpatch");
        } catch (Throwable e) {
            e.printStackTrace();
            libraryLoadFailed = true;
        }
    }

    public BSPatch() {
    }

    public static native int apkPatch(String oldApkPath, String newApkPath, String patchPath);
}
