/*
 * Forwards page JavaScript's getCryptText to the host JsHelper after a "jsSignature" statistic and
 * a checkJsAPICanVisist gate, returns null when denied, and calls the host's loadKey once in the
 * constructor, before any request can arrive.
 */
package com.tencent.mtt.browser.jsextension.api;

import android.webkit.JavascriptInterface;

import com.tencent.mtt.browser.jsextension.JsHelper;

public class SignatureJsApi
  extends JsApiBase
{
  protected JsHelper host;
  private String namePrefix;
  
  public SignatureJsApi(JsHelper jsHelper, String prefix)
  {
    super(jsHelper);
    this.host = jsHelper;
    this.namePrefix = prefix;
    this.host.loadKey();
    this.apiDomains.put("getCryptText", prefix + ".getCryptText");
  }
  
  @JavascriptInterface
  public String getCryptText(String text)
  {
    JsHelper.statJsApiCall("jsSignature");
    if (checkJsAPICanVisist("getCryptText")) {
      return this.host.getCryptText(text);
    }
    JsHelper.statJsApiCheckDomainFail("jsSignature");
    return null;
  }
}
