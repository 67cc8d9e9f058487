package com.tencent.mtt.base.res;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The resource calls under this name; they read the same resources as ResourceUtils.
 */
public class MttResources {

    public static String getString(int id) {
        return ResourceUtils.getString(id);
    }

    public static String[] getStringArray(int id) {
        return ResourceUtils.getStringArray(id);
    }

    public static int getColor(int id) {
        return ResourceUtils.getColor(id);
    }

    /** The alpha (0..255) of a colour resource. */
    public static int getAlpha(int colorId) {
        return Color.alpha(ResourceUtils.getColor(colorId));
    }

    public static Drawable getDrawable(int id) {
        return ResourceUtils.getDrawable(id);
    }

    public static int getDimen(int id) {
        return ResourceUtils.getDimensionPixelSize(id);
    }

    public static int getDimension(int id) {
        return ResourceUtils.getDimensionPixelSize(id);
    }

    public static int getDimensionPixelSize(int id) {
        return ResourceUtils.getDimensionPixelSize(id);
    }

    public static int getDimensionPixelOffset(int id) {
        return ResourceUtils.getDimensionPixelOffset(id);
    }

    /** dp to pixels without rounding up small values: the fraction is dropped. */
    public static int dp2pxRaw(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ResourceUtils.getDisplayMetrics());
    }
}
