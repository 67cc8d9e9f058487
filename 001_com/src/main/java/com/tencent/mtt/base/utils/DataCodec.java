package com.tencent.mtt.base.utils;

import java.nio.charset.Charset;

/** Encodes text for the app's local files (encrypted UTF-8) and decodes it back. */
public class DataCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static byte[] encode(String content) {
        return CipherUtils.encrypt(content == null ? new byte[0] : content.getBytes(UTF8));
    }

    public static byte[] decode(byte[] data, int len) {
        return CipherUtils.decrypt(data, len);
    }
}
