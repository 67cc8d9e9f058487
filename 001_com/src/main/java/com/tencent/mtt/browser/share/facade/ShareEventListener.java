package com.tencent.mtt.browser.share.facade;

/** A share listener that also hears the share's intermediate events. */
public interface ShareEventListener extends ShareStateListener {
    void onShareEvent(int event, int appType);
}
