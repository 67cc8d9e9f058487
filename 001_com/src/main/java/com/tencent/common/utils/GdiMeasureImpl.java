package com.tencent.common.utils;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

/** Measures text with a Paint; also gives the screen's size in pixels. */
public class GdiMeasureImpl implements GdiMeasure {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void setFontSize(int size) {
        mPaint.setTextSize(size);
    }

    @Override
    public void getStringWidthHeight(String text, QSize size) {
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        size.mWidth = text == null ? 0 : (int) Math.ceil(mPaint.measureText(text));
        size.mHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
