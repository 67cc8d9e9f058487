package com.tencent.mtt.base.account.facade;

/** The message centre: started at boot, fed with its push messages. */
public interface INewMessageCenter {
    void init();

    void handlePushMessage(byte[] data, int appId, int msgId);
}
