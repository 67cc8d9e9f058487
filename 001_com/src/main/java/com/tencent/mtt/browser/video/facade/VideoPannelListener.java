package com.tencent.mtt.browser.video.facade;

/**
 * Told when a player's control panel shows or hides.
 */
public interface VideoPannelListener {
    void onPannelShow();

    void onPannelHide();
}
