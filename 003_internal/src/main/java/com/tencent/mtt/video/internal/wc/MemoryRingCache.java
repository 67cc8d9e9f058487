package com.tencent.mtt.video.internal.wc;

/**
 * An M3U8 segment kept in memory when no storage is free; bytes are dropped once read.
 */
public class MemoryRingCache extends ICache {
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;

    private final RingByteArrayBuffer mBuffer = new RingByteArrayBuffer(BUFFER_SIZE);

    @Override
    public int write(byte[] data, int offset, int length) {
        return mBuffer.write(data, offset, length);
    }

    @Override
    public int read(byte[] data, int offset, int length) {
        int read = mBuffer.read(data, offset, length);
        return read == 0 && cached ? -1 : read;
    }

    @Override
    public void close() {
        mBuffer.reset();
    }
}
