package com.tencent.common.utils;

import com.taf.JceInputStream;
import com.taf.JceStruct;

/** Jce struct helpers. */
public class JceStructUtils {
    /** A new struct of that class read from the bytes; null when they do not parse. */
    public static <T extends JceStruct> T parseRawData(Class<T> clazz, byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            T struct = clazz.newInstance();
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            struct.readFrom(in);
            return struct;
        } catch (Exception e) {
            return null;
        }
    }
}
