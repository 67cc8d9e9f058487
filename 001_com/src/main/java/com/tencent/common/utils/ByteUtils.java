package com.tencent.common.utils;

import java.util.Arrays;
import java.util.Locale;

/** Byte array helpers: hex text, comparing, cutting and joining. */
public class ByteUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /** Lower-case hex, two characters a byte; null for null. */
    public static String byteToHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    public static String toHexStr(byte[] data) {
        return byteToHexString(data);
    }

    /** The bytes of a hex text (either case); null when it is not hex of whole bytes. */
    public static byte[] hexStringToByte(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        String s = hex.toLowerCase(Locale.US);
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /** Writes the short at offset, high byte first. */
    public static void Word2Byte(byte[] buf, int offset, short value) {
        buf[offset] = (byte) (value >> 8);
        buf[offset + 1] = (byte) value;
    }

    public static boolean isAllZeroBytes(byte[] data) {
        if (data == null) {
            return false;
        }
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /** length bytes from start (length -1: to the end); null when out of range. */
    public static byte[] subByte(byte[] data, int start, int length) {
        if (data == null || start < 0 || start > data.length) {
            return null;
        }
        int end = length < 0 ? data.length : start + length;
        if (end > data.length) {
            return null;
        }
        return Arrays.copyOfRange(data, start, end);
    }

    public static byte[] comByte(byte[] a, byte[] b) {
        byte[] out = new byte[(a == null ? 0 : a.length) + (b == null ? 0 : b.length)];
        if (a != null) {
            System.arraycopy(a, 0, out, 0, a.length);
        }
        if (b != null) {
            System.arraycopy(b, 0, out, out.length - b.length, b.length);
        }
        return out;
    }

    public static boolean EqualBytes(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean isEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }
}
