package com.tencent.mtt.base.res;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * The resource calls under this name; they read the same resources as ResourceUtils.
 */
public class ResourceHelper {

    public static int getColor(int id) {
        return ResourceUtils.getColor(id);
    }

    /** A colour by resource entry name; 0 for an empty or unknown name. */
    public static int getColorByName(String name) {
        return ResourceUtils.getColor(ResourceUtils.getIdentifier(name, "color"));
    }

    public static int getDimensionPixelSize(int id) {
        return ResourceUtils.getDimensionPixelSize(id);
    }

    public static Drawable getDrawable(int id) {
        return ResourceUtils.getDrawable(id);
    }

    public static Bitmap getBitmap(int id) {
        return ResourceUtils.getBitmap(id);
    }

    public static int dipToPixel(float dp) {
        return ResourceUtils.dipToPx(dp);
    }
}
