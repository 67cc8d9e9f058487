/*
 * Shows a loading indicator with an optional caption below it for the video controller. It first
 * tries to add a QBLoadingView child. If that throws an Error, it falls back to its own draw loop:
 * while loading, onDraw advances an angle and posts a main-looper message that invalidates again
 * about every 10 ms. Caption text comes from setAttachText and setProgress, which in mode 12 are
 * joined as "text NN%". The result passes through setDrawText, which also grows the LayoutParams.
 * onLayout centers the content vertically using getContentHeight, and setMode and setUIBaseMode
 * refresh sizes, font and gaps.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.mtt.uifw2.base.ui.widget.QBLoadingView;
import com.tencent.mtt.video.internal.player.ui.base.VideoUIGdiMeasure;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoMediaControllerCenterLoadingView extends VideoMediaControllerCenterViewBase {

	private static final String PERCENT = "%";
	private static final int logoTextSpace = TBSResources.getDimensionPixelSize("video_dp_7");
	/**
	 * Shared by every instance and rewritten before each measure or draw, so it only holds the
	 * metrics of the most recent paint setup.
	 */
	private static FontMetricsInt fm = new FontMetricsInt();

	private String mAttachText;
	private String mDrawText;
	
	/**
	 * -1 matches no real mode, so the first setMode call with any other value always takes effect.
	 */
	private int mMode = -1;
	private int mLoadingBitmapHeight = 0;
	private int mLoadingBitmapWidth = 0;

	private boolean mPageLoading = false;
	private float mCurrDegree = 0;
	protected int mTextColor = loadingTextColor;

   
	//-------------------------- 正在加载 begin --------------------------------------
	private int mImageTextSpace = 0;

	/**
	 * Bound to the main looper, so the delayed refresh messages call invalidate on the UI thread.
	 */
	private MsgRefreshLoading mMsgRefreshLoading = new MsgRefreshLoading(Looper.getMainLooper());
	Context mCtx ;

	//-------------------------- 正在加载 begin --------------------------------------
	
	//构造方法
	public VideoMediaControllerCenterLoadingView(Context context,int mode) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		mCtx = context;
		setId(22);
		// intUI must run before setMode, which sizes the view from mFontSize and mImageTextSpace
		// set here.
		intUI();
		setMode(mode);
	} 


	public void intUI() {
		mFontSize = loadingTextSize;
		mProgressFontSize = TBSResources.getDimensionPixelSize("video_dp_15");
		mImageTextSpace = imageTextGrap;
		try {
		  QBLoadingView loadingView = new QBLoadingView(mCtx,(byte)3,(byte)3,(byte) 1);
		  RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		  layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		  addView(loadingView,layoutParams);
		}catch (Error error) {
		  startLoading();
		}
		  
	}

	/**
	 * Sets the loading flag and redraws. While the flag is set, drawLoading keeps rescheduling
	 * frames until stopLoading clears it.
	 */
	public void startLoading(float degree) {
		mPageLoading = true;
		mCurrDegree = degree;
		invalidate();
	}

	public void startLoading() {
		startLoading(0.0f);
	}

	public void stopLoading(float degree) {
		mPageLoading = false;
		mCurrDegree = degree;
		invalidate();
	}

	public boolean getIsLoading(){
		return mPageLoading;
	}
	
	private String mProgressText;
	@Override
	public void setProgress(int progress) {
		// Example: 42 gives "42%", 0 gives "0%", and any negative value clears the progress text.
		if (progress >= 0) {
			this.mProgressText = progress + PERCENT;
		} else {
			this.mProgressText = "";
		}
		// Only mode 12 shows progress in the caption, built as the attach text, a space, then the
		// percentage. A cleared progress leaves the current caption in place.
		if (mMode == 12 && !TextUtils.isEmpty(this.mProgressText)) {
			mNewDrawTextBuilder.setLength(0);
			mNewDrawTextBuilder.append(mAttachText)
					 		    .append(" ")
					 		    .append(this.mProgressText);
			setDrawText(mNewDrawTextBuilder.toString());
		} else {
			// Outside that case the caption is not changed; only the measuring font size switches
			// to mProgressFontSize.
			if (mGdiMeasure == null) {
				mGdiMeasure = new VideoUIGdiMeasure(mPaint);
			}
			mGdiMeasure.setFontSize(mProgressFontSize);
		}
	}

	@Override
	public int getContentWidth() {
		int logoSsize = 0;
		// Width is the larger of the spinner width and the width of 15 full-width characters, so
		// short captions do not shrink the view. The spinner counts only once mode 11 has enabled
		// drawing it.
		if (shouldDrawLoading()) {
			logoSsize = mLoadingBitmapWidth;
		}
		// 以 15 个全角字符的宽度作为参考宽度
		String content = "国国国国国国国国国国国国国国国";
		int textsize = mesureTextWidth(content, mFontSize);
		return Math.max(logoSsize, textsize);
	}

	private boolean shouldDrawLoading() {
			return mIsShouldDrawLoading;
	}

	@Override
	public int getContentHeight() {
		int logoSsize = 0;
		if (shouldDrawLoading()){
			logoSsize = mLoadingBitmapHeight;
		}
		// Height is zero only when there is neither a spinner height nor text; the text gap and
		// height are added for either.
		if (logoSsize != 0 || !TextUtils.isEmpty(mDrawText)) {
			// Example: a 35 px spinner, a 10 px gap and a 20 px text line give 35 + 10 + 20 = 65.
			logoSsize += mImageTextSpace;
			logoSsize += mesureTextHeight(mFontSize);
		}
		return logoSsize;
	}

	public void prelayoutWrapContent() {
	}

	private int mStartY = 0;

	public void layout() {
		// Centers the content block vertically. For example, a view 200 px tall with 65 px of
		// content starts drawing at y = 67.
		mStartY = (getHeight() - getContentHeight()) / 2;
	}

	private Paint mPaint = new Paint();
	private Rect mRect = new Rect();
	private float mScaleFactor = 1.0f;

	/**
	 * Draws the caption, then, while loading, advances the angle by 8 degrees modulo 360 and
	 * schedules one redraw 10 ms later. Removing pending messages first keeps at most one refresh
	 * queued, however often onDraw runs.
	 */
	private void drawLoading(Canvas canvas) {
		drawContent(canvas);
		if (mPageLoading) {		
			mCurrDegree += 8;
			mCurrDegree %= 360;
			mMsgRefreshLoading.removeMessages(0);
			mMsgRefreshLoading.sendEmptyMessageDelayed(0, 10);
		}
	}
	
	StringBuilder mNewDrawTextBuilder = new StringBuilder();
	private VideoUIGdiMeasure mGdiMeasure;
	private int mTextWidth;
	private int mFontSize;
	private boolean mIsShouldDrawLoading;
	private int mProgressFontSize;

	/**
	 * The caption's top is the start y, plus the spinner height when the spinner is drawn, plus
	 * the gap. It is centered horizontally using mTextWidth from setDrawText.
	 */
	private void drawContent(Canvas canvas) {
		int logoStart = mStartY;

		if (shouldDrawLoading()) {
			logoStart += mLoadingBitmapHeight;
		}

		if (mDrawText != null) {
			logoStart += mImageTextSpace;
			mPaint.setColor(mTextColor);
			mPaint.setTextSize(mFontSize);
			drawText(canvas, mPaint, (getWidth() - mTextWidth) / 2, logoStart, mDrawText);
		}
	}
	
	public void drawImage(Canvas canvas, Paint paint, int x, int y, int width, int height, Bitmap image, boolean drawFiter) {
		// Skips null or recycled bitmaps and stretches the image into the given rectangle. When
		// drawFiter is true, filtering is turned on for this draw only and then reset on the
		// shared paint.
		if (image != null && !image.isRecycled()) {
			mRect.set(x, y, x + width, y + height);
			if (drawFiter) {
				paint.setFilterBitmap(true);
				canvas.drawBitmap(image, null, mRect, paint);
				paint.setFilterBitmap(false);
			} else {
				canvas.drawBitmap(image, null, mRect, paint);
			}
		}
	}

	public void drawText(Canvas canvas, Paint paint, float x, float y, String strText) {
		paint.setAntiAlias(true);
		paint.setTextAlign(Align.LEFT);
		paint.setStyle(Style.FILL);
		paint.getFontMetricsInt(fm);
		// ascent is negative, so y - ascent moves the baseline down by the ascent, and y acts as
		// the top of the text line.
		canvas.drawText(strText, x, y - paint.ascent(), paint);
		paint.setAntiAlias(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Recomputes mStartY after every layout, so drawing follows the current height.
		layout();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawLoading(canvas);
	}


	class MsgRefreshLoading extends Handler {
		public MsgRefreshLoading(Looper lp) {
			super(lp);
		}

		@Override
		public void handleMessage(Message msg) {
			invalidate();
		}

	}
	
	public void loadBitmapParams(){
			mLoadingBitmapWidth = TBSResources.getDimensionPixelSize("video_dp_35");
			mLoadingBitmapHeight = TBSResources.getDimensionPixelSize("video_dp_35"); 
	}
	
	@Override
	public void setMode(final int mode) {
		// Mode 11 turns on spinner drawing and loads its 35 dp size; nothing in this class turns
		// the flag off again. If the view already has LayoutParams, they are resized to the new
		// content size.
		if (mode != mMode) {
			if(mode == 11){
				mIsShouldDrawLoading = true;
				loadBitmapParams();
			}
			
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (layoutParams != null) {
					layoutParams.width = getContentWidth();
					layoutParams.height = getContentHeight();
					setLayoutParams(layoutParams);
			}
			
			mMode = mode;
		}
	}

	@Override
	public void setErrorText(String mTextFirst, String mTextSecond, String mTextThird, String mTextFour) {
	}
	
	@Override
	public void setAttachText(String info) {
		mAttachText = info;
		String drawText = mAttachText;
		if (mMode == 12 && !TextUtils.isEmpty(mProgressText)) {
			mNewDrawTextBuilder.setLength(0);
			mNewDrawTextBuilder.append(mAttachText)
							    .append(" ")
							    .append(mProgressText);
			drawText = mNewDrawTextBuilder.toString();
		} 
		setDrawText(drawText);
	}

	/**
	 * Keeps LayoutParams in step with the caption. Height is recomputed only when the text
	 * switches between empty and non-empty, and mDrawText is assigned first because
	 * getContentHeight reads it. Width only grows: for example, 300 px becomes 320 px for a longer
	 * caption but never shrinks back. setLayoutParams is called only if either size changed.
	 */
	private void setDrawText(String drawText) {
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams != null) {
			boolean isHeightChanged = TextUtils.isEmpty(mDrawText) ^ TextUtils.isEmpty(drawText);
			if (isHeightChanged) {
				mDrawText = drawText;
				layoutParams.height = getContentHeight();
			}
			int textWidth = mesureTextWidth(drawText, mFontSize);
			boolean isWidthChanged = layoutParams.width < textWidth;
			if (isWidthChanged) {
				layoutParams.width = textWidth;
			}
			if (isWidthChanged || isHeightChanged) {
				setLayoutParams(layoutParams);
			}
		}
		
		mDrawText = drawText;
		
		if (mDrawText != null) {
			if (mGdiMeasure == null) {
				mGdiMeasure = new VideoUIGdiMeasure(mPaint);
			}
			mGdiMeasure.setFontSize(mFontSize);
			// Measured at mFontSize and used by drawContent to center the caption.
			mTextWidth = (int)mGdiMeasure.getStringWidth(mDrawText);
		}
	}
	
	/**
	 * Measures with the shared mGdiMeasure, creating it over mPaint on first use; anti-aliasing is
	 * enabled only for the measurement.
	 */
	private int mesureTextWidth(String str,int fontSize) {
		mPaint.setAntiAlias(true);
		mPaint.setTextAlign(Align.LEFT);
		mPaint.setStyle(Style.FILL);
		mPaint.getFontMetricsInt(fm);
		if (mGdiMeasure == null) {
			mGdiMeasure = new VideoUIGdiMeasure(mPaint);
		}
		int textwith = (int)mGdiMeasure.getStringWidth(str);
		mPaint.setAntiAlias(false);
		return textwith;
	}
	
	private int mesureTextHeight(int fontSize) {
		mPaint.setTextSize(fontSize);
		mPaint.getFontMetricsInt(fm);
		mPaint.setAntiAlias(true);
		// Line height is descent minus ascent; for example, an ascent of -28 and a descent of 7
		// give 35 px.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}
	
	@Override
	public void setAttachTextColor(int color) {
		// Takes effect on the next draw, because drawContent sets the paint color from mTextColor
		// each time.
		mTextColor = color;
	}

	@Override
	public void setUIBaseMode(final int mode) {
		// Every listed mode sets scale 1, the normal font size and the 35 dp spinner size; they
		// differ only in the gap. Modes 1 and 12 use the light gap, 3 and 4 the page gap, and 7,
		// 10 and 11 the default gap.
		switch (mode) {
		case 1:
		case 12:
			mScaleFactor = 1.0f;
			mFontSize = loadingTextSize;
			mImageTextSpace = imageTextGrapLight;
			loadBitmapParams();
			break;
		case 3:
		case 4:
			mScaleFactor = 1.0f;
			mFontSize = loadingTextSize;
			mImageTextSpace = imageTextGrapPage;
			loadBitmapParams();
			break;
		case 7:
		case 10:
			mScaleFactor = 1.0f;
			mFontSize = loadingTextSize;
			mImageTextSpace = imageTextGrap;
			loadBitmapParams();
			break;
		case 11:
			mScaleFactor = 1.0f;
			mFontSize = loadingTextSize;
			mImageTextSpace = imageTextGrap;
			loadBitmapParams();
			break;
		default:
			break;
		}
		
		// Runs for every mode, including unlisted ones. The sizes are written without
		// setLayoutParams, so they apply on the next layout pass.
		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = getContentWidth();
			layoutParams.height = getContentHeight();
		}
	}

	@Override
	public void setPlayMode(int mediaPlayMode) {
		
	}

}
