package com.tencent.common.utils;

import com.tencent.mtt.base.utils.TeaCipher;

/** TEA encryption with one 16-byte key (TeaCipher's padded format). */
public class TEACoding {
    private final byte[] mKey;

    public TEACoding(byte[] key) {
        mKey = key;
    }

    public byte[] encode(byte[] data) {
        return data == null ? null : new TeaCipher().encrypt(data, mKey);
    }

    /** null when the data is not a valid cipher text for this key. */
    public byte[] decode(byte[] data) {
        return data == null ? null : new TeaCipher().decrypt(data, data.length, mKey);
    }

    /** The cipher text as hex, then in Base64. */
    public String encode2HexBase64(byte[] data) {
        String hex = ByteUtils.byteToHexString(encode(data));
        return hex == null ? null : Base64.encode(hex.getBytes());
    }
}
