/*
 * Draws a circular progress indicator over the image view's own content. dispatchDraw first lets
 * the parent draw, then strokes a full track circle. In the ONGING, WAITING or PAUSED state, with
 * progress from 1 to 100, it also strokes a clockwise arc that starts at the top. Colors are
 * resolved at construction and again in switchSkin, where a stored color resource of 0 means the
 * default resource is used. setState asks for a redraw, but setProgress only stores its value,
 * which shows on the next draw.
 */
package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

public class CircularProgressView extends QBImageView {
    public enum ProgressState {
        STATE_NONE,
        STATE_ONGING,
        STATE_WAITING,
        STATE_PAUSED,
    }

    Paint mPaint = new Paint();
    private float mStrokeWidth = ResourceUtils.getDimension(R.dimen.progressStrokeWidth);

    private int mTrackColor;
    /**
     * A resource id of 0 means no override, so switchSkin falls back to the default color resource
     * for that color.
     */
    private int mTrackColorRes = 0;
    private int mProgressColor;
    private int mProgressColorRes = 0;
    private int mWaitingColor;
    private int mWaitingColorRes = 0;

    private int mProgress = 0;

    private RectF mArcRect = new RectF();
    private ProgressState mState = ProgressState.STATE_NONE;

    public CircularProgressView(Context context,boolean isSecondaryHome) {
       super(context,isSecondaryHome);
       mPaint.setAntiAlias(true);
       updateColors(isSecondaryHome);
    }

    private void updateColors(boolean isSecondaryHome) {
        mTrackColor = ResourceUtils.getColor(R.color.progressTrackColor,isSecondaryHome);
        mProgressColor = ResourceUtils.getColor(R.color.progressColor,isSecondaryHome);
        mWaitingColor = ResourceUtils.getColor(R.color.progressWaitingColor,isSecondaryHome);
    }

    public CircularProgressView(Context context) {
        this(context,true);
    }

    public void setTrackColorRes(int nTrackColor) {
        mTrackColorRes = nTrackColor;
        mTrackColor = ResourceUtils.getColor(mTrackColorRes, mQBImageViewResourceManager.isSecondaryHome);
    }

    public void setProgress(int nProgress) {
        // Values outside 0 to 100 are ignored and the previous progress stays. No redraw is
        // requested here, so a new value appears only on the next draw, for example after
        // setState.
        if (nProgress > 100 || nProgress < 0) return;
        mProgress = nProgress;
    }

    public void setState(ProgressState state) {
        mState = state;
        invalidate();
    }

    public ProgressState  getState() {
        return mState;
    }

    @Override
    public void switchSkin() {
        super.switchSkin();
        mTrackColor = mTrackColorRes == 0 ? ResourceUtils.getColor(R.color.progressTrackColor, mQBImageViewResourceManager.isSecondaryHome): ResourceUtils.getColor(mTrackColorRes, mQBImageViewResourceManager.isSecondaryHome);
        mProgressColor = mProgressColorRes == 0 ? ResourceUtils.getColor(R.color.progressColor, mQBImageViewResourceManager.isSecondaryHome): ResourceUtils.getColor(mProgressColorRes, mQBImageViewResourceManager.isSecondaryHome);
        mWaitingColor = mWaitingColorRes == 0 ? ResourceUtils.getColor(R.color.progressWaitingColor, mQBImageViewResourceManager.isSecondaryHome): ResourceUtils.getColor(mWaitingColorRes, mQBImageViewResourceManager.isSecondaryHome);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        //背景色
        mPaint.setColor(mTrackColor);
        // The track circle is centered with radius width/2 minus the stroke. A 100 px wide view
        // with a 4 px stroke gets center 50 and radius 46, which matches the arc rectangle below.
        canvas.drawCircle(getWidth () / 2, getHeight() / 2, getWidth() / 2 - mStrokeWidth, mPaint);


        if ((mState == ProgressState.STATE_ONGING || mState == ProgressState.STATE_PAUSED || mState == ProgressState.STATE_WAITING) && mProgress > 0 && mProgress <= 100) {
            int alpha = 255 * 1;
            // ONGING uses the progress color, while WAITING and PAUSED share the waiting color. A
            // progress of 0 draws only the track.
            mPaint.setColor(mState == ProgressState.STATE_ONGING ? mProgressColor :mWaitingColor);

            mPaint.setAlpha(alpha);
            // The sweep uses integer math and starts at -90 degrees, which is the top. Progress 25
            // sweeps 90 degrees and 37 sweeps 133 degrees, since 37 * 360 / 100 truncates from
            // 133.2.
            mArcRect.set(mStrokeWidth ,mStrokeWidth , getWidth() - mStrokeWidth, getHeight() - mStrokeWidth);

            //进度条
            canvas.drawArc(mArcRect, -90, mProgress * 360 / 100, false, mPaint);
        }
    }
}
