package com.tencent.common.imagecache.imagepipeline.memory;

import android.graphics.Bitmap;

/** Counts the decoded bitmaps alive and their bytes, and refuses past the limits. */
public class BitmapCounter {
    private static final BitmapCounter sInstance = new BitmapCounter(384, (int) Math.min(Runtime.getRuntime().maxMemory() / 4, Integer.MAX_VALUE));

    private final int maxCount;
    private final int maxSize;
    private int count;
    private long size;

    public BitmapCounter(int maxCount, int maxSize) {
        this.maxCount = maxCount;
        this.maxSize = maxSize;
    }

    public static BitmapCounter get() {
        return sInstance;
    }

    private static int bytesOf(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    public synchronized boolean increase(Bitmap bitmap) {
        int b = bytesOf(bitmap);
        if (count >= maxCount || size + b > maxSize) {
            return false;
        }
        count++;
        size += b;
        return true;
    }

    public synchronized void decrease(Bitmap bitmap) {
        if (count > 0) {
            count--;
            size = Math.max(0, size - bytesOf(bitmap));
        }
    }

    public synchronized int getCount() {
        return count;
    }

    public synchronized long getSize() {
        return size;
    }
}
