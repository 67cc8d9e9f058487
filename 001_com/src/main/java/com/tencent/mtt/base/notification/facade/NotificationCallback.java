package com.tencent.mtt.base.notification.facade;

/** Hears what happens to a message bubble. */
public interface NotificationCallback {
    default void onShow() {
        onShown();
    }

    default void onShown() {
    }

    default void onClick() {
    }

    default void onButtonClick() {
        onClick();
    }

    default void onClose() {
        onDismissed();
    }

    default void onDismissed() {
    }
}
