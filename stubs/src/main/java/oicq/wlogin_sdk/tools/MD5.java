package oicq.wlogin_sdk.tools;

import java.security.MessageDigest;

/** Stand-in for the QQ sign-in SDK's MD5 helper: lower-case hex MD5 of a string's UTF-8 bytes. */
public class MD5 {
    public static String toMD5(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return util.buf_to_string(d).toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }
}
