package com.tencent.mtt.base.webview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.common.manifest.AppManifest;
import com.tencent.mtt.browser.webui.FileChooserHelper;
import com.tencent.mtt.browser.window.LoadCompleteReporter;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultWebChromeClient
{
  public Bitmap getDefaultVideoPoster()
  {
    return null;
  }
  
  public void getVisitedHistory(ValueCallback<String[]> paramValueCallback) {}
  
  public View getVideoLoadingProgressView()
  {
    return null;
  }
  
  public boolean onConsoleMessage(ConsoleMessage paramConsoleMessage)
  {
    return false;
  }
  
  public void onCloseWindow(WebViewProxy paramWebViewProxy) {}
  
  public boolean onCreateWindow(WebViewProxy paramWebViewProxy, boolean paramBoolean1, boolean paramBoolean2, Message paramMessage)
  {
    return false;
  }
  
  public void onExceededDatabaseQuota(String paramString1, String paramString2, long paramLong1, long paramLong2, long paramLong3, QuotaUpdater paramQuotaUpdater)
  {
    paramQuotaUpdater.updateQuota(paramLong2);
  }
  
  public void onGeolocationPermissionsHidePrompt() {}
  
  public void onGeolocationPermissionsShowPrompt(WebViewProxy paramWebViewProxy, String paramString, GeolocationPermissionsCallback paramGeolocationPermissionsCallback)
  {
    paramGeolocationPermissionsCallback.invoke(paramString, false, false);
  }
  
  public void onHideCustomView() {}
  
  public boolean onJsAlert(WebViewProxy paramWebViewProxy, String paramString1, String paramString2, JsResult paramJsResult)
  {
    return JsDialogs.showAlert(paramWebViewProxy, paramString1, paramString2, paramJsResult);
  }
  
  public boolean onJsBeforeUnload(WebViewProxy paramWebViewProxy, String paramString1, String paramString2, JsResult paramJsResult)
  {
    return false;
  }
  
  public boolean onJsConfirm(WebViewProxy paramWebViewProxy, String paramString1, String paramString2, JsResult paramJsResult)
  {
    return JsDialogs.showConfirm(paramWebViewProxy, paramString1, paramString2, paramJsResult);
  }
  
  public boolean onJsPrompt(WebViewProxy paramWebViewProxy, String paramString1, String paramString2, String paramString3, JsPromptResult paramJsPromptResult)
  {
    Object localObject1 = "";
    if ((paramString3 != null) && (paramString3.startsWith("mtt:")))
    {
      try
      {
        JSONArray localJSONArray = new JSONArray(paramString3.substring("mtt:".length()));
        String str1 = localJSONArray.getString(0);
        String str2 = localJSONArray.getString(1);
        if (paramWebViewProxy.getSysWebView() == null)
        {
          paramJsPromptResult.cancel();
          return true;
        }
        SysWebView localSysWebView = paramWebViewProxy.getSysWebView();
        if ("meta".equals(str1))
        {
          if ("onFound".equals(str2))
          {
            JSONArray localJSONArray2 = new JSONArray(paramString2);
            HashMap<String, String> localHashMap = new HashMap<>();
            int i = localJSONArray2.length();
            for (int j = 0; j < i; j++)
            {
              JSONObject localJSONObject = localJSONArray2.getJSONObject(j);
              String str5 = localJSONObject.optString("name");
              String str6 = localJSONObject.optString("content");
              if ((str5 == null) || (str6 == null)) {
                continue;
              }
              localHashMap.put(str5, str6);
            }
            if (paramWebViewProxy.getWebChromeClientExtension() != null) {
              paramWebViewProxy.getWebChromeClientExtension().onAllMetaDataFinished(null, localHashMap);
            }
          }
        }
        else
        {
          String str4 = localJSONArray.optString(2);
          WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
          if (localWebExtension != null) {
            localObject1 = localWebExtension.OpenJsapiBridgenativeExec(paramWebViewProxy.getJsApiBridge(), str1, str2, str4, paramString2);
          }
        }
      }
      catch (JSONException localJSONException)
      {
        localJSONException.printStackTrace();
        localObject1 = "";
      }
      paramJsPromptResult.confirm((String)localObject1);
      return true;
    }
    return JsDialogs.showPrompt(paramWebViewProxy.getContext(), paramWebViewProxy, paramString1, paramString2, paramString3, paramJsPromptResult);
  }
  
  public boolean onJsTimeout()
  {
    return true;
  }
  
  public void onProgressChanged(WebViewProxy paramWebViewProxy, int paramInt)
  {
    if (paramInt >= 100) {
      LoadCompleteReporter.reportLoadComplete();
    }
  }
  
  public void onReachedMaxAppCacheSize(long paramLong1, long paramLong2, QuotaUpdater paramQuotaUpdater)
  {
    paramQuotaUpdater.updateQuota(paramLong2);
  }
  
  public void onReceivedIcon(WebViewProxy paramWebViewProxy, Bitmap paramBitmap) {}
  
  public void onReceivedTitle(WebViewProxy paramWebViewProxy, String paramString) {}
  
  public void onReceivedTouchIconUrl(WebViewProxy paramWebViewProxy, String paramString, boolean paramBoolean) {}
  
  public void onRequestFocus(WebViewProxy paramWebViewProxy) {}
  
  public void onShowCustomView(View paramView, IX5WebChromeClient.CustomViewCallback paramCustomViewCallback) {}
  
  public void onShowCustomView(View paramView, int paramInt, IX5WebChromeClient.CustomViewCallback paramCustomViewCallback) {}
  
  public void openFileChooser(final ValueCallback<Uri[]> paramValueCallback, String paramString1, String paramString2, boolean paramBoolean)
  {
    FileChooserHelper.chooseFile(null, new com.tencent.smtt.sdk.ValueCallback<Uri[]>()
    {
      @Override
      public void onReceiveValue(Uri[] paramAnonymousArrayOfUri)
      {
        paramValueCallback.onReceiveValue(paramAnonymousArrayOfUri);
      }
    }, paramString1, paramString2, false);
  }
}
