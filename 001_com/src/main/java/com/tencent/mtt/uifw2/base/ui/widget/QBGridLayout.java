package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Children in a grid of setColumnCount columns, in the order added, with spacing between cells.
 * Cells are as wide as the widest child; setCenterAlign centres the grid.
 */
public class QBGridLayout extends ViewGroup {

    private int mColumns = 1;
    private int mHSpacing;
    private int mVSpacing;
    private boolean mCenter;

    public QBGridLayout(Context context) {
        super(context);
    }

    public void setColumnCount(int columns) {
        mColumns = Math.max(1, columns);
        requestLayout();
    }

    public void setHorizontalSpacing(int spacing) {
        mHSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        mVSpacing = spacing;
        requestLayout();
    }

    public void setCenterAlign(boolean center) {
        mCenter = center;
        requestLayout();
    }

    private int cellWidth;
    private int cellHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        cellWidth = 0;
        cellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            cellWidth = Math.max(cellWidth, c.getMeasuredWidth());
            cellHeight = Math.max(cellHeight, c.getMeasuredHeight());
        }
        int rows = (getChildCount() + mColumns - 1) / mColumns;
        int w = mColumns * cellWidth + (mColumns - 1) * mHSpacing + getPaddingLeft() + getPaddingRight();
        int h = rows * cellHeight + Math.max(0, rows - 1) * mVSpacing + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int gridWidth = mColumns * cellWidth + (mColumns - 1) * mHSpacing;
        int left0 = getPaddingLeft() + (mCenter ? Math.max(0, (r - l - getPaddingLeft() - getPaddingRight() - gridWidth) / 2) : 0);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int x = left0 + (i % mColumns) * (cellWidth + mHSpacing);
            int y = getPaddingTop() + (i / mColumns) * (cellHeight + mVSpacing);
            c.layout(x, y, x + c.getMeasuredWidth(), y + c.getMeasuredHeight());
        }
    }
}
