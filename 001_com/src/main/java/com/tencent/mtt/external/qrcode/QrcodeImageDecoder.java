package com.tencent.mtt.external.qrcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoder;

/** Finds QR codes in pictures with the ZXing reader. */
public class QrcodeImageDecoder implements QrcodeDecoder {
    @Override
    public Bitmap bytesToBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The reader takes ARGB pixels: other configurations are copied into ARGB_8888. */
    @Override
    public Bitmap prepareBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            return bitmap;
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public boolean hasQrcode(int[] pixels, int width, int height) {
        try {
            new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            return true;
        } catch (ReaderException e) {
            return false;
        }
    }
}
