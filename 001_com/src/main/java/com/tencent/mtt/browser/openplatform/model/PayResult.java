package com.tencent.mtt.browser.openplatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a game order payment: code, message, the amount saved and the new balance. */
public class PayResult extends com.tencent.mtt.browser.openplatform.facade.PayResult {
    public String realSaveNum;
    public String balance;

    public PayResult(int code, String message, String realSaveNum, String balance) {
        this.code = code;
        this.message = message;
        this.realSaveNum = realSaveNum;
        this.balance = balance;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        obj.put("realSaveNum", realSaveNum);
        obj.put("balance", balance);
        return obj;
    }

    @Override
    public String toString() {
        return "PayResult[" + code + ", " + message + ", " + realSaveNum + ", " + balance + "]";
    }
}
