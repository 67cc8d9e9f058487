/*
 * Hosts the system message screen: buildEntryPage creates a full-size SystemMsgPage with this
 * container as its parent and returns it as the entry page. The constructor keeps the given bundle
 * in the inherited bundle field.
 */
package com.tencent.mtt.ui.systemmsg;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.ui.base.BasePage;
import com.tencent.mtt.ui.base.BasePageContainer;

public class SystemPage extends BasePageContainer
{
  private BasePage systemMsgPage = null;
  
  public SystemPage(Context context, Bundle bundle, BrowserWindow2 window)
  {
    super(context, window);
    this.bundle = bundle;
  }
  
  @Override
  public WebPage buildEntryPage(WindowRequest request)
  {
    FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    systemMsgPage = new SystemMsgPage(getContext(), fParams, this);
    return systemMsgPage;
  }
}
