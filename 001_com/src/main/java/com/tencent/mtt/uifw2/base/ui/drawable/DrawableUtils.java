package com.tencent.mtt.uifw2.base.ui.drawable;

import android.graphics.drawable.Drawable;

import com.tencent.mtt.uifw2.base.ui.util.DrawableTintUtils;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

    /** A copy of drawable drawn in color; null stays null. */
    public static Drawable tint(Drawable drawable, int color) {
        return DrawableTintUtils.tint(drawable, color);
    }
}
