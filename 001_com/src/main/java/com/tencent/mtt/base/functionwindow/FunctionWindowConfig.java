/*
 * Static facade that forwards every title bar, button, tab, toolbar, shadow and background lookup
 * to one shared ResourceProvider. FunctionWindow installs the provider when it attaches, and
 * FunctionWindowView reads its backgrounds through here. The provider must be set before any
 * getter runs: each getter dereferences it directly, so an earlier call throws
 * NullPointerException.
 */
package com.tencent.mtt.base.functionwindow;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class FunctionWindowConfig {

	/**
	 * Shared by all windows in the process; setProvider replaces it for every caller, so the last
	 * call wins.
	 */
	static ResourceProvider provider;

	/**
	 * There is no null check, so passing null makes every later getter throw.
	 */
	public static void setProvider(ResourceProvider provider) {
		FunctionWindowConfig.provider = provider;
	}

	/**
	 * Each getter returns the provider's value unchanged, so null drawables reach callers as they
	 * are.
	 */
	public static Drawable getTitleBarBackground() {
		return provider.getTitleBarBackground();
	}

	public static CharSequence getTitleText() {
		return provider.getTitleText();
	}

	public static int getTitleTextColor() {
		return provider.getTitleTextColor();
	}

	public static int getTitleBarHeight() {
		return provider.getTitleBarHeight();
	}

	public static int getButtonTextColor() {
		return provider.getButtonTextColor();
	}

	public static int getButtonTextSize() {
		return provider.getButtonTextSize();
	}

	public static int getButtonPressedColor() {
		return provider.getButtonPressedColor();
	}

	public static int getButtonDisabledColor() {
		return provider.getButtonDisabledColor();
	}

	public static int getSubtitleTextColor() {
		return provider.getSubtitleTextColor();
	}

	public static int getSubtitleTextSize() {
		return provider.getSubtitleTextSize();
	}

	public static int getBackIconId() {
		return provider.getBackIconId();
	}

	public static Bitmap getBackIcon() {
		return provider.getBackIcon();
	}

	public static int getMenuIconId() {
		return provider.getMenuIconId();
	}

	public static int getCloseIconId() {
		return provider.getCloseIconId();
	}

	public static int getDividerColor() {
		return provider.getDividerColor();
	}

	public static int getDividerHeight() {
		return provider.getDividerHeight();
	}

	public static int getTabTextColor() {
		return provider.getTabTextColor();
	}

	public static int getTabSelectedTextColor() {
		return provider.getTabSelectedTextColor();
	}

	public static int getTabTextSize() {
		return provider.getTabTextSize();
	}

	public static int getTabHeight() {
		return provider.getTabHeight();
	}

	public static int getToolBarHeight() {
		return provider.getToolBarHeight();
	}

	public static int getToolBarTextColor() {
		return provider.getToolBarTextColor();
	}

	public static int getToolBarTextSize() {
		return provider.getToolBarTextSize();
	}

	public static int getHorizontalPadding() {
		return provider.getHorizontalPadding();
	}

	public static int getVerticalPadding() {
		return provider.getVerticalPadding();
	}

	public static Drawable getDefaultBackground() {
		return provider.getDefaultBackground();
	}

	public static int getShadowColor() {
		return provider.getShadowColor();
	}

	public static int getShadowHeight() {
		return provider.getShadowHeight();
	}

	public static Drawable getShadowDrawable() {
		return provider.getShadowDrawable();
	}

	public static Drawable getBottomBarBackground() {
		return provider.getBottomBarBackground();
	}

	/**
	 * FunctionWindowView tries this first. When it returns null, the view falls back to
	 * getLandscapeBackground in landscape and then to getDefaultBackground.
	 */
	public static Drawable getWindowBackground() {
		return provider.getWindowBackground();
	}

	public static Drawable getLandscapeBackground() {
		return provider.getLandscapeBackground();
	}

	public static int getMaskColor() {
		return provider.getMaskColor();
	}

	/**
	 * Used as the page colour only when no background drawable is available and the style's
	 * titleColor is still white.
	 */
	public static int getBackgroundColor() {
		return provider.getBackgroundColor();
	}

	public static int getPressedMaskColor() {
		return provider.getPressedMaskColor();
	}

	public static int getStatusBarColor() {
		return provider.getStatusBarColor();
	}

	public static int getTitleTextSize() {
		return provider.getTitleTextSize();
	}

}
