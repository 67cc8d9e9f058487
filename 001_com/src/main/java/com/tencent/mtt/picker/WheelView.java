package com.tencent.mtt.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A wheel of text items: the selected one in the middle, visibleItemCount shown; dragging turns
 * it by whole items (around the ends when cyclic).
 */
public class WheelView extends View {
    public interface OnWheelChangedListener {
        void onChanged(int selectedIndex);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ArrayList<String> items = new ArrayList<String>();
    private int visibleItemCount = 5;
    private int selectedIndex = 0;
    private boolean cyclic = false;
    private OnWheelChangedListener listener;
    private float downY;

    public WheelView(Context context) {
        super(context);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setItems(ArrayList<String> items) {
        this.items = items != null ? items : new ArrayList<String>();
        setSelectedIndex(selectedIndex);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = items.isEmpty() ? 0 : Math.max(0, Math.min(items.size() - 1, index));
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnWheelChangedListener(OnWheelChangedListener l) {
        listener = l;
    }

    /** Turns the wheel by steps items (positive: down the list). */
    public void scrollBy(int steps) {
        if (items.isEmpty() || steps == 0) {
            return;
        }
        int n = items.size();
        int next = selectedIndex + steps;
        next = cyclic ? ((next % n) + n) % n : Math.max(0, Math.min(n - 1, next));
        if (next != selectedIndex) {
            selectedIndex = next;
            invalidate();
            if (listener != null) {
                listener.onChanged(selectedIndex);
            }
        }
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = Math.round(itemHeight() * visibleItemCount);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            return true;
        }
        if (e.getAction() == MotionEvent.ACTION_MOVE || e.getAction() == MotionEvent.ACTION_UP) {
            int steps = (int) ((downY - e.getY()) / itemHeight());
            if (steps != 0) {
                scrollBy(steps);
                downY = e.getY();
            }
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        int n = items.size();
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = -visibleItemCount / 2; i <= visibleItemCount / 2; i++) {
            int idx = selectedIndex + i;
            if (cyclic) {
                idx = ((idx % n) + n) % n;
            } else if (idx < 0 || idx >= n) {
                continue;
            }
            paint.setAlpha(i == 0 ? 255 : 120);
            canvas.drawText(items.get(idx), cx, cy + i * h + paint.getTextSize() / 3, paint);
        }
    }
}
