package com.tencent.mobileqq.dalvik;

import android.app.Application;
import android.os.Build;

/**
 * Stand-in for the maker's native Dalvik tweak, which enlarges the old Dalvik VM's LinearAlloc
 * buffer to the given size. It has nothing to do on ART (API 21 and later), the only runtime here.
 */
public class DalvikReplacer {
    /** Returns whether the buffer was resized; the native tweak exists only for Dalvik. */
    public static boolean dvmHack(Application application, int linearAllocSize, boolean force) {
        if (Build.VERSION.SDK_INT >= 21) {
            return false;
        }
        throw new UnsupportedOperationException("the native Dalvik tweak is not part of this build");
    }
}
