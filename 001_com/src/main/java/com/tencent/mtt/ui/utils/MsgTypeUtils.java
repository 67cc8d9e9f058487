package com.tencent.mtt.ui.utils;

/** Stat codes of system message types: the type itself, 0 for unknown (negative) types. */
public class MsgTypeUtils {
    public static String toStatCode(int type) {
        return String.valueOf(type < 0 ? 0 : type);
    }
}
