package com.tencent.mtt.qbgl.utils;

/**
 * A width and height in pixels, kept as floats for aspect ratios.
 */
public class QBSize {
    public float mWidth;
    public float mHeight;

    public QBSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
