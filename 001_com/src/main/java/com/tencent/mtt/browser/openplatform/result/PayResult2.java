package com.tencent.mtt.browser.openplatform.result;

import com.tencent.mtt.browser.openplatform.facade.BalanceResult;

import org.json.JSONException;
import org.json.JSONObject;

/** A balance query result: an error, or the server's answer as it came. */
public class PayResult2 extends BalanceResult {
    private JSONObject data;

    public PayResult2(int errorCode, String errorMessage, String requestId) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.requestId = requestId;
    }

    public PayResult2(JSONObject data) {
        this.data = data;
        this.errorCode = data == null ? -1 : data.optInt("result", -1);
        this.errorMessage = data == null ? null : data.optString("msg", null);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        if (data != null) {
            return data;
        }
        JSONObject obj = new JSONObject();
        obj.put("result", errorCode);
        obj.put("msg", errorMessage);
        return obj;
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
