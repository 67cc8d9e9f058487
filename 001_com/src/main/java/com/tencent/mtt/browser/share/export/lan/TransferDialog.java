package com.tencent.mtt.browser.share.export.lan;

/** The transfer progress UI's actions. */
public class TransferDialog {
    public interface Callback {
        void onRetry();

        void onCancel();

        void onClose();
    }
}
