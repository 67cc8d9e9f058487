/*
 * Exposes a current URL, which LightBrowserWindow passes to WindowExtension.
 */
package com.tencent.mtt.lightwindow.framwork;

public abstract interface UrlProvider
{
  public abstract String getUrl();
}
