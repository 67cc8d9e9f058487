package com.tencent.mtt.uifw2.base.ui.gfw.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Makes shape drawables.
 */
public class DrawableFactory {

    /** A circle of radius with a ring of strokeWidth in strokeColor, unfilled. */
    public static Drawable getOvalRingDrawable(int radius, int strokeWidth, int strokeColor) {
        return getOvalRingDrawable(radius, strokeWidth, strokeColor, 0);
    }

    /** A circle of radius filled with fillColor, ringed by strokeWidth in strokeColor (0: none). */
    public static Drawable getOvalRingDrawable(int radius, int strokeWidth, int strokeColor, int fillColor) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setSize(radius * 2, radius * 2);
        d.setColor(fillColor);
        if (strokeColor != 0) {
            d.setStroke(strokeWidth, strokeColor);
        }
        return d;
    }
}
