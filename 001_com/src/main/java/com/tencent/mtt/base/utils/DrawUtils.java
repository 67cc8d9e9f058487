package com.tencent.mtt.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.tencent.mtt.ContextHolder;

/** Draws text and bitmaps at a top-left position. */
public class DrawUtils {
    /** Draws text with its top at y, moved down by the dimension offsetId (0 for none). */
    public static void drawText(Canvas canvas, Paint paint, int x, int y, int offsetId, String text) {
        if (canvas == null || paint == null || text == null) {
            return;
        }
        int offset = 0;
        if (offsetId != 0 && ContextHolder.getAppContext() != null) {
            try {
                offset = ContextHolder.getAppContext().getResources().getDimensionPixelOffset(offsetId);
            } catch (Exception e) {
                offset = 0;
            }
        }
        canvas.drawText(text, x, y + offset - paint.ascent(), paint);
    }

    public static void drawBitmap(Canvas canvas, Paint paint, int x, int y, Bitmap bitmap) {
        if (canvas != null && bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, x, y, paint);
        }
    }
}
