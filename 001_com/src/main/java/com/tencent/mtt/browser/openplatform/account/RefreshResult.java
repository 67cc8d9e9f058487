package com.tencent.mtt.browser.openplatform.account;

import com.tencent.mtt.browser.openplatform.model.ResultCode;

import org.json.JSONObject;

/** The game centre's answer to a refresh: its result and, on success, the new key and token. */
public class RefreshResult {
    public int errorCode;
    public String errorMessage;
    public String refreshToken;
    public String qbOpenId;
    public String qbOpenKey;

    public RefreshResult(ResultCode result, String refreshToken, String qbOpenId, String qbOpenKey) {
        this.errorCode = result.code;
        this.errorMessage = result.message;
        this.refreshToken = refreshToken;
        this.qbOpenId = qbOpenId;
        this.qbOpenKey = qbOpenKey;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("result", errorCode);
            obj.put("msg", errorMessage);
            obj.put("qbopenid", qbOpenId);
            obj.put("qbopenkey", qbOpenKey);
            obj.put("refreshToken", refreshToken);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
