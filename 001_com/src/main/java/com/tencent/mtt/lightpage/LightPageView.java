/*
 * Hosts a light window inside a native browser page. The constructor starts a
 * LightWindowController; loadUrl turns the URL into an argument Bundle, creates the
 * LightWindowContainer and lets the controller build the view added to this page. Back, overscroll
 * and page-finished events go to the controller, and destroy cancels any full-screen request and
 * stops it. The closed flag, set by closeWindow and cleared by active, keeps canGoBack false once
 * closing has begun.
 */
package com.tencent.mtt.lightpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.mtt.base.functionwindow.ActivityHandler;
import com.tencent.mtt.base.nativeframework.NativePage;
import com.tencent.mtt.base.utils.QBUrlUtils;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.browser.window.BrowserWindowManager;
import com.tencent.mtt.browser.window.FullScreenManager;
import com.tencent.mtt.browser.window.PageFrame;
import com.tencent.mtt.browser.window.WindowPage;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.mtt.lightwindow.LightWindowBody;
import com.tencent.mtt.lightwindow.LightWindowController;
import com.tencent.mtt.lightwindow.framwork.ILightWindow;
import com.tencent.mtt.lightwindow.framwork.LightWindowContainer;
import com.tencent.mtt.lightwindow.framwork.LightWindowHost;

import java.util.Map;

class LightPageView
  extends NativePage
  implements LightWindowHost
{
  private LightWindowContainer lightWindowContainer;
  /**
   * Set only when loadUrl requested full screen, so destroy cancels only a request this page made.
   */
  private Boolean fullscreenMode = Boolean.valueOf(false);
  private boolean closed = false;
  /**
   * Always a LightWindowController; several methods cast it back to that class to reach its report
   * methods and body.
   */
  private ILightWindow lightWindow = new LightWindowController();
  
  public LightPageView(Context context, TempLayerContainer tempLayerContainer)
  {
    super(context, new FrameLayout.LayoutParams(-1, -1), tempLayerContainer);
    this.lightWindow.onStart();
  }
  
  public void loadUrl(String url)
  {
    // For mttbrowser URLs the wrapped URL becomes entry_url and every query parameter is copied in
    // as a string, so options such as startFullscreenMode, PosID or aid can travel in the URL; any
    // other URL is used as entry_url unchanged.
    Bundle args = new Bundle();
    if (QBUrlUtils.isMttBrowserUrl(url))
    {
      args.putString("entry_url", QBUrlUtils.extractUrl(url));
      args.putInt("callFuncType", 0);
      Map<String, String> urlParams = QBUrlUtils.getUrlParams(url);
      if (urlParams.size() > 0) {
        for (Map.Entry<String, String> param : urlParams.entrySet()) {
          args.putString(param.getKey(), param.getValue());
        }
      }
    }
    else
    {
      args.putString("entry_url", url);
    }
    this.lightWindowContainer = new LightWindowContainer(getContext(), args);
    // The flag is parsed from a string: a missing key falls back to "false", and any value other
    // than a case-insensitive "true" leaves full screen off.
    if (Boolean.parseBoolean(args.getString("startFullscreenMode", "false")))
    {
      this.fullscreenMode = Boolean.valueOf(true);
      FullScreenManager.getInstance().requestFullScreen(null, 2);
    }
    View windowView = this.lightWindow.createView(this, this.lightWindowContainer, args);
    if (windowView != null) {
      addView(windowView);
    }
  }
  
  public void destroy()
  {
    if (this.fullscreenMode.booleanValue()) {
      FullScreenManager.getInstance().cancelRequest(null, 2);
    }
    this.lightWindow.onStop();
  }
  
  public void onOverScroll()
  {
    ((LightWindowController)this.lightWindow).reportOverScroll();
  }
  
  public void onPageFinished(WebViewProxy webView, String url)
  {
    ((LightWindowController)this.lightWindow).reportPageFinished(webView, url);
  }
  
  public Activity getContainer()
  {
    return ActivityHandler.getInstance().getRecordActivity();
  }
  
  public void active()
  {
    super.active();
    this.closed = false;
  }
  
  public void deactive()
  {
    super.deactive();
  }
  
  public String getUrl()
  {
    return "qb://lightwindow";
  }
  
  public boolean coverToolbar()
  {
    return true;
  }
  
  public boolean canGoBack()
  {
    if (this.closed) {
      return false;
    }
    // The body is null until loadUrl has made the controller build its view, so a page with no
    // loaded URL reports no history.
    LightWindowBody body = ((LightWindowController)this.lightWindow).lightWindowBody;
    if (body == null) {
      return false;
    }
    return body.canGoBack();
  }
  
  public void back(boolean paramBoolean)
  {
    this.lightWindow.onBack();
  }
  
  public void closeWindow()
  {
    // Any canGoBack call from here on answers false, until active runs again.
    this.closed = true;
    PageFrame currentPage = BrowserWindowManager.getInstance().getCurrentPage();
    if (currentPage != null) {
      currentPage.back(false);
    }
  }
  
  public WindowPage.SelfScope getPopType()
  {
    return WindowPage.SelfScope.INCLUDE_SELF;
  }
}
