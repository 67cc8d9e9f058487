package com.tencent.mtt.browser.share.export.devicebind;

import android.text.TextUtils;

import com.tencent.mtt.browser.share.facade.ShareItem;
import com.tencent.mtt.browser.window.WindowRequest;

/** Receives the files bound devices send: the file's link is opened, so the browser downloads it. */
public class ShareFileController {
    private static final ShareFileController sInstance = new ShareFileController();
    private final FileReceiver receiver = new FileReceiver();

    public static ShareFileController getInstance() {
        return sInstance;
    }

    public FileReceiver getFileReceiver() {
        return receiver;
    }

    public static class FileReceiver {
        public void receive(ShareItem item) {
            if (item != null && !TextUtils.isEmpty(item.url)) {
                new WindowRequest(item.url).open();
            }
        }
    }
}
