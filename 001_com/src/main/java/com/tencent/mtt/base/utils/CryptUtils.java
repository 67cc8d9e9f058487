package com.tencent.mtt.base.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/** Encrypts text handed to pages (Base64 of the app's local cipher). */
public class CryptUtils {
    private static volatile boolean sKeyLoaded = false;

    /** Prepares the key once. */
    public static void loadKey() {
        if (!sKeyLoaded) {
            CipherUtils.encrypt(new byte[0]);
            sKeyLoaded = true;
        }
    }

    public static String encrypt(String text) {
        byte[] b = CipherUtils.encrypt(text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8")));
        return b == null ? "" : Base64.encodeToString(b, Base64.NO_WRAP);
    }
}
