/*
 * A button that can paint two-tone separator lines along its top and bottom edges, each made of
 * two bands one line-height thick in two resource colors, starting 2 px from the left and ending 4
 * px before the right edge.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Button;

import com.tencent.tbs.common.resources.TBSResources;

public class H5VideoTextView extends Button
{
	private final int mVideoPopLineColor1 = TBSResources.getColor("video_pop_line_color1");
	private final int mVideoPopLineColor2 = TBSResources.getColor("video_pop_line_color2");
	private final int mLineHeight = TBSResources.getDimensionPixelSize("video_dp_1");
	private boolean mTopLineEnable = false;
	private boolean mBottomLineEnable = false;
	private Paint mPaint = null;

	public H5VideoTextView(Context context)
	{
		super(context);
	}

	/**
	 * The flags are read on the next draw, so a view already on screen shows the change only once
	 * it is redrawn.
	 */
	public void setLineEnable(boolean topline, boolean bottomline)
	{
		mTopLineEnable = topline;
		mBottomLineEnable = bottomline;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// The lines are painted after super.draw so they cover the button's background and text.
		super.draw(canvas);
		if (mTopLineEnable)
		{
			if (mPaint == null)
				mPaint = new Paint();

			mPaint.setColor(mVideoPopLineColor1);
			canvas.drawRect(2, 0, getWidth() - 4, 1 * mLineHeight, mPaint);

			mPaint.setColor(mVideoPopLineColor2);
			canvas.drawRect(2, 1 * mLineHeight, getWidth() - 4, 2 * mLineHeight, mPaint);
		}

		if (mBottomLineEnable)
		{
			if (mPaint == null)
				mPaint = new Paint();

			mPaint.setColor(mVideoPopLineColor1);
			// The bottom pair mirrors the top: the first color sits two line-heights up and the
			// second runs to the very edge.
			canvas.drawRect(2, getHeight() - 2 * mLineHeight, getWidth() - 4, getHeight() - 1 * mLineHeight, mPaint);

			mPaint.setColor(mVideoPopLineColor2);
			canvas.drawRect(2, getHeight() - 1 * mLineHeight, getWidth() - 4, getHeight(), mPaint);
		}
	}
}
