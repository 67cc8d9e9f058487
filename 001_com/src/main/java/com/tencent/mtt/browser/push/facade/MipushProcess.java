/*
 * Callback that receives one message string from push message processing.
 */
package com.tencent.mtt.browser.push.facade;

public interface MipushProcess {
    public void OnRevivedMessage(String message);
}
