package com.tencent.mtt.log.framework.util;

/** String tests of the log module. */
public class StringUtils2 {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
