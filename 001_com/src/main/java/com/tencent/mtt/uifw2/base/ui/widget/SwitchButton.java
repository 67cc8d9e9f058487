package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * An on/off switch: a rounded track with a round thumb at the left (off) or right (on). A click
 * flips it and tells the listeners.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnSwitchListener {
        void onSwitch(View view, boolean on);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View view, boolean checked);
    }

    private static final int ON_COLOR = 0xff2f8bf5;
    private static final int OFF_COLOR = 0xffd0d0d0;

    private boolean mOn;
    private OnSwitchListener mSwitchListener;
    private OnCheckedChangeListener mCheckedChangeListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SwitchButton(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setSwitchListener(OnSwitchListener listener) {
        mSwitchListener = listener;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mCheckedChangeListener = listener;
    }

    public boolean isOn() {
        return mOn;
    }

    /** Sets the state without telling the listeners. */
    public void setOn(boolean on) {
        mOn = on;
        invalidate();
    }

    /** Flips the state and tells the listeners. */
    public void toggle() {
        setOn(!mOn);
        if (mSwitchListener != null) {
            mSwitchListener.onSwitch(this, mOn);
        }
        if (mCheckedChangeListener != null) {
            mCheckedChangeListener.onCheckedChanged(this, mOn);
        }
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) {
            toggle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(ResourceUtils.dpToPx(51), widthMeasureSpec),
                resolveSize(ResourceUtils.dpToPx(31), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        mRect.set(0, 0, getWidth(), h);
        mPaint.setColor(mOn ? ON_COLOR : OFF_COLOR);
        mPaint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
        mPaint.setColor(0xffffffff);
        float r = h / 2 - ResourceUtils.dpToPx(2);
        canvas.drawCircle(mOn ? getWidth() - h / 2 : h / 2, h / 2, r, mPaint);
    }
}
