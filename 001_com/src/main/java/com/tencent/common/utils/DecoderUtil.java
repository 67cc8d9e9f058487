package com.tencent.common.utils;

/** Decoding helpers. */
public class DecoderUtil {
    public static byte[] decodeBase64(String text) {
        return Base64.decode(text);
    }
}
