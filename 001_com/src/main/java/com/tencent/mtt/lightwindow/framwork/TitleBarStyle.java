package com.tencent.mtt.lightwindow.framwork;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/**
 * The look of a TitleBarBuilder's bar: its height, background, side areas, text sizes and the
 * colour ids of pressed icons and text.
 */
public class TitleBarStyle {
    public boolean isSkinDisabled() {
        return false;
    }

    public int getTitleBarHeight() {
        return ResourceUtils.getDimensionPixelOffset(R.dimen.lightWindowBarHeight);
    }

    /** A colour resource used as the bar's background. */
    public int getTitleBarBackground() {
        return R.color.lightWindowBar;
    }

    /** The bar's background in full screen, where it lies over the content. */
    public Drawable getFullscreenTitleBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    public int getBackgroundColor(boolean useSkin) {
        return Color.WHITE;
    }

    public int getSideMargin() {
        return ResourceUtils.getDimensionPixelOffset(R.dimen.lightWindowButtonMargin);
    }

    public int getSideContainerWidth() {
        return getTitleBarHeight() * 2;
    }

    public int getTitleTextSize() {
        return ResourceUtils.getDimensionPixelSize(R.dimen.lightWindowTitleTextSize);
    }

    public int getButtonTextSize() {
        return ResourceUtils.getDimensionPixelSize(R.dimen.lightWindowButtonTextSize);
    }

    /** The colour id of a pressed icon. */
    public int getIconPressColor() {
        return R.color.lightWindowButtonText;
    }

    /** The colour id of pressed button text. */
    public int getTextPressColor() {
        return R.color.lightWindowButtonText;
    }
}
