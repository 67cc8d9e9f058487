package com.tencent.mtt.external.qrcode.facade;

/** The answer of loading the QR decoder. */
public interface QrcodeDecoderCallback {
    void onDecoderLoaded(QrcodeDecoder decoder);

    void onLoadFailed();
}
