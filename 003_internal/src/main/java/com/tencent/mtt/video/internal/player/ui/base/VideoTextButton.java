/*
 * A text button for the video player that keeps its background drawable in a field instead of
 * handing it to View. layoutBackGround centers the background around the content size, and onDraw
 * paints it after TextView's own drawing. setBtnStatus switches between enabled, hidden, disabled
 * and pressed by changing text color, background alpha or background drawable. For the pressed
 * state it builds a tinted copy of the background once and caches it. Touch events change the text
 * color and background alpha, and a temporary visibility is combined with the status visibility as
 * in the image button.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.tbs.common.resources.TBSResources;

public class VideoTextButton extends TextView {
	/**
	 * Text size, text color and nine-patch padding come from resources once, when the class loads.
	 */
	public static final int textSize = TBSResources.getDimensionPixelSize("video_dp_15");
	public static final int textColor = TBSResources.getColor("video_topbar_text_normal");
	public static final int defaultBackgroundHorPadding = TBSResources.getDimensionPixelSize("video_dp_8");
	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
			| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;
	/**
	 * Used both as the text color in status 3 and as the tint for the pressed background.
	 */
	private static final int mPressedColor = TBSResources.getColor("video_btn_pressed");

	/**
	 * Default text color with its alpha replaced by the hover alpha; setHorverAlpha recomputes it.
	 */
	public int mHorverTextColor = -1;
	private int mHorverAlpha = -1; // 0-255
	protected int mStatus = 0;
	private String mText = null;
	/**
	 * Background that is actually positioned and drawn; it may be the original or the pressed
	 * copy.
	 */
	protected Drawable mBackGroundDrawable = null;
	protected Drawable mBackGroundPressedDrawable;
	/**
	 * Background loaded by id; resetBackground restores it when the status returns to 0.
	 */
	protected Drawable mBackGroundDrawableOrgin = null;
	private Paint mPaint = new Paint();
	private PorterDuffXfermode sPorterDuffXfermodeSrcIn = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);
	/**
	 * Last alpha set through setBackgroundAlpha, used to skip repeated sets; touch alpha changes
	 * go straight to the drawable and do not update it.
	 */
	private int mBackgroundAlpha = 255;
	Rect mBackGroundRect = new Rect();
	private int mTempVisiblity = VISIBLE;
	int mBackGroundStartX = 0;
	int mBackGroundStartY = 0;
	/**
	 * Static and shared by every instance; getTextHeight refills it on each call instead of
	 * allocating.
	 */
	private static Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

	public VideoTextButton(Context context) {
		super(context);
		setClickable(true);
		setTextColor(textColor);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		setGravity(Gravity.CENTER);
		// With 128 the hover text color is the default color at half opacity.
		setHorverAlpha(128);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// status 2: disabled
		if (mHorverAlpha > 0 && mStatus != 2)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				setTextColor(mHorverTextColor);
				if (mBackGroundDrawable != null)
				{
					mBackGroundDrawable.setAlpha(mHorverAlpha);
				}
				break;
			case MotionEvent.ACTION_UP:
				// UP restores the default text color, even when status 3 had set the pressed
				// color.
				setTextColor(textColor);
				if (mBackGroundDrawable != null)
				{
					mBackGroundDrawable.setAlpha(255);
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public void setBackgroundDrawable(String id)
	{
		mBackGroundDrawableOrgin = TBSResources.getDrawable(id);
		setBackgroundDrawable(mBackGroundDrawableOrgin);
	}

	// The background is drawn by onDraw, not by the view itself
	@Deprecated
	@Override
	public void setBackgroundDrawable(Drawable d)
	{
		// The same drawable is ignored; a new one is laid out against the current size and
		// redrawn, and View's own background is never changed.
		if (mBackGroundDrawable != d)
		{
			mBackGroundDrawable = d;
			layoutBackGround();
			invalidate();
		}
	}
	
	public void setLeftRightPadding(int left, int right)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params != null)
			params.width = getContentWidth() + left + right;
	}

	public void setHorverAlpha(int alpha)
	{
		mHorverAlpha = alpha;
		mHorverTextColor = Color.argb(mHorverAlpha, Color.red(textColor),
				Color.green(textColor), Color.blue(textColor));
	}

	/**
	 * Example: text measuring 60 px with a nine-patch background gives max(60, 60 + 2 * 8) = 76;
	 * with a plain 40 px background it gives max(60, 40) = 60. Empty text returns 0 even when
	 * there is a background.
	 */
	public int getContentWidth()
	{
		int textWidth = 0;
		if (getText() == null || getText().length() == 0)
			return 0;

		textWidth = (int) getPaint().measureText(getText(), 0, getText().length());
		int backgroundWidth = 0;
		if (mBackGroundDrawable != null)
		{
			if (mBackGroundDrawable instanceof NinePatchDrawable)
				backgroundWidth = textWidth + defaultBackgroundHorPadding * 2;
			else
				backgroundWidth = mBackGroundDrawable.getIntrinsicWidth();
		}

		return Math.max(textWidth, backgroundWidth);
	}

	public int getContentHeight()
	{
		int textHeight = getTextHeight();
		return Math.max(textHeight,
				mBackGroundDrawable == null ? 0 : mBackGroundDrawable.getIntrinsicHeight());
	}

	private int getTextHeight()
	{
		getPaint().getFontMetricsInt(fm);
		// Ascent is negative, so descent - ascent is the full line height, e.g. 4 - (-14) = 18.
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	protected void resetBackground()
	{
		// Only a background loaded by id can be restored; drawables set directly are not.
		if (mBackGroundDrawableOrgin != null)
		{
			setBackgroundDrawable(mBackGroundDrawableOrgin);
			setBackgroundAlpha(255);
		}
	}

	protected void setBackgroundAlpha(int alpha)
	{
		if (mBackGroundDrawable != null && mBackgroundAlpha != alpha)
		{
			mBackGroundDrawable.setAlpha(alpha);
			mBackgroundAlpha = alpha;
			invalidate();
		}
	}

	public boolean setBtnStatus(int status)
	{
		if (status == mStatus)
			return false;

		switch (status)
		{
		case 0: // enabled
			setClickable(true);
			setTextColor(textColor);
			// Brings back the original drawable at alpha 255, undoing both the disabled alpha and
			// the pressed drawable.
			resetBackground();
			setBtnStatusVisibility(VISIBLE);
			break;
		case 1: // hidden
			setBtnStatusVisibility(GONE);
			break;
		case 2: // disabled
			setBtnStatusVisibility(VISIBLE);
			setClickable(false);
			setTextColor(Color.argb(76, Color.red(textColor), Color.green(textColor), Color
					.blue(textColor)));
			// 76 of 255 is about 30 % opacity, applied to both text and background.
			setBackgroundAlpha(76);
			break;
		case 3: // visible and pressed
			setBtnStatusVisibility(VISIBLE);
			setClickable(true);
			setTextColor(mPressedColor);
			// The pressed copy is built from whatever background is current at that moment and
			// then cached; if it cannot be built, the background is cleared.
			if (mBackGroundPressedDrawable == null)
				mBackGroundPressedDrawable = createPressedDrawable();
			setBackgroundDrawable(mBackGroundPressedDrawable);
			break;
		default:
			break;
		}
		mStatus = status;
		return true;
	}

	public void setTempVisibility(int visibility)
	{
		mTempVisiblity = visibility;
		super.setVisibility(mStatus == 1 ? GONE : visibility);
	}

	protected void setBtnStatusVisibility(int visibility)
	{
		setVisibility(mTempVisiblity == GONE ? GONE : visibility);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Centering depends on the view's size, so the background is placed again after every
		// layout.
		layoutBackGround();
	}

	private void layoutBackGround()
	{
		if (mBackGroundDrawable == null)
			return;
		int backgroundWidth = getContentWidth();
		int backgroundHeight = mBackGroundDrawable.getIntrinsicHeight();
		// Example: a 100 px wide view with 76 px content gives x = 12; a 40 px tall view with a 30
		// px background gives y = 5 + 1 = 6, one pixel below center.
		mBackGroundStartX = (getWidth() - backgroundWidth) / 2;
		mBackGroundStartY = (getHeight() - backgroundHeight) / 2 + 1;
		mBackGroundDrawable.setBounds(mBackGroundStartX, mBackGroundStartY,
				mBackGroundStartX + backgroundWidth, mBackGroundStartY + backgroundHeight);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The background is drawn after the text, so it is painted on top of it.
		super.onDraw(canvas);
		if (mBackGroundDrawable != null)
			mBackGroundDrawable.draw(canvas);
	}
	
	// Tints the background drawable with the pressed color, keeping its alpha shape
	private Drawable createPressedDrawable()
	{
		Drawable drawable = null;
		Drawable d = mBackGroundDrawable;
        if(d != null){
        	try {
        		// The bitmap is sized to the content size, not to the drawable's bounds; empty
        		// text gives width 0, createBitmap throws, and the result stays null.
        		int height = getContentHeight();
        		int width = getContentWidth();
        		Bitmap pressedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        		if (pressedBitmap != null) {
        			Canvas can = new Canvas(pressedBitmap);
        			can.saveLayer(0, 0, width, height, null,
        					LAYER_FLAGS);
        			// This overwrites the bounds of the live background; layoutBackGround sets
        			// them again when that drawable is installed again through
        			// setBackgroundDrawable.
        			d.setBounds(0, 0, width, height);
        			d.draw(can);
        			// SRC_IN fills only the pixels the background covered, so the pressed copy
        			// keeps the background's shape in the pressed color.
        			mPaint.setXfermode(sPorterDuffXfermodeSrcIn);
        			mPaint.setColor(mPressedColor);
        			can.drawRect(0, 0, pressedBitmap.getWidth(), pressedBitmap.getHeight(), mPaint);
        			can.restore();
        			drawable = new BitmapDrawable(TBSResources.getResources(), pressedBitmap);
        		}
        	} catch (Throwable e) {
        		e.printStackTrace();
        	}
        }
		return drawable;
	}
}
