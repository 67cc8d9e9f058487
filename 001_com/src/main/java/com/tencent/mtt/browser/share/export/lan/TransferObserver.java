package com.tencent.mtt.browser.share.export.lan;

import android.os.Message;

/** Told the events of transfers: added, refreshed, changed, removed, failed, messages and progress. */
public interface TransferObserver {
    void onEvent(String action, Object param);

    void onAdded(Object param);

    void onRefresh();

    void onMessage(Message message);

    void onRemoved(Object param);

    void onChanged(Object param);

    void onFailed(Object param);

    void onTransferInfo(TransferInfo.Entry entry);

    /** Which transfers the observer follows (0: sends to bound devices). */
    int getType();
}
