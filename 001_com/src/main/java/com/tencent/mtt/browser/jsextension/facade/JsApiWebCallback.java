/*
 * Lets JS API code answer the page through this interface: it can send init data, fire named
 * events, or answer a callback id with success, failure or a numeric code. It also hears temp
 * layer state changes.
 */
package com.tencent.mtt.browser.jsextension.facade;

import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;

import org.json.JSONObject;

public abstract interface JsApiWebCallback extends TempLayerStateListener
{
  public abstract void dispatchInit(String data);

  public abstract void fireEvent(String event, String data);

  public abstract String getCurrentUrl();

  public abstract void sendCallbackWithCode(String callbackId, int code, String message, String data);

  public abstract void sendFailJsCallback(String callbackId, JSONObject result);

  public abstract void sendSuccJsCallback(String callbackId, JSONObject result);
}
