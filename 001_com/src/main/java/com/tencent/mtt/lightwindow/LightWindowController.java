/*
 * Drives one light window: createView reads the argument Bundle, builds the web body through
 * LightWindowHelper and sets up the container's style, title, buttons and share icon, returning
 * the container's view to the host. When the arguments carry a non-empty aid, an ad report record
 * is created and actions are appended to it on creation, user-gesture navigation, overscroll and
 * the first page finish; onStop hands that record to the WebExtension. Share, back and close
 * clicks go through onClick, and handleBack closes the host once the body has no history.
 * createView must run before onClick, onBack or share, which use the fields it sets.
 */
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


public class LightWindowController
  implements View.OnClickListener, ILightWindow
{
  public String posId;
  LightWindowContainer lightWindowContainer;
  public LightWindowBody lightWindowBody;
  /**
   * Null when no aid was given; the methods that append actions check for null first, so actions
   * are only recorded for pages with an aid.
   */
  private AdReportActionInfo adReportInfo = null;
  LightWindowHost windowHost = null;
  boolean needSkin = true;
  boolean needShare = true;
  Bundle args = null;
  public Object extraData = null;
  /**
   * Keeps the page-finished action to a single entry, even if several pages finish in the same
   * window.
   */
  private boolean adReported = false;
  
  public void onStart()
  {
    WebExtension webExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if (webExtension != null) {
      webExtension.onLightWindowStart();
    }
  }
  
  public void onStop()
  {
    WebExtension webExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if ((webExtension != null) && (this.adReportInfo != null)) {
      webExtension.onLightWindowStop(this.adReportInfo);
    }
  }
  
  public View createView(LightWindowHost host, LightWindowContainer container, Bundle args)
  {
    this.args = args;
    this.windowHost = host;
    this.posId = args.getString("PosID");
    String adTitle = args.getString("adtitle", null);
    // The first action is appended as soon as the view is built, before any page has loaded.
    this.adReportInfo = buildAdReportInfo(this.args.getString("aid"));
    if (this.adReportInfo != null)
    {
      AdActionInfo actionInfo = new AdActionInfo();
      actionInfo.actionType = 16;
      this.adReportInfo.actionInfos.add(actionInfo);
    }
    this.lightWindowContainer = container;
    this.needSkin = args.getBoolean("need_skin", true);
    this.needShare = args.getBoolean("need_share", true);
    // Boolean.valueOf gives false for a missing key, so forceX5Core is true only for a string
    // equal to "true" ignoring case.
    boolean forceX5Core = Boolean.valueOf(args.getString("force_x5core")).booleanValue();
    this.lightWindowBody = LightWindowHelper.createLightWindow(this.windowHost, container, this.needSkin, forceX5Core).setArguments(args).setEntryUrl(args.getString("entry_url")).setWebViewClientExtension(new QBWebViewClientExtension()
    {
      // Timestamp of the last counted gesture for this client; starting at 0 means the first
      // gesture is always counted.
      long lastUrlTime = 0L;
      
      public boolean shouldOverrideUrlLoading(IX5WebViewBase webView, String url, boolean isUserGesture)
      {
        if (isUserGesture)
        {
          // Example: gestures at 1000 ms and 1100 ms count once, since 100 is not above 150; a
          // third at 1200 ms counts, because the stored time is still 1000.
          long now = System.currentTimeMillis();
          // user gestures closer than 150 ms to the last counted one are ignored
          if (now - this.lastUrlTime > 150L)
          {
            if (LightWindowController.this.adReportInfo != null)
            {
              AdActionInfo actionInfo = new AdActionInfo();
              actionInfo.actionType = 22;
              actionInfo.actionData = url;
              LightWindowController.this.adReportInfo.actionInfos.add(actionInfo);
            }
            LogUtils.d("", "count userGesture=" + isUserGesture + "; url=" + url);
            this.lastUrlTime = now;
          }
        }
        // Always returns false so the web view loads the URL itself; the hook only records the
        // gesture.
        return false;
      }
    });
    this.lightWindowBody.prepare();
    this.lightWindowContainer.setStyle(new LightWindowStyle()).setContent((LightWindowContent)this.lightWindowBody).setTitle(adTitle, R.color.lightWindowTitle, adTitle == null).setButtonClickListener(this).attachBody(this.lightWindowBody);
    View closeButton = this.lightWindowContainer.getCloseButton();
    if (closeButton != null) {
      closeButton.setOnClickListener(this);
    }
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
  
  public void onClick(View view)
  {
    // Buttons are matched by identity against the container's current buttons; a click on any
    // other view is ignored.
    if (view == this.lightWindowContainer.getShareButton())
    {
      share();
      StatManager.getInstance().reportAction("AGNG2");
      return;
    }
    if (view == this.lightWindowContainer.getBackButton())
    {
      handleBack();
      StatManager.getInstance().reportAction("AGNG1");
      return;
    }
    if (view == this.lightWindowContainer.getCloseButton())
    {
      this.windowHost.closeWindow();
      return;
    }
  }
  
  /**
   * Navigates inside the body while it has history and closes the host window only when none is
   * left, so the back key and the bar's back button behave alike.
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
    WebExtension webExtension = AppManifest.getInstance().queryExtension(WebExtension.class, null);
    if (webExtension != null) {
      webExtension.onLightwindowStartShare(this, this.adReportInfo);
    }
    LightWindowHelper.shareLightPage(this.lightWindowBody, this.windowHost.getContainer(), this.args, false, this.extraData);
  }
  
  private AdReportActionInfo buildAdReportInfo(String adId)
  {
    if (!TextUtils.isEmpty(adId))
    {
      AdReportActionInfo reportInfo = new AdReportActionInfo();
      reportInfo.reportId = adId;
      reportInfo.actionInfos = new ArrayList<>();
      return reportInfo;
    }
    return null;
  }
  
  public void reportOverScroll()
  {
    if (this.adReportInfo != null)
    {
      AdActionInfo actionInfo = new AdActionInfo();
      actionInfo.actionType = 8;
      actionInfo.actionData = "1";
      this.adReportInfo.actionInfos.add(actionInfo);
    }
  }
  
  public void reportPageFinished(WebViewProxy webView, String url)
  {
    if ((this.adReportInfo != null) && (!this.adReported))
    {
      AdActionInfo actionInfo = new AdActionInfo();
      actionInfo.actionType = 3;
      actionInfo.actionData = "1";
      this.adReportInfo.actionInfos.add(actionInfo);
      this.adReported = true;
    }
  }
}
