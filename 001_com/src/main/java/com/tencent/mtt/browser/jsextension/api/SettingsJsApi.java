/*
 * Lets page JavaScript copy text to the clipboard. customCopy records a "jsSettings" call
 * statistic and checks its domain with checkJsAPICanVisist. It then reads the "text" field from
 * the JSON params, passes it to the clipboard service from QBContext and shows a copy-success
 * toast.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.MttToaster;
import com.tencent.mtt.browser.inputmethod.facade.IClipboardManager;
import com.tencent.mtt.browser.jsextension.JsHelper;
import com.tencent.mtt.browser.setting.manager.UserSettingManager;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.json.JSONObject;
import com.tencent.xiafan.R;


public class SettingsJsApi
  extends JsApiBase
{
  protected JsHelper host;
  private String namePrefix;
  private UserSettingManager settingManager = null;
  
  public SettingsJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.host = jsHelper;
    this.namePrefix = prefix;
    this.settingManager = UserSettingManager.getInstance();
    this.apiDomains.put("customCopy", prefix + ".customCopy");
  }
  
  @JavascriptInterface
  public void customCopy(String params)
  {
    JsHelper.statJsApiCall("jsSettings");
    if (!checkJsAPICanVisist("customCopy"))
    {
      JsHelper.statJsApiCheckDomainFail("jsSettings");
      return;
    }
    // Null params, bad JSON or a missing "text" field leave text null; like an empty string, that
    // skips both the copy and the toast.
    String text;
    try
    {
      text = new JSONObject(params).getString("text");
    }
    catch (Exception e)
    {
      e.printStackTrace();
      text = null;
    }
    if (!TextUtils.isEmpty(text))
    {
      QBContext.getInstance().getService(IClipboardManager.class).setText(text);
      MttToaster.show(ResourceUtils.getString(R.string.copySuccess), 0);
    }
  }
}
