package com.tencent.common.manifest;

/** An event sent through EventEmiter: its name and one argument or several. */
public class EventMessage {
    public final String eventName;
    public final Object arg;
    public final Object[] args;

    public EventMessage(String eventName) {
        this.eventName = eventName;
        this.arg = null;
        this.args = null;
    }

    public EventMessage(String eventName, Object arg) {
        this.eventName = eventName;
        this.arg = arg;
        this.args = null;
    }

    public EventMessage(String eventName, Object... args) {
        this.eventName = eventName;
        this.arg = null;
        this.args = args;
    }
}
