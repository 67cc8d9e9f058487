package com.tencent.mtt.browser.download.business;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes the distribution signature the server gave for a downloaded APK into the archive's ZIP
 * comment (the end-of-central-directory record), replacing any comment there.
 */
public class DownloadCodeWriter {
    static final int EOCD_SIG = 0x06054b50;
    static final int EOCD_SIZE = 22;

    public static void writeCode(File apk, String code) throws IOException {
        byte[] comment = code.getBytes("UTF-8");
        if (comment.length > 0xffff) {
            throw new IOException("code too long");
        }
        RandomAccessFile f = new RandomAccessFile(apk, "rw");
        try {
            long eocd = findEocd(f);
            if (eocd < 0) {
                throw new IOException("not a zip archive: " + apk);
            }
            f.seek(eocd + 20);
            f.write(comment.length & 0xff);
            f.write((comment.length >> 8) & 0xff);
            f.write(comment);
            f.setLength(eocd + EOCD_SIZE + comment.length);
        } finally {
            f.close();
        }
    }

    /** Offset of the end-of-central-directory record, searched back over a possible comment. */
    static long findEocd(RandomAccessFile f) throws IOException {
        long len = f.length();
        long stop = Math.max(0, len - EOCD_SIZE - 0xffff);
        for (long pos = len - EOCD_SIZE; pos >= stop; pos--) {
            f.seek(pos);
            int sig = f.read() | (f.read() << 8) | (f.read() << 16) | (f.read() << 24);
            if (sig == EOCD_SIG) {
                return pos;
            }
        }
        return -1;
    }
}
