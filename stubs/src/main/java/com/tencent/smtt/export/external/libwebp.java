package com.tencent.smtt.export.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the engine's native WebP decoder, on top of the platform's decoder: decodes to
 * ARGB pixels, scaled down to fit maxWidthHeight when that is given.
 */
public class libwebp {
    private static libwebp instance;

    public static synchronized libwebp getInstance(Context context) {
        if (instance == null) {
            instance = new libwebp();
        }
        return instance;
    }

    /** The pixels of the image; size gets {width, height}. Null when the data does not decode. */
    public int[] decodeBase(byte[] data, int[] maxWidthHeight, int[] size) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        if (maxWidthHeight != null && maxWidthHeight.length >= 2 && maxWidthHeight[0] > 0 && maxWidthHeight[1] > 0) {
            while (opts.outWidth / (sample * 2) >= maxWidthHeight[0] && opts.outHeight / (sample * 2) >= maxWidthHeight[1]) {
                sample *= 2;
            }
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, decode);
        if (bmp == null) {
            return null;
        }
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        bmp.recycle();
        if (size != null && size.length >= 2) {
            size[0] = w;
            size[1] = h;
        }
        return pixels;
    }
}
