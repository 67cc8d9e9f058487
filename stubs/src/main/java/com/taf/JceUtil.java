package com.taf;

/** Stand-in for the maker's Jce codec: struct to bytes and back. */
public class JceUtil {
    public static byte[] jce2Bytes(JceStruct struct) {
        if (struct == null) {
            return null;
        }
        JceOutputStream out = new JceOutputStream();
        out.setServerEncoding("UTF-8");
        struct.writeTo(out);
        return out.toByteArray();
    }

    /** Returns null when the data is empty or doesn't decode as T. */
    public static <T extends JceStruct> T parseRawData(Class<T> cls, byte[] data) {
        if (data == null || data.length == 0 || cls == null) {
            return null;
        }
        try {
            T struct = cls.newInstance();
            JceInputStream in = new JceInputStream(data);
            in.setServerEncoding("UTF-8");
            struct.readFrom(in);
            return struct;
        } catch (Exception e) {
            return null;
        }
    }
}
