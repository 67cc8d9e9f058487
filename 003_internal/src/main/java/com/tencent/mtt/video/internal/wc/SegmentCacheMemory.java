package com.tencent.mtt.video.internal.wc;

/**
 * A segment kept in a ring buffer: bytes are dropped once read, so only the range from the read
 * position to the cached end is held.
 */
public class SegmentCacheMemory extends SegmentCache {
    private static final int BUFFER_SIZE = 2 * 1024 * 1024;

    private final RingByteArrayBuffer mBuffer = new RingByteArrayBuffer(BUFFER_SIZE);

    public SegmentCacheMemory(String url, long offset, long size) {
        super(url, offset, size, true);
    }

    @Override
    public synchronized int read(byte[] buffer, int pos, int len) {
        if (readOffset >= size) {
            return -1;
        }
        int read = mBuffer.read(buffer, pos, len);
        readOffset += read;
        return read;
    }

    @Override
    public synchronized int write(byte[] buffer, int pos, int len) {
        long remain = size - cachedSize;
        if (remain <= 0) {
            return -1;
        }
        int written = mBuffer.write(buffer, pos, (int) Math.min(len, remain));
        cachedSize += written;
        return written;
    }

    @Override
    public boolean isCached(long position) {
        return position >= offset + readOffset && position < offset + cachedSize;
    }

    /**
     * A position inside the held bytes skips to it; any other drops the buffer, so the download
     * must start again from the position. Returns 1 when the buffer was dropped.
     */
    @Override
    public synchronized int seek(long position) {
        long target = position - offset;
        if (target >= readOffset && target <= cachedSize) {
            byte[] skip = new byte[16 * 1024];
            while (readOffset < target) {
                readOffset += mBuffer.read(skip, 0, (int) Math.min(skip.length, target - readOffset));
            }
            return 0;
        }
        mBuffer.reset();
        readOffset = target;
        cachedSize = target;
        return 1;
    }

    @Override
    public void close() {
    }
}
