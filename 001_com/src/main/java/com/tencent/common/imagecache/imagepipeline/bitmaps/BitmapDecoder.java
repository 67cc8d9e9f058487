package com.tencent.common.imagecache.imagepipeline.bitmaps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/** Decodes image bytes or files, scaled by a factor. */
public class BitmapDecoder {
    /** scale 1 keeps the size; 0.5 halves each side (by sampling, in powers of two). */
    public static Bitmap decode(byte[] data, int length, Bitmap.Config config, float scale) {
        if (data == null || length <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        if (config != null) {
            opts.inPreferredConfig = config;
        }
        int sample = 1;
        while (scale > 0 && scale * sample * 2 <= 1.0f) {
            sample *= 2;
        }
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeByteArray(data, 0, length, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap decodeWebp(byte[] data, int length, Bitmap.Config config, float scale) {
        return decode(data, length, config, scale);
    }

    public static Bitmap decodeFile(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
