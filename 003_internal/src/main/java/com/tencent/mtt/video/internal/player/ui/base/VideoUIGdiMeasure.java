package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.Paint;

/**
 * Measures text drawn with the given paint.
 */
public class VideoUIGdiMeasure {
    private final Paint mPaint;

    public VideoUIGdiMeasure(Paint paint) {
        mPaint = paint;
    }

    public void setFontSize(int size) {
        mPaint.setTextSize(size);
    }

    public float getStringWidth(String text) {
        return text == null ? 0 : mPaint.measureText(text);
    }
}
