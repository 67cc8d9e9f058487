package com.tencent.mtt.browser.file.facade;

import MTT.CommMsg;

/** Hears the push messages of cloud-drive offline downloads. */
public interface IWeiyunOffLineNotifier {
    void onPushMessage(CommMsg msg);
}
