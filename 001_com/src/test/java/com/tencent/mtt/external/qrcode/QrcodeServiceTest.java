package com.tencent.mtt.external.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mtt.ContextHolder;
import com.tencent.mtt.businesscenter.facade.IExternalDispatchServer;
import com.tencent.mtt.external.qrcode.facade.IQrcodeService;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoder;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoderCallback;
import com.tencent.mtt.qbcontext.core.QBContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** The QR code service: the scanner opened by a barcode-scan request, and the picture decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeServiceTest {
    private IQrcodeService service;

    @Before
    public void setUp() {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        service = QBContext.getInstance().getService(IQrcodeService.class);
    }

    @Test
    public void barcodeScanOpensScannerWhichClosesWithoutCamera() {
        Bundle extras = new Bundle();
        extras.putString("from", "test");
        QBContext.getInstance().getService(IExternalDispatchServer.class).doBarcodeScan(extras);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QrcodeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("test", started.getStringExtra("from"));

        QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class, started).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.tencent.xiafan.R.string.qrcode_no_camera),
                ShadowToast.getTextOfLatestToast());
        assertTrue(service.isQrcodeActivity(scanner));
    }

    @Test
    public void decoderFindsQrcodeInPicture() throws Exception {
        final QrcodeDecoder[] loaded = new QrcodeDecoder[1];
        service.loadDecoder(new QrcodeDecoderCallback() {
            @Override
            public void onDecoderLoaded(QrcodeDecoder decoder) {
                loaded[0] = decoder;
            }

            @Override
            public void onLoadFailed() {
            }
        });
        BitMatrix matrix = new QRCodeWriter().encode("https://m.qq.com/", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap code = Bitmap.createBitmap(200, 200, Bitmap.Config.RGB_565);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        code.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(hasQrcode(loaded[0], loaded[0].bytesToBitmap(png.toByteArray())));
        code.eraseColor(Color.WHITE);
        assertFalse(hasQrcode(loaded[0], code));
    }

    private static boolean hasQrcode(QrcodeDecoder decoder, Bitmap bitmap) {
        Bitmap prepared = decoder.prepareBitmap(bitmap);
        int[] pixels = new int[prepared.getWidth() * prepared.getHeight()];
        prepared.getPixels(pixels, 0, prepared.getWidth(), 0, 0, prepared.getWidth(), prepared.getHeight());
        return decoder.hasQrcode(pixels, prepared.getWidth(), prepared.getHeight());
    }
}
