/*
 * Builds the entry page for a temporary layer of a browser window: buildEntryPage ignores the
 * window request and returns a new LightPageView owned by this container, with the light-page
 * background colour set.
 */
package com.tencent.mtt.lightpage;

import android.content.Context;

import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.browser.window.templayer.TempLayerContainer;
import com.tencent.xiafan.R;

public class LightPageContainer
  extends TempLayerContainer
{
  public LightPageContainer(Context paramContext, BrowserWindow2 paramBrowserWindow2)
  {
    super(paramContext, paramBrowserWindow2);
  }
  
  public WebPage buildEntryPage(WindowRequest paramWindowRequest)
  {
    LightPageView localLightPageView = new LightPageView(getContext(), this);
    localLightPageView.setBackgroundNormalIds(0, R.color.lightPageBackground);
    return localLightPageView;
  }
}
