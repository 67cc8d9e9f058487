package com.tencent.mtt.operation.log;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.operation.event.EventLogger;

/** The operation log: one line per business event, kept in the app's log and the event log. */
public class OperationLogger {
    /** Logs an event of id under tag, with its detail and owner; level is the event type. */
    public static void log(String tag, String id, String event, String detail, String owner, int level) {
        LogUtils.d(tag, "[" + owner + "] " + id + " " + event + (detail == null || detail.length() == 0 ? "" : " " + detail));
        EventLogger.recordEvent(tag, id, event, detail, owner, level);
    }
}
