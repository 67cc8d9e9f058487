package com.tencent.mtt.browser.share.export.devicebind;

import android.graphics.Bitmap;

import com.tencent.mtt.browser.share.facade.ShareMessage;

/** Gives a share a thumbnail (at most 150 px wide) made from its picture, when it has none. */
public class ShareThumbnailHelper {
    static final int THUMB_WIDTH = 150;

    public static void prepare(ShareMessage message) {
        if (message == null || message.thumbnail != null || message.bitmap == null) {
            return;
        }
        Bitmap source = message.bitmap;
        if (source.getWidth() <= THUMB_WIDTH) {
            message.thumbnail = source;
        } else {
            int height = Math.max(1, source.getHeight() * THUMB_WIDTH / source.getWidth());
            message.thumbnail = Bitmap.createScaledBitmap(source, THUMB_WIDTH, height, true);
        }
    }
}
