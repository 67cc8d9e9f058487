package com.tencent.common.utils;

/** The app's numbered keys (13: push reports). */
public class QBKeyStore {
    public static byte[] getKeyBytesById(int id) {
        switch (id) {
            case 13:
                return DesUtils.REPORT_KEY_TEA.clone();
            default:
                throw new IllegalArgumentException("no key " + id);
        }
    }
}
