package com.tencent.smtt.export.external.X5Graphics;

import android.graphics.Bitmap;

/** Stand-in for the engine's native SharpP decoder; without the native library it cannot run. */
public class BitmapFactory {
    public static class Options {
        public boolean inJustDecodeBounds;
        public Bitmap.Config inPreferredConfig;
        public Bitmap inBitmap;
        public int outWidth;
        public int outHeight;
        public String outMimeType;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, Options opts) {
        throw new UnsatisfiedLinkError("SharpP decoder library not loaded");
    }
}
