package com.tencent.mtt.base.functionwindow;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The looks of function windows (title bar, buttons, tabs, backgrounds), as FunctionWindowConfig
 * hands them out. Sizes are in pixels, colours ARGB; a null drawable means none.
 */
public interface ResourceProvider {
    Drawable getTitleBarBackground();
    CharSequence getTitleText();
    int getTitleTextColor();
    int getTitleBarHeight();
    int getButtonTextColor();
    int getButtonTextSize();
    int getButtonPressedColor();
    int getButtonDisabledColor();
    int getSubtitleTextColor();
    int getSubtitleTextSize();
    int getBackIconId();
    Bitmap getBackIcon();
    int getMenuIconId();
    int getCloseIconId();
    int getDividerColor();
    int getDividerHeight();
    int getTabTextColor();
    int getTabSelectedTextColor();
    int getTabTextSize();
    int getTabHeight();
    int getToolBarHeight();
    int getToolBarTextColor();
    int getToolBarTextSize();
    int getHorizontalPadding();
    int getVerticalPadding();
    Drawable getDefaultBackground();
    int getShadowColor();
    int getShadowHeight();
    Drawable getShadowDrawable();
    Drawable getBottomBarBackground();
    Drawable getWindowBackground();
    Drawable getLandscapeBackground();
    int getMaskColor();
    int getBackgroundColor();
    int getPressedMaskColor();
    int getStatusBarColor();
    int getTitleTextSize();
}
