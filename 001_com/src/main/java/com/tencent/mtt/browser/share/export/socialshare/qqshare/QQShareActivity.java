package com.tencent.mtt.browser.share.export.socialshare.qqshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mtt.browser.share.export.socialshare.ShareFileProvider;
import com.tencent.mtt.browser.share.export.socialshare.ShareManager;

import java.io.File;

/**
 * Hands a QQ or Qzone share (title, summary, targetUrl, imageLocalUrl in the extras; the channel
 * under key_to_app) to the QQ app, then closes. Without QQ the share ends with -2.
 */
public class QQShareActivity extends Activity {
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent() == null ? null : getIntent().getExtras();
        int toApp = extras == null ? 4 : extras.getInt("key_to_app", 4);
        if (extras == null || getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE) == null) {
            ShareManager.getInstance().notifyShareFinished(-2, toApp);
            finish();
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(QQ_PACKAGE);
        String image = extras.getString("imageLocalUrl");
        if (!TextUtils.isEmpty(image) && new File(image).exists()) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, ShareFileProvider.uriFor(this, new File(image)));
        } else {
            send.setType("text/plain");
        }
        String title = extras.getString("title", "");
        String target = extras.getString("targetUrl", "");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(target) ? title : title + " " + target);
        try {
            startActivity(send);
            ShareManager.getInstance().notifyShareFinished(0, toApp);
        } catch (Exception e) {
            ShareManager.getInstance().notifyShareFinished(-1, toApp);
        }
        finish();
    }
}
