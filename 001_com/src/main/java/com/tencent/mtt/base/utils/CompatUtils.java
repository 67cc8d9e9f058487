package com.tencent.mtt.base.utils;

/**
 * Where caught exceptions go: a handler (the crash reporter) and a reporter set by whoever
 * provides them; none by default.
 */
public class CompatUtils {
    public interface ExceptionHandler {
        void handleException(Thread thread, Throwable t, String message, Object extra);
    }

    public interface Reporter {
        void reportException(Thread thread, Throwable t, String message, Object extra);
    }

    private static ExceptionHandler sHandler;
    private static Reporter sReporter;
    private static boolean sReportSoError = false;

    public static ExceptionHandler getExceptionHandler() {
        return sHandler;
    }

    public static void setExceptionHandler(ExceptionHandler handler) {
        sHandler = handler;
    }

    public static Reporter getReporter() {
        return sReporter;
    }

    public static void setReporter(Reporter reporter) {
        sReporter = reporter;
    }

    public static boolean shouldReportSoError() {
        return sReportSoError;
    }

    public static void setReportSoError(boolean report) {
        sReportSoError = report;
    }
}
