package com.tencent.mtt.lightwindow;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.stat.StatManager;
import com.tencent.mtt.base.webview.QBWebViewClientExtension;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.lightwindow.MTT.AdActionInfo;
import com.tencent.mtt.lightwindow.MTT.AdReportActionInfo;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowContainer;
import com.tencent.mtt.lightwindow.framwork.LightWindowContent;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;
import com.tencent.mtt.webviewextension.WebExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.ArrayList;
import com.tencent.xiafan.R;


/**
 * Drives one light window: builds its web body and chrome, handles back, share and close, and
 * collects ad actions for report when stopped.
 */
public class LightWindowController
  implements View.OnClickListener, ILightWindow
{
  public String posId;
  LightWindowContainer lightWindowContainer;
  public LightWindowBody lightWindowBody;
  private AdReportActionInfo adReportInfo = null;
  LightWindowHost windowHost = null;
  boolean needSkin = true;
  boolean needShare = true;
  Bundle args = null;
  public Object extraData = null;
  private boolean adReported = false;
  
  public void onStart()
  {
    WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if (localWebExtension != null) {
      localWebExtension.onLightWindowStart();
    }
  }
  
  public void onStop()
  {
    WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    // Without an ad id nothing is reported on stop.
    if ((localWebExtension != null) && (this.adReportInfo != null)) {
      localWebExtension.onLightWindowStop(this.adReportInfo);
    }
  }
  
  /**
   * Order matters: ad info must exist before the body's client can log clicks, and the body must
   * be prepared before it is attached to the container.
   */
  public View createView(LightWindowHost paramLightWindowHost, LightWindowContainer paramLightWindowContainer, Bundle paramBundle)
  {
    this.args = paramBundle;
    this.windowHost = paramLightWindowHost;
    this.posId = paramBundle.getString("PosID");
    String str = paramBundle.getString("adtitle", null);
    // An empty or missing "aid" leaves ad reporting off for this window.
    this.adReportInfo = buildAdReportInfo(this.args.getString("aid"));
    if (this.adReportInfo != null)
    {
      AdActionInfo localAdActionInfo = new AdActionInfo();
      // Action 16 is recorded once, when the view is created.
      localAdActionInfo.actionType = 16;
      this.adReportInfo.actionInfos.add(localAdActionInfo);
    }
    this.lightWindowContainer = paramLightWindowContainer;
    this.needSkin = paramBundle.getBoolean("need_skin", true);
    this.needShare = paramBundle.getBoolean("need_share", true);
    // Only "true" (any case) forces the X5 core; null parses as false.
    boolean bool = Boolean.valueOf(paramBundle.getString("force_x5core")).booleanValue();
    this.lightWindowBody = LightWindowHelper.createLightWindow(this.windowHost, paramLightWindowContainer, this.needSkin, bool).setArguments(paramBundle).setEntryUrl(paramBundle.getString("entry_url")).setWebViewClientExtension(new QBWebViewClientExtension()
    {
      // Time of the last counted user-gesture navigation, in ms; 0 means none yet.
      long lastUrlTime = 0L;
      
      public boolean shouldOverrideUrlLoading(IX5WebViewBase paramAnonymousIX5WebViewBase, String paramAnonymousString, boolean paramAnonymousBoolean)
      {
        if (paramAnonymousBoolean)
        {
          long l = System.currentTimeMillis();
          // user gestures closer than 150 ms to the last counted one are ignored
          if (l - this.lastUrlTime > 150L)
          {
            if (LightWindowController.this.adReportInfo != null)
            {
              AdActionInfo localAdActionInfo = new AdActionInfo();
              localAdActionInfo.actionType = 22;
              localAdActionInfo.actionData = paramAnonymousString;
              LightWindowController.this.adReportInfo.actionInfos.add(localAdActionInfo);
            }
            LogUtils.d("", "count userGesture=" + paramAnonymousBoolean + "; url=" + paramAnonymousString);
            this.lastUrlTime = l;
          }
        }
        // Always false: navigation is only observed here, never blocked.
        return false;
      }
    });
    this.lightWindowBody.prepare();
    // A null title asks the container for its own title handling.
    this.lightWindowContainer.setStyle(new LightWindowStyle()).setContent((LightWindowContent)this.lightWindowBody).setTitle(str, R.color.lightWindowTitle, str == null).setButtonClickListener(this).attachBody(this.lightWindowBody);
    View localView = this.lightWindowContainer.getCloseButton();
    if (localView != null) {
      localView.setOnClickListener(this);
    }
    // The share icon appears only when need_share is absent or true.
    if (this.needShare) {
      this.lightWindowContainer.setShareIcon(R.drawable.lightWindowShare);
    }
    return this.lightWindowContainer.getView();
  }
  
  public void onNewIntent(Intent paramIntent) {}
  
  public void onPause() {}
  
  public void onRestart() {}
  
  public void onResume() {}
  
  public void onBack()
  {
    handleBack();
  }
  
  public void onDetach() {}
  
  /**
   * The share and back buttons also send statistics; close skips handleBack and closes at once.
   */
  public void onClick(View paramView)
  {
    if (paramView == this.lightWindowContainer.getShareButton())
    {
      share();
      StatManager.getInstance().reportAction("AGNG2");
      return;
    }
    if (paramView == this.lightWindowContainer.getBackButton())
    {
      handleBack();
      StatManager.getInstance().reportAction("AGNG1");
      return;
    }
    if (paramView == this.lightWindowContainer.getCloseButton())
    {
      this.windowHost.closeWindow();
      return;
    }
  }
  
  /**
   * Goes back in page history first; closes the window only when there is none.
   */
  private void handleBack()
  {
    if (this.lightWindowBody.canGoBack())
    {
      this.lightWindowBody.goBack();
      return;
    }
    this.windowHost.closeWindow();
  }
  
  private void share()
  {
    WebExtension localWebExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if (localWebExtension != null) {
      localWebExtension.onLightwindowStartShare(this, this.adReportInfo);
    }
    LightWindowHelper.shareLightPage(this.lightWindowBody, this.windowHost.getContainer(), this.args, false, this.extraData);
  }
  
  /**
   * Returns null for a null or empty id, which turns off all ad action recording.
   */
  private AdReportActionInfo buildAdReportInfo(String paramString)
  {
    if (!TextUtils.isEmpty(paramString))
    {
      AdReportActionInfo localAdReportActionInfo = new AdReportActionInfo();
      localAdReportActionInfo.reportId = paramString;
      localAdReportActionInfo.actionInfos = new ArrayList<>();
      return localAdReportActionInfo;
    }
    return null;
  }
  
  public void reportOverScroll()
  {
    if (this.adReportInfo != null)
    {
      AdActionInfo localAdActionInfo = new AdActionInfo();
      localAdActionInfo.actionType = 8;
      localAdActionInfo.actionData = "1";
      this.adReportInfo.actionInfos.add(localAdActionInfo);
    }
  }
  
  /**
   * Page-finished is recorded only once per window, however many pages load.
   */
  public void reportPageFinished(WebViewProxy paramWebViewProxy, String paramString)
  {
    if ((this.adReportInfo != null) && (!this.adReported))
    {
      AdActionInfo localAdActionInfo = new AdActionInfo();
      localAdActionInfo.actionType = 3;
      localAdActionInfo.actionData = "1";
      this.adReportInfo.actionInfos.add(localAdActionInfo);
      this.adReported = true;
    }
  }
}
