package com.tencent.mtt.video.internal.wc;

/**
 * A fixed-size byte FIFO. Writes take only what fits and reads only what is held, so a full
 * buffer holds a writer back until it is read.
 */
public class RingByteArrayBuffer {
    private final byte[] mData;
    private int mReadPos = 0;
    private int mCount = 0;

    public RingByteArrayBuffer(int capacity) {
        mData = new byte[capacity];
    }

    public synchronized int write(byte[] buffer, int start, int length) {
        int count = Math.min(length, mData.length - mCount);
        int writePos = (mReadPos + mCount) % mData.length;
        int first = Math.min(count, mData.length - writePos);
        System.arraycopy(buffer, start, mData, writePos, first);
        System.arraycopy(buffer, start + first, mData, 0, count - first);
        mCount += count;
        return count;
    }

    public synchronized int read(byte[] buffer, int start, int length) {
        int count = Math.min(length, mCount);
        int first = Math.min(count, mData.length - mReadPos);
        System.arraycopy(mData, mReadPos, buffer, start, first);
        System.arraycopy(mData, 0, buffer, start + first, count - first);
        mReadPos = (mReadPos + count) % mData.length;
        mCount -= count;
        return count;
    }

    public synchronized void reset() {
        mReadPos = 0;
        mCount = 0;
    }
}
