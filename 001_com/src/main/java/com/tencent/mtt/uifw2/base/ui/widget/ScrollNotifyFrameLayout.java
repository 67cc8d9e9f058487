package com.tencent.mtt.uifw2.base.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scrolling frame: the views added to it are stacked in a row that scrolls, down the frame
 * (scroll mode 1, the default) or across it (mode 0).
 */
public class ScrollNotifyFrameLayout extends QBFrameLayout {

    public static final byte SCROLL_HORIZONTAL = 0;
    public static final byte SCROLL_VERTICAL = 1;

    private FrameLayout mScroller;
    private final QBLinearLayout mContent;
    private boolean mAddingOwn;
    private boolean mScrollbarEnabled = true;

    public ScrollNotifyFrameLayout(Context context) {
        super(context);
        mContent = new QBLinearLayout(context);
        setScrollMode(SCROLL_VERTICAL);
    }

    /** 0 scrolls across, 1 down. */
    public void setScrollMode(byte mode) {
        boolean vertical = mode != SCROLL_HORIZONTAL;
        if (mScroller != null && (mScroller instanceof ScrollView) == vertical) {
            return;
        }
        if (mScroller != null) {
            mScroller.removeView(mContent);
            mAddingOwn = true;
            removeView(mScroller);
            mAddingOwn = false;
        }
        mScroller = vertical ? new ScrollView(getContext()) : new HorizontalScrollView(getContext());
        if (vertical) {
            // A row shorter than the frame fills it, so a view kept at the row's bottom shows at the frame's.
            ((ScrollView) mScroller).setFillViewport(true);
        }
        mScroller.setVerticalScrollBarEnabled(mScrollbarEnabled);
        mScroller.setHorizontalScrollBarEnabled(mScrollbarEnabled);
        mContent.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        mScroller.addView(mContent, new FrameLayout.LayoutParams(
                vertical ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                vertical ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT));
        mAddingOwn = true;
        super.addView(mScroller, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mAddingOwn = false;
    }

    public void setMode(byte mode) {
        setScrollMode(mode);
    }

    public void setScrollStyle(byte style) {
        setScrollMode(style);
    }

    public void setScrollbarEnabled(boolean enabled) {
        mScrollbarEnabled = enabled;
        mScroller.setVerticalScrollBarEnabled(enabled);
        mScroller.setHorizontalScrollBarEnabled(enabled);
    }

    public void setOverScrollEnabled(boolean enabled) {
        mScroller.setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    /** Scrolls so that the index-th view added starts at the edge. */
    public void scrollToPosition(int index) {
        View child = mContent.getChildAt(index);
        int pos = child == null ? 0 : (mScroller instanceof ScrollView ? child.getTop() : child.getLeft());
        if (mScroller instanceof ScrollView) {
            mScroller.scrollTo(0, pos);
        } else {
            mScroller.scrollTo(pos, 0);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mAddingOwn || mContent == null) {
            super.addView(child, index, params);
        } else {
            mContent.addView(child, index, params);
        }
    }

    @Override
    public void removeView(View view) {
        if (mAddingOwn) {
            super.removeView(view);
        } else {
            mContent.removeView(view);
        }
    }

    @Override
    public void removeAllViews() {
        mContent.removeAllViews();
    }
}
