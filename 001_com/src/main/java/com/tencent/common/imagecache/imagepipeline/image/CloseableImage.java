package com.tencent.common.imagecache.imagepipeline.image;

import android.graphics.Bitmap;

import com.tencent.common.imagecache.support.CloseableReference;
import com.tencent.common.imagecache.support.ResourceReleaser;

import java.io.Closeable;

/** A decoded bitmap, released when the image is closed. */
public class CloseableImage implements Closeable {
    private CloseableReference<Bitmap> ref;

    public CloseableImage(CloseableReference<Bitmap> ref) {
        this.ref = ref;
    }

    public CloseableImage(Bitmap bitmap, ResourceReleaser<Bitmap> releaser) {
        this(CloseableReference.of(bitmap, releaser));
    }

    public synchronized Bitmap getUnderlyingBitmap() {
        return ref != null ? ref.get() : null;
    }

    public synchronized boolean isClosed() {
        return ref == null;
    }

    @Override
    public void close() {
        CloseableReference<Bitmap> r;
        synchronized (this) {
            r = ref;
            ref = null;
        }
        CloseableReference.closeSafely(r);
    }
}
