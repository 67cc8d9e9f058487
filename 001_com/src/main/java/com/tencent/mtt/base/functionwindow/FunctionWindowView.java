/*
 * Builds the vertical root layout of a function page and keeps the PageConfig that describes its
 * title bar in two PageStyle variants. The constructor uses the style selected by windowFlag to
 * pick the root background, then normalises the config. Callers add a content view that fills the
 * remaining height. setConfigOnce and unlockConfig toggle styleLocked, which decides whether
 * getCurrentConfig returns the alternate or the normal style.
 */
package com.tencent.mtt.base.functionwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;

public class FunctionWindowView {

	public static class PageConfig {

		/**
		 * When true, the constructor uses alternateStyle instead of normalStyle to pick the root
		 * background.
		 */
		public boolean windowFlag = false;
		public PageStyle normalStyle = new PageStyle();
		public PageStyle alternateStyle = new PageStyle();
	}

	public static class PageStyle {

		public byte titleButtonStyle = 0x68;
		public byte backButtonStyle = 0x6b;
		public byte menuButtonStyle = 0x6b;
		public byte closeButtonStyle = 0x6b;

		public String title = "";
		public String subtitle = "";
		public String leftText = "";
		public String rightText = "";

		public byte titleStyle = 0x64;
		public byte subtitleStyle = 0x65;
		public byte leftTextStyle = 0x64;
		public byte rightTextStyle = 0x66;

		public int[] titleGradientColors = null;
		public int[] buttonGradientColors = null;
		public int bottomInset = 0;
		public int titleAlpha = 0xff;
		public int buttonAlpha = 0xff;
		public String helpText = "";

		public View.OnClickListener leftClickListener = null;
		public View.OnClickListener rightClickListener = null;
		public View.OnClickListener titleClickListener = null;
		public View.OnClickListener menuClickListener = null;
		public View.OnClickListener closeClickListener = null;

		public boolean showBackButton = true;
		public boolean showMenuButton = false;

		public String rightButtonText = "";
		public String subtitleText = null;
		public String tabText = "";
		public View leftView = null;
		public View rightView = null;
		public View titleView = null;
		public View centerView = null;
		public View bottomView = null;
		public View topView = null;
		public View customView = null;

		public boolean showTitle = true;
		public boolean showLeft = true;
		public boolean showRight = true;
		public boolean showTopLine = true;
		public boolean showBottomLine = false;

		public Drawable background = null;
		public boolean showStatusBar = true;

		/**
		 * When no background drawable exists, a non-white titleColor becomes the root background
		 * colour.
		 */
		public int titleColor = Color.WHITE;

		public int backgroundColor = Color.WHITE;

	}

	public PageConfig config = new PageConfig();

	public PageConfig getConfig() {// 外部能够调用
		return config;
	}

	private QBLinearLayout contentLayout;
	/**
	 * When true, the alternate style is the current one; set by setConfigOnce and cleared by
	 * unlockConfig.
	 */
	private boolean styleLocked = false;
	private Context context;
	private boolean hasContent = false;
	private WindowController host;

	public FunctionWindowView(Context context, PageConfig config,
			WindowController owner) {
		this.context = context;
		this.host = owner;
		// A null config keeps the default PageConfig from the field initialiser.
		if (config != null)
			this.config = config;
		PageStyle style = null;
		if (!this.config.windowFlag) {
			style = this.config.normalStyle;
		} else {
			style = this.config.alternateStyle;
		}
		createRootLayout(style);
		// Passing the config's own styles back in only replaces a null normalStyle with a new one;
		// a null alternateStyle stays null.
		updateConfig(this.config.normalStyle, this.config.alternateStyle);
	}

	private void createRootLayout(PageStyle normal) {
		contentLayout = new QBLinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);

		// Without a host, no background is set. A full-screen host gets a transparent root.
		// Otherwise the order is window background, then landscape background when in landscape,
		// then default background, and finally a plain colour.
		if (host != null) {
			if (host.isFullScreen()) {
				contentLayout.setBackgroundColor(Color.TRANSPARENT);
			} else {
				Drawable d = FunctionWindowConfig.getWindowBackground();
				if (d == null) {
					if (ScreenUtils.isLandscape()) {
						d = FunctionWindowConfig.getLandscapeBackground();
					}
					if (d == null) {
						d = FunctionWindowConfig.getDefaultBackground();
					}
				}
				if (d != null) {
					contentLayout.setBackgroundDrawable(d);
				} else if (normal.titleColor == Color.WHITE) {
					contentLayout
							.setBackgroundColor(FunctionWindowConfig.getBackgroundColor());
				} else {
					contentLayout.setBackgroundColor(normal.titleColor);
				}
			}
		}
	}

	public void updateConfig(PageStyle normalStyle, PageStyle alternateStyle) {
		// Null arguments leave the stored style unchanged, except that normalStyle is never left
		// null.
		if (alternateStyle != null) {
			this.config.alternateStyle = alternateStyle;
		}
		if (normalStyle != null) {
			this.config.normalStyle = normalStyle;
		} else if (this.config.normalStyle == null) {
			this.config.normalStyle = new PageStyle();
		}
	}

	public void setConfigOnce(PageStyle alternateStyle) {
		// Only the first call after construction or unlockConfig has any effect. That call locks
		// the view, so getCurrentConfig switches to the alternate style, creating one if it was
		// null.
		if (styleLocked)
			return;
		styleLocked = true;
		if (alternateStyle != null) {
			this.config.alternateStyle = alternateStyle;
		} else if (this.config.alternateStyle == null) {
			this.config.alternateStyle = new PageStyle();
		}
	}

	public void unlockConfig() {
		styleLocked = false;
	}

	public View getLayout() {
		return contentLayout;
	}

	private View contentView;

	public void addContent(View contentView, boolean clearContent) {
		long start_time = System.currentTimeMillis();
		// A view that already has a parent is ignored, since adding it again would make addView
		// throw. contentView changes only when a view is actually added.
		if (contentLayout != null && contentView != null
				&& contentView.getParent() == null) {
			this.contentView = contentView;
			if (clearContent) {
				contentLayout.removeAllViews();
			}
			// Zero height with weight 1 makes the content take all the vertical space left by the
			// layout's other children.
			LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0);
			contentParams.weight = 1;
			contentView.setLayoutParams(contentParams);
			contentLayout.addView(contentView);
		}
		Log.d("TMYACCOUNT",
				"page add content costs="
						+ (System.currentTimeMillis() - start_time));
	}

	public View getContentView() {
		return contentView;
	}

	// 返回现在使用的标题配置
	public PageStyle getCurrentConfig() {
		return styleLocked ? config.alternateStyle : config.normalStyle;
	}

	// 返回现在没有使用的标题配置
	public PageStyle getAlternateConfig() {
		return !styleLocked ? config.alternateStyle : config.normalStyle;
	}

}
