package com.tencent.common.imagecache.imagepipeline.image;

import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.support.CloseableReference;

import java.io.Closeable;

/** Encoded image bytes with how to decode them (sample size, low-quality JPEG). */
public class EncodedImage implements Closeable {
    private final CloseableReference<PooledByteBuffer> ref;
    private int sampleSize = 1;
    public boolean mEnableJPEGLowQualityMode = false;

    public EncodedImage(CloseableReference<PooledByteBuffer> ref) {
        this.ref = ref;
    }

    /** A new reference to the bytes, to be closed by the caller. */
    public CloseableReference<PooledByteBuffer> getByteBufferRef() {
        return ref != null && ref.isValid() ? ref.clone() : null;
    }

    public int getSize() {
        return ref != null && ref.isValid() ? ref.get().size() : 0;
    }

    public void setInSampleSize(int sampleSize) {
        this.sampleSize = Math.max(1, sampleSize);
    }

    public int getSampleSize() {
        return sampleSize;
    }

    @Override
    public void close() {
        CloseableReference.closeSafely(ref);
    }

    public static void closeSafely(EncodedImage image) {
        if (image != null) {
            image.close();
        }
    }
}
