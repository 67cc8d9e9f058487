package com.tencent.mtt.uifw2.base.ui.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

/**
 * Colours drawables.
 */
public class DrawableTintUtils {

    /** A copy of drawable drawn in color (its shape kept); null stays null. */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        Drawable d = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable.mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return d;
    }
}
