package com.tencent.mtt.log.logrecord;

import android.os.Handler;
import android.os.HandlerThread;

import com.tencent.mtt.log.framework.engine.UploadCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Buffers log lines and appends them to the log file on its own thread ("LogFileWriter"), in
 * batches; flushBuffer writes what is buffered now.
 */
public class LogFileWriter {
    private static final int BATCH = 50;
    private static HandlerThread sThread;
    private static Handler sHandler;
    private static final List<String> sBuffer = new ArrayList<String>();
    private static File sFile;
    private static boolean sDelay;

    public static synchronized void init() {
        if (sThread == null) {
            sThread = new HandlerThread("LogFileWriter");
            sThread.start();
            sHandler = new Handler(sThread.getLooper());
        }
    }

    public static synchronized HandlerThread getHandlerThread() {
        init();
        return sThread;
    }

    static synchronized void setFile(File file) {
        sFile = file;
    }

    static synchronized File getFile() {
        return sFile;
    }

    /** While delayed, lines wait in the buffer until a flush. */
    static synchronized void setDelay(boolean delay) {
        sDelay = delay;
    }

    static void write(String level, String tag, String msg, boolean now) {
        String line = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/"
                + tag + ": " + msg;
        boolean flush;
        synchronized (LogFileWriter.class) {
            sBuffer.add(line);
            flush = now || (!sDelay && sBuffer.size() >= BATCH);
        }
        if (flush) {
            flushBuffer(null);
        }
    }

    /** Writes the buffered lines on the writer thread; the callback hears the outcome. */
    public static void flushBuffer(final UploadCallback callback) {
        init();
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                List<String> lines;
                File file;
                synchronized (LogFileWriter.class) {
                    lines = new ArrayList<String>(sBuffer);
                    sBuffer.clear();
                    file = sFile;
                }
                int code = 0;
                String message = "written";
                if (file == null) {
                    code = 1;
                    message = "no log file";
                } else {
                    try {
                        file.getParentFile().mkdirs();
                        FileWriter writer = new FileWriter(file, true);
                        try {
                            for (String line : lines) {
                                writer.write(line);
                                writer.write('\n');
                            }
                        } finally {
                            writer.close();
                        }
                    } catch (IOException e) {
                        code = 1;
                        message = e.toString();
                    }
                }
                if (callback != null) {
                    callback.onResult(file, code, message);
                }
            }
        });
    }

    public static synchronized void shutdown() {
        if (sThread != null) {
            sThread.quitSafely();
            sThread = null;
            sHandler = null;
        }
    }
}
