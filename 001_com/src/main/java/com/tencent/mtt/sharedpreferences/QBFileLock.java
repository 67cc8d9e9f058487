package com.tencent.mtt.sharedpreferences;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;

/**
 * A lock on a file shared by the app's processes ("name.lock" beside the file). lock() waits up to
 * the time-out (no limit when 0) and then goes on without the lock; releaseLocks() frees every
 * lock this process still holds, as at shutdown.
 */
public class QBFileLock {
    private static final ArrayList<QBFileLock> sHeld = new ArrayList<QBFileLock>();

    private final File lockFile;
    private long timeOut = 0;
    private RandomAccessFile file;
    private FileLock fileLock;

    public QBFileLock(File dir, String name) {
        lockFile = new File(dir, name + ".lock");
    }

    public QBFileLock(String dir, String name) {
        this(new File(dir), name);
    }

    public void setTimeOut(long millis) {
        timeOut = millis;
    }

    public synchronized boolean lock() {
        if (fileLock != null) {
            return true;
        }
        long deadline = System.currentTimeMillis() + timeOut;
        try {
            lockFile.getParentFile().mkdirs();
            file = new RandomAccessFile(lockFile, "rw");
            FileChannel channel = file.getChannel();
            while (fileLock == null) {
                fileLock = channel.tryLock();
                if (fileLock == null) {
                    if (timeOut > 0 && System.currentTimeMillis() >= deadline) {
                        break;
                    }
                    Thread.sleep(20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileLock == null) {
            closeFile();
            return false;
        }
        synchronized (sHeld) {
            sHeld.add(this);
        }
        return true;
    }

    public synchronized void releaseLock() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileLock = null;
        closeFile();
        synchronized (sHeld) {
            sHeld.remove(this);
        }
    }

    private void closeFile() {
        try {
            if (file != null) {
                file.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        file = null;
    }

    public static void releaseLocks() {
        QBFileLock[] held;
        synchronized (sHeld) {
            held = sHeld.toArray(new QBFileLock[sHeld.size()]);
        }
        for (QBFileLock lock : held) {
            lock.releaseLock();
        }
    }
}
