package com.tencent.mtt.browser.openplatform.model;

/**
 * One open-platform statistics event (PayStatManager). Fields still at -100 are not reported.
 * eventResult is 0 for success and 1 for failure.
 */
public class ReportEvent {
    public int eventType = -100;
    public int eventResult = -100;
    public int errorCode = -100;
    public int extraErrorCode = 0;
    public String expand;
    public int phase = -100;
    public long cost = -100L;
    public int loginType = -100;
    public int shareItem = -100;
    public String qbOpenId;
    public String gameId;
    public String pluginVer;
    public String engineName;
    public boolean sendDirectly;
    public int accountType = -100;
    public int step = -100;
    public int totalSteps = -100;
    public int state = -100;
    public int flag = -100;

    /** An event of this type that has started. */
    public static ReportEvent create(int eventType) {
        ReportEvent event = new ReportEvent();
        event.eventType = eventType;
        return event;
    }

    /** A success reached in the given phase after cost milliseconds. */
    public static ReportEvent create(int eventType, int phase, long cost) {
        ReportEvent event = create(eventType);
        event.eventResult = 0;
        event.phase = phase;
        event.cost = cost;
        return event;
    }

    /** A failure with errorCode in the given phase after cost milliseconds. */
    public static ReportEvent create(int eventType, int errorCode, int phase, long cost) {
        return create(eventType, errorCode, 0, null, phase, cost);
    }

    /** A failure with errorCode, the server's code and message, in the given phase. */
    public static ReportEvent create(int eventType, int errorCode, int extraErrorCode, String expand, int phase, long cost) {
        ReportEvent event = create(eventType);
        event.eventResult = 1;
        event.errorCode = errorCode;
        event.extraErrorCode = extraErrorCode;
        event.expand = expand;
        event.phase = phase;
        event.cost = cost;
        return event;
    }
}
