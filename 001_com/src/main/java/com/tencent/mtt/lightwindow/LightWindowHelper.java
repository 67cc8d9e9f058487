/*
 * Static helpers for light windows. createLightWindow builds a LightWindowBody with auto-load on
 * and attaches a web view client and a chrome client that keep the container's title view filled
 * and let the WebExtension decide URL overrides. shareLightPage passes a share request to the
 * WebExtension when both the content and the extension exist.
 */
package com.tencent.mtt.lightwindow;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.QBWebChromeClient;
import com.tencent.mtt.base.webview.QBWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.framwork.LightWindowContainer;
import com.tencent.mtt.lightwindow.framwork.LightWindowContent;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.xiafan.R;

public class LightWindowHelper
{
  public static LightWindowBody createLightWindow(final LightWindowHost paramLightWindowHost, final LightWindowContainer paramLightWindowContainer, boolean paramBoolean1, boolean paramBoolean2)
  {
    // The two flags are the need-skin and force-X5 choices that LightWindowController passes in.
    LightWindowBody localLightWindowBody = new LightWindowBody(paramLightWindowHost, paramBoolean1, paramBoolean2);
    localLightWindowBody.setWebViewClient(new QBWebViewClient()
    {
      public void onPageFinished(WebViewProxy paramAnonymousWebViewProxy, String paramAnonymousString)
      {
        // When a page finishes without a title, the title view gets the default light-window title
        // so the bar is not left empty; a title view that is not a TextView is left alone.
        if ((paramAnonymousWebViewProxy != null) && (TextUtils.isEmpty(paramAnonymousWebViewProxy.getTitle())) && (paramLightWindowContainer != null))
        {
          View localView = paramLightWindowContainer.getTitleView();
          if ((localView instanceof TextView)) {
            ((TextView)localView).setText(ResourceUtils.getString(R.string.lightWindowDefaultTitle));
          }
        }
      }
      
      public boolean shouldOverrideUrlLoading(WebViewProxy paramAnonymousWebViewProxy, String paramAnonymousString)
      {
        WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
        if (localWebExtension != null) {
          // When a WebExtension is registered its answer decides the override and the superclass
          // is never consulted.
          return localWebExtension.onLightWindowShouldOverrideUrlLoading(paramAnonymousWebViewProxy, paramAnonymousString);
        }
        return super.shouldOverrideUrlLoading(paramAnonymousWebViewProxy, paramAnonymousString);
      }
    }).setWebChromeClient(new QBWebChromeClient()
    {
      public void onReceivedTitle(WebViewProxy paramAnonymousWebViewProxy, String paramAnonymousString)
      {
        // Titles are shown only when the container has titling enabled; a null title changes
        // nothing, while an empty one falls back to the default title.
        if ((paramLightWindowContainer.titleEnabled) && (paramAnonymousString != null))
        {
          View localView = paramLightWindowContainer.getTitleView();
          if ((TextUtils.isEmpty(paramAnonymousString)) && ((localView instanceof TextView))) {
            ((TextView)localView).setText(ResourceUtils.getString(R.string.lightWindowDefaultTitle));
          } else if ((localView instanceof TextView)) {
            ((TextView)localView).setText(paramAnonymousString);
          }
        }
      }
    }).setAutoLoad(true);
    return localLightWindowBody;
  }
  
  public static void shareLightPage(LightWindowContent paramLightWindowContent, Activity paramActivity, Bundle paramBundle, boolean paramBoolean, Object paramObject)
  {
    if (paramLightWindowContent != null)
    {
      WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
      if (localWebExtension != null) {
        localWebExtension.onLigthWindowSharePage(paramLightWindowContent, paramActivity, paramBundle, paramBoolean, paramObject);
      }
    }
  }
}
