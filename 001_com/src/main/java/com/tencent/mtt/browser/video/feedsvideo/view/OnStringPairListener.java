/*
 * A callback that receives an event name and its parameters as a string.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public interface OnStringPairListener {
    void onEvent(String eventName, String params);
}
