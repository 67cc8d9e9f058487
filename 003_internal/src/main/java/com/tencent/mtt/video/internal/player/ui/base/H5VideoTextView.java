/*
 * A Button that can paint thin separator lines along its top and bottom edges on top of its normal
 * rendering. setLineEnable records which lines to show and reserves matching padding, and draw
 * then paints them with one lazily created Paint.
 */
package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Button;

import com.tencent.tbs.common.resources.TBSResources;

public class H5VideoTextView extends Button {
    private final int mItemHeight = TBSResources.getDimensionPixelSize("video_dp_43");
    private final int mVideoPopLineColor1 = TBSResources.getColor("video_pop_line_color1");
    private final int mVideoPopLineColor2 = TBSResources.getColor("video_pop_line_color2");
    private final int mLineHeight = TBSResources.getDimensionPixelSize("video_dp_1");

    private boolean mTopLineEnable = false;
    private boolean mBottomLineEnable = false;

    private Paint mPaint = null;

    public H5VideoTextView(Context context) {
        super(context);
    }

    /**
     * Each vertical padding becomes one line height when its line is on and zero when off,
     * replacing any earlier top or bottom padding, while left and right padding are kept.
     */
    public void setLineEnable(boolean top, boolean bottom) {
        int paddingTop = top ? mLineHeight : 0;
        int paddingBottom = bottom ? mLineHeight : 0;

        mTopLineEnable = top;
        mBottomLineEnable = bottom;

        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // Lines are painted after super.draw so they cover the button's background and text.
        super.draw(canvas);

        if(mTopLineEnable) {
            if(mPaint == null) {
                mPaint = new Paint();
            }
            mPaint.setColor(mVideoPopLineColor1);

            canvas.drawRect(0, 0, getWidth(), mLineHeight, mPaint);
        }

        if(mBottomLineEnable) {
            if(mPaint == null) {
                mPaint = new Paint();
            }
            mPaint.setColor(mVideoPopLineColor1);

            // The bottom strip runs from two line heights above the bottom edge to one line height
            // above it, inset 2 pixels on the left and 4 on the right.
            canvas.drawRect(2, getHeight() - mLineHeight * 2, getWidth() - 4, getHeight() - mLineHeight, mPaint);
        }
    }
}
