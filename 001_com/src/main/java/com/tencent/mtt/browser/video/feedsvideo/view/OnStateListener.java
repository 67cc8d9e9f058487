/*
 * A callback that reports a mode number and an in-range flag.
 */
package com.tencent.mtt.browser.video.feedsvideo.view;

public interface OnStateListener {
    void onStateChanged(int mode, boolean inRange);
}
