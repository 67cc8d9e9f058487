package com.tencent.smtt.image.tiff;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the engine's native TIFF decoder (its members keep the library's short names):
 * a(w, h) decodes the file scaled to fit, i() releases it. Without the native codec only formats
 * the platform decodes come out; others give null.
 */
public class TiffDecoder {
    private final String path;

    public TiffDecoder(Context context, String path, Object listener) {
        this.path = path;
    }

    public Bitmap a(int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (width > 0 && height > 0 && bounds.outWidth / (opts.inSampleSize * 2) >= width
                && bounds.outHeight / (opts.inSampleSize * 2) >= height) {
            opts.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    public void i() {
    }
}
