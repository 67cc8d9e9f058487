package com.tencent.common.utils.bitmap;

/** How to decode an image: the size to decode it at (0 = its own), whether to scale to it, and the crop mode. */
public class QImageParams {
    public int mWidth;
    public int mHeight;
    public boolean mScale;
    public int mCropMode;

    public QImageParams(int width, int height, boolean scale, int cropMode) {
        mWidth = width;
        mHeight = height;
        mScale = scale;
        mCropMode = cropMode;
    }
}
