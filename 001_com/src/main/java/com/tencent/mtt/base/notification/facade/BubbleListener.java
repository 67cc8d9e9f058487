package com.tencent.mtt.base.notification.facade;

/** Hears the clicks on a bubble message. */
public interface BubbleListener {
    void onClick();

    void onButtonClick();

    default void onClose() {
    }
}
