package com.tencent.mtt.base.utils;

import android.graphics.Bitmap;

/** Bitmap helpers of the settings screens. */
public class BitmapUtils {
    public static Bitmap tintBitmap(Bitmap source, int color) {
        return BitmapTintUtils.applyTint(source, color);
    }
}
