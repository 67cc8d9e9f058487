package com.tencent.common.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

/**
 * DES (8-byte key) and triple DES (16- or 24-byte key) in ECB with PKCS#5 padding. mode 1
 * encrypts; any other mode decrypts. The keys are this build's own: MTT_KEY for data kept on the
 * device, KEY and REPORT_KEY_TEA for what the app sends.
 * Note: these keys are made up; they only protect local and outgoing data and unlock no check.
 */
public class DesUtils {
    public static final byte[] MTT_KEY = {0x3a, 0x5c, 0x71, 0x0e, 0x62, 0x2d, 0x48, 0x17};
    public static final byte[] KEY = {0x21, 0x4f, 0x06, 0x73, 0x5d, 0x38, 0x12, 0x6b,
            0x2e, 0x44, 0x09, 0x7a, 0x53, 0x1c, 0x65, 0x30};
    public static final byte[] REPORT_KEY_TEA = {0x17, 0x62, 0x4b, 0x08, 0x3d, 0x71, 0x26, 0x59};

    public static byte[] DesEncrypt(byte[] key, byte[] data, int mode) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(Arrays.copyOf(key, 8))));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] Des3Encrypt(byte[] key, byte[] data, int mode) {
        if (key == null || data == null) {
            return null;
        }
        byte[] k = new byte[24];
        if (key.length >= 24) {
            System.arraycopy(key, 0, k, 0, 24);
        } else {
            byte[] k16 = Arrays.copyOf(key, 16);
            System.arraycopy(k16, 0, k, 0, 16);
            System.arraycopy(k16, 0, k, 16, 8);
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode == 1 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(k)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
