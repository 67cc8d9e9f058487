package com.tencent.mtt.base.functionwindow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.tencent.mtt.ContextHolder;
import com.tencent.xiafan.R;

/**
 * The function windows' looks taken from the app's resources.
 */
public class DefaultResourceProvider implements ResourceProvider {

    private static Resources res() {
        return ContextHolder.getAppContext().getResources();
    }

    private static int color(int id) {
        return res().getColor(id);
    }

    private static int size(int id) {
        return res().getDimensionPixelSize(id);
    }

    @Override
    public Drawable getTitleBarBackground() {
        return new ColorDrawable(color(R.color.statusBarColor));
    }

    @Override
    public CharSequence getTitleText() {
        return res().getText(R.string.app_name);
    }

    @Override
    public int getTitleTextColor() {
        return color(R.color.textColorNormal);
    }

    @Override
    public int getTitleBarHeight() {
        return size(R.dimen.titleBarHeight);
    }

    @Override
    public int getButtonTextColor() {
        return color(R.color.buttonTextColor);
    }

    @Override
    public int getButtonTextSize() {
        return size(R.dimen.fw_button_text_size);
    }

    @Override
    public int getButtonPressedColor() {
        return color(R.color.fw_pressed_color);
    }

    @Override
    public int getButtonDisabledColor() {
        return color(R.color.fw_disabled_color);
    }

    @Override
    public int getSubtitleTextColor() {
        return color(R.color.fw_subtitle_text_color);
    }

    @Override
    public int getSubtitleTextSize() {
        return size(R.dimen.fw_subtitle_text_size);
    }

    @Override
    public int getBackIconId() {
        return R.drawable.backIcon;
    }

    @Override
    public Bitmap getBackIcon() {
        return BitmapFactory.decodeResource(res(), getBackIconId());
    }

    @Override
    public int getMenuIconId() {
        return R.drawable.menuIcon;
    }

    @Override
    public int getCloseIconId() {
        return R.drawable.closeIcon;
    }

    @Override
    public int getDividerColor() {
        return color(R.color.dividerColor);
    }

    @Override
    public int getDividerHeight() {
        return size(R.dimen.dividerHeight);
    }

    @Override
    public int getTabTextColor() {
        return color(R.color.tabTextNormal);
    }

    @Override
    public int getTabSelectedTextColor() {
        return color(R.color.tabTextSelected);
    }

    @Override
    public int getTabTextSize() {
        return size(R.dimen.tabTextSize);
    }

    @Override
    public int getTabHeight() {
        return size(R.dimen.tab_height);
    }

    @Override
    public int getToolBarHeight() {
        return size(R.dimen.toolbarHeight);
    }

    @Override
    public int getToolBarTextColor() {
        return color(R.color.textColorNormal);
    }

    @Override
    public int getToolBarTextSize() {
        return size(R.dimen.fw_toolbar_text_size);
    }

    @Override
    public int getHorizontalPadding() {
        return size(R.dimen.fw_horizontal_padding);
    }

    @Override
    public int getVerticalPadding() {
        return size(R.dimen.fw_vertical_padding);
    }

    @Override
    public Drawable getDefaultBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public int getShadowColor() {
        return color(R.color.bottomShadow);
    }

    @Override
    public int getShadowHeight() {
        return size(R.dimen.fw_shadow_height);
    }

    @Override
    public Drawable getShadowDrawable() {
        return new ColorDrawable(getShadowColor());
    }

    @Override
    public Drawable getBottomBarBackground() {
        return new ColorDrawable(color(R.color.statusBarColor));
    }

    /** No window picture: the plain background applies. */
    @Override
    public Drawable getWindowBackground() {
        return null;
    }

    @Override
    public Drawable getLandscapeBackground() {
        return null;
    }

    @Override
    public int getMaskColor() {
        return color(R.color.fw_mask_color);
    }

    @Override
    public int getBackgroundColor() {
        return color(R.color.functionWindowBackground);
    }

    @Override
    public int getPressedMaskColor() {
        return color(R.color.fw_pressed_color);
    }

    @Override
    public int getStatusBarColor() {
        return color(R.color.statusBarColor);
    }

    @Override
    public int getTitleTextSize() {
        return size(R.dimen.titleTextSize);
    }
}
