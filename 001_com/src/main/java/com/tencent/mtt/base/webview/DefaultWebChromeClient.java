/*
 * Default page-callback handler for a WebViewProxy. Most callbacks do nothing or return false or
 * null, quota requests are granted, geolocation is refused, and JavaScript alert, confirm and
 * prompt go to JsDialogs. onJsPrompt also serves as a native call channel: a prompt whose default
 * value starts with "mtt:" is parsed as a call, answered through the prompt result and never
 * shown. Page loads reaching full progress are reported to LoadCompleteReporter.
 */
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
    // Grants exactly the amount passed as the second long argument, with no limit of its own.
    paramQuotaUpdater.updateQuota(paramLong2);
  }
  
  public void onGeolocationPermissionsHidePrompt() {}
  
  public void onGeolocationPermissionsShowPrompt(WebViewProxy webView, String origin, GeolocationPermissionsCallback callback)
  {
    // Refuses every origin and does not ask for the answer to be retained.
    callback.invoke(origin, false, false);
  }
  
  public void onHideCustomView() {}
  
  public boolean onJsAlert(WebViewProxy webView, String url, String message, JsResult result)
  {
    return JsDialogs.showAlert(webView, url, message, result);
  }
  
  public boolean onJsBeforeUnload(WebViewProxy paramWebViewProxy, String paramString1, String paramString2, JsResult paramJsResult)
  {
    return false;
  }
  
  public boolean onJsConfirm(WebViewProxy webView, String url, String message, JsResult result)
  {
    return JsDialogs.showConfirm(webView, url, message, result);
  }
  
  public boolean onJsPrompt(WebViewProxy webView, String url, String message, String defaultValue, JsPromptResult result)
  {
    Object returnValue = "";
    // A call looks like defaultValue mtt:["meta","onFound"] with its payload in message; the JSON
    // array after the prefix gives service, action and an optional callback id at index 2.
    if ((defaultValue != null) && (defaultValue.startsWith("mtt:")))
    {
      try
      {
        JSONArray callInfo = new JSONArray(defaultValue.substring("mtt:".length()));
        String service = callInfo.getString(0);
        String action = callInfo.getString(1);
        // Without a system web view the call is cancelled before any service runs.
        if (webView.getSysWebView() == null)
        {
          result.cancel();
          return true;
        }
        SysWebView sysWebView = webView.getSysWebView();
        if ("meta".equals(service))
        {
          if ("onFound".equals(action))
          {
            // For meta/onFound the message is a JSON array such as
            // [{"name":"viewport","content":"width=device-width"}]; each object becomes a map
            // entry, and a later duplicate name replaces an earlier one.
            JSONArray metaArray = new JSONArray(message);
            HashMap<String, String> metaData = new HashMap<>();
            int i = metaArray.length();
            for (int j = 0; j < i; j++)
            {
              JSONObject meta = metaArray.getJSONObject(j);
              String name = meta.optString("name");
              String content = meta.optString("content");
              if ((name == null) || (content == null)) {
                continue;
              }
              metaData.put(name, content);
            }
            if (webView.getWebChromeClientExtension() != null) {
              webView.getWebChromeClientExtension().onAllMetaDataFinished(null, metaData);
            }
          }
        }
        else
        {
          // Any other service goes to the WebExtension bridge with the message as its arguments;
          // with no extension registered, the prompt still confirms with an empty string.
          String callbackId = callInfo.optString(2);
          WebExtension webExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
          if (webExtension != null) {
            returnValue = webExtension.OpenJsapiBridgenativeExec(webView.getJsApiBridge(), service, action, callbackId, message);
          }
        }
      }
      catch (JSONException e)
      {
        // Malformed call JSON answers the page with an empty string instead of failing the prompt.
        e.printStackTrace();
        returnValue = "";
      }
      // Every mtt: prompt reaching this point is confirmed with the result and reported handled,
      // so no dialog appears.
      result.confirm((String)returnValue);
      return true;
    }
    return JsDialogs.showPrompt(webView.getContext(), webView, url, message, defaultValue, result);
  }
  
  public boolean onJsTimeout()
  {
    return true;
  }
  
  public void onProgressChanged(WebViewProxy webView, int newProgress)
  {
    // Fires on every callback at 100 or above, so a page reporting full progress twice is reported
    // twice.
    if (newProgress >= 100) {
      LoadCompleteReporter.reportLoadComplete();
    }
  }
  
  public void onReachedMaxAppCacheSize(long paramLong1, long paramLong2, QuotaUpdater paramQuotaUpdater)
  {
    // Grants the second long argument as the new cache quota.
    paramQuotaUpdater.updateQuota(paramLong2);
  }
  
  public void onReceivedIcon(WebViewProxy paramWebViewProxy, Bitmap paramBitmap) {}
  
  public void onReceivedTitle(WebViewProxy paramWebViewProxy, String paramString) {}
  
  public void onReceivedTouchIconUrl(WebViewProxy paramWebViewProxy, String paramString, boolean paramBoolean) {}
  
  public void onRequestFocus(WebViewProxy paramWebViewProxy) {}
  
  public void onShowCustomView(View paramView, IX5WebChromeClient.CustomViewCallback paramCustomViewCallback) {}
  
  public void onShowCustomView(View paramView, int paramInt, IX5WebChromeClient.CustomViewCallback paramCustomViewCallback) {}
  
  public void openFileChooser(final ValueCallback<Uri[]> callback, String type, String capture, boolean paramBoolean)
  {
    // The platform callback is wrapped in the X5 ValueCallback type that FileChooserHelper takes,
    // forwarding the chosen URIs unchanged; type and capture pass through.
    FileChooserHelper.chooseFile(null, new com.tencent.smtt.sdk.ValueCallback<Uri[]>()
    {
      @Override
      public void onReceiveValue(Uri[] uris)
      {
        callback.onReceiveValue(uris);
      }
    }, type, capture, false);
  }
}
