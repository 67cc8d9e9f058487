/*
 * Declares how a page's JS API call, given as service, action, JSON args and callback id, is run
 * and its resources released.
 */
package com.tencent.mtt.browser.jsextension.facade;

import org.json.JSONObject;

public abstract interface JsApiDispatcher
{
  public abstract String execJsApi(String service, String action, JSONObject args, String callbackId, JsApiWebCallback callback);

  public abstract void release();
}
