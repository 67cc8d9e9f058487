package com.tencent.mtt.browser.bar.indicator.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.xiafan.R;

/**
 * A thin strip under a title bar that draws its controller's value as a filled part of its width,
 * while the controller's mode is not 0.
 */
public class IndicatorBarView extends View {
    private final Paint paint = new Paint();
    private IndicatorBarController controller;

    public IndicatorBarView(Context context) {
        super(context);
        paint.setColor(ResourceUtils.getColor(R.color.highlight));
    }

    public int getIndicatorHeight() {
        return ResourceUtils.dpToPx(2);
    }

    public void setController(IndicatorBarController controller) {
        this.controller = controller;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller != null && controller.getMode() != 0) {
            canvas.drawRect(0, 0, getWidth() * controller.getValue() / 100f, getHeight(), paint);
        }
    }
}
