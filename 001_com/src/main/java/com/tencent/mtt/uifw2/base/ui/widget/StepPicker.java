package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * A slider over a few steps: a line with a dot per step, the captions above, and a thumb on the
 * selected step. Tapping or dragging picks the nearest step and tells the listener.
 */
public class StepPicker extends View {

    public interface OnStepSelectedListener {
        void onStepSelected(int index, String text);
    }

    private CharSequence[] mCaptions = new CharSequence[0];
    private int mSelected;
    private int mTextColor = 0xff999999;
    private int mSelectedTextColor = 0xff333333;
    private boolean mShowDots = true;
    private int mDotSize;
    private int mDotColor = 0xffdddddd;
    private int mLineWidth;
    private int mLineColor = 0xffdddddd;
    private Drawable mThumb;
    private OnStepSelectedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StepPicker(Context context) {
        super(context);
        mDotSize = ResourceUtils.dpToPx(8);
        mLineWidth = ResourceUtils.dpToPx(2);
        mPaint.setTextSize(ResourceUtils.dpToPx(12));
    }

    /** The captions of the steps; the values go with them in the same order. */
    public void setSteps(CharSequence[] captions, float[] values) {
        mCaptions = captions != null ? captions : new CharSequence[0];
        mSelected = Math.min(mSelected, Math.max(0, mCaptions.length - 1));
        invalidate();
    }

    /** The look of the picker; there is one. */
    public void setMode(int mode) {
    }

    public void setTextColors(int color, int selectedColor) {
        mTextColor = color;
        mSelectedTextColor = selectedColor;
        invalidate();
    }

    public void setSelectedStep(int index) {
        mSelected = Math.max(0, Math.min(index, mCaptions.length - 1));
        invalidate();
    }

    public void setOnStepSelectedListener(OnStepSelectedListener listener) {
        mListener = listener;
    }

    public void setThumbDrawable(Drawable thumb) {
        mThumb = thumb;
        invalidate();
    }

    public void setDotStyle(boolean show, int size, int color) {
        mShowDots = show;
        mDotSize = size;
        mDotColor = color;
        invalidate();
    }

    public void setLineStyle(int width, int color) {
        mLineWidth = width;
        mLineColor = color;
        invalidate();
    }

    private float stepX(int i) {
        int n = Math.max(1, mCaptions.length - 1);
        float start = getPaddingLeft() + getHeight() / 4f;
        float end = getWidth() - getPaddingRight() - getHeight() / 4f;
        return start + (end - start) * i / n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(ResourceUtils.dpToPx(56), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCaptions.length == 0) {
            return;
        }
        float lineY = getHeight() * 0.7f;
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(mLineWidth);
        canvas.drawLine(stepX(0), lineY, stepX(mCaptions.length - 1), lineY, mPaint);
        for (int i = 0; i < mCaptions.length; i++) {
            float x = stepX(i);
            if (mShowDots) {
                mPaint.setColor(mDotColor);
                canvas.drawCircle(x, lineY, mDotSize / 2f, mPaint);
            }
            String caption = mCaptions[i].toString();
            mPaint.setColor(i == mSelected ? mSelectedTextColor : mTextColor);
            canvas.drawText(caption, x - mPaint.measureText(caption) / 2, getHeight() * 0.35f, mPaint);
        }
        float x = stepX(mSelected);
        if (mThumb != null) {
            int w = mThumb.getIntrinsicWidth();
            int h = mThumb.getIntrinsicHeight();
            mThumb.setBounds((int) (x - w / 2f), (int) (lineY - h / 2f), (int) (x + w / 2f), (int) (lineY + h / 2f));
            mThumb.draw(canvas);
        } else {
            mPaint.setColor(mSelectedTextColor);
            canvas.drawCircle(x, lineY, mDotSize, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mCaptions.length == 0) {
            return false;
        }
        int nearest = 0;
        for (int i = 1; i < mCaptions.length; i++) {
            if (Math.abs(stepX(i) - event.getX()) < Math.abs(stepX(nearest) - event.getX())) {
                nearest = i;
            }
        }
        if (nearest != mSelected) {
            mSelected = nearest;
            invalidate();
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
            mListener.onStepSelected(mSelected, mCaptions[mSelected].toString());
        }
        return true;
    }
}
