/*
 * Supplies the light window's title bar appearance from app resources. Sizes are resolved to
 * pixels on every call, colours and icons come from fixed resource ids, and the wallpaper flag is
 * read live from SkinManager. The later getters are aliases that return inherited TitleBarStyle
 * values, so callers asking under different names get the same numbers.
 */
package com.tencent.mtt.lightwindow;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.lightwindow.framwork.ILightWindowStyle;
import com.tencent.mtt.lightwindow.framwork.TitleBarStyle;
import com.tencent.xiafan.R;

public class LightWindowStyle extends TitleBarStyle
  implements ILightWindowStyle
{
  public int getBarColor(boolean paramBoolean)
  {
    // With the flag set the colour comes through ResourceUtils.getColor, otherwise straight from
    // the Resources object; both read the same colour id.
    if (paramBoolean) {
      return ResourceUtils.getColor(R.color.lightWindowBar);
    }
    return ResourceUtils.getResources().getColor(R.color.lightWindowBar);
  }
  
  public int getBarHeight()
  {
    // getDimensionPixelOffset truncates the scaled size, while the text sizes below use
    // getDimensionPixelSize, which rounds and keeps a non-zero size from becoming 0.
    return ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.lightWindowBarHeight);
  }
  
  public int getButtonMargin()
  {
    return ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.lightWindowButtonMargin);
  }
  
  public int getTitleTextSize()
  {
    return ResourceUtils.getResources().getDimensionPixelSize(R.dimen.lightWindowTitleTextSize);
  }
  
  public int getButtonTextSize()
  {
    return ResourceUtils.getResources().getDimensionPixelSize(R.dimen.lightWindowButtonTextSize);
  }
  
  public int getButtonPadding()
  {
    return ResourceUtils.getResources().getDimensionPixelOffset(R.dimen.lightWindowButtonPadding);
  }
  
  public int getTextColorId()
  {
    return R.color.lightWindowText;
  }
  
  public int getButtonTextColorId()
  {
    return R.color.lightWindowButtonText;
  }
  
  public int getBackIconId()
  {
    return R.drawable.lightWindowBack;
  }
  
  public boolean isWallpaperSkin()
  {
    return SkinManager.getInstance().hasWallpaperSkin;
  }
  
  public Drawable getShadowDrawable()
  {
    return ResourceUtils.getDrawable(R.drawable.lightWindowShadow);
  }

  /** The bar's background resource (a colour). */
  public int getTitleBarBackgroundId()
  {
    return getTitleBarBackground();
  }

  /**
   * Returns the same value as getTitleBarBackgroundId.
   */
  public int getBackgroundId()
  {
    return getTitleBarBackground();
  }

  /** The width of the bar's left and right areas, which keep the title centred. */
  public int getSideAreaWidth()
  {
    return getSideContainerWidth();
  }

  /**
   * Returns the same width as getSideAreaWidth, as does getButtonAreaWidth.
   */
  public int getWidth()
  {
    return getSideContainerWidth();
  }

  public int getButtonAreaWidth()
  {
    return getSideContainerWidth();
  }

  public int getHeight()
  {
    return getTitleBarHeight();
  }

  /** The margin between the bar's edges and its icons or buttons. */
  public int getHorizontalMargin()
  {
    return getSideMargin();
  }

  public int getIconLeftMargin()
  {
    return getSideMargin();
  }

  public int getButtonRightMargin()
  {
    return getSideMargin();
  }

  /** The colour id of a pressed icon. */
  public int getIconColor()
  {
    return getIconPressColor();
  }

  public int getTextSize()
  {
    return getTitleTextSize();
  }
}
