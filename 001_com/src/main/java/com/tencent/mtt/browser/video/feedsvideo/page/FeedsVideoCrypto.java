/*
 * Runs RSA with PKCS#1 v1.5 padding over a byte array using a Base64 X.509 public key, and
 * Base64-encodes bytes through a shared utility. Each failure is logged under one tag and rethrown
 * unchanged, so callers see the original exception type.
 */
package com.tencent.mtt.browser.video.feedsvideo.page;

import android.util.Log;

import com.tencent.common.utils.Base64;
import com.tencent.common.utils.DecoderUtil;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class FeedsVideoCrypto {
    /**
     * The cipher is initialised in ENCRYPT_MODE, so the public key encrypts the data. With PKCS#1
     * v1.5 padding the input may be at most the key size in bytes minus 11. A 2048-bit key
     * therefore takes up to 245 bytes, and longer input fails in doFinal with
     * IllegalBlockSizeException.
     */
    public static byte[] decryptWithPublicKey(byte[] data, String publicKey)
            throws Exception {
        
        //decode publicKey
        byte[] keyBytes = DecoderUtil.decodeBase64(publicKey);

        //get public key
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        PublicKey key = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The decoded key bytes must form a DER SubjectPublicKeyInfo structure; anything else
            // makes generatePublic throw InvalidKeySpecException.
            key = keyFactory.generatePublic(x509KeySpec);
        } catch (NoSuchAlgorithmException e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        } catch (InvalidKeySpecException e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        } catch (Exception e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        }
        
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);

            return cipher.doFinal(data);
        } catch (NoSuchPaddingException e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        } catch (InvalidKeyException e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        } catch (IllegalBlockSizeException e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        } catch (BadPaddingException e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        } catch (Exception e) {
            Log.d("decryptData error!", e.toString());
            throw e;
        }
    }
    
    public static String encodeBase64(byte[] data) {
        return Base64.encode(data);
    }
}
