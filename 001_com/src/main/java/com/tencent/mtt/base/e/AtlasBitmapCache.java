/*
 * Keeps process-wide bitmap caches keyed by int. weakBitmaps holds weak references that the
 * garbage collector may clear, while bitmaps holds strong references. Each map is guarded by
 * locking on itself. Both getters drop an entry and return null once its bitmap is recycled or,
 * for weak entries, collected.
 */
package com.tencent.mtt.base.e;

import android.graphics.Bitmap;
import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * 图集中获取Bitmap缓存类
 *
 */
public final class AtlasBitmapCache {

    public final static SparseArray<int[]> atlasRects = new SparseArray<int[]>();

    final static SparseArray<WeakReference<Bitmap>> weakBitmaps = new SparseArray<WeakReference<Bitmap>>();
    final static SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();

    public static void putWeakBitmap(int key, Bitmap b) {
        synchronized (weakBitmaps) {
            weakBitmaps.put(key, new WeakReference<Bitmap>(b));
        }
    }

    public static Bitmap getWeakBitmap(int key) {
        synchronized (weakBitmaps) {
            WeakReference<Bitmap> reference = weakBitmaps.get(key);
            if (reference != null) {
                if (reference.get() == null || reference.get().isRecycled()) {
                    weakBitmaps.remove(key);
                    return null;
                } else {
                    return reference.get();
                }
            }
        }
        return null;
    }

    /**
     * Strong entries stay until they are replaced or found recycled, so a cached bitmap is kept
     * alive by this map.
     */
    public static void putBitmap(int key, Bitmap b) {
        synchronized (bitmaps) {
            bitmaps.put(key, b);
        }
    }

    public static Bitmap getBitmap(int key) {
        synchronized (bitmaps) {
            Bitmap b = bitmaps.get(key);
            if (b != null) {
                if (b.isRecycled()) {
                    bitmaps.remove(key);
                    return null;
                } else {
                    return b;
                }
            }
        }
        return null;
    }

}
