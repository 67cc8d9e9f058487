package com.tencent.mtt.external.qrcode.facade;

import android.graphics.Bitmap;

/** Told the QR code made for a text (null when none could be made). */
public interface QrCodeListener {
    void onQrCode(String text, Bitmap qrCode);
}
