package com.tencent.mtt.log.logrecord;

/** Puts log lines into the log file (through LogFileWriter) by level. */
public class LogRecorder {
    public static void verbose(String tag, String msg) {
        LogFileWriter.write("V", tag, msg, false);
    }

    public static void debug(String tag, String msg) {
        LogFileWriter.write("D", tag, msg, false);
    }

    /** Written to the file at once. */
    public static void debugWriteOnce(String tag, String msg) {
        LogFileWriter.write("D", tag, msg, true);
    }

    public static void info(String tag, String msg) {
        LogFileWriter.write("I", tag, msg, false);
    }

    public static void warn(String tag, String msg) {
        LogFileWriter.write("W", tag, msg, false);
    }

    public static void error(String tag, String msg) {
        LogFileWriter.write("E", tag, msg, true);
    }
}
