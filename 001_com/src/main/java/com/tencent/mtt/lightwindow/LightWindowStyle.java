package com.tencent.mtt.lightwindow;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.resources.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.lightwindow.framwork.ILightWindowStyle;
import com.tencent.xiafan.ResourceIds;

/**
 * Supplies the light window bar's colours, sizes and icons from resources.
 */
public class LightWindowStyle
  implements ILightWindowStyle
{
  /**
   * true reads the colour through ResourceUtils; false reads the raw resource value directly.
   */
  public int getBarColor(boolean paramBoolean)
  {
    if (paramBoolean) {
      return ResourceUtils.getColor(ResourceIds.Color2.lightWindowBar);
    }
    return ResourceUtils.getResources().getColor(ResourceIds.Color2.lightWindowBar);
  }
  
  public int getBarHeight()
  {
    // Offsets truncate to whole pixels, while the text size getters round with a minimum of 1 for
    // nonzero sizes.
    return ResourceUtils.getResources().getDimensionPixelOffset(ResourceIds.Dimen.lightWindowBarHeight);
  }
  
  public int getButtonMargin()
  {
    return ResourceUtils.getResources().getDimensionPixelOffset(ResourceIds.Dimen.lightWindowButtonMargin);
  }
  
  public int getTitleTextSize()
  {
    return ResourceUtils.getResources().getDimensionPixelSize(ResourceIds.Dimen.lightWindowTitleTextSize);
  }
  
  public int getButtonTextSize()
  {
    return ResourceUtils.getResources().getDimensionPixelSize(ResourceIds.Dimen.lightWindowButtonTextSize);
  }
  
  public int getButtonPadding()
  {
    return ResourceUtils.getResources().getDimensionPixelOffset(ResourceIds.Dimen.lightWindowButtonPadding);
  }
  
  public int getTextColorId()
  {
    return ResourceIds.Color2.lightWindowText;
  }
  
  public int getButtonTextColorId()
  {
    return ResourceIds.Color2.lightWindowButtonText;
  }
  
  public int getBackIconId()
  {
    return ResourceIds.Drawable2.lightWindowBack;
  }
  
  /**
   * Reports whether the current skin is a wallpaper skin.
   */
  public boolean isWallpaperSkin()
  {
    return SkinManager.getInstance().hasWallpaperSkin;
  }
  
  public Drawable getShadowDrawable()
  {
    return ResourceUtils.getDrawable(ResourceIds.Drawable2.lightWindowShadow);
  }
}
