package com.tencent.mtt.uifw2.base.ui.widget.drawable.press;

import android.content.Context;
import android.graphics.Canvas;

import com.tencent.mtt.uifw2.base.ui.widget.QBFrameLayout;

/**
 * A frame that darkens while pressed, drawing a translucent mask over its children.
 */
public class QBDrawablePressLayout extends QBFrameLayout {

    private int mPressMaskColor = 0x1a000000;

    public QBDrawablePressLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setPressMaskColor(int color) {
        mPressMaskColor = color;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isPressed()) {
            canvas.drawColor(mPressMaskColor);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        super.dispatchSetPressed(pressed);
        invalidate();
    }
}
