/*
 * Exposes loadUrlWithoutReaderMode to page JavaScript. The constructor stores the host helper, the
 * prefix and the user settings singleton, and puts no names into apiDomains.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;

public class ReaderModeJsApi
  extends JsApiBase
{
  protected JsHelper host;
  private String namePrefix;
  private UserSettingManager settingManager = null;
  
  public ReaderModeJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.settingManager = UserSettingManager.getInstance();
    this.namePrefix = prefix;
    this.host = jsHelper;
  }
  
  @JavascriptInterface
  public void loadUrlWithoutReaderMode(String url) {}
}
