/*
 * Records a boot identifier and version in static fields, and forwards boot start and end markers
 * to BootReporter under the fixed category "boot" and code "101".
 */
package com.tencent.mtt.debug;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class BootLogger {
    static Map<String, Long> bootStats = Collections.synchronizedMap(new HashMap<String, Long>());
    static String bootId = "";
    static String bootVersion = "";
    static Vector<Object> pendingLogs = new Vector<Object>();

    public static void setBootInfo(String id, String version) {
        bootId = id;
        bootVersion = version;
    }

    /**
     * Null or empty values are dropped here, unlike reportBootEnd, which forwards whatever it is
     * given.
     */
    public static void reportBootStart(String value) {
        if (!TextUtils.isEmpty(value)) {
            BootReporter.start("boot", "101", value);
        }
    }

    public static void reportBootEnd(String value) {
        BootReporter.end("boot", "101", value);
    }
}
