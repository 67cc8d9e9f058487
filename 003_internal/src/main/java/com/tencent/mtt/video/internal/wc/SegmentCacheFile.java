package com.tencent.mtt.video.internal.wc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A segment kept in a file: its bytes start at fileOffset in cacheFileHandle. Several segments
 * may share one file at different file offsets.
 */
public class SegmentCacheFile extends SegmentCache {
    public File cacheFileHandle;
    public long fileOffset;
    public RandomAccessFile cacheFile;

    public SegmentCacheFile(String url, long offset, long size, File file) {
        super(url, offset, size, false);
        cacheFileHandle = file;
    }

    private RandomAccessFile open() throws IOException {
        if (cacheFile == null) {
            File parent = cacheFileHandle.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            cacheFile = new RandomAccessFile(cacheFileHandle, "rw");
        }
        return cacheFile;
    }

    @Override
    public synchronized int read(byte[] buffer, int pos, int len) {
        if (readOffset >= size) {
            return -1;
        }
        long available = cachedSize - readOffset;
        if (available <= 0) {
            return 0;
        }
        try {
            RandomAccessFile file = open();
            file.seek(fileOffset + readOffset);
            int read = file.read(buffer, pos, (int) Math.min(len, available));
            if (read <= 0) {
                return -2;
            }
            readOffset += read;
            return read;
        } catch (IOException e) {
            return -2;
        }
    }

    @Override
    public synchronized int write(byte[] buffer, int pos, int len) {
        long remain = size - cachedSize;
        if (remain <= 0) {
            return -1;
        }
        int count = (int) Math.min(len, remain);
        try {
            RandomAccessFile file = open();
            file.seek(fileOffset + cachedSize);
            file.write(buffer, pos, count);
            cachedSize += count;
            return count;
        } catch (IOException e) {
            return -2;
        }
    }

    @Override
    public synchronized void close() {
        if (cacheFile != null) {
            try {
                cacheFile.close();
            } catch (IOException e) {
            }
            cacheFile = null;
        }
    }
}
