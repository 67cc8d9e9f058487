package com.tencent.mtt.browser.share.export.lan;

import com.tencent.mtt.base.res.ResourceUtils;

/**
 * A transfer listener that reports to a message sink: the start text, then progress, state,
 * errors and objects (all ignored here; subclasses handle the ones they need).
 */
public class ShareListenerBase {
    protected final ShareMessageSink sink;

    public ShareListenerBase(ShareMessageSink sink) {
        this.sink = sink;
    }

    /** Starts listening; true when the transfer may go on. */
    public boolean start() {
        return true;
    }

    protected void onStart(int textId) {
        if (sink != null) {
            sink.onStart(ResourceUtils.getString(textId));
        }
    }

    public void onProgress(int progress, TransferInfo.TransferMessage message, int shared, int size) {
    }

    public void onStateChanged(int mode, TransferInfo.TransferMessage message) {
    }

    public void onError(int mode, int errorCode, TransferInfo.TransferMessage message) {
    }

    public void handleObject(Object object) {
    }

    public void onFailed(int errorCode) {
    }
}
