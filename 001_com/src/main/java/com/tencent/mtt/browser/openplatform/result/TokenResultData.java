package com.tencent.mtt.browser.openplatform.result;

import com.tencent.mtt.browser.openplatform.facade.OpenPlatformResult;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a game token refresh: the new open key and refresh token, or why it failed. */
public class TokenResultData extends OpenPlatformResult {
    public String qbOpenId;
    public String qbOpenKey;
    public String refreshToken;

    public TokenResultData(JSONObject data) {
        this.extraData = data;
        this.code = data.optInt("result", 0);
        this.message = data.optString("msg", "");
        this.qbOpenId = data.optString("qbopenid", "");
        this.qbOpenKey = data.optString("qbopenkey", "");
        this.refreshToken = data.optString("refreshToken", "");
    }

    public TokenResultData(int code, String message, String qbOpenId, String qbOpenKey, long timestamp, String refreshToken) {
        this.code = code;
        this.message = message;
        this.qbOpenId = qbOpenId;
        this.qbOpenKey = qbOpenKey;
        this.timestamp = timestamp;
        this.refreshToken = refreshToken;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        obj.put("qbopenid", qbOpenId);
        obj.put("qbopenkey", qbOpenKey);
        obj.put("refreshToken", refreshToken);
        return obj;
    }
}
