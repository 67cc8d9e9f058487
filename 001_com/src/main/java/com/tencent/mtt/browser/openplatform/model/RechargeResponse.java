package com.tencent.mtt.browser.openplatform.model;

import com.tencent.mtt.browser.openplatform.facade.RechargeResult;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a recharge: code, message and the amount recharged ("-1" on failure). */
public class RechargeResponse extends RechargeResult {
    public String message;
    public String price;

    public RechargeResponse(int code, String message, String price) {
        this.code = code;
        this.message = message;
        this.price = price;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        obj.put("price", price);
        return obj;
    }

    @Override
    public String toString() {
        return "RechargeResponse[" + code + ", " + message + ", " + price + "]";
    }
}
