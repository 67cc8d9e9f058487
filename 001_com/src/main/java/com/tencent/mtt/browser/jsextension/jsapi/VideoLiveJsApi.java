/*
 * Bridges live-video calls from web pages, such as login, pay, recharge and user info. They go to
 * an AccountJsApi taken from the open-platform service for the activity that is current when this
 * object is built. exec checks the action's permission key against the domain rule and then
 * forwards the action with the page URL and web callback. destroy releases that object after the
 * base cleanup.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.mtt.base.account.facade.AccountJsApi;
import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.browser.openplatform.facade.IOpenPlatformService;
import com.tencent.mtt.qbcontext.core.QBContext;

import java.util.HashMap;

import org.json.JSONObject;

public class VideoLiveJsApi extends JsApiBase {
  JsApiWebCallback jsFacade;
  JsHelper jsExtension;
  AccountJsApi livePlatform;
  /**
   * Maps JS action names to permission keys; actions not listed skip the domain check but are
   * still forwarded.
   */
  private HashMap<String, String> actionMap = new HashMap<String, String>();

  public VideoLiveJsApi(JsHelper mJS, JsApiWebCallback facade) {
    jsExtension = mJS;
    jsFacade = facade;
    // Resolved only once, here; if it is null, every exec returns null.
    livePlatform = QBContext.getInstance().getService(IOpenPlatformService.class).getAccountForLogin(ActivityHandler.getInstance().getCurrentActivity());
    actionMap.put("getVersion", "live.getVersion");
    actionMap.put("login", "live.login");
    actionMap.put("onUserSwitch", "live.onUserSwitch");
    actionMap.put("refreshToken", "live.refreshToken");
    actionMap.put("pay", "live.pay");
    actionMap.put("recharge", "live.recharge");
    actionMap.put("showRechargePanel", "live.showRechargePanel");
    actionMap.put("getUserInfo", "live.getUserInfo");
    actionMap.put("subscribeChanged", "live.subscribeChanged");
  }

  @Override
  public String exec(String action, String callbackId, JSONObject argsJson) {

    JsHelper.statJsApiCall("VideoLiveJsApi", action);
    String method = actionMap.get(action);
    if(!TextUtils.isEmpty(method) && !jsExtension.checkCanJsApiVisit_QQDomain(method)) {
      JsHelper.statJsApiCheckDomainFail("VideoLiveJsApi", action);
      return null;
    }
    return livePlatform != null ? livePlatform.execJsApi(action, callbackId, argsJson, jsExtension.getUrl(), jsFacade) : null;
  }

  @Override
  public void destroy() {
    // Base cleanup runs first, then livePlatform is destroyed if one was obtained.
    super.destroy();
    if (livePlatform != null) {
      livePlatform.destroy();
    }
  }
}
