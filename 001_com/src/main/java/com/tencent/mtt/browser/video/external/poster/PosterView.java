/*
 * Builds a black frame for a video poster with up to two full-size AsyncImageViews, a cover and a
 * placeholder, plus a centered loading spinner. setImages creates each image view the first time a
 * non-empty URL arrives, then loads the URL, and an empty URL leaves that view alone. Once the
 * cover loads, it removes the placeholder on the main looper so the cover is shown. showLoading
 * reveals and starts the spinner that initViews added hidden.
 */
package com.tencent.mtt.browser.video.external.poster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.mtt.base.ui.image.AsyncImageView;
import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;

public class PosterView extends QBFrameLayout {

	private QBLoadingView loadingView;
	private AsyncImageView placeholderView;
	private AsyncImageView coverView;

	public PosterView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		setBackgroundColor(Color.BLACK);
		
		loadingView = new QBLoadingView(getContext(), (byte) 3, (byte) 2, (byte) 1);
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// Stays hidden until showLoading.
		loadingView.setVisibility(View.INVISIBLE);

		addView(loadingView, lp);
	}

	public void setImages(String placeholderUrl, String coverUrl) {
		// Child index for new views. A newly created cover goes to 0, below the spinner, and a
		// placeholder created in the same call goes to 1, above the cover. If the cover already
		// existed, the placeholder goes to 0, beneath it.
		int coverViewIndex = 0;
		if (!TextUtils.isEmpty(coverUrl)) {
			if (coverView == null) {
				coverView = new AsyncImageView(getContext()) {
					@Override
					public void onGetImageSuccess(final String uri, Bitmap bm, long length, int channel) {
						super.onGetImageSuccess(uri, bm, length, channel);
						// the placeholder is no longer needed once the cover has loaded
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (placeholderView != null) {
									removeView(placeholderView);
									placeholderView = null;
								}
							}
						});
					}
				};
				coverView.superSetScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(coverView, coverViewIndex, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				coverViewIndex++;
			}
			coverView.setUrl(coverUrl);
			coverView.setEnableLoadImg(true);
		}

		if (!TextUtils.isEmpty(placeholderUrl)) {
			if (placeholderView == null) {
				placeholderView = new AsyncImageView(getContext());
				placeholderView.superSetScaleType(ImageView.ScaleType.FIT_CENTER);
				addView(placeholderView, coverViewIndex, new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}
			placeholderView.setUrl(placeholderUrl);
			placeholderView.setEnableLoadImg(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	/**
	 * Requires initViews to have run, which the constructor ensures.
	 */
	public void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startLoading();
	}
}
