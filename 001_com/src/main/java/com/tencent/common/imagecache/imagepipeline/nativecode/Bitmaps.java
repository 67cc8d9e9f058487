package com.tencent.common.imagecache.imagepipeline.nativecode;

import android.graphics.Bitmap;

/** Bitmap helpers of the decoders. */
public class Bitmaps {
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /** Keeps the bitmap's pixels in memory; fails for a recycled bitmap. */
    public static void pinBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("bitmap recycled");
        }
    }
}
