/*
 * Full-screen white panel that shows a title bar with a close label, then a divider, then a web
 * view loading a given URL. Only the title-and-URL constructor builds these children. The two
 * attribute constructors leave the panel empty, so a close listener takes effect only on a panel
 * built through the title-and-URL path.
 */
package com.tencent.mtt.boot.browser.splash;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.base.webview.DefaultWebViewClient;
import com.tencent.mtt.base.webview.WebViewProxy;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBTextView;
import com.tencent.xiafan.R;

import app.resources.alias.ResourceAliasesC;
import app.resources.alias.ResourceAliasesD;

public class SoftwareLicenseView extends QBFrameLayout {

	private String title = null;
	private String url = null;
	/**
	 * Null until buildLayout runs, which happens only in the title-and-URL constructor.
	 */
	private QBTextView closeButton;

	public SoftwareLicenseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoftwareLicenseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SoftwareLicenseView(Context context, String title, String url) {
		super(context);
		// buildLayout takes title and url as arguments, so it does not depend on the fields
		// assigned after it.
		buildLayout(context, title, url);
		this.title = title;
		this.url = url;
	}

	/**
	 * Does nothing when the close button was never built; a later call replaces the earlier
	 * listener.
	 */
	public void setCloseListener(OnClickListener listener) {
		if (null != closeButton) {
			closeButton.setOnClickListener(listener);
		}
	}

	/**
	 * Stacks the children top to bottom in one vertical layout: a header of title-bar height, a
	 * divider, then the web view.
	 */
	private void buildLayout(Context context, String title, String url) {
		QBLinearLayout mainLayout = new QBLinearLayout(context);
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(params);
		mainLayout.setBackgroundColor(Color.WHITE);
		addView(mainLayout);

		// 头部半部分包括文字右边的关闭部分
		QBFrameLayout headerFrameLayout = new QBFrameLayout(context);
		headerFrameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.titleBarHeight)));
		headerFrameLayout.setBackgroundColor(Color.WHITE);
		mainLayout.addView(headerFrameLayout);

		// 头部中间文字层
		QBTextView qbTextView = new QBTextView(context);
		// Centred in the header frame, so the title stays in the middle whatever the width of the
		// close label.
		final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		qbTextView.setText(title);
		layoutParams.gravity = Gravity.CENTER;
		qbTextView.setTextColorNormalIds(ResourceAliasesC.resAliasC01);
		qbTextView.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD163));
		qbTextView.setLayoutParams(layoutParams);
		headerFrameLayout.addView(qbTextView);

		// 头部中关闭按钮
		closeButton = new QBTextView(context);
		final FrameLayout.LayoutParams closeButtonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// The right margin keeps the close label off the screen edge once its gravity pins it
		// right and vertically centred.
		closeButtonLayoutParams.setMargins(0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.closeButtonMarginRight), 0);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setId(0x1101);
		closeButton.setText("\u5173\u95ed");
		closeButton.setTextSize(ResourceUtils.getDimensionPixelSize(ResourceAliasesD.resAliasD157));
		closeButton.setTextColorNormalPressIds(ResourceAliasesC.resAliasC06, ResourceAliasesC.resAliasC06);
		closeButtonLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		headerFrameLayout.addView(closeButton);

		// 分割线
		QBLinearLayout dividerLayout = new QBLinearLayout(context);
		// Its height comes from a dimension resource and its colour only from the background ids,
		// since it holds no children.
		final LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ResourceUtils.getDimensionPixelSize(R.dimen.dividerHeight));
		dividerLayout.setBackgroundNormalIds(0, ResourceAliasesC.resAliasC35);
		dividerLayout.setLayoutParams(dividerLayoutParams);
		mainLayout.addView(dividerLayout);

		// 放置网页的view
		final WebViewProxy webView = new WebViewProxy(getContext());
		// Full-height params let the web view take the space under the header and divider, less
		// the bottom margin set next.
		final LinearLayout.LayoutParams webviewLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webviewLayout.setMargins(0, 0, 0, ResourceUtils.getDimensionPixelSize(R.dimen.webViewMarginBottom));
		webView.setLayoutParams(webviewLayout);
		webView.setWebViewClient(new DefaultWebViewClient());
		// Loading starts as soon as the view is built, before it is added to the layout.
		webView.loadUrl(url);
		mainLayout.addView(webView);

	}
}
