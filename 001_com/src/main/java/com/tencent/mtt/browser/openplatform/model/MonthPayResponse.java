package com.tencent.mtt.browser.openplatform.model;

import com.tencent.mtt.browser.openplatform.facade.MonthPayResult;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a monthly subscription: 0 paid, 1 failed, 2 cancelled. */
public class MonthPayResponse extends MonthPayResult {
    public MonthPayResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        return obj;
    }
}
