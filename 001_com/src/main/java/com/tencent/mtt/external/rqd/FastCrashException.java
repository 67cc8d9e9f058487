/*
 * Checked exception that only wraps another throwable as its cause.
 */
package com.tencent.mtt.external.rqd;

public class FastCrashException extends Exception {
    public FastCrashException(Throwable cause) {
        super(cause);
    }
}
