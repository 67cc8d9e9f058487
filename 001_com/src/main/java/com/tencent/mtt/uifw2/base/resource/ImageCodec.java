package com.tencent.mtt.uifw2.base.resource;

import android.graphics.Bitmap;

/** Image decoding and blurring that the UI engine hands to native code. */
public interface ImageCodec {

    /** Decodes WebP data within maxWidthHeight; size receives the decoded width and height. */
    int[] decodeWebp(byte[] data, int[] maxWidthHeight, int[] size);

    void blurBitmap(Bitmap bitmap, int percentage);
}
