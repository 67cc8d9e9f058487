/*
 * Draws a fading shadow strip just left of the first child of a paging container whose left edge,
 * counting its translation, lies strictly inside the visible scroll range. The strip is maskWidth
 * wide and as tall as the child, or as a pager child's current item. It grows fainter as that edge
 * moves right.
 */
package com.tencent.mtt.browser.window.templayer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.utils.LogUtils;
import com.tencent.mtt.base.res.ResourceUtils;
import com.tencent.mtt.uifw2.base.ui.viewpager.QBViewPager;
import com.tencent.xiafan.R;

public class PageMaskHelper
{
    Rect maskRect = new Rect();
    int maskWidth = ResourceUtils.dip2px(12.0F);

    Drawable maskDrawable = ResourceUtils.getDrawable(
            R.drawable.page_mask);

    /**
     * False for a bitmap drawable whose bitmap is missing or recycled, so drawMask skips drawing
     * from a freed bitmap.
     */
    boolean hasMask()
    {
        return maskDrawable instanceof BitmapDrawable ? 
                (((BitmapDrawable)maskDrawable).getBitmap() != null &&
                !((BitmapDrawable)maskDrawable).getBitmap().isRecycled()) : maskDrawable != null;
    }

    public void drawMask(ViewGroup parent, Canvas canvas)
    {
        canvas.save();

        if (hasMask())
        {
            int scrollX = parent.getScrollX();
            LogUtils.d("PageMaskHelper", "parent ScrollX=" + scrollX + "children=");
            int parentWidth = parent.getWidth();

            View child = null;
            int childCount = parent.getChildCount();
            int inLeft = 0;
            for (int i = 0; i < childCount; i++)
            {
                child = parent.getChildAt(i);
                inLeft = (int)(child.getLeft() + child.getTranslationX());
                LogUtils.d("PageMaskHelper", "child " + i + ": " + child.getLeft() + "," + child.getTranslationX() + ",inLeft=" + inLeft);
                // A page whose edge sits exactly at the scroll position fills the view and gets no
                // mask.
                if (inLeft > scrollX && inLeft < scrollX + parentWidth)
                    break;
                child = null;
            }

            if (child != null)
            {
                child = getMaskTarget(child);
                if (child != null)
                {
                    int offset = inLeft - scrollX;
                    maskRect.set(scrollX + offset - maskWidth, 0, scrollX + offset, child.getHeight() - 0);
                    maskDrawable.setBounds(maskRect);
                    // Alpha falls as the offset grows: with a width of 1000 and an offset of 250,
                    // 255 × 0.75 truncates to 191.
                    maskDrawable.setAlpha((int)(255f * (1 - (float)offset / parentWidth)));
                    maskDrawable.draw(canvas);
                }
            }
        }

        canvas.restore();
    }
    
    private View getMaskTarget(View child)
    {
        // A pager is replaced by its current item view, which may be null and then suppresses the
        // mask.
        if (child instanceof QBViewPager)
            return (View)((QBViewPager)child).getCurrentItemView();
        else
            return child;
    }
}
