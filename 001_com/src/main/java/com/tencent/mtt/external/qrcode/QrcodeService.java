package com.tencent.mtt.external.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mtt.QbActivityBase;
import com.tencent.mtt.external.qrcode.facade.IQrcodeService;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoder;
import com.tencent.mtt.external.qrcode.facade.QrcodeDecoderCallback;

/** Opens the camera scanner (QrcodeActivity) and hands out the picture decoder. */
public class QrcodeService implements IQrcodeService {
    private static QrcodeService sInstance;

    public static synchronized QrcodeService getInstance() {
        if (sInstance == null) {
            sInstance = new QrcodeService();
        }
        return sInstance;
    }

    @Override
    public void startBarcodeScan(Bundle bundle, Context context) {
        Intent intent = new Intent(context, QrcodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /** A "qb://qrcode" address opens the scanner over the given activity. */
    @Override
    public void handleQrcodeUrl(byte fromWhere, String url, QbActivityBase activity) {
        activity.startActivity(new Intent(activity, QrcodeActivity.class).putExtra(QrcodeActivity.EXTRA_FROM_WHERE, fromWhere));
    }

    @Override
    public boolean isQrcodeActivity(Activity activity) {
        return activity instanceof QrcodeActivity;
    }

    /** The decoder ships with the app, so it is handed over at once. */
    @Override
    public void loadDecoder(QrcodeDecoderCallback callback) {
        QrcodeDecoder decoder;
        try {
            decoder = new QrcodeImageDecoder();
        } catch (LinkageError e) {
            callback.onLoadFailed();
            return;
        }
        callback.onDecoderLoaded(decoder);
    }
}
