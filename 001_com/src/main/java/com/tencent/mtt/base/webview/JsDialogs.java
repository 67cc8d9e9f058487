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
  public static boolean showAlert(final WebViewProxy paramWebViewProxy, String paramString1, String paramString2, final JsResult paramJsResult)
  {
    if (isViewIdle(paramWebViewProxy, paramString1))
    {
      paramJsResult.cancel();
      return true;
    }
    DialogBuilder localDialogBuilder = new DialogBuilder();
    localDialogBuilder.setTitle(buildDialogTitle(paramWebViewProxy.getContext(), paramWebViewProxy, paramString1));
    localDialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.confirm), 1);
    AlertDialog2 localAlertDialog2;
    if ((paramWebViewProxy.getContext() instanceof Activity)) {
      localAlertDialog2 = localDialogBuilder.create(paramWebViewProxy.getContext());
    } else {
      localAlertDialog2 = localDialogBuilder.create();
    }
    if (paramString2 != null) {
      localAlertDialog2.setContentText(paramString2);
    }
    localAlertDialog2.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      public void onDismiss(DialogInterface paramAnonymousDialogInterface)
      {
        paramJsResult.confirm();
      }
    });
    final AlertDialog2 alert = localAlertDialog2;
    localAlertDialog2.setButtonClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        switch (paramAnonymousView.getId())
        {
        case 100: 
          paramJsResult.confirm();
          alert.dismiss();
          break;
        default: 
          break;
        }
      }
    });
    localAlertDialog2.setCancelable(false);
    localAlertDialog2.show();
    return true;
  }
  
  public static boolean showConfirm(final WebViewProxy paramWebViewProxy, String paramString1, String paramString2, final JsResult paramJsResult)
  {
    if (isViewIdle(paramWebViewProxy, paramString1))
    {
      paramJsResult.cancel();
      return true;
    }
    DialogBuilder localDialogBuilder = new DialogBuilder();
    localDialogBuilder.setTitle(buildDialogTitle(paramWebViewProxy.getContext(), paramWebViewProxy, paramString1));
    localDialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.confirm), 1);
    localDialogBuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
    AlertDialog2 localAlertDialog2;
    if ((paramWebViewProxy.getContext() instanceof Activity)) {
      localAlertDialog2 = localDialogBuilder.create(paramWebViewProxy.getContext());
    } else {
      localAlertDialog2 = localDialogBuilder.create();
    }
    if (paramString2 != null) {
      localAlertDialog2.setContentText(paramString2);
    }
    final AlertDialog2 alert = localAlertDialog2;
    localAlertDialog2.setButtonClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        switch (paramAnonymousView.getId())
        {
        case 100: 
          paramJsResult.confirm();
          alert.dismiss();
          break;
        case 101: 
          paramJsResult.cancel();
          alert.dismiss();
          break;
        default: 
          break;
        }
      }
    });
    localAlertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface paramAnonymousDialogInterface)
      {
        paramJsResult.cancel();
        alert.dismiss();
      }
    });
    localAlertDialog2.setCancelable(true);
    localAlertDialog2.show();
    return true;
  }
  
  public static boolean showPrompt(Context paramContext, final WebViewProxy paramWebViewProxy, String paramString1, String paramString2, String paramString3, final JsPromptResult paramJsPromptResult)
  {
    if (isViewIdle(paramWebViewProxy, paramString1))
    {
      paramJsPromptResult.cancel();
      return true;
    }
    DialogBuilder localDialogBuilder = new DialogBuilder();
    localDialogBuilder.setTitle(buildDialogTitle(paramContext, paramWebViewProxy, paramString1));
    localDialogBuilder.setPositiveButton(ResourceUtils.getString(R.string.confirm), 1);
    localDialogBuilder.setNegativeButton(ResourceUtils.getString(R.string.cancel), 3);
    AlertDialog2 localAlertDialog2;
    if ((paramContext instanceof Activity)) {
      localAlertDialog2 = localDialogBuilder.create(paramContext);
    } else {
      localAlertDialog2 = localDialogBuilder.create();
    }
    if (paramString2 != null) {
      localAlertDialog2.setContentText(paramString2);
    }
    final SearchEditBox localSearchEditBox = localAlertDialog2.addInputBox(paramString3);
    final AlertDialog2 alert = localAlertDialog2;
    localAlertDialog2.setButtonClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        switch (paramAnonymousView.getId())
        {
        case 100: 
          paramJsPromptResult.confirm(localSearchEditBox.getInputText());
          alert.dismiss();
          break;
        case 101: 
          paramJsPromptResult.cancel();
          alert.dismiss();
          break;
        default: 
          break;
        }
      }
    });
    localAlertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface paramAnonymousDialogInterface)
      {
        paramJsPromptResult.cancel();
        alert.dismiss();
      }
    });
    localAlertDialog2.setCancelable(true);
    localAlertDialog2.show();
    return true;
  }
  
  private static String buildDialogTitle(Context paramContext, View paramView, String paramString)
  {
    String viewUrl = paramString;
    if ((paramView instanceof WebViewProxy)) {
      viewUrl = ((WebViewProxy)paramView).getUrl();
    }
    if ((viewUrl != null) && (viewUrl.startsWith(paramString)) && (!viewUrl.equalsIgnoreCase(paramString))) {
      paramString = viewUrl;
    }
    if (URLUtil.isDataUrl(paramString)) {
      return paramContext.getString(R.string.js_dialog_title_data);
    }
    try
    {
      URL localURL = new URL(paramString);
      if ("file".equalsIgnoreCase(localURL.getProtocol()))
      {
        String filePath = localURL.getFile();
        String fileName;
        if (filePath == null) {
          fileName = "";
        } else {
          fileName = new File(filePath).getName();
        }
        try
        {
          fileName = URLDecoder.decode(fileName, "UTF-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          localUnsupportedEncodingException.printStackTrace();
        }
        // long file names are shortened to their first and last ten characters
        if (fileName.length() > 23) {
          fileName = fileName.substring(0, 10) + "..." + fileName.substring(fileName.length() - 10);
        }
        return paramContext.getString(R.string.js_dialog_title_file, new Object[] { fileName });
      }
      return paramContext.getString(R.string.js_dialog_title_host, new Object[] { localURL.getHost() });
    }
    catch (MalformedURLException localMalformedURLException) {}
    return paramString;
  }
  
  public static boolean isViewIdle(View paramView, String paramString)
  {
    return !ViewHelper.isActive(paramView);
  }
}
