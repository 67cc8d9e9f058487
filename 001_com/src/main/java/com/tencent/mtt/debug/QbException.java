/*
 * Checked exception whose message is prefixed with the class, method and line that constructed it.
 */
package com.tencent.mtt.debug;

public class QbException extends Exception {
    public QbException(String msg) {
        super("QbException : " + DebugInfo.locationAt(2) + msg);
    }
}
