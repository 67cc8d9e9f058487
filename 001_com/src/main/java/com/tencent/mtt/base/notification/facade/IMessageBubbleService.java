package com.tencent.mtt.base.notification.facade;

/** Shows message bubbles over the page. */
public interface IMessageBubbleService {
    long showBubble(NotificationRequest request, NotificationCallback callback);

    long show(BubbleMessage message, BubbleListener listener);

    void dismiss(long id);
}
