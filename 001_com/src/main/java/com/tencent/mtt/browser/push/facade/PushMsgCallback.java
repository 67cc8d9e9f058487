/*
 * Callback that receives each PushMessage passed to it.
 */
package com.tencent.mtt.browser.push.facade;

public interface PushMsgCallback {
    public void onPushMessage(PushMessage msg);
}
