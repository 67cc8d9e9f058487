package com.tencent.mtt.browser.share.export.socialshare;

import com.tencent.mtt.external.qrcode.facade.QrCodeListener;

/** Turns a share link into a QR code picture. This build has no QR encoder: the listener gets none. */
public class QrCodeShareHelper {
    public static void showQrCode(String url, int width, int height, int margin, QrCodeListener listener) {
        if (listener != null) {
            listener.onQrCode(url, null);
        }
    }
}
