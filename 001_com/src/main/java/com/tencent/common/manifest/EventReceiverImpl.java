package com.tencent.common.manifest;

import com.tencent.common.manifest.annotation.CreateMethod;

/**
 * One event binding of a manifest: the event name, the receiving class, how to reach its
 * instance, the priority (higher first), the method (taking an EventMessage) and the thread mode.
 */
public class EventReceiverImpl {
    public final String eventName;
    public final String className;
    public final CreateMethod createMethod;
    public final int priority;
    public final String methodName;
    public final String threadMode;

    public EventReceiverImpl(String eventName, String className, CreateMethod createMethod, int priority,
                             String methodName, String threadMode) {
        this.eventName = eventName;
        this.className = className;
        this.createMethod = createMethod;
        this.priority = priority;
        this.methodName = methodName;
        this.threadMode = threadMode;
    }
}
