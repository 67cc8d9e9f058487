package com.tencent.mtt.browser.openplatform.facade;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a game's sign-in through the open platform, as handed to the page. */
public class LoginResult {
    public int code;
    public String message;
    public String qbOpenId = "";
    public String nickName = "";
    public String avatarUrl = "";
    public String qbOpenKey = "";
    public long expire;
    public String refreshToken = "";
    public String rspSig = "";

    public LoginResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("result", code);
        obj.put("msg", message);
        obj.put("qbopenid", qbOpenId);
        obj.put("nickName", nickName);
        obj.put("avatarUrl", avatarUrl);
        obj.put("qbopenkey", qbOpenKey);
        obj.put("expire", expire);
        obj.put("refreshToken", refreshToken);
        obj.put("rspsig", rspSig);
        return obj;
    }
}
