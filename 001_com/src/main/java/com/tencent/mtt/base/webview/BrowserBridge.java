/*
 * Abstract page-control bridge with loadUrl and reload. getInstance returns the IconDbManager
 * singleton when the feature holder reports the feature enabled, and the IconDatabase singleton
 * otherwise.
 */
package com.tencent.mtt.base.webview;

import com.tencent.mtt.browser.BrowserFeatureHolder;
import com.tencent.mtt.browser.webui.IconDbManager;
import com.tencent.mtt.browser.webview.IconDatabase;

public abstract class BrowserBridge
{
  public static BrowserBridge getInstance()
  {
    return BrowserFeatureHolder.getInstance().isFeatureEnabled() ? IconDbManager.getInstance() : IconDatabase.getInstance();
  }
  
  public abstract void loadUrl(String paramString);
  
  public abstract void reload();
}
