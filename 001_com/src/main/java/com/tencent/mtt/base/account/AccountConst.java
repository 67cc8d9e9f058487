package com.tencent.mtt.base.account;

/**
 * Account constants. The app ids that the sign-in partners issue are not part of this tree, so
 * they are left empty and sign-in with them stays refused.
 */
public class AccountConst {
    public static final String WX_APPID = "";
    public static final long QQ_FAST_LOGIN_APPID = 0L;

    public static boolean sIsSidEnable = false;

    private static byte sEnvType = 0;

    public static void setEnvType(byte envType) {
        sEnvType = envType;
    }

    public static byte getEnvType() {
        return sEnvType;
    }
}
