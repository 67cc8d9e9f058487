package com.tencent.common.utils;

/** The referrer (REF) tag the QUA carries for the current request batch. */
public class QuaExtendInfo {
    private static volatile String sRef = "";

    public static void setCurrentREF(String ref) {
        sRef = ref == null ? "" : ref;
    }

    public static String getREF() {
        return sRef;
    }
}
