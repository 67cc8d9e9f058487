/*
 * Serves skin-related calls from web pages. exec first checks whether the page may use the action.
 * It then either answers at once with a string or replies later through the JsHelper callback
 * keyed by callbackId. Download, switch, list and progress work goes to SkinJsApiHelper, while
 * night mode and the current skin name are read directly. An action that fails the domain check is
 * only counted in statistics and yields null.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.setting.manager.SkinManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinJsApi extends JsApiBase {

  private JsHelper jsExtension = null;
  /**
   * Maps each JS action name to the permission key passed to the domain check; an action missing
   * from this map has no key.
   */
  private HashMap<String, String> actionMap = null;

  public SkinJsApi(JsHelper mJS) {
    jsExtension = mJS;
    actionMap = new HashMap<String, String>();
    actionMap.put("nightmodeEnabled", "skin.nightmodeEnabled");
    actionMap.put("downloadSkin", "skin.downloadSkin");
    actionMap.put("switchToSkin", "skin.switchToSkin");
    actionMap.put("getSkinDownloadProgress", "skin.getSkinDownloadProgress");
    actionMap.put("getDownloadSkinList", "skin.getDownloadedSkinList");
    actionMap.put("getDownloadingSkinList", "skin.getDownloadingSkinList");
    actionMap.put("getUsingSkinName", "skin.getUsingSkinName");
  }

  @Override
  public String exec(String action, String callbackId, JSONObject argsJson) {
    JsHelper.statJsApiCall("SkinJsApi", action);
    String result = null;
    String method = actionMap.get(action);
    // A null or empty key, as for any action not in actionMap, skips the domain check, so such
    // actions reach the branches below; an action that matches no branch returns null.
    if(TextUtils.isEmpty(method) || jsExtension.checkCanJsApiVisit_QQDomain(method)) {
      if (action.equals("nightmodeEnabled")) {
        boolean isNightMode = jsExtension.isNightMode();
        if (isNightMode) {
          result = "true";
        } else {
          result = "false";
        }
      } else if (action.equals("switchToSkin")) {
        SkinJsApiHelper.jsCallUseSkin(argsJson);
        // An empty string tells the caller the action was handled even though no data is returned
        // synchronously.
        result = "";
      } else if (action.equals("downloadSkin")) {
        SkinJsApiHelper.jsCallDownloadSkin(argsJson);
        result = "";
      } else if (action.equals("getDownloadSkinList")) {
        // The list arrives as one string of names joined by '&', e.g. "a&b", or "" when there are
        // none.
        String skinlist = SkinJsApiHelper.jsCallgetDownloadedSkinList();
        try {
          JSONObject obj = new JSONObject();
          obj.put("downloadskinlist", skinlist);
          jsExtension.sendSuccJsCallback(callbackId, obj);
        } catch (JSONException e) {
          LogUtils.e("SkinJsApi", e);
        }
        result = "";
      } else if (action.equals("getDownloadingSkinList")) {
        String skinList = SkinJsApiHelper.jsCallgetDownloadingSkinList();
        try {
          JSONObject obj = new JSONObject();
          obj.put("downloadingskinlist", skinList);
          jsExtension.sendSuccJsCallback(callbackId, obj);
        } catch (JSONException e) {
          LogUtils.e("SkinJsApi", e);
        }
        result = "";
      } else if (action.equals("getSkinDownloadProgress")) {
        int n = SkinJsApiHelper.jsCallGetSkinDownloadProgress(argsJson);
        try {
          JSONObject obj = new JSONObject();
          // The progress integer is sent as a string; negative values are the helper's error codes
          // -1, -2 and -3.
          obj.put("progress", String.valueOf(n));
          jsExtension.sendSuccJsCallback(callbackId, obj);
        } catch (JSONException e) {
          LogUtils.e("SkinJsApi", e);
        }
        result = "";
      } else if (action.equals("getUsingSkinName")) {
        // This branch leaves result null; the page gets the name only through the callback.
        String skinName = SkinManager.getInstance().getCurrentSkinName();
        try {
          JSONObject obj = new JSONObject();
          obj.put("usingskinname", skinName);
          jsExtension.sendSuccJsCallback(callbackId, obj);
        } catch (JSONException e) {
          LogUtils.e("SkinJsApi", e);
        }
      }
    }
    else {
      // A rejected call is recorded for statistics and falls through to return null.
      JsHelper.statJsApiCheckDomainFail("SkinJsApi", action);
    }
    return result;
  }
}
