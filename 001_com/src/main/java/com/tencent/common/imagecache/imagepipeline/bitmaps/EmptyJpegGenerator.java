package com.tencent.common.imagecache.imagepipeline.bitmaps;

import android.graphics.Bitmap;

import com.tencent.common.imagecache.imagepipeline.memory.PooledByteBuffer;
import com.tencent.common.imagecache.support.CloseableReference;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Makes a blank JPEG of a given size, which decodes into a bitmap of that size. */
public class EmptyJpegGenerator {
    private static byte[] jpeg(short width, short height) {
        Bitmap b = Bitmap.createBitmap(Math.max(1, (int) width), Math.max(1, (int) height), Bitmap.Config.RGB_565);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 0, out);
        b.recycle();
        return out.toByteArray();
    }

    /** The JPEG bytes written into a buffer (position at their end). */
    public static ByteBuffer generateByteBuffer(short width, short height) {
        byte[] bytes = jpeg(width, height);
        ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
        buffer.put(bytes);
        return buffer;
    }

    public CloseableReference<PooledByteBuffer> generate(short width, short height) {
        byte[] bytes = jpeg(width, height);
        return CloseableReference.of(new PooledByteBuffer(bytes, bytes.length));
    }
}
