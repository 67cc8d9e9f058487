/*
 * Draws a status strip by hand on a translucent black background: the time text centred, the
 * battery icon at the right edge and the network icon to its left. The setters store new values,
 * recompute positions through layoutTimeText or layoutDrawable, and request a redraw. onLayout
 * repeats both layouts when the size changes, and onDraw paints from the cached positions. While
 * not charging, the battery's fill is a rectangle drawn inside the border drawable, with its left
 * edge mBattaryLeft derived from the level. Until the first layout mWidth and mHeight are -1, so
 * positions computed by setters before then are provisional.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tencent.tbs.common.resources.TBSResources;

public class VideoMediaControllerSystemStatusView extends View {
    /**
     * setBattaryLevel clamps incoming levels to the range 0..MAX_LEVEL.
     */
    public static final int MAX_LEVEL = 100;

    private final int mTimeTextSize = TBSResources.getDimensionPixelSize("video_dp_11");
    private final int mTimeTextColor = TBSResources.getColor("video_battery_color");
    private final int mGap = TBSResources.getDimensionPixelSize("video_dp_14");

    /**
     * The inset from the battery icon's left edge to the fill's left edge; setBattaryLevel
     * rewrites it on every call.
     */
    private int mBattaryLeft = TBSResources.getDimensionPixelSize("video_dp_4");
    private final int mBattaryRight = TBSResources.getDimensionPixelSize("video_dp_3");
    private final int mBattaryTop = TBSResources.getDimensionPixelSize("video_dp_2");
    private final int mBattaryColor = TBSResources.getColor("video_battery_color");

    private final android.graphics.Paint.FontMetricsInt fm = new android.graphics.Paint.FontMetricsInt();

    public String mTimeText = "00:00";
    public int mTimeStartX = 0;
    public int mTimeStartY = 0;

    public Drawable mNetworkDrawable = null;
    public int mNetworkStartX = 0;
    public int mNetworkStartY = 0;

    private Drawable mBattaryDrawable = null;
    public boolean mBattaryIsCharging = false;
    public int mBattaryStartX = 0;
    public int mBattaryStartY = 0;

    private Paint mPaint = new Paint();


    /**
     * A separate paint is kept for measuring, so getTextHeight does not change mPaint's size or
     * colour between draws.
     */
    Paint mMesurePaint = new Paint();
    private int mWidth = -1;
    private int mHeight = -1;

    Drawable mChargingDrawable = null;
    Drawable mUnChargingDrawable = null;

    public VideoMediaControllerSystemStatusView(Context context) {
        super(context);

        setBackgroundColor(Color.parseColor("#cc000000"));
        // The field has no initializer, so this always loads the border drawable; the battery
        // starts in the not-charging state.
        if(mUnChargingDrawable == null)
            mUnChargingDrawable = TBSResources.getDrawable("video_battery_border");
        mBattaryDrawable = mUnChargingDrawable;

    }

    public void setTimeText(String timeText) {
        // The text is laid out again and redrawn only when it actually changes; invalidate has to
        // be called on the UI thread.
        if (!mTimeText.equals(timeText)) {
            mTimeText = timeText;
            layoutTimeText();
            invalidate();
        }
    }

    public void setNetworkDrawable(Drawable NetworkDrawable) {
        // The check compares references, so passing the same drawable object again skips the
        // relayout.
        if (NetworkDrawable != mNetworkDrawable) {
            mNetworkDrawable = NetworkDrawable;
            layoutDrawable();
            postInvalidate();
        }
    }

    public void setBattaryLevel(int level , boolean isCharging) {
        Drawable drawable;
        boolean needRelayoutDrawable = false;
        level = Math.max(0 , level);
        level = Math.min(level, MAX_LEVEL);
        // The fill's left inset shrinks as the level rises; with a 30px icon, a 3px right inset, a
        // 7px dp_7 and level 50 this gives 30 - 3 - (int)(23 * 0.5) = 16, and level 0 gives 27;
        // the width used is that of the drawable in place before any swap below.
        mBattaryLeft = mBattaryDrawable.getIntrinsicWidth() - mBattaryRight - (int)((mBattaryDrawable.getIntrinsicWidth() - TBSResources.getDimensionPixelSize("video_dp_7")) * ((float)level/(float)MAX_LEVEL));
        // A full battery uses the fixed dp_4 inset instead of the formula.
        if (level == 100) {
            mBattaryLeft = TBSResources.getDimensionPixelSize("video_dp_4");
        }

        // The drawable is swapped only when the charging state flips; a change in level alone just
        // triggers a redraw.
        if (mBattaryIsCharging != isCharging) {
            if(isCharging) {
                if(mChargingDrawable == null)
                    mChargingDrawable = TBSResources.getDrawable("video_battery_bg_charging");
                drawable = mChargingDrawable;
            }else {
                if(mUnChargingDrawable == null)
                    mUnChargingDrawable = TBSResources.getDrawable("video_battery_border");
                drawable = mUnChargingDrawable;
            }

            // Both drawables are loaded lazily and cached, so a relayout is needed only when the
            // object actually changes.
            if(drawable != mBattaryDrawable)
                needRelayoutDrawable = true;
            mBattaryDrawable = drawable;

            mBattaryIsCharging = isCharging;

            if(needRelayoutDrawable)//change drawable in order to relayout
                layoutDrawable();
        }

        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Positions are recomputed only when the size or position changed, which keeps redundant
        // layouts cheap.
        if (changed) {
            mWidth = right - left;
            mHeight = bottom - top;
            layoutTimeText();
            layoutDrawable();
        }
    }

    private void layoutTimeText() {
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(mTimeTextSize);
        mPaint.setColor(mTimeTextColor);
        int mTextLenth = (int) mPaint.measureText(mTimeText);

        mTimeStartX = (mWidth - mTextLenth)/2;
        // This is the top of the text box; onDraw adds -ascent to turn it into a baseline.
        mTimeStartY = (mHeight - getTextHeight(mTimeTextSize))/2;
    }

    private void layoutDrawable() {
        int startRight = 0;
        if (mBattaryDrawable != null) {
            int intrinsicWidth = mBattaryDrawable.getIntrinsicWidth();
            int intrinsicHeight = mBattaryDrawable.getIntrinsicHeight();
            // The battery is right-aligned with an mGap margin and centred vertically.
            mBattaryStartX = mWidth - intrinsicWidth - mGap;
            mBattaryStartY = (mHeight - intrinsicHeight)/2;
            mBattaryDrawable.setBounds(mBattaryStartX , mBattaryStartY , mBattaryStartX + intrinsicWidth, mBattaryStartY + intrinsicHeight);
            // Equals intrinsicWidth + mGap, so the network icon is placed a further mGap to the
            // left of the battery.
            startRight = mWidth - mBattaryStartX;
        }

        if (mNetworkDrawable != null) {
            int intrinsicWidth = mNetworkDrawable.getIntrinsicWidth();
            int intrinsicHeight = mNetworkDrawable.getIntrinsicHeight();
            // With no battery drawable startRight stays 0, so the network icon takes the battery's
            // right-edge slot.
            mNetworkStartX = mWidth - startRight - intrinsicWidth - mGap;
            mNetworkStartY = (mHeight - intrinsicHeight)/2;
            mNetworkDrawable.setBounds(mNetworkStartX , mNetworkStartY , mNetworkStartX + intrinsicWidth, mNetworkStartY + intrinsicHeight);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.getFontMetricsInt(fm);
        mPaint.setColor(mTimeTextColor);
        // ascent is negative, so subtracting it moves from the top of the text box to the
        // baseline.
        canvas.drawText(mTimeText, mTimeStartX, mTimeStartY - mPaint.ascent(), mPaint);
        // Anti-aliasing is turned off again so the battery fill rectangle below is drawn with hard
        // edges.
        mPaint.setAntiAlias(false);

        if (mNetworkDrawable != null) {
            mNetworkDrawable.draw(canvas);
        }
        if (mBattaryDrawable != null) {
            mBattaryDrawable.draw(canvas);
            // While charging, only the charging drawable is shown and no level fill is drawn.
            if (!mBattaryIsCharging) {
                mPaint.setColor(mBattaryColor);
                canvas.drawRect(mBattaryStartX + mBattaryLeft,
                        mBattaryStartY + mBattaryTop,
                        mBattaryStartX + mBattaryDrawable.getIntrinsicWidth() - mBattaryRight,
                        mBattaryStartY + mBattaryDrawable.getIntrinsicHeight() - mBattaryTop,
                        mPaint);
            }
        }

    }

    /**
     * Returns ceil(descent - ascent) for the given size, for example 14 for ascent -11 and descent
     * 3, and writes those metrics into the shared fm.
     */
    public int getTextHeight(int textsize)
    {
        mMesurePaint.setTextSize(textsize);
        mMesurePaint.getFontMetricsInt(fm);
        mMesurePaint.setAntiAlias(true);
        return (int) Math.ceil((double) fm.descent - fm.ascent);
    }

}
