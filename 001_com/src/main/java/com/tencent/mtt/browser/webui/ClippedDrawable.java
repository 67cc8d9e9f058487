/*
 * Wraps another drawable and draws it with its right edge (horizontal) or bottom edge pulled in by
 * a fixed inset, so only part of it shows. Intrinsic size along the clipped axis is baseSize plus
 * inset; the other axis comes from the wrapped drawable. Alpha reaches the wrapped drawable scaled
 * by a fixed factor.
 */
package com.tencent.mtt.browser.webui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class ClippedDrawable extends Drawable
{
    private final boolean horizontal;

    private final Drawable drawable; // drawable to clip
    private final int inset; // dimension to clip
    private final int baseSize; // size to preserve
    private final int alpha;

    private final Rect tempRect = new Rect();

    public ClippedDrawable(boolean isHorizontal, Drawable wrapped, int inset, int base, int alpha)
    {
        super();

        horizontal = isHorizontal;
        drawable = wrapped;
        this.inset = inset;
        baseSize = base;
        this.alpha = alpha;

        // Pushes the fixed alpha into the wrapped drawable at once, since 255 * alpha / 255 equals
        // alpha.
        setAlpha(0xFF);
    }

    @Override
    public int getIntrinsicHeight()
    {
        if (horizontal) return drawable.getIntrinsicHeight();
        return baseSize + inset;
    }

    @Override
    public int getIntrinsicWidth()
    {
        if (horizontal) return baseSize + inset;
        return drawable.getIntrinsicWidth();
    }

    @Override
    public void draw(Canvas canvas)
    {

        Rect oldBounds = drawable.getBounds();

        Rect tempRect = this.tempRect;
        tempRect.set(getBounds());
        // Example: bounds 0..100 wide with inset 20 give the wrapped drawable 0..80.
        if (horizontal) tempRect.right -= inset;
        else tempRect.bottom -= inset;

        try
        {
           drawable.setBounds(tempRect);
        } catch (Exception e)
        {
           e.printStackTrace();
        }

        drawable.draw(canvas);
        drawable.setBounds(oldBounds);
    }

    @Override
    public int getOpacity()
    {
        return drawable.getOpacity();
    }

    @Override
    public void setAlpha(int alpha)
    {
        // Scales the request by the fixed alpha: fixed 128 with request 255 gives 128, and with
        // request 128 gives 64.
        drawable.setAlpha(this.alpha * alpha / 0xFF);
    }

    @Override
    public void setColorFilter(ColorFilter cf)
    {
        drawable.setColorFilter(cf);
    }
}
