package com.tencent.common.imagecache;

import android.graphics.Bitmap;

/** A cached image: its encoded bytes and, once decoded, its bitmap. */
public class QImage {
    private final String url;
    private final byte[] rawData;
    private final Bitmap bitmap;

    public QImage(String url, byte[] rawData, Bitmap bitmap) {
        this.url = url;
        this.rawData = rawData;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public byte[] getRawData() {
        return rawData;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
