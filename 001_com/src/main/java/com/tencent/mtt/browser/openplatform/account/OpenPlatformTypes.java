/*
 * Plain data holders for the open platform login: GameLaunchConfig carries a game's launch
 * settings and LoginInfo carries a login result. Both build their JSON with org.json, catching
 * JSONException so toJson always returns an object, and toString prints that JSON.
 */
package com.tencent.mtt.browser.openplatform.account;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开放平台登录使用的数据实体
 */
public interface OpenPlatformTypes {
  /**
   * The JSON constructor and toJson cover the same eight keys, so a round trip keeps those and
   * leaves showLoginPrompt, configVersion, launchParams and launchFlags at their field defaults of
   * true, 0, "" and 0. Three keys differ from their field names: appid, game_run_url and appsig.
   */
  public static class GameLaunchConfig implements Serializable {

    /**
     * game info
     */
    public String appId = "";
    public boolean ignoreExistAuth = false;
    public String appsigData = "";
    public String gameRunUrl = "";
    public String gameName = "";
    public String appSig = "";

    public String loginType = "";
    public String gameIconUrl = "";
    public boolean showLoginPrompt = true;

    public int configVersion = 0;
    public String launchParams = "";
    public int launchFlags = 0;

    public GameLaunchConfig() {
    }

    /**
     * Each key falls back to its default when absent, so an empty object yields a config equal to
     * the no-argument one; root must not be null.
     */
    public GameLaunchConfig(JSONObject root) {
      this.appId = root.optString("appid", "");
      this.ignoreExistAuth = root.optBoolean("ignoreExistAuth", false);
      this.appsigData = root.optString("appsigData", "");
      this.gameRunUrl = root.optString("game_run_url", "");
      this.gameName = root.optString("gameName", "");
      this.appSig = root.optString("appsig", "");

      this.loginType = root.optString("loginType", "");
      this.gameIconUrl = root.optString("gameIconUrl", "");
    }

    public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      try {
        obj.put("appid", appId);
        obj.put("ignoreExistAuth", ignoreExistAuth);
        obj.put("appsigData", appsigData);
        obj.put("game_run_url", gameRunUrl);
        obj.put("gameName", gameName);
        obj.put("appsig", appSig);

        obj.put("loginType", loginType);
        obj.put("gameIconUrl", gameIconUrl);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return obj;
    }

    @Override
    public String toString() {
      return toJson().toString();
    }
  }

  /**
   * resultCode starts at -1 and every string at "", so the two-argument constructor leaves
   * everything but the code and message at those defaults.
   */
  public static class LoginInfo implements Serializable {
    public int resultCode = -1;
    public String message = "";

    public String qbOpenId = "";
    public String nickName = "";
    public String avatarUrl = "";

    public String qbOpenKey = "";
    public long expire = 0;
    public String refreshToken = ""; //刷新token
    public String rspSig = "";  //校验sig
    public String ticket = "";
    public String extra = "";
    public LoginInfo(int resultCode, String message) {
      this.resultCode = resultCode;
      this.message = message;
    }

    public LoginInfo(int resultCode, String message, String qbOpenId, String nickName,
        String avatarUrl, String qbOpenKey, long expire,
        String refreshToken, String ticket, String extra, String rspSig) {
      this.resultCode = resultCode;
      this.message = message;
      this.qbOpenId = qbOpenId;
      this.nickName = nickName;
      this.avatarUrl = avatarUrl;
      this.qbOpenKey = qbOpenKey;
      this.expire = expire;
      this.refreshToken = refreshToken;
      this.ticket = ticket;
      this.extra = extra;
      this.rspSig = rspSig;
    }

    /**
     * Several keys are renamed on output (result, msg, qbopenid, qbopenkey, rspsig), expire is put
     * as a long, and ticket and extra are not written.
     */
    public JSONObject toJson() {
      JSONObject obj = new JSONObject();
      try {
        obj.put("result", resultCode);
        obj.put("msg", message);
        obj.put("qbopenid", qbOpenId);
        obj.put("nickName", nickName);
        obj.put("avatarUrl", avatarUrl);
        obj.put("qbopenkey", qbOpenKey);
        obj.put("expire", expire);
        obj.put("refreshToken", refreshToken);
        obj.put("rspsig", rspSig);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return obj;
    }

    @Override
    public String toString() {
      return toJson().toString();
    }
  }
}
