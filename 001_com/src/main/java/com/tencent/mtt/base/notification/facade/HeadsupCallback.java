package com.tencent.mtt.base.notification.facade;

/** Hears what happens to a heads-up notice. */
public interface HeadsupCallback {
    void onShown(String url);

    void onDismissed(String url);

    void onClicked(String url);

    default void onClose() {
    }
}
