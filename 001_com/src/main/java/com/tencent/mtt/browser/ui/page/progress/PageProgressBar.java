package com.tencent.mtt.browser.ui.page.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A bar showing a page's load state: visible while loading. */
public class PageProgressBar extends View implements PageProgressState.Observer {
    private final Paint paint = new Paint();
    private PageProgressState state;

    public PageProgressBar(Context context) {
        super(context);
        paint.setColor(Color.rgb(0x4c, 0x9a, 0xfa));
        setVisibility(GONE);
    }

    public int getBarHeight() {
        return Math.round(2 * getResources().getDisplayMetrics().density);
    }

    public void bindState(PageProgressState state) {
        if (this.state != null) {
            this.state.removeObserver(this);
        }
        this.state = state;
        if (state != null) {
            state.addObserver(this);
            onStateChanged(state.getState());
        }
    }

    @Override
    public void onStateChanged(byte s) {
        setVisibility(s == 1 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
