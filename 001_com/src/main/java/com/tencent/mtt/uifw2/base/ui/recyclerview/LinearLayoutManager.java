package com.tencent.mtt.uifw2.base.ui.recyclerview;

import android.content.Context;
import android.view.View;

/**
 * Items in one column (VERTICAL) or row (HORIZONTAL).
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    private boolean mHasMore = true;

    public LinearLayoutManager(Context context) {
        this(context, RecyclerView.VERTICAL, false);
    }

    /** reverseLayout: the list starts from its end. */
    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        mOrientation = orientation;
        mStackFromEnd = reverseLayout;
    }

    public boolean isStackFromEnd() {
        return mStackFromEnd;
    }

    /** Whether more items can be loaded after the last one. */
    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    /** The last item at least partly on screen, or -1. */
    public int findLastVisibleItemPosition() {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return -1;
        }
        boolean vertical = mOrientation != RecyclerView.HORIZONTAL;
        int end = vertical ? rv.getScrollY() + rv.getHeight() : rv.getScrollX() + rv.getWidth();
        int last = -1;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            if ((vertical ? child.getTop() : child.getLeft()) < end) {
                last = i;
            }
        }
        return last;
    }
}
