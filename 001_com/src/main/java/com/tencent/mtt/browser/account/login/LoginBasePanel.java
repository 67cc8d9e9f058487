/*
 * Base layout for login panels: a vertical layout whose weighted ScrollNotifyFrameLayout fills the
 * space and holds a bottom RelativeLayout, plus a bottom tip that subclasses can add through
 * addTipView. onConfigurationChanged rescales the logo height to the screen width and shows the
 * tip only in portrait with a screen height of at least 480. createIconItem builds an
 * icon-over-label column from either a packed resource id or an image URL. Clicks are forwarded to
 * the listener given to setClickListener, and onShow, onHide and onReset are empty hooks for
 * subclasses.
 */
package com.tencent.mtt.browser.account.login;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.common.utils.StringUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.account.user.UserManager;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.uifw2.base.ui.animation.helper.ViewAnimHelper;
import com.tencent.mtt.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.uifw2.base.ui.widget.ScrollNotifyFrameLayout;
import com.tencent.xiafan.R;

public class LoginBasePanel extends QBLinearLayout implements View.OnClickListener {

	/** 左右间隙 */
	public static final int sidePadding = ResourceUtils.getDimensionPixelSize(R.dimen.login_side_padding);

	/**
	 * Read from resources once when the class loads and shared by every panel.
	 */
	public static final int titleMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.login_title_margin_top);
	public static final int logoMarginBottom = ResourceUtils.getDimensionPixelSize(R.dimen.login_logo_margin_bottom);
	public static final int tipTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.login_tip_text_size);
	public static final int dividerHeight = ResourceUtils.getDimensionPixelSize(R.dimen.login_divider_height);
	public static final int tipMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.login_tip_margin_top);
	public static final int tipPadding = ResourceUtils.getDimensionPixelSize(R.dimen.login_tip_padding);
	public static final int itemTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.login_item_text_size);
	public static final int itemSpacing = ResourceUtils.getDimensionPixelSize(R.dimen.login_item_spacing);

	private Drawable logoDrawable;
	/**
	 * Sizes the icon view's layout in createIconItem; a local of the same name there, read from
	 * login_icon_image_size, sets the loaded image size instead.
	 */
	protected final int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.login_icon_size);

	private ScrollNotifyFrameLayout contentView;
	protected QBImageView logoView;
	protected RelativeLayout bottomContainer;
	protected QBTextView tipView;
	/**
	 * idBottom is given to bottomContainer and idTip to tipView.
	 */
	public final int idHeader = 100001;
	public final int idBottom = 100002;
	public final int idTip = 100003;

	protected View.OnClickListener clickListener = null;
	protected Context context;
	protected String subtitle = "";

	protected int state = -1;

	public void onHide() {
	}

	public void onReset() {
	}

	public LoginBasePanel(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		setOrientation(VERTICAL);

		contentView = new ScrollNotifyFrameLayout(context);
		contentView.setScrollMode((byte) 1);
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Weight 1 lets contentView take whatever height the other children, such as the tip,
		// leave over.
		param.weight = 1;
		contentView.setLayoutParams(param);
		addView(contentView);

		ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.login_bottom_container_margin_bottom));

        bottomContainer = new RelativeLayout(context);
		bottomContainer.setId(idBottom);
		contentView.addView(bottomContainer, layoutParams);
	}

	protected void addTipView() {
		// The tip is only added in portrait on screens at least 480 tall; otherwise tipView stays
		// null, which onConfigurationChanged checks before changing visibility.
		if (ScreenUtils.getScreenHeight() >= 480 && !ScreenUtils.isLandscape()) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.login_tip_height));

			params.setMargins(sidePadding, 0, sidePadding, ResourceUtils.getDimensionPixelSize(R.dimen.login_tip_margin_bottom));
			params.gravity = Gravity.BOTTOM;

			tipView = new QBTextView(context);
			tipView.setId(idTip);
			addView(tipView, params);
			// bringToFront moves the tip to the end of this LinearLayout's children, so it is laid
			// out below contentView.
			tipView.bringToFront();

			tipView.setTextSize(ResourceUtils.getDimensionPixelSize(R.dimen.login_bottom_tip_text_size));
			tipView.setText(ResourceUtils.getString(R.string.login_bottom_tip));
			tipView.setTextColorNormalIds(R.color.login_content_text_color);
			tipView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		}
	}

	public void onShow() {
	}

	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// logoDrawable's intrinsic size is read here, so it has to be set whenever logoView is.
		if (logoView != null) {
			ViewGroup.LayoutParams params = logoView.getLayoutParams();
			if (params != null) {
				int h = logoDrawable.getIntrinsicHeight();
				int w = logoDrawable.getIntrinsicWidth();
				int width = ScreenUtils.getScreenWidth();

				// On a screen narrower than the logo, the height scales by width/w; for example h
				// 200, w 600 and screen width 480 give 200*480/600 = 160. Multiplying first keeps
				// integer precision.
				if (width >= w) {
					params.height = h;
				} else {
					params.height = h * width / w;
				}
			}
		}

		// Uses the same rule as addTipView: the tip is hidden in landscape or below a height of
		// 480, and visible otherwise.
		if (ScreenUtils.isLandscape()) {
			// 隐藏底部Tip
			if (tipView != null) {
				tipView.setVisibility(View.GONE);
			}
		} else if (ScreenUtils.getScreenHeight() < 480) {
			if (tipView != null) {
				tipView.setVisibility(View.GONE);
			}
		} else {
			if (tipView != null) {
				tipView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A path such as QBNATIVELOGOPREFIX_123 splits on "_" into exactly two parts, and 123 is
	 * loaded as a bitmap resource and rounded. A missing id, or one that is not positive (parseInt
	 * falls back to -1), leaves the default background. Any other string is loaded as a URL.
	 */
	public View createIconItem(final String nameOrUrlOrLogoPath, final String iconText) {
		final int marginTop = ResourceUtils.getDimensionPixelSize(R.dimen.login_icon_item_margin_top);
		final int iconSize = ResourceUtils.getDimensionPixelSize(R.dimen.login_icon_image_size);
		final int iconTextMarginTop = ResourceUtils.getDimensionPixelSize(R.dimen.login_icon_text_margin_top);
		final int iconTextSize = ResourceUtils.getDimensionPixelSize(R.dimen.login_icon_text_size);

		QBLinearLayout iconView = new QBLinearLayout(getContext());
		iconView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		iconView.setOrientation(LinearLayout.VERTICAL);

		AsyncImageView view = new AsyncImageView(getContext());
		view.initDefaultBg();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.iconSize,
				this.iconSize);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setLayoutParams(layoutParams);
		// Changing layoutParams after setLayoutParams still takes effect because the view holds
		// this same object until it is measured.
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		view.setImageSize(iconSize, iconSize);
		layoutParams.topMargin = marginTop;

		// 以"QBNATIVELOGOPREFIX_"开头的是本地图标资源id，否则是图片地址
		if (nameOrUrlOrLogoPath.startsWith("QBNATIVELOGOPREFIX_")) {
			try {
				String logoStr[] = nameOrUrlOrLogoPath.split("_");
				if (logoStr != null && logoStr.length == 2) {
					int logoId = StringUtils.parseInt(logoStr[1], -1);
					if (logoId > 0) {
						Bitmap logoDrawable = ResourceUtils.getBitmap(logoId);
						Bitmap bm = UserManager.createRoundBitmap(logoDrawable, 2.0F);
						view.setImageBitmap(bm);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			view.setUrl(nameOrUrlOrLogoPath);
		}
		
		// Skin type 1 draws the icon at half alpha; every other skin draws it fully opaque.
		if(SkinManager.getInstance().getSkinType() != 1)
			ViewAnimHelper.setAlpha(view, 1.0f);
		else
			ViewAnimHelper.setAlpha(view, 0.5f);

		view.setUseMaskForNightMode(true);

		iconView.addView(view);

		QBTextView view2 = new QBTextView(getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		view2.setLayoutParams(layoutParams2);
		view2.setTextSize(iconTextSize);
		view2.setGravity(Gravity.CENTER);
		view2.setText(iconText);
		layoutParams2.topMargin = iconTextMarginTop;
		layoutParams2.bottomMargin = marginTop;
		view2.setTextColorNormalIds(R.color.login_content_text_color);
		iconView.addView(view2);
		return iconView;
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped until setClickListener has supplied a listener.
		if (clickListener != null) {
			clickListener.onClick(view);
		}
	}
}
