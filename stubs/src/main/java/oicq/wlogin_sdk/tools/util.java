package oicq.wlogin_sdk.tools;

/**
 * Stand-in for the QQ sign-in SDK's helper functions: log switch, the "stored login must be
 * dropped" error test and byte-to-hex conversion.
 */
public class util {
    /** The account's password is wrong or was changed. */
    public static final int E_PASSWORD = 1;
    /** The account's tickets were revoked (signed in elsewhere or expired). */
    public static final int E_KICKED = 15;
    /** The stored sign-in is no longer valid. */
    public static final int E_INVALID_LOGIN = 16;

    public static boolean LOGCAT_OUT = true;

    public static boolean shouldKick(int ret) {
        return ret == E_PASSWORD || ret == E_KICKED || ret == E_INVALID_LOGIN;
    }

    public static String buf_to_string(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString().toUpperCase();
    }
}
