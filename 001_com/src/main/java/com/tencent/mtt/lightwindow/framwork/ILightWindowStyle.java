package com.tencent.mtt.lightwindow.framwork;

import android.graphics.drawable.Drawable;

/** The colours, sizes and icons of a light window's bar. */
public interface ILightWindowStyle {
    int getBarColor(boolean useSkin);

    int getBarHeight();

    int getButtonMargin();

    int getTitleTextSize();

    int getButtonTextSize();

    int getButtonPadding();

    int getTextColorId();

    int getButtonTextColorId();

    int getBackIconId();

    boolean isWallpaperSkin();

    Drawable getShadowDrawable();
}
