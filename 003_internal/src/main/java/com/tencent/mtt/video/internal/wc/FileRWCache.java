package com.tencent.mtt.video.internal.wc;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An M3U8 segment kept in a file: writes append at the end, reads follow from the start.
 */
public class FileRWCache extends ICache {
    private final File mFile;
    private final boolean mReadOnly;
    private RandomAccessFile mRaf;
    private long mReadPos = 0;

    public FileRWCache(File file, boolean readOnly) {
        mFile = file;
        mReadOnly = readOnly;
    }

    private RandomAccessFile open() throws IOException {
        if (mRaf == null) {
            mRaf = new RandomAccessFile(mFile, mReadOnly ? "r" : "rw");
        }
        return mRaf;
    }

    @Override
    public synchronized int write(byte[] data, int offset, int length) throws IOException {
        RandomAccessFile raf = open();
        raf.seek(raf.length());
        raf.write(data, offset, length);
        return length;
    }

    @Override
    public synchronized int read(byte[] data, int offset, int length) throws IOException {
        RandomAccessFile raf = open();
        if (mReadPos >= raf.length()) {
            return cached ? -1 : 0;
        }
        raf.seek(mReadPos);
        int read = raf.read(data, offset, length);
        if (read > 0) {
            mReadPos += read;
        }
        return read;
    }

    @Override
    public synchronized void close() {
        if (mRaf != null) {
            try {
                mRaf.close();
            } catch (IOException e) {
            }
            mRaf = null;
        }
    }
}
