package com.tencent.mtt.external.qrcode.facade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;

/** The QR code scanner: scanning with the camera, opening scanned URLs, and its image decoder. */
public interface IQrcodeService {
    void startBarcodeScan(Bundle bundle, Context context);

    void handleQrcodeUrl(byte fromWhere, String url, QbActivityBase activity);

    boolean isQrcodeActivity(Activity activity);

    /** Loads the decoder (it may have to be fetched); the callback gets it or the failure. */
    void loadDecoder(QrcodeDecoderCallback callback);
}
