/*
 * Receives a named result once something requested by name has loaded.
 */
package com.tencent.mtt.browser.jsextension.facade;

public abstract interface JsApiLoadListener
{
  public abstract void onLoadResult(String name, String result);
}
