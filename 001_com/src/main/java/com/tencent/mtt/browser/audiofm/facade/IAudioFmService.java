package com.tencent.mtt.browser.audiofm.facade;

import com.tencent.common.manifest.annotation.Service;
import com.tencent.mtt.browser.jsextension.facade.JsApiWebCallback;

import org.json.JSONObject;

@Service
public abstract interface IAudioFmService
{
  /**
   * Runs the named audio action for a page call; the result goes back through callBack.
   */
  public abstract void invokeAudioCall(String callId, String action, JSONObject jsonArgs, JsApiWebCallback callBack);

  public abstract String getAudioUrl(String pageUrl);

  /**
   * The full JS-API name (for the domain check) of a page's audio action; empty when it has none.
   */
  public abstract String getJsApiFullName(String action);
}
