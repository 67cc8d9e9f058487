package oicq.wlogin_sdk.tools;

import com.tencent.common.utils.Md5Utils;

/** Stand-in for the QQ sign-in SDK's MD5 helper: lower-case hex MD5 of a string's UTF-8 bytes. */
public class MD5 {
    public static String toMD5(String s) {
        return Md5Utils.getMD5(s);
    }
}
