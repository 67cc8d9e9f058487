package com.tencent.smtt.export.external;

import android.content.Context;

/** Stand-in for the engine's native library loader: loads a library by name from the system path. */
public class LibraryLoader {
    public static void loadLibrary(Context context, String libName) {
        System.loadLibrary(libName);
    }
}
