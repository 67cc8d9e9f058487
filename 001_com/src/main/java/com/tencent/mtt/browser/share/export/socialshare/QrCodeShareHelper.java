package com.tencent.mtt.browser.share.export.socialshare;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mtt.external.qrcode.facade.QrCodeListener;

import java.util.HashMap;
import java.util.Map;

/** Turns a share link into a QR code picture; the listener gets null when none can be made. */
public class QrCodeShareHelper {
    public static void showQrCode(String url, int width, int height, int margin, QrCodeListener listener) {
        if (listener == null) {
            return;
        }
        Bitmap picture = null;
        if (url != null && url.length() > 0 && width > 0 && height > 0) {
            try {
                Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
                hints.put(EncodeHintType.MARGIN, margin);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                picture = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (WriterException e) {
                picture = null;
            }
        }
        listener.onQrCode(url, picture);
    }
}
