/*
 * Extends the platform WebView with a dimming overlay and URL bookkeeping. dispatchDraw paints
 * black over the page when masking is enabled and the paint alpha is below 255, clipped to
 * getClipRect when one is returned. loadUrl records the last non-javascript URL, sends javascript:
 * URLs to evaluateJavascript on API 19 and above, and adds extension headers to network URLs.
 * resolveUrl falls back to that record off the main thread or when the engine reports none.
 * destroy sets a flag that turns later loadUrl calls into no-ops.
 */
package com.tencent.mtt.browser.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.tencent.common.manifest.AppManifest;
import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.utils.ScreenUtils;
import com.tencent.mtt.browser.setting.manager.SkinManager;
import com.tencent.mtt.browser.window.templayer.TempLayerStateListener;
import com.tencent.mtt.webviewextension.WebExtension;

import java.util.Map;

public class MaskWebView extends WebView {
	protected TempLayerStateListener tempLayer;

	private Paint maskPaint;

	private boolean maskEnabled = true;

	protected boolean destroyed;
	protected String lastUrl;

	public MaskWebView(Context context) {
		super(context);
		init();
	}

	private void init() {
		maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);

		if (ScreenUtils.getSdkVersion() >= 11) {
			// removeJavascriptInterface exists from API 11, so this bridge name is removed only
			// there, once at construction.
			removeJavascriptInterface("searchBoxJavaBridge_");
		}

		applyNightMode();
	}

	public void setMaskEnabled(boolean enabled) {
		maskEnabled = enabled;
	}

	public void setMasked(boolean enabled) {
		// 153 of 255 is about 60 percent black; 255 counts as unmasked, because dispatchDraw skips
		// the overlay at that alpha.
		maskPaint.setAlpha(enabled ? 153 : 255);
		invalidate();
	}

	public void applyNightMode() {
		setMasked(SkinManager.getInstance().isDefaultSkin());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Engine drawing errors are logged so the overlay below is still drawn.
			super.dispatchDraw(canvas);
		} catch (Exception e) {
			LogUtils.e("WebView", e);
		}

		if (maskEnabled && maskPaint.getAlpha() != 255) {
			// save and restore keep the optional clip from affecting later drawing on the same
			// canvas.
			canvas.save();
			Rect rect = getClipRect();
			if (rect != null) {
				canvas.clipRect(rect);
			}
			canvas.drawPaint(maskPaint);
			canvas.restore();
		}
	}

	/**
	 * Null makes the overlay cover the whole canvas; a subclass can return a rect to limit it.
	 */
	protected Rect getClipRect() {
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Requests focus on a touch while unfocused, before the WebView handles the event.
		if (!hasFocus()) {
			requestFocus();
		}

		return super.onTouchEvent(event);
	}

	public void loadUrl(String url) {
		if (destroyed) {
			return;
		}

		if (!URLUtil.isJavaScriptUrl(url)) {
			lastUrl = url;
		}

		if (URLUtil.isJavaScriptUrl(url) && Build.VERSION.SDK_INT >= 19) {
			super.evaluateJavascript(url, null);
		} else if (URLUtil.isNetworkUrl(url) && ScreenUtils.getSdkVersion() >= 8) {
			WebExtension webex = AppManifest.getInstance()
					.queryExtension(WebExtension.class, null);
			if (webex != null) {
				Map<String, String> customHeaders = webex
						.buildDefaultCustomHeaders(url);
				super.loadUrl(url, customHeaders);
			} else {
				super.loadUrl(url);
			}
		} else {
			super.loadUrl(url);
		}
	}

	public String getUrl() {
		return resolveUrl();
	}

	public String resolveUrl() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			return lastUrl;
		}

		String currentUrl = super.getUrl();
		if (TextUtils.isEmpty(currentUrl))
			currentUrl = lastUrl;

		return currentUrl;
	}

	public void destroy() {
		destroyed = true;

		ViewParent vParent = getParent();
		// The view is detached from its parent and the temp layer, if set, is stopped before the
		// engine is destroyed.
		if (vParent != null && vParent instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) vParent;
			vg.removeView(this);
		}

		if (tempLayer != null) {
			tempLayer.onStop();
		}

		try {
			super.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
