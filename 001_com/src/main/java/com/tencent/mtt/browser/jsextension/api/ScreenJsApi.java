/*
 * Lets page JavaScript switch full-screen mode, screen orientation and title-bar visibility
 * through the host JsHelper. Each exposed method records a "jsScreen" call statistic and passes
 * its short name to checkJsAPICanVisist. On success it calls the host method of the same name;
 * otherwise it records a domain-fail statistic.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.JsHelper;

import java.util.HashMap;

public class ScreenJsApi
  extends JsApiBase
{
  protected JsHelper host;
  private String namePrefix;
  
  public ScreenJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.host = jsHelper;
    this.namePrefix = prefix;
    // A new map replaces whatever apiDomains held after the base constructor, so only the keys put
    // below are registered for this instance.
    this.apiDomains = new HashMap<>();
    this.apiDomains.put("requestPageFullScreen", prefix + ".requestPageFullScreen");
    this.apiDomains.put("cancelPageFullScreen", prefix + ".cancelPageFullScreen");
    this.apiDomains.put("requestScreenLandscape", prefix + ".requestScreenLandscape");
    this.apiDomains.put("requestScreenPortrait", prefix + ".requestScreenPortrait");
    this.apiDomains.put("cancelScreenOrientation", prefix + ".cancelScreenOrientation");
    this.apiDomains.put("requestScreenBacklight", prefix + ".requestScreenBacklight");
    this.apiDomains.put("cancelScreenBacklight", prefix + ".cancelScreenBacklight");
    this.apiDomains.put("requestPageNoTitle", prefix + ".requestPageNoTitle");
    this.apiDomains.put("cancelPageNoTitle", prefix + ".cancelPageNoTitle");
  }
  
  /**
   * The return after the host call means the failure statistic below is reached only when the
   * check fails; the other three methods follow the same pattern.
   */
  @JavascriptInterface
  public void requestPageFullScreen()
  {
    JsHelper.statJsApiCall("jsScreen");
    if (checkJsAPICanVisist("requestPageFullScreen"))
    {
      this.host.requestPageFullScreen();
      return;
    }
    JsHelper.statJsApiCheckDomainFail("jsScreen");
  }
  
  @JavascriptInterface
  public void cancelPageFullScreen()
  {
    JsHelper.statJsApiCall("jsScreen");
    if (checkJsAPICanVisist("cancelPageFullScreen"))
    {
      this.host.cancelPageFullScreen();
      return;
    }
    JsHelper.statJsApiCheckDomainFail("jsScreen");
  }
  
  @JavascriptInterface
  public void cancelScreenOrientation()
  {
    JsHelper.statJsApiCall("jsScreen");
    if (checkJsAPICanVisist("cancelScreenOrientation"))
    {
      this.host.cancelScreenOrientation();
      return;
    }
    JsHelper.statJsApiCheckDomainFail("jsScreen");
  }
  
  @JavascriptInterface
  public void cancelPageNoTitle()
  {
    JsHelper.statJsApiCall("jsScreen");
    if (checkJsAPICanVisist("cancelPageNoTitle"))
    {
      this.host.cancelPageNoTitle();
      return;
    }
    JsHelper.statJsApiCheckDomainFail("jsScreen");
  }
}
