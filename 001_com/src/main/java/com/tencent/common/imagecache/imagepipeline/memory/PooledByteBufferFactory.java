package com.tencent.common.imagecache.imagepipeline.memory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Makes PooledByteBuffers from a stream or bytes. */
public class PooledByteBufferFactory {
    public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        byte[] b = out.toByteArray();
        return new PooledByteBuffer(b, b.length);
    }

    public PooledByteBuffer newByteBuffer(byte[] bytes) {
        return new PooledByteBuffer(bytes.clone(), bytes.length);
    }
}
