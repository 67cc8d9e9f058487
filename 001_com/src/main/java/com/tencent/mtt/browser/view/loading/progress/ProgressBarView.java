package com.tencent.mtt.browser.view.loading.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A thin bar filled to the controller's progress. */
public class ProgressBarView extends View {
    private final Paint paint = new Paint();
    private int progress = 0;
    private ProgressController controller;

    public ProgressBarView(Context context) {
        super(context);
        paint.setColor(Color.rgb(0x4c, 0x9a, 0xfa));
    }

    public void setController(ProgressController controller) {
        this.controller = controller;
    }

    public int getBarHeight() {
        return Math.round(2 * getResources().getDisplayMetrics().density);
    }

    void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
