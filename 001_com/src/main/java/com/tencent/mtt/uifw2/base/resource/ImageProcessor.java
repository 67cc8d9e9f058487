package com.tencent.mtt.uifw2.base.resource;

import android.graphics.Bitmap;

/** Image blurring and WebP decoding that the UI engine hands to native code. */
public interface ImageProcessor {

    void blur(Bitmap source, int radius);

    /** Decodes WebP data within rawSize; realSize receives the decoded width and height. */
    int[] decodeWebp(byte[] data, int[] rawSize, int[] realSize);
}
