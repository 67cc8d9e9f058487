package com.tencent.mtt.browser.openplatform.account;

import org.json.JSONObject;

/** A game's request to refresh its open key: its app id, open id, refresh token and app data. */
public class RefreshRequestData {
    public String appId;
    public String qbOpenId;
    public String refreshToken;
    public String appData;

    public RefreshRequestData(JSONObject json) {
        appId = json.optString("appid", "");
        qbOpenId = json.optString("qbopenid", "");
        refreshToken = json.optString("refreshToken", "");
        appData = json.optString("appsigData", "");
    }

    public String getAppId() {
        return appId;
    }

    public String getQbOpenId() {
        return qbOpenId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAppData() {
        return appData;
    }
}
