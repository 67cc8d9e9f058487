/*
 * An image button for the video player whose look follows a numeric status set through
 * setBtnStatus. Status 0 shows the normal drawable fully opaque and clickable, 1 hides the view, 2
 * shows the normal drawable at alpha 76 and not clickable, and 3 shows a pressed drawable, which
 * is tinted from the normal one when none was supplied. setTempVisibility keeps a second
 * visibility, and GONE from either source keeps the view gone. While it is touched, onTouchEvent
 * dims the image to the hover alpha unless the button is disabled or made untouchable.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tencent.common.utils.LogUtils;
import com.tencent.tbs.common.resources.TBSResources;

public class VideoImageButton extends ImageView
{
	/**
	 * Flags for the saveLayer call in createPressedDrawable, so the tint is composited inside an
	 * offscreen layer that has its own alpha.
	 */
	private static final int LAYER_FLAGS = Canvas.MATRIX_SAVE_FLAG
			| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
			| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
			| Canvas.CLIP_TO_LAYER_SAVE_FLAG;

	/**
	 * Tint color for the generated pressed drawable, read from resources once when the class
	 * loads.
	 */
	protected static final int mPressedColor = TBSResources.getColor("video_btn_pressed");

	/**
	 * Alpha applied on ACTION_DOWN; 0 or less turns touch dimming off.
	 */
	protected int mHorverAlpha = -1; // 0-255
	
	protected Drawable mNormalDrawable;
	protected Drawable mPressedDrawable;
	/**
	 * Current status (0 enabled, 1 hidden, 2 disabled, 3 pressed); setBtnStatus compares against
	 * it to skip repeated requests.
	 */
	protected int mStatus = 0;
	private Paint mPaint = new Paint();
	private PorterDuffXfermode sPorterDuffXfermodeSrcIn = new PorterDuffXfermode(
			PorterDuff.Mode.SRC_IN);
	/**
	 * Last value given to setTempVisibility; GONE here overrides whatever visibility the status
	 * asks for.
	 */
	private int mTempVisiblity = VISIBLE;

	protected Drawable mForegroundDrawable;

	public VideoImageButton(Context context)
	{
		super(context);
		setClickable(true);
		setScaleType(ScaleType.CENTER);
		setBackgroundDrawable(TBSResources.getDrawable("video_transparent"));
		// Touch dims the image to 63 of 255, about a quarter opacity.
		setHorverAlpha(63);
	}

	public void setHorverAlpha(int alpha)
	{
		mHorverAlpha = alpha;
	}

	public void setBackground(String backgroundNormalId)
	{
		setBackgroundDrawable(TBSResources.getDrawable(backgroundNormalId));
	}

	public void setBackground(String backgroundNormalId,
			String backgroundPressId)
	{
		Drawable d = VideoButtonResourceCreater.createStateDrawable(
				backgroundNormalId, backgroundPressId);
		setBackgroundDrawable(d);
	}

	public void setImageDrawable(String imageNormalId)
	{
		mNormalDrawable = TBSResources.getDrawable(imageNormalId);
		setImageDrawable(mNormalDrawable);
	}

	public void setNormalDrawable(Drawable d, boolean shouldDraw)
	{
		mNormalDrawable = d;
		if (shouldDraw)
			setImageDrawable(mNormalDrawable);
	}

	public void setPressedDrawable(Drawable d, boolean shouldDraw)
	{
		mPressedDrawable = d;
		if (shouldDraw)
			setImageDrawable(mPressedDrawable);
	}
	
	/**
	 * Sets the layout width to the image's intrinsic width plus both paddings, e.g. 40 + 8 + 8 =
	 * 56; does nothing when there are no layout params and does not request a layout itself.
	 */
	public void setLeftRightPadding(int left, int right)
	{
		ViewGroup.LayoutParams params = getLayoutParams();
		if(params != null)
			params.width = getContentWidth() + left + right;
	}

	/**
	 * Only stores the drawable for status 3; nothing is shown until setBtnStatus(3).
	 */
	public void setPressedImageDrawable(String imageNormalId)
	{
		mPressedDrawable = TBSResources.getDrawable(imageNormalId);
	}

	public void setNormalImageDrawable(Drawable drawable, boolean isVisible)
	{
		mNormalDrawable = drawable;
		if (isVisible)
			super.setImageDrawable(mNormalDrawable);
	}

	public void setPressedImageDrawable(Drawable drawable, boolean isVisible)
	{
		mPressedDrawable = drawable;
		if (isVisible)
			super.setImageDrawable(mPressedDrawable);
	}

	@Deprecated
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		LogUtils.d("VideoImageButton", "onTouchEvent:"+event.getAction());
		// status 2: disabled
		if (mHorverAlpha > 0 && mStatus != 2 && mTouchable)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				setAlpha(mHorverAlpha);
				break;
			case MotionEvent.ACTION_UP:
				// Both UP and CANCEL restore full opacity, so an aborted gesture does not leave
				// the button dimmed.
				setAlpha(255);
				break;
			case MotionEvent.ACTION_CANCEL:
				setAlpha(255);
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public int getContentWidth()
	{
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
	}

	public int getContentHeight()
	{
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
	}

	public boolean setBtnStatus(int status)
	{
		// Returns false and changes nothing when the status is unchanged, so setBtnStatus(0) on a
		// new button is a no-op because mStatus starts at 0.
		if (status == mStatus)
			return false;

		switch (status)
		{
		case 0: // enabled
			setAlpha(255);
			setImageDrawable(mNormalDrawable);
			setClickable(true);
			setBtnStatusVisibility(VISIBLE);
			break;
		case 1: // hidden
			// Hiding changes only visibility; image, alpha and clickability stay as they were.
			setBtnStatusVisibility(GONE);
			break;
		case 2: // disabled
			setImageDrawable(mNormalDrawable);
			setBtnStatusVisibility(VISIBLE);
			setClickable(false);
			setAlpha(76);
			break;
		case 3: // visible and pressed
			// The tinted copy is built once and kept until a setter replaces it; if there is no
			// normal drawable it stays null and the image is cleared.
			if(mPressedDrawable == null)
				mPressedDrawable = createPressedDrawable();
			setAlpha(255);
			setImageDrawable(mPressedDrawable);
			setClickable(true);
			setBtnStatusVisibility(VISIBLE);
			break;
		default:
			break;
		}
		// Unknown values are stored as well, so a repeated call with the same value returns false.
		mStatus = status;
		return true;
	}

	public void setTempVisibility(int visibility)
	{
		mTempVisiblity = visibility;
		// While the status is hidden (1) the view stays GONE, whatever visibility is passed.
		super.setVisibility(mStatus == 1 ? GONE
				: visibility);
	}

	protected void setBtnStatusVisibility(int visibility)
	{
		setVisibility(mTempVisiblity == GONE ? GONE : visibility);
	}

	// Tints the normal drawable with the pressed color, keeping its alpha shape
	private Drawable createPressedDrawable()
	{
		Drawable drawable = null;
		Drawable d = mNormalDrawable;
        if(d != null){
        	try {
        		// Bitmap.createBitmap throws for a width or height of 0 or less, e.g. a drawable
        		// with no intrinsic size; the catch below then leaves the result null.
        		Bitmap pressedBitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        		if (pressedBitmap != null) {
        			Canvas can = new Canvas(pressedBitmap);
        			can.saveLayer(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight(), null,LAYER_FLAGS);
        			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        			d.draw(can);
        			// SRC_IN keeps the rectangle's color only where the drawable left alpha, so
        			// the icon's shape is filled with the pressed color.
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
	
	/**
	 * Turns off only the touch dimming; clicks are still handled.
	 */
	private boolean mTouchable = true;
	public void setTouchable(boolean touchable) {
		mTouchable = touchable;
	}
}
