package com.tencent.mtt.base.notification.facade;

/** Hears what happens to a heads-up tip. */
public interface IHeadsUpCallback {
    void onDismissed(String url);

    void onClosed(String url);

    void onClicked(String url);
}
