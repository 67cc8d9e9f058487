package com.tencent.midas.api;

/** Stand-in for the Midas billing SDK's payment result (resultCode 0 paid, 2 cancelled). */
public class APMidasResponse {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_ERROR = -1;
    public static final int PAY_CANCEL = 2;

    public int resultCode;
    public String resultMsg;
    private int payChannel = -1;
    private int payState = -1;
    private String extendInfo = "";
    private String resultInerCode = "";

    public APMidasResponse(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public int getPayChannel() {
        return payChannel;
    }

    public int getPayState() {
        return payState;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public String getResultInerCode() {
        return resultInerCode;
    }

    @Override
    public String toString() {
        return "APMidasResponse[" + resultCode + ", " + resultMsg + "]";
    }
}
