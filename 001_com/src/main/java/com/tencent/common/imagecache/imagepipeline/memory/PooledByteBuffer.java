package com.tencent.common.imagecache.imagepipeline.memory;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.InputStream;

/** Encoded image bytes; unusable once closed. */
public class PooledByteBuffer implements Closeable {
    private byte[] data;
    private final int size;

    public PooledByteBuffer(byte[] data, int size) {
        this.data = data;
        this.size = size;
    }

    private synchronized byte[] bytes() {
        if (data == null) {
            throw new IllegalStateException("buffer closed");
        }
        return data;
    }

    public int size() {
        bytes();
        return size;
    }

    public byte read(int offset) {
        if (offset < 0 || offset >= size) {
            throw new IndexOutOfBoundsException();
        }
        return bytes()[offset];
    }

    public void read(int offset, byte[] buffer, int bufferOffset, int length) {
        if (offset < 0 || offset + length > size) {
            throw new IndexOutOfBoundsException();
        }
        System.arraycopy(bytes(), offset, buffer, bufferOffset, length);
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(bytes(), 0, size);
    }

    public synchronized boolean isClosed() {
        return data == null;
    }

    @Override
    public synchronized void close() {
        data = null;
    }
}
