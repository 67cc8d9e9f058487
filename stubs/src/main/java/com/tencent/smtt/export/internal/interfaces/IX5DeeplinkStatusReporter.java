package com.tencent.smtt.export.internal.interfaces;

import java.util.Map;

/** Stand-in for the X5 engine's deep-link statistics hook. */
public interface IX5DeeplinkStatusReporter {
    void statDebugEvent(String event, Map<String, String> params);
}
