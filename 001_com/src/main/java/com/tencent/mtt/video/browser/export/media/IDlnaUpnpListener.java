package com.tencent.mtt.video.browser.export.media;

/**
 * Receives the DLNA module's messages (device found, play state, position...).
 */
public interface IDlnaUpnpListener {
    void onReceivedMessage(int what, int arg1, int arg2, Object obj);
}
