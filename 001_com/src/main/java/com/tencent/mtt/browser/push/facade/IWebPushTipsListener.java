package com.tencent.mtt.browser.push.facade;

/** Hears what happens to an in-page push tip. */
public interface IWebPushTipsListener {
    void onShown();

    void onClicked();

    void onClosed();
}
