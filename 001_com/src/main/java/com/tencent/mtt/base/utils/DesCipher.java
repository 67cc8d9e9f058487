package com.tencent.mtt.base.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES (ECB, PKCS5 padding) with the first 8 bytes of the key. */
public class DesCipher {
    public byte[] encrypt(byte[] data, byte[] key) {
        return run(Cipher.ENCRYPT_MODE, data, key);
    }

    public byte[] decrypt(byte[] data, byte[] key) {
        return run(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] run(int mode, byte[] data, byte[] key) {
        if (data == null || key == null || key.length < 8) {
            return null;
        }
        try {
            byte[] k = new byte[8];
            System.arraycopy(key, 0, k, 0, 8);
            Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            c.init(mode, new SecretKeySpec(k, "DES"));
            return c.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
