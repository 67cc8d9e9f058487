package com.tencent.mtt.video.internal.wc;

import java.io.IOException;

/**
 * Storage for one M3U8 segment. Reads return the bytes read, 0 while more may still come and -1
 * once cached is set and everything has been read.
 */
public abstract class ICache {
    public boolean cached = false;

    public abstract int write(byte[] data, int offset, int length) throws IOException;

    public abstract int read(byte[] data, int offset, int length) throws IOException;

    public abstract void close();
}
