package com.tencent.common.imagecache.imagepipeline.memory;

import android.graphics.Bitmap;

import java.util.ArrayList;

/** Reuses released bitmaps of the same size (ARGB_8888). */
public class GenerticBitmapPool {
    private static final int MAX_FREE = 4;
    private final ArrayList<Bitmap> free = new ArrayList<Bitmap>();

    public synchronized Bitmap get(int width, int height) {
        for (int i = 0; i < free.size(); i++) {
            Bitmap b = free.get(i);
            if (b.getWidth() == width && b.getHeight() == height) {
                free.remove(i);
                b.eraseColor(0);
                return b;
            }
        }
        return Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
    }

    public synchronized void release(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable()) {
            return;
        }
        if (free.size() < MAX_FREE) {
            free.add(bitmap);
        } else {
            bitmap.recycle();
        }
    }
}
