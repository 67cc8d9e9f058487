/*
 * Wraps TeaCipher with the fixed DesUtils.KEY. Each call uses a fresh cipher instance, and a null
 * input returns null. Any exception also gives null: encrypt prints it, and decrypt drops it
 * silently.
 */
package com.tencent.mtt.base.utils;

import com.tencent.common.utils.DesUtils;

/**
 * <util>
 * <summary>
 * 使用 DesUtils.KEY 进行 Tea 加解密
 * </summary>
 */
public class DesHelper {

    public static byte[] encrypt(byte[] encodeBytes) {
        try {
            if (encodeBytes != null) {
                return new TeaCipher().encrypt(encodeBytes, DesUtils.KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decrypt(byte[] cPar, int len) {
        try {
            if (cPar != null) {
                return new TeaCipher().decrypt(cPar, len, DesUtils.KEY);
            }
        } catch (Exception e) {
        }
        return null;
    }

}
