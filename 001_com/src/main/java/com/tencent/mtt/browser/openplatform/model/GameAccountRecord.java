package com.tencent.mtt.browser.openplatform.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A game signed in with a browser account: the game's open id and key and the account behind it. */
public class GameAccountRecord {
    public String qbOpenId = "";
    public String gameOpenId = "";
    public String qbOpenKey = "";
    public String refreshToken = "";
    public String payInfo = "";
    public String qbId = "";
    public String qqOrWxId = "";
    public int accountType;
    public int loginType;
    public String nickName = "";
    public String iconUrl = "";

    public GameAccountRecord() {
    }

    public GameAccountRecord(JSONObject json) {
        qbOpenId = json.optString("qbOpenId", "");
        gameOpenId = json.optString("gameOpenId", "");
        qbOpenKey = json.optString("qbOpenKey", "");
        refreshToken = json.optString("refreshToken", "");
        payInfo = json.optString("payInfo", "");
        qbId = json.optString("qbId", "");
        qqOrWxId = json.optString("qqOrWxId", "");
        accountType = json.optInt("accountType", 0);
        loginType = json.optInt("loginType", 0);
        nickName = json.optString("nickName", "");
        iconUrl = json.optString("iconUrl", "");
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("qbOpenId", qbOpenId);
            json.put("gameOpenId", gameOpenId);
            json.put("qbOpenKey", qbOpenKey);
            json.put("refreshToken", refreshToken);
            json.put("payInfo", payInfo);
            json.put("qbId", qbId);
            json.put("qqOrWxId", qqOrWxId);
            json.put("accountType", accountType);
            json.put("loginType", loginType);
            json.put("nickName", nickName);
            json.put("iconUrl", iconUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
