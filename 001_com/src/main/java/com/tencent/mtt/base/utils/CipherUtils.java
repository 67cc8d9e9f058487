package com.tencent.mtt.base.utils;

import android.provider.Settings;

import com.tencent.mtt.ContextHolder;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the app's own stored data (AES, with a key made from this device's ids), so the files
 * can't be read elsewhere.
 */
public class CipherUtils {
    private static byte[] sKey;

    private static synchronized byte[] key() {
        if (sKey == null) {
            String seed = "";
            try {
                seed = Settings.Secure.getString(ContextHolder.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
            try {
                String pkg = ContextHolder.getAppContext() != null ? ContextHolder.getAppContext().getPackageName() : "";
                sKey = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest((pkg + "|" + seed).getBytes("UTF-8")), 16);
            } catch (Exception e) {
                sKey = new byte[16];
            }
        }
        return sKey;
    }

    private static byte[] run(int mode, byte[] data, int len) {
        if (data == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(mode, new SecretKeySpec(key(), "AES"), new IvParameterSpec(key()));
            return c.doFinal(data, 0, Math.min(len, data.length));
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] encrypt(byte[] data) {
        return run(Cipher.ENCRYPT_MODE, data, data == null ? 0 : data.length);
    }

    /** The plain bytes of the first len bytes of data, or null when they don't decrypt. */
    public static byte[] decrypt(byte[] data, int len) {
        return run(Cipher.DECRYPT_MODE, data, len);
    }
}
