package com.tencent.mtt.lightpage;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(createMethod=CreateMethod.NEW, extension=IQBUrlPageExtension.class, filters={"mttbrowser://url=*"})
public class LightPageExt
  implements IQBUrlPageExtension
{
  // Returns null for every URL, so this extension supplies no page icon.
  public Bitmap pageIcon(String url)
  {
    return null;
  }
  
  public WebPage buildContainer(Context context, WindowRequest request, BrowserWindow2 window, String url, NativeFrameParams params)
  {
    return new LightPageContainer(context, window).buildEntryPage(request);
  }
}
