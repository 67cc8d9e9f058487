package com.tencent.mtt.browser.openplatform.model;

/** A game-centre result code and its message. */
public class ResultCode {
    public int code;
    public String message;

    public ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ResultCode[" + code + ", " + message + "]";
    }
}
