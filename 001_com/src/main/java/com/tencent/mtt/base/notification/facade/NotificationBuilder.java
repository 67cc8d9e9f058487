package com.tencent.mtt.base.notification.facade;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * The notification builder handed out by INotify: the browser's builder with the picture and
 * style shortcuts the push and download notices use.
 */
public class NotificationBuilder extends com.tencent.mtt.browser.notification.NotificationBuilder {
    private boolean lights = false;

    public NotificationBuilder(Context context) {
        super(context);
    }

    public NotificationBuilder setPicture(Bitmap picture) {
        setBigPicture(picture);
        return this;
    }

    public NotificationBuilder setBigPictureStyle(BigPictureStyle style) {
        setStyle(style);
        return this;
    }

    public NotificationBuilder setBigTextStyle(BigTextStyle style) {
        setStyle(style);
        return this;
    }

    public NotificationBuilder setLightsEnabled(boolean enabled) {
        lights = enabled;
        return this;
    }

    public NotificationBuilder setOnlyAlertOnce(boolean once) {
        return this;
    }

    @Override
    public Notification build() {
        Notification n = super.build();
        if (n != null && lights) {
            n.defaults |= Notification.DEFAULT_LIGHTS;
        }
        return n;
    }
}
