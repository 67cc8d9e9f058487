package com.tencent.mtt.base.account.facade;

/** Result codes of the account, pay and recharge calls. */
public class AccountErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR = -1;
    public static final int FAILED = -2;
    public static final int CANCELED = -3;
    public static final int NEED_RELOGIN = -4;
    public static final int LOGIN_REQUIRED = -5;
    public static final int TOKEN_INVALID = -6;
    public static final int TOKEN_REFRESH_ERROR = -7;
    public static final int NETWORK_ERROR = -8;
    public static final int BALANCE_NOT_ENOUGH = -9;
    public static final int RECHARGE_REQUIRED = -10;

    public static final int ERR_NEED_RELOGIN = -101;
    public static final int ERR_WUP_FAILED = -102;
    public static final int ERR_OTHER = -103;

    public static final int RET_SUCCESS = 0;
    public static final int RET_FAILED = -201;
    public static final int RET_CANCEL = -202;
    public static final int RET_NEED_RELOGIN = -203;
    public static final int RET_CONNECT_SERVER_FAIL = -204;
    public static final int RET_RESPONSE_ERROR = -205;
}
