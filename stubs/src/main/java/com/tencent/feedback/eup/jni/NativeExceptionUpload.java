package com.tencent.feedback.eup.jni;

/**
 * Stand-in for the crash SDK's native crash hook. There is no native part here, so a test
 * crash is raised as a Java error on the calling thread.
 */
public class NativeExceptionUpload {
    public static void testNativeCrash() {
        throw new IllegalStateException("test native crash");
    }
}
