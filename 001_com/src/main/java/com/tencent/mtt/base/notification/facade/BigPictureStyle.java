package com.tencent.mtt.base.notification.facade;

import android.graphics.Bitmap;

/** A notification that expands to a picture. */
public class BigPictureStyle extends NotificationStyle {
    public Bitmap bigPicture;
    public Bitmap largeIcon;
    public boolean hasLargeIcon = false;
    public CharSequence summary;
    public boolean hasSummary = false;

    public BigPictureStyle bigPicture(Bitmap picture) {
        this.bigPicture = picture;
        return this;
    }

    public BigPictureStyle bigLargeIcon(Bitmap icon) {
        this.largeIcon = icon;
        this.hasLargeIcon = true;
        return this;
    }

    public BigPictureStyle setSummaryText(CharSequence summary) {
        this.summary = summary;
        this.hasSummary = true;
        return this;
    }
}
