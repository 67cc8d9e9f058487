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

/**
 * Native page hosting a light window; it is also the window's host, so close and back requests
 * come back here.
 */
class LightPageView
  extends NativePage
  implements LightWindowHost
{
  private LightWindowContainer lightWindowContainer;
  private Boolean fullscreenMode = Boolean.valueOf(false);
  private boolean closed = false;
  /**
   * Created and started at construction, before any URL is loaded, so onStart always precedes
   * createView.
   */
  private ILightWindow lightWindow = new LightWindowController();
  
  public LightPageView(Context paramContext, TempLayerContainer paramTempLayerContainer)
  {
    // -1 is MATCH_PARENT for both width and height, so the page fills its container.
    super(paramContext, new FrameLayout.LayoutParams(-1, -1), paramTempLayerContainer);
    this.lightWindow.onStart();
  }
  
  /**
   * Builds the argument bundle for the light window. An mttbrowser URL yields the wrapped URL as
   * entry_url plus each query parameter as its own key; any other string becomes entry_url
   * unchanged.
   */
  public void loadUrl(String paramString)
  {
    Bundle localBundle = new Bundle();
    if (QBUrlUtils.isMttBrowserUrl(paramString))
    {
      localBundle.putString("entry_url", QBUrlUtils.extractUrl(paramString));
      localBundle.putInt("callFuncType", 0);
      Map<String, String> localMap = QBUrlUtils.getUrlParams(paramString);
      // Query parameters are copied after entry_url and callFuncType, so a parameter with either
      // name overwrites those values.
      if (localMap.size() > 0) {
        for (Map.Entry<String, String> localEntry : localMap.entrySet()) {
          localBundle.putString(localEntry.getKey(), localEntry.getValue());
        }
      }
    }
    else
    {
      localBundle.putString("entry_url", paramString);
    }
    this.lightWindowContainer = new LightWindowContainer(getContext(), localBundle);
    // Only the string "true" (any case) turns fullscreen on; a missing key reads as "false".
    if (Boolean.parseBoolean(localBundle.getString("startFullscreenMode", "false")))
    {
      // Remembered so destroy cancels exactly the request made here, with the same arguments.
      this.fullscreenMode = Boolean.valueOf(true);
      FullScreenManager.getInstance().requestFullScreen(null, 2);
    }
    View localView = this.lightWindow.createView(this, this.lightWindowContainer, localBundle);
    // A null view from createView leaves the page empty rather than failing.
    if (localView != null) {
      addView(localView);
    }
  }
  
  /**
   * The fullscreen cancel must match the earlier request; the window is stopped either way, which
   * hands off any ad report.
   */
  public void destroy()
  {
    if (this.fullscreenMode.booleanValue()) {
      FullScreenManager.getInstance().cancelRequest(null, 2);
    }
    this.lightWindow.onStop();
  }
  
  /**
   * Cast assumes lightWindow is still the LightWindowController assigned at construction.
   */
  public void onOverScroll()
  {
    ((LightWindowController)this.lightWindow).reportOverScroll();
  }
  
  public void onPageFinished(WebViewProxy paramWebViewProxy, String paramString)
  {
    ((LightWindowController)this.lightWindow).reportPageFinished(paramWebViewProxy, paramString);
  }
  
  public Activity getContainer()
  {
    return ActivityHandler.getInstance().getRecordActivity();
  }
  
  public void active()
  {
    super.active();
    // Reactivation clears the closed flag so back navigation works again.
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
  
  /**
   * Once closeWindow has run, back is refused so the frame pops this page instead of navigating
   * inside it.
   */
  public boolean canGoBack()
  {
    if (this.closed) {
      return false;
    }
    LightWindowBody localLightWindowBody = ((LightWindowController)this.lightWindow).lightWindowBody;
    if (localLightWindowBody == null) {
      return false;
    }
    return localLightWindowBody.canGoBack();
  }
  
  public void back(boolean paramBoolean)
  {
    this.lightWindow.onBack();
  }
  
  /**
   * Set closed first: the frame's back call below queries canGoBack, which must return false for
   * the page to be popped.
   */
  public void closeWindow()
  {
    this.closed = true;
    PageFrame localPageFrame = BrowserWindowManager.getInstance().getCurrentPage();
    if (localPageFrame != null) {
      localPageFrame.back(false);
    }
  }
  
  /**
   * Popping this page removes the page itself, not only what is above it.
   */
  public WindowPage.SelfScope getPopType()
  {
    return WindowPage.SelfScope.INCLUDE_SELF;
  }
}
