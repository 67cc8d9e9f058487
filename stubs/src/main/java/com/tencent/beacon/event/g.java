package com.tencent.beacon.event;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the stats SDK's runtime strategy (its own short class name): the set of events
 * the stats server has switched off. No server sends one here, so the set starts empty.
 */
public class g {
    private final Set<String> closedEvents = new HashSet<String>();

    /** Whether the event is switched off. */
    public synchronized boolean a(String eventName) {
        return eventName != null && closedEvents.contains(eventName);
    }
}
