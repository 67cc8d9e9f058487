package com.tencent.mtt.base.notification.facade;

import com.tencent.mtt.browser.notification.NotificationBuilder;

/** An expanded look of a notification, applied to its builder. */
public abstract class NotificationStyle {
    public void apply(NotificationBuilder builder) {
    }
}
