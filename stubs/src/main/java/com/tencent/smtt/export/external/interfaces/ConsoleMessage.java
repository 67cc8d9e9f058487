package com.tencent.smtt.export.external.interfaces;

/** Stand-in for the X5 engine's console message of a page. */
public interface ConsoleMessage {
    enum MessageLevel { TIP, LOG, WARNING, ERROR, DEBUG }

    MessageLevel messageLevel();

    String message();

    String sourceId();

    int lineNumber();
}
