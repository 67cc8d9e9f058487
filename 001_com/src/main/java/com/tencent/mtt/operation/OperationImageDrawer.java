package com.tencent.mtt.operation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws an operation image (e.g. a splash) to fill a view: scaled to cover it, and shifted so that
 * the image's key area (areaX, areaY, areaWidth, in the image's own size) stays in view.
 */
public class OperationImageDrawer {
    public static class ImageParams {
        public float originWidth;
        public float originHeight;
        public float imageWidth;
        public float imageHeight;
        public float areaX;
        public float areaY;
        public float areaWidth;
    }

    private static float scale(int w, int h, ImageParams p) {
        return Math.max(w / p.originWidth, h / p.originHeight);
    }

    /** The left edge of the scaled image: centred, moved so the key area is not cut. */
    private static float left(int w, float s, ImageParams p) {
        float x = (w - p.originWidth * s) / 2f;
        float areaL = x + p.areaX * s;
        float areaR = areaL + p.areaWidth * s;
        if (areaL < 0) {
            x -= areaL;
        } else if (areaR > w) {
            x -= areaR - w;
        }
        return Math.min(0, Math.max(w - p.originWidth * s, x));
    }

    /**
     * 0 when the key area fits in a w x h screen, else how many pixels of its width are cut
     * (negative).
     */
    public static int compareRegion(int w, int h, ImageParams p) {
        if (p == null || p.originWidth <= 0 || p.originHeight <= 0 || w <= 0 || h <= 0) {
            return 0;
        }
        float s = scale(w, h, p);
        float x = left(w, s, p);
        float areaL = x + p.areaX * s;
        float areaR = areaL + p.areaWidth * s;
        float cut = Math.max(0, -areaL) + Math.max(0, areaR - w);
        return -Math.round(cut);
    }

    public static void drawImage(View view, Canvas canvas, Bitmap bitmap, ImageParams p) {
        if (bitmap == null || bitmap.isRecycled() || p == null || p.originWidth <= 0 || p.originHeight <= 0) {
            return;
        }
        int w = view.getWidth();
        int h = view.getHeight();
        float s = scale(w, h, p);
        float x = left(w, s, p);
        float y = (h - p.originHeight * s) / 2f;
        RectF dst = new RectF(x, y, x + p.originWidth * s, y + p.originHeight * s);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, new Paint(Paint.FILTER_BITMAP_FLAG));
    }
}
