/*
 * Looks up skin drawables, bitmaps and colors by a string key, returning colors as boxed Integer
 * values.
 */
package com.tencent.mtt.base.e;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * 皮肤属性接口
 *
 */
public interface SkinProvider {
    Drawable getDrawable(String key);

    Bitmap getBitmap(String key);

    Integer getColor(String key);
}
