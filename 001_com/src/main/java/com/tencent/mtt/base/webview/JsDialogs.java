/*
 * Shows the native dialogs behind JavaScript alert, confirm and prompt for a WebViewProxy. Each
 * show method first cancels the JS call when the view is inactive; otherwise it builds a dialog
 * titled by buildDialogTitle, shows it and returns true. Button, cancel or dismiss listeners
 * resolve the JS result later. The dialog is bound to the context when that is an Activity and
 * built without one otherwise.
 */
package com.tencent.mtt.base.webview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.URLUtil;

import com.tencent.mtt.base.dialog.AlertDialog2;
import com.tencent.mtt.base.dialog.DialogBuilder;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.base.SearchEditBox;
import com.tencent.mtt.uifw2.base.ui.animation.view.ViewHelper;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import com.tencent.xiafan.R;

public class JsDialogs
{
  public static boolean showAlert(final WebViewProxy webView, String url, String message, final JsResult result)
  {
    // An inactive view gets no dialog: the call is cancelled at once, yet true is returned so the
    // caller treats it as handled.
    if (isViewIdle(webView, url))
    {
      result.cancel();
      return true;
    }
    DialogBuilder builder = new DialogBuilder();
    builder.setTitle(buildDialogTitle(webView.getContext(), webView, url));
    builder.setPositiveButton(ResourceUtils.getString(R.string.confirm), 1);
    AlertDialog2 dialog;
    if ((webView.getContext() instanceof Activity)) {
      dialog = builder.create(webView.getContext());
    } else {
      dialog = builder.create();
    }
    if (message != null) {
      dialog.setContentText(message);
    }
    // Confirming on dismiss means the alert resolves the JS call however it closes.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      public void onDismiss(DialogInterface dialogInterface)
      {
        result.confirm();
      }
    });
    final AlertDialog2 alert = dialog;
    dialog.setButtonClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Only a click with view id 100 acts; other ids leave the dialog open.
        switch (view.getId())
        {
        case 100: 
          result.confirm();
          alert.dismiss();
          break;
        default: 
          break;
        }
      }
    });
    // Back cannot close the alert, leaving its button as the way out.
    dialog.setCancelable(false);
    dialog.show();
    return true;
  }
  
  public static boolean showConfirm(final WebViewProxy webView, String url, String message, final JsResult result)
  {
    if (isViewIdle(webView, url))
    {
      result.cancel();
      return true;
    }
    DialogBuilder builder = new DialogBuilder();
    builder.setTitle(buildDialogTitle(webView.getContext(), webView, url));
    builder.setPositiveButton(ResourceUtils.getString(R.string.confirm), 1);
    builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
    AlertDialog2 dialog;
    if ((webView.getContext() instanceof Activity)) {
      dialog = builder.create(webView.getContext());
    } else {
      dialog = builder.create();
    }
    if (message != null) {
      dialog.setContentText(message);
    }
    final AlertDialog2 alert = dialog;
    dialog.setButtonClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        switch (view.getId())
        {
        // Id 100 confirms and id 101 cancels, and each path dismisses the dialog itself.
        case 100: 
          result.confirm();
          alert.dismiss();
          break;
        case 101: 
          result.cancel();
          alert.dismiss();
          break;
        default: 
          break;
        }
      }
    });
    // A cancelled dialog resolves the call as cancelled, the same as id 101.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialogInterface)
      {
        result.cancel();
        alert.dismiss();
      }
    });
    dialog.setCancelable(true);
    dialog.show();
    return true;
  }
  
  /**
   * Unlike the other two, this takes the context separately and uses it for both the title and the
   * dialog.
   */
  public static boolean showPrompt(Context context, final WebViewProxy webView, String url, String message, String defaultValue, final JsPromptResult result)
  {
    if (isViewIdle(webView, url))
    {
      result.cancel();
      return true;
    }
    DialogBuilder builder = new DialogBuilder();
    builder.setTitle(buildDialogTitle(context, webView, url));
    builder.setPositiveButton(ResourceUtils.getString(R.string.confirm), 1);
    builder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
    AlertDialog2 dialog;
    if ((context instanceof Activity)) {
      dialog = builder.create(context);
    } else {
      dialog = builder.create();
    }
    if (message != null) {
      dialog.setContentText(message);
    }
    // The input box starts with the page's default value, and its text at confirmation is what the
    // page receives.
    final SearchEditBox inputBox = dialog.addInputBox(defaultValue);
    final AlertDialog2 alert = dialog;
    dialog.setButtonClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        switch (view.getId())
        {
        case 100: 
          result.confirm(inputBox.getInputText());
          alert.dismiss();
          break;
        case 101: 
          result.cancel();
          alert.dismiss();
          break;
        default: 
          break;
        }
      }
    });
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface dialogInterface)
      {
        result.cancel();
        alert.dismiss();
      }
    });
    dialog.setCancelable(true);
    dialog.show();
    return true;
  }
  
  /**
   * Data URLs get a fixed title, file URLs their file name, other URLs their host, and unparseable
   * URLs the text itself.
   */
  private static String buildDialogTitle(Context context, View view, String url)
  {
    String viewUrl = url;
    if ((view instanceof WebViewProxy)) {
      viewUrl = ((WebViewProxy)view).getUrl();
    }
    if ((viewUrl != null) && (viewUrl.startsWith(url)) && (!viewUrl.equalsIgnoreCase(url))) {
      url = viewUrl;
    }
    if (URLUtil.isDataUrl(url)) {
      return context.getString(R.string.js_dialog_title_data);
    }
    try
    {
      URL parsedUrl = new URL(url);
      if ("file".equalsIgnoreCase(parsedUrl.getProtocol()))
      {
        String filePath = parsedUrl.getFile();
        String fileName;
        if (filePath == null) {
          fileName = "";
        } else {
          fileName = new File(filePath).getName();
        }
        try
        {
          // Percent-encoded names are decoded before shortening, so "my%20file.html" shows as "my
          // file.html".
          fileName = URLDecoder.decode(fileName, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
        // long file names are shortened to their first and last ten characters
        if (fileName.length() > 23) {
          // E.g. a 30-character name keeps characters 0 to 9 and 20 to 29 around "...", 23 in all;
          // a name of exactly 23 stays whole.
          fileName = fileName.substring(0, 10) + "..." + fileName.substring(fileName.length() - 10);
        }
        return context.getString(R.string.js_dialog_title_file, new Object[] { fileName });
      }
      return context.getString(R.string.js_dialog_title_host, new Object[] { parsedUrl.getHost() });
    }
    catch (MalformedURLException e) {}
    // A malformed URL falls back to the raw URL string as the title.
    return url;
  }
  
  public static boolean isViewIdle(View view, String url)
  {
    // The url argument is ignored; idleness depends only on whether ViewHelper reports the view
    // active.
    return !ViewHelper.isActive(view);
  }
}
