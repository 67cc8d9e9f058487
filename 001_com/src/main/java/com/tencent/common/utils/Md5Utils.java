package com.tencent.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests: as bytes, or as lower-case hex text. */
public class Md5Utils {
    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] getMD5(byte[] data) {
        return data == null ? null : digest().digest(data);
    }

    /** The digest of the stream's bytes (read to its end, not closed); null when reading fails. */
    public static byte[] getMD5(InputStream in) {
        if (in == null) {
            return null;
        }
        MessageDigest md = digest();
        byte[] buffer = new byte[8192];
        try {
            int n;
            while ((n = in.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return md.digest();
    }

    public static String getMd5(InputStream in) {
        try {
            return ByteUtils.byteToHexString(getMD5(in));
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /** Of the text's UTF-8 bytes. */
    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        try {
            return ByteUtils.byteToHexString(getMD5(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String getMD5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            return getMd5(new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }
}
