/*
 * Paints two layers: a drawable stretched to the current bounds, optionally pushed down by the
 * bitmap's height, and then a bitmap drawn at its own size from the top-left corner over it. A
 * recycled bitmap in either layer is skipped. The intrinsic size comes from the drawable alone.
 */
package com.tencent.mtt.browser.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class LayeredDrawable extends Drawable {
    private Drawable drawable;
    private Bitmap bitmap;
    private boolean bottomOffset;

    public Drawable getDrawable() {
        return drawable;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Shifting by the bitmap height places the drawable below the bitmap instead of under it;
        // save/restore confines the shift to this layer.
        if(bottomOffset && bitmap != null) {
            canvas.translate(0, bitmap.getHeight());
        }
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                // Canvas throws when it is asked to draw a recycled bitmap, so such a layer is
                // left out.
                if (b != null && !b.isRecycled()) {
                    drawable.setBounds(getBounds());
                    drawable.draw(canvas);
                }
            } else {
                drawable.setBounds(getBounds());
                drawable.draw(canvas);
            }
        }
        canvas.restore();

        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }

    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public int getIntrinsicWidth() {

        return drawable == null ? 0 : drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable == null ? 0 : drawable.getIntrinsicHeight();
    }
}
