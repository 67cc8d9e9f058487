package com.tencent.mtt.external.qrcode.facade;

import android.graphics.Bitmap;

/** Finds QR codes in images. */
public interface QrcodeDecoder {
    Bitmap bytesToBitmap(byte[] data);

    /** The bitmap scaled and converted for scanning. */
    Bitmap prepareBitmap(Bitmap bitmap);

    boolean hasQrcode(int[] pixels, int width, int height);
}
