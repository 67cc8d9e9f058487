/*
 * A callback that receives one command string.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public interface OnStringListener {
    void onCommand(String command);
}
