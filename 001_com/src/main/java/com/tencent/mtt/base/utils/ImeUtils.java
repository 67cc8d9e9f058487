package com.tencent.mtt.base.utils;

import android.os.Build;

/** Input method features. */
public class ImeUtils {
    /** Extras in EditorInfo reach the input method from API 21 on. */
    public static boolean isInputExtrasSupported() {
        return Build.VERSION.SDK_INT >= 21;
    }
}
