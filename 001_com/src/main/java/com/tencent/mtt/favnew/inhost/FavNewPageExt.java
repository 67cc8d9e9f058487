package com.tencent.mtt.favnew.inhost;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.common.manifest.annotation.CreateMethod;
import com.tencent.common.manifest.annotation.ExtensionImpl;
import com.tencent.mtt.base.nativeframework.NativeFrameParams;
import com.tencent.mtt.browser.window.BrowserWindow2;
import com.tencent.mtt.browser.window.WebPage;
import com.tencent.mtt.browser.window.WindowRequest;
import com.tencent.mtt.businesscenter.facade.IQBUrlPageExtension;

@ExtensionImpl(createMethod = CreateMethod.NEW, extension = IQBUrlPageExtension.class, filters = { "qb://favnew*" })
public class FavNewPageExt
  implements IQBUrlPageExtension
{
  @Override
  public Bitmap pageIcon(String url)
  {
    return null;
  }

  @Override
  public WebPage buildContainer(Context context, WindowRequest request, BrowserWindow2 window, String url, NativeFrameParams params)
  {
    // Uses contains, so the marker may appear anywhere in the URL; any other URL gets a null page.
    if (url.contains("qb://favnew"))
      return FavPageBuilder.create(context, window).buildEntryPage(request);

    return null;
  }
}
