package com.tencent.mtt.base.utils;

import android.util.Base64;

/** Base64 and data: url helpers. */
public class UrlDataLoader {
    public static byte[] decode(String data, int flags) {
        return data == null ? null : Base64.decode(data, flags);
    }

    public static byte[] decode(byte[] data, int flags) {
        return data == null ? null : Base64.decode(data, flags);
    }

    public static byte[] decodeData(String data, int flags) {
        return decode(data, flags);
    }

    public static String encode(byte[] data, int flags) {
        return encodeToString(data, flags);
    }

    public static String encodeData(byte[] data, int flags) {
        return encodeToString(data, flags);
    }

    public static String encodeToString(byte[] data, int flags) {
        return data == null ? null : Base64.encodeToString(data, flags);
    }

    /** The part of a data: url before the comma ("data:image/png;base64"), or null. */
    public static String getDataUrlHeader(String url) {
        if (url == null || !url.startsWith("data:")) {
            return null;
        }
        int comma = url.indexOf(',');
        return comma < 0 ? null : url.substring(0, comma);
    }

    /** The bytes of a base64 data: url, or null. */
    public static byte[] decodeBase64(String url, int flags) {
        String header = getDataUrlHeader(url);
        if (header == null || !header.endsWith(";base64")) {
            return null;
        }
        try {
            return Base64.decode(url.substring(header.length() + 1), flags);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
