package com.tencent.bugly.crashreport;

import com.tencent.feedback.eup.CrashReport;

/**
 * Stand-in for the crash SDK's log buffer: lines are kept with the reporter's user data so that
 * they travel with the next crash record.
 */
public class BuglyLog {
    public static void d(String tag, String msg) {
        CrashReport.appendLog(tag + ": " + msg);
    }
}
