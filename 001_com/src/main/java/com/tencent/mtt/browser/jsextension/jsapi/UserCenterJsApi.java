/*
 * Forwards user-center calls from web pages to the UserCenterApi that the account service supplies
 * on each exec. The domain check runs on the method key that this API maps the action to. The page
 * URL and web callback are passed along, so replies are produced by that API, not by this class.
 */
package com.tencent.mtt.browser.jsextension.jsapi;

import android.text.TextUtils;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.account.facade.IAccountService;
import com.tencent.mtt.base.account.facade.UserCenterApi;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;

public class UserCenterJsApi extends JsApiBase {
  private UserCenterApi userCenterApi = null;
  protected JsHelper jsExtension = null;
  private JsApiWebCallback jsFacade = null;

  public UserCenterJsApi(JsHelper mJS, JsApiWebCallback jsFacade) {
    jsExtension = mJS;
    this.jsFacade = jsFacade;
  }

  @Override
  public String exec(String action, String callbackId, JSONObject argsJson) {

    JsHelper.statJsApiCall("UserCenterJsApi", action);
    LogUtils.d("UserCenterJsApi", "exec action:"+action+"  callbackId:"+callbackId+" argsJson:"+argsJson);
    // Fetched again on every call; when the service has no API, exec returns null instead of
    // failing.
    userCenterApi = QBContext.getInstance().getService(IAccountService.class).getUsercenterJsApi();
    if (userCenterApi == null) {
      return null;
    }
    String method = userCenterApi.getActionMethod(action);
    // Only actions with a non-empty method key are checked; all others pass straight through.
    if(!TextUtils.isEmpty(method) && !jsExtension.checkCanJsApiVisit_QQDomain(method)) {
      JsHelper.statJsApiCheckDomainFail("UserCenterJsApi", action);
      return null;
    }
    return userCenterApi != null ? userCenterApi.exec(action, callbackId, argsJson, jsExtension.getUrl(), this.jsFacade) : null;
  }
}
