package com.tencent.common.imagecache.imagepipeline.producers;

import android.graphics.Bitmap;

/** Gives a bitmap for a url from somewhere other than the cache (e.g. the skin's files). */
public interface SpareBitmapSupplierCallback {
    Bitmap getBitmapFromOtherSource(String url, String extra);
}
